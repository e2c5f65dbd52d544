/*
 * Shows four swipeable pages of local contacts, SMS, photos and videos, each a fragment held in
 * mFragmentsList and paged by a ViewPager. Tapping a radio button or swiping selects a page.
 * onPageSelected then recolours the buttons, slides the underline bar from the old tab position to
 * the new one, and calls setCurrentIndex, which shows or hides the header backup text from the
 * per-type flags in Const. A tap on the header sends the backup request to the current page's
 * fragment. The activity registers itself as AppContext's cloud observer, so onCloudOptMode can
 * also toggle that text.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.AppManager;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.HameFragmentPagerAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.CloudFileOptObserver;

import java.util.ArrayList;

@SuppressLint({ "ResourceAsColor", "NewApi" }) public class LocalDiskActivity extends FragmentActivity implements OnClickListener,CloudFileOptObserver {
	private ViewPager mPager;
	private RadioButton mContactsButton;
	private RadioButton mSMSButton;
	private RadioButton mPhotoButton;
	private RadioButton mVideoButton;
	private ImageView	mTopBarLine;
	private TextView	mHeaderMore;
	private ImageView 	mTopBarMore;
	private ImageView	mBackButton;
	private TextView	mTitleView;
	private RelativeLayout mTopBarLayout;
	private FrameLayout	mHeaderMoreLayout;
	private RelativeLayout mHeaderLayout;
	private int 		mBottomLineWidth;
	// Index of the selected page, 0 to 3. Only onPageSelected changes it, and the header click and
	// onBackPressed read it to pick the fragment.
	private int 		mCurrIndex = 0;
	// Start x of the underline when the animation leaves page 0.
	private int 		mOffset = 0;
	// Underline x for pages 1 to 3, as whole multiples of a quarter of the screen width.
	private int 		mPosition_one;
	private int 		mPosition_two;
	private int 		mPosition_three;
	private ArrayList<Fragment>	mFragmentsList;
	private Context		mContext;
	private Fragment	mContactsFragment	= null;
	private Fragment	mSMSFragment	= null;
	private Fragment	mPhotoFragment	= null;
	private Fragment	mVideoFragment	= null;
	private AlertDialog	mInputDialog = null;
	private Resources mResources;
	private HameFragmentPagerAdapter mFragmentPagerAdapter;
	
	// Hold the last values passed to onCloudOptMode; -1 and -2 mean no callback has arrived yet.
	private int		mFrom = -1;
	private int		mMode = -2;
	
    // Message 4104 dismisses the input dialog and clears the field. 4097 and 4099 are accepted but
    // do nothing, and any other code falls through.
    @SuppressLint("HandlerLeak") public Handler mMsgHandle = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case 4097:
        	case 4099:
            	break;
        	case 4104:
        		if (mInputDialog != null) {
        			mInputDialog.dismiss();
        			mInputDialog = null;
        		}
        		break;
        	}
        }
    };
	
	// Receives the actions added in registerMessage while the activity exists. CONNECTIVITY_ACTION
	// is in the filter but matches none of the branches here.
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				Log.d("rssi", "rssi");
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				info.getState().equals(NetworkInfo.State.DISCONNECTED);
			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				@SuppressWarnings("unused")
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so activityStack holds this activity for as long
		// as it lives.
		AppManager.activityStack.add(this);
		setContentView(R.layout.activity_local_disk);
		mContext = this;
		// The order matters: InitWidth reads the underline width set in InitViews, and
		// InitViewPager uses mResources and mContactsButton found there.
		InitViews();
		InitWidth();
		InitViewPager();
		registerMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void InitViews() {
		mResources = mContext.getResources();
		mContactsButton = (RadioButton) findViewById(R.id.disk_class_contacts_menu);
		mSMSButton = (RadioButton) findViewById(R.id.disk_class_sms_menu);
		mPhotoButton = (RadioButton) findViewById(R.id.disk_class_photo_menu);
		mVideoButton = (RadioButton) findViewById(R.id.disk_class_video_menu);
		mTopBarLine = (ImageView) findViewById(R.id.disk_class_top_bar_line);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.disk_class_header);
		mTopBarMore = (ImageView) findViewById(R.id.header_more_image);
		mTopBarMore.setVisibility(View.INVISIBLE);
		mBackButton = (ImageView) findViewById(R.id.header_return_home);
		mTitleView = (TextView) findViewById(R.id.header_title);
		mHeaderMore = (TextView) findViewById(R.id.header_more_text);
		mHeaderMoreLayout = (FrameLayout) findViewById(R.id.header_more);
		// The backup text stays hidden until onCloudOptMode or setCurrentIndex makes it visible.
		mHeaderMore.setVisibility(View.GONE);
		mTitleView.setText(R.string.local_data);
		// Checked at start to match page 0, which InitViewPager selects.
		mContactsButton.setChecked(true);
		// Each listener carries a fixed page index that matches the order of fragments in
		// mFragmentsList.
		mContactsButton.setOnClickListener(new MyOnClickListener(0));
		mSMSButton.setOnClickListener(new MyOnClickListener(1));
		mPhotoButton.setOnClickListener(new MyOnClickListener(2));
		mVideoButton.setOnClickListener(new MyOnClickListener(3));
		// The underline is one tab wide, a quarter of the screen; a 1080 px screen gives 270 px.
		mTopBarLine.getLayoutParams().width = UIHelper.getScreenWidth(mContext)/4;
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mHeaderMoreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag is set on every tap, even when no branch runs. A backup starts only if
				// the current page's Const flag is on, and each cast relies on the fragment types
				// created in InitViewPager.
				AppContext.mBackUpFlag = true;
				if (mCurrIndex == 0 && Const.isOptModeContacts) {
					Log.e("backupdebug", "点击备份 contacts");
					((LocalContactsFragment)mContactsFragment).backUpContacts2Cloud();
				} else if (mCurrIndex == 1 && Const.isOptModeSms) {
					Log.e("backupdebug", "点击备份 sms");
					((LocalSMSFragment)mSMSFragment).backUpSMS2Cloud();
				} else if (mCurrIndex == 2 && Const.isOptModePhotos) {
					Log.e("backupdebug", "点击备份 photos");
					((LocalPhotoFragment)mPhotoFragment).backUpPhotos2Cloud(null);
				} else if (mCurrIndex == 3 && Const.isOptModeVideos) {
					Log.e("backupdebug", "点击备份 videos");
					((LocalVideoFragment)mVideoFragment).backUpVideos2Cloud(null);
				}
			}
		});
				
	}

	private void InitWidth() {
		mBottomLineWidth = mTopBarLine.getLayoutParams().width;
		// Splits the width left over in a quarter, after the bar, into three. Because the bar is
		// the integer quarter, a 1082 px screen gives (270.5 - 270) / 3 = 0.17, which truncates to
		// 0.
		mOffset = (int)((UIHelper.getScreenWidth(mContext)/4.0 - mBottomLineWidth)/3.0);
		Log.i("MainActivity", "offset=" + mOffset);
		// For a 1080 px screen, the three positions are 270, 540 and 810.
		mPosition_one = (int)(UIHelper.getScreenWidth(mContext)/4.0);
		mPosition_two = mPosition_one*2;
		mPosition_three = mPosition_one*3;
	}

	/**
	 * 注册wifi监听
	 */
	public void registerMessage() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity context; onDestroy must unregister it to balance this call.
		mContext.registerReceiver(mListenerReceiver, mFilter);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.disk_class_pager);
		mFragmentsList = new ArrayList<Fragment>();
		mContactsFragment = LocalContactsFragment.newInstance("contacts");
		mSMSFragment = LocalSMSFragment.newInstance("sms");
		mPhotoFragment = LocalPhotoFragment.newInstance("photo");
		mVideoFragment = LocalVideoFragment.newInstance("video");
		mFragmentsList.add(mContactsFragment);
		mFragmentsList.add(mSMSFragment);
		mFragmentsList.add(mPhotoFragment);
		mFragmentsList.add(mVideoFragment);
		// A limit of 4 covers the three other pages, so the pager keeps all fragments, including
		// the ones the header click casts and calls.
		mPager.setOffscreenPageLimit(4);
		mFragmentPagerAdapter = new HameFragmentPagerAdapter(getSupportFragmentManager(), mFragmentsList);
		mPager.setAdapter(mFragmentPagerAdapter);
		mPager.setOnPageChangeListener(new MainOnPageChangeListener());
		mPager.setCurrentItem(0); 
		// Makes this activity the observer that receives onCloudOptMode, replacing any earlier
		// one.
		AppContext.mCloudFileOptObserver = this;
		// The contacts colour is set here directly rather than through onPageSelected.
		mContactsButton.setTextColor(mResources.getColor(R.color.top_bar_menu_select));
	}
	
	/**
	 * 
	 * 功能：根据当前页和操作模式显示或隐藏备份按钮.
	 * 
	 * @param index
	 */
	private void setCurrentIndex(int index) {
		// Any index outside 0 to 3 leaves the visibility unchanged.
		switch(index) {
		case 0:
			if (!Const.isOptModeContacts) {
				mHeaderMore.setVisibility(View.GONE);
			} else {
				mHeaderMore.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (!Const.isOptModeSms) {
				mHeaderMore.setVisibility(View.GONE);
			} else {
				mHeaderMore.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (!Const.isOptModePhotos) {
				mHeaderMore.setVisibility(View.GONE);
			} else {
				mHeaderMore.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (!Const.isOptModeVideos) {
				mHeaderMore.setVisibility(View.GONE);
			} else {
				mHeaderMore.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onCloudOptMode(int mode, int opt_mode, int from) {
		mFrom = from;
		mMode = mode;
		if (mode == 1) {
			mHeaderMore.setVisibility(View.VISIBLE);
			if (opt_mode == 0) {
				mHeaderMore.setText(R.string.backup2cloud);
			} else {
				mHeaderMore.setVisibility(View.GONE);
			}
		} else {
			mHeaderMore.setVisibility(View.GONE);
		}
	}
	
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// When the page changes, setCurrentItem triggers onPageSelected, which calls
			// setCurrentIndex as well. The direct call also refreshes the text when the user taps
			// the current tab.
			mPager.setCurrentItem(index);
			setCurrentIndex(index);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The current page's fragment gets the first chance at back presses, including those from
		// the header back button. If it is a CanBackFragment returning true, the activity stays
		// open.
		Fragment fragment = mFragmentsList.get(mCurrIndex);
		if (fragment instanceof CanBackFragment) {
			if (!((CanBackFragment) fragment).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration made in onCreate.
		mContext.unregisterReceiver(mListenerReceiver);
		AppManager.activityStack.remove(this);
		super.onDestroy();
	}
	
	public class MainOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d("dd", "aa");
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int arg0) {
			// Each animation runs from the old tab's x to the new one. With 270 px quarters,
			// moving from page 1 to page 3 animates from 270 to 810.
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(mPosition_one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(mPosition_two, 0, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(mPosition_three, 0, 0, 0);
				}
				mContactsButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_select));
				mSMSButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mContactsButton.setChecked(true);
				break;
			case 1:
				if (mCurrIndex == 0) {
					// A move away from page 0 starts at mOffset, while a move back to page 0 ends
					// at 0.
					animation = new TranslateAnimation(mOffset, mPosition_one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(mPosition_two, mPosition_one, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(mPosition_three, mPosition_one, 0, 0);
				}
				mContactsButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_select));
				mPhotoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setChecked(true);
				break;
			case 2:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, mPosition_two, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(mPosition_one, mPosition_two, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(mPosition_three, mPosition_two, 0, 0);
				}
				mContactsButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_select));
				mVideoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setChecked(true);
				break;
			case 3:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, mPosition_three, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(mPosition_one, mPosition_three, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(mPosition_two, mPosition_three, 0, 0);
				}
				mContactsButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(
						mResources.getColor(R.color.top_bar_menu_select));
				mVideoButton.setChecked(true);
				break;
			default:
				break;
			}
			
			// Updated only after the switch, because its branches compare against the old index.
			mCurrIndex = arg0;
			setCurrentIndex(mCurrIndex);
			// fillAfter keeps the bar at its end x after the 300 ms run, because the view's layout
			// position itself never moves.
			animation.setFillAfter(true); 
			animation.setDuration(300);
			mTopBarLine.startAnimation(animation);
		}
	}
}
