/*
 * Shows one phone's cloud data (from the "phone" intent extra) in four tabs for contacts, SMS,
 * photos and videos, using a ViewPager with radio-button headers and a sliding underline. Header
 * clicks and page swipes both end in setCurrentIndex. That method shows the header text only when
 * the matching Const opt-mode flag is set, and clicking the text calls the restore method of the
 * fragment for the current tab. Because the activity registers itself as AppContext's cloud
 * observer, onCloudOptMode can also change that text. The back key goes first to the current
 * fragment if it implements CanBackFragment.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.AppManager;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.HameFragmentPagerAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.CloudFileOptObserver;
import com.garlanix.cloud.observer.DialogClickObserver;

import java.util.ArrayList;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class CloudDiskActivity extends FragmentActivity implements CloudFileOptObserver, DialogClickObserver{
	// Index of the selected tab (0 contacts, 1 SMS, 2 photos, 3 videos). onBackPressed and the
	// restore click use it as an index into mFragmentsList, so it must match the order of that
	// list.
	private int mCurrIndex = 0;
	private ViewPager mPager;
	private ArrayList<Fragment> mFragmentsList;
	private HameFragmentPagerAdapter mFragmentPagerAdapter;
	private RadioButton mContactsButton, mSMSButton, mPhotoButton,mVideoButton;
	private Resources mResources;
	private ImageView mTopBarLine, mTopBarMore, mBackButton;
	private TextView mDeiviceTitleView, mTitleView, mHeaderMore;
	private RelativeLayout mTopBarLayout, mHeaderLayout;
	// mOffset is the start x of the underline animation when it leaves tab 0. mBottomLineWidth is
	// the underline width that InitWidth reads.
	private int mOffset = 0, mBottomLineWidth;
	private Context mContext;
	// Left x of tabs 1, 2 and 3, which the underline animations use as start and end points.
	private int  mPosition_one,  mPosition_two,  mPosition_three;
	private PhoneInfo mPhoneInfo = null;
	private Fragment mContactsFragment = null;
	private Fragment mSMSFragment = null;
	private Fragment mPhotoFragment = null;
	private Fragment mVideoFragment = null;
	private AlertDialog mInputDialog = null;
	// mFrom and mMode keep the last values passed to onCloudOptMode, and stay -1 and -2 until the
	// first call.
	private int mFrom = -1;
	private int mMode = -2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. mPhoneInfo must be set before InitViews, which shows its name.
		// InitViews must run before InitWidth, which reads the underline width that InitViews
		// sets.
		super.onCreate(savedInstanceState);
		AppManager.activityStack.add(this);
		setContentView(R.layout.activity_local_disk);
		mContext = this;
		mPhoneInfo = (PhoneInfo)getIntent().getSerializableExtra("phone");
		InitViews();
		InitWidth();
		InitViewPager();
		registerMessage();
	}

	private void InitViews() {
		mResources = mContext.getResources();
		mContactsButton = (RadioButton) findViewById(R.id.disk_class_contacts_menu);
		mSMSButton = (RadioButton) findViewById(R.id.disk_class_sms_menu);
		mPhotoButton = (RadioButton) findViewById(R.id.disk_class_photo_menu);
		mVideoButton = (RadioButton) findViewById(R.id.disk_class_video_menu);
		mTopBarLine = (ImageView) findViewById(R.id.disk_class_top_bar_line);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.disk_class_header);
		mHeaderMore = (TextView) findViewById(R.id.header_more_text);
		mHeaderMore.setVisibility(View.GONE);
		mDeiviceTitleView = (TextView) findViewById(R.id.header_device_title);
		mDeiviceTitleView.setVisibility(View.VISIBLE);
		mDeiviceTitleView.setText(mPhoneInfo.name);
		Log.e("denglin","Const.isOptModePhotos = "+ Const.isOptModePhotos);
		mTopBarMore = (ImageView) findViewById(R.id.header_more_image);
		mTopBarMore.setVisibility(View.INVISIBLE);
		mBackButton = (ImageView) findViewById(R.id.header_return_home);
		mBackButton.setBackgroundResource(R.drawable.back_selector);
		mTitleView = (TextView) findViewById(R.id.header_title);
		mTitleView.setText(R.string.cloud_data);
		
		mContactsButton.setChecked(true);
		mContactsButton.setOnClickListener(new MyOnClickListener(0));
		mSMSButton.setOnClickListener(new MyOnClickListener(1));
		mPhotoButton.setOnClickListener(new MyOnClickListener(2));
		mVideoButton.setOnClickListener(new MyOnClickListener(3));
		// The underline is a quarter of the screen, one slot for each of the four tabs.
		mTopBarLine.getLayoutParams().width = UIHelper.getScreenWidth(mContext)/4;
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mHeaderMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the global restore flag before handing off to the fragment. The casts rely
				// on InitViewPager adding the fragments in tab order.
				AppContext.mRestoreFlag = true;
				if (mCurrIndex == 0 && Const.isOptModeContacts){
					Log.e("denglin","点击还原 contacts");
					((CloudContactsFragment) mContactsFragment).restoreContacts2Phone();
				}	
				else if (mCurrIndex==1 && Const.isOptModeSms){
					Log.e("denglin","点击还原 sms");
					((CloudSMSFragment) mSMSFragment).restoreSms2Phone();
				}
				else if (mCurrIndex==2 && Const.isOptModePhotos){
					Log.e("denglin","点击还原 photos");
					((CloudPhotoFragment) mPhotoFragment).restorePhoto2Phone(null);
				}
				else if (mCurrIndex==3 && Const.isOptModeVideos){
					Log.e("denglin","点击还原 videos");
					((CloudVideoFragment) mVideoFragment).restoreVideo2Phone(null);
				}
				
			}
		});
	}

	// 初始化ViewPager(Tab切换列表)
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.disk_class_pager);
		mFragmentsList = new ArrayList<Fragment>();
		mContactsFragment = CloudContactsFragment.newInstance(mPhoneInfo);
		mSMSFragment = CloudSMSFragment.newInstance(mPhoneInfo);
		mPhotoFragment= CloudPhotoFragment.newInstance(mPhoneInfo);
		mVideoFragment = CloudVideoFragment.newInstance(mPhoneInfo);
		mFragmentsList.add(mContactsFragment);
		mFragmentsList.add(mSMSFragment);
		mFragmentsList.add(mPhotoFragment);
		mFragmentsList.add(mVideoFragment);
		// With four pages, a limit of 4 keeps every page within range of any other, so the pager
		// does not tear down the fragments that the restore casts refer to.
		mPager.setOffscreenPageLimit(4);
		mFragmentPagerAdapter = new HameFragmentPagerAdapter(getSupportFragmentManager(), mFragmentsList);
		mPager.setAdapter(mFragmentPagerAdapter);
		mPager.setOnPageChangeListener(new MainOnPageChangeListener());
		mPager.setCurrentItem(0);
		mContactsButton.setTextColor(mResources.getColor(R.color.top_bar_menu_select));
		// Makes this activity the global cloud-file observer, so that onCloudOptMode calls arrive
		// here.
		AppContext.mCloudFileOptObserver = this;
		
	}

	private void InitWidth() {
		mBottomLineWidth = mTopBarLine.getLayoutParams().width;
		// The underline width equals a quarter of the screen, so this gives 0. For example, on a
		// 1080 px screen: (270 - 270) / 3 = 0.
		mOffset = (int) (((UIHelper.getScreenWidth(mContext)) / 4.0 - mBottomLineWidth) / 3);
		Log.i("MainActivity", "offset=" + mOffset);
		
		// On a 1080 px screen, the three positions are 270, 540 and 810.
		mPosition_one = (int) ((UIHelper.getScreenWidth(mContext) / 4.0));
		mPosition_two = mPosition_one * 2;
		mPosition_three = mPosition_one * 3;
		
	}

	// 注册相关的网络接收广播
	public void registerMessage() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction("com.garlanix.wifi.disk.wifi.disconnect");
		// From API 33, a dynamically registered receiver must state whether it is exported. Here
		// it is not exported, so only the system and this app can reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mListenerReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mListenerReceiver, mFilter);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Selecting the page also fires onPageSelected, which moves the underline and updates
			// mCurrIndex. setCurrentIndex is also called here for header visibility.
			mPager.setCurrentItem(index);
			setCurrentIndex(index);
		}
	}

	public class MainOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case slides the underline from the old tab's x to the new one's and highlights
			// only the new tab's button. For example, going from tab 3 to tab 1 animates from 810
			// to 270 on a 1080 px screen. A move that starts at tab 0 starts at mOffset.
			switch (arg0) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(  mPosition_one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation( mPosition_two, 0, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation( mPosition_three, 0, 0, 0);
				}
				mContactsButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_select));
				mSMSButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mContactsButton.setChecked(true);
				break;
			case 1:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, mPosition_one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation( mPosition_two, mPosition_one, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(mPosition_three, mPosition_one, 0, 0);
				}
				mContactsButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_select));
				mSMSButton.setChecked(true);
				break;
			case 2:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, mPosition_two, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation( mPosition_one, mPosition_two, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(mPosition_three, mPosition_two, 0, 0);
				}
				mContactsButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_select));
				mPhotoButton.setChecked(true);
				break;
			case 3:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, mPosition_three, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation( mPosition_one, mPosition_three, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(mPosition_two, mPosition_three, 0, 0);
				}
				mContactsButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mSMSButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mPhotoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_normal));
				mVideoButton.setTextColor(mResources
						.getColor(R.color.top_bar_menu_select));
				mVideoButton.setChecked(true);
				break;
			}
			// mCurrIndex is updated only after the animation is chosen, because the start point
			// depends on the old index.
			mCurrIndex = arg0;
			setCurrentIndex(mCurrIndex);
			// Fill-after keeps the underline at its end position once the 300 ms slide finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTopBarLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d("dd", "aa");
		}

	}

	// Shows the header "more" text for a tab only when that tab's Const opt-mode flag is set.
	// Otherwise it hides the text so that a click cannot trigger a restore.
	private void setCurrentIndex(int currentIndex) {
		switch (currentIndex) {
		case 0:
			if(Const.isOptModeContacts){
				mHeaderMore.setVisibility(View.VISIBLE);
			}else{
				mHeaderMore.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(Const.isOptModeSms){
				mHeaderMore.setVisibility(View.VISIBLE);
			}else{
				mHeaderMore.setVisibility(View.GONE);
			}
			break;
		case 2:
			if(Const.isOptModePhotos){
				mHeaderMore.setVisibility(View.VISIBLE);
			}else{
				mHeaderMore.setVisibility(View.GONE);
			}
			break;
		case 3:
			if(Const.isOptModeVideos){
				mHeaderMore.setVisibility(View.VISIBLE);
			}else{
				mHeaderMore.setVisibility(View.GONE);
			}
			break;
		}

	}
	
	@SuppressLint("HandlerLeak")
	public Handler mMsgHandle = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// 4104 dismisses the input dialog and clears its reference, so a second 4104 does
			// nothing. 4097 and 4099 are accepted without action.
			switch (message.what) {
			case 4097:
			case 4099:
				break;

			case 4104:
				if(mInputDialog != null){
					mInputDialog.dismiss();
					mInputDialog = null;
				}
				break;

			default:
				break;
			}
		}

	};

	// Receives the Wi-Fi and connectivity actions, plus the app's own disconnect action, that
	// registerMessage subscribes to.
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
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration from registerMessage and the activityStack entry added
		// in onCreate.
		mContext.unregisterReceiver(mListenerReceiver);
		AppManager.activityStack.remove(this);
	}
	
	@Override
	public void onBackPressed() {
		// If the current tab's fragment implements CanBackFragment and returns true, the key is
		// consumed. Otherwise the default handling finishes the activity.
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
	public void onCloudOptMode(int mode, int opt_mode, int from){
		mFrom  = from;
		mMode = mode;
		
		// The header text is shown, labelled as restore-to-phone, only when mode and opt_mode are
		// both 1. Every other combination hides it.
		if (mode == 1){
			mHeaderMore.setVisibility(View.VISIBLE);
			if (opt_mode == 1){
				mHeaderMore.setText(R.string.restore2phone);
			} else {
				mHeaderMore.setVisibility(View.GONE);
			}
		} else {
			mHeaderMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDialogClick(int id, Object object) {
	}
}
