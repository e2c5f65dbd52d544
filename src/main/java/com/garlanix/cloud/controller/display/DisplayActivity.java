/*
 * Hosts two switchable file views, one for the U-disk and one for phone storage, chosen by a
 * segmented radio group placed in the toolbar. The static launch methods pass their options as
 * intent extras, and onCreate reads them to pick the starting tab, the U-disk page index and
 * whether to jump into the encrypted folder. Tab changes arrive in onCheckedChanged, which swaps
 * the two fragments inside the container view. Back presses, refresh, select-all and edit mode all
 * go first to whichever tab's fragment is checked.
 */
package com.garlanix.cloud.controller.display;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.display.events.MoveToEncrypteDirEvent;
import com.garlanix.cloud.controller.display.fragment.TabPhoneDiskFragment;
import com.garlanix.cloud.controller.display.fragment.TabUDiskFragment;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.widget.toolbar.DToolbar;
import com.garlanix.cloud.widget.ui.SegmentedGroup;

import de.greenrobot.event.EventBus;

public class DisplayActivity extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_ALL_PERMISSIONS = 1;

	protected View groupView;
	private String from;
	private boolean isDirect = false;
	private int index = 0;
	private boolean isToEncryptFolder = false;//是否在底层直接解锁进入加密文件夹
	private SegmentedGroup sgTitle;
	private RadioButton rbMyUDisk, rbMyPhone;
	private FrameLayout container;
	private TabUDiskFragment uDiskFragment;
	private TabPhoneDiskFragment phoneFragment;
	private TextView groupTitle;

	/**
	 * Maps the checked radio id to its fragment; yields null when neither tab button is checked.
	 */
	@Nullable
	private BaseFragment getCurrentTabFragment() {
		switch (sgTitle.getCheckedRadioButtonId()) {
		case R.id.rb_my_u_disk:
			return uDiskFragment;
		case R.id.rb_my_phone:
			return phoneFragment;
		}
		return null;
	}

	public static void launch(Context context, String from, boolean isDirect) {
		Intent i = new Intent(context, DisplayActivity.class);
		i.putExtra("from", from);
		i.putExtra("isDirect", isDirect);
		context.startActivity(i);
	}

	public static void launch(Context context, String from, boolean isDirect, int index) {
		Intent i = new Intent(context, DisplayActivity.class);
		i.putExtra("from", from);
		i.putExtra("isDirect", isDirect);
		i.putExtra("index", index);
		context.startActivity(i);
	}

	/**
	 * 底层直接解锁进入文件夹
	 */
	public static void launchSecurityFolder(Context context){
		Intent intent = new Intent(context, DisplayActivity.class);
		intent.putExtra("isDirect", true);
		intent.putExtra("index", 0);
		intent.putExtra("isToEncryptFolder", true);
		context.startActivity(intent);
	}


	/**
	 * Requests storage and phone-state permissions only on API 23 and above; on older versions
	 * nothing is requested and the refresh in onRequestPermissionsResult never runs from here.
	 */
	private void requestAllPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE };
			ActivityCompat.requestPermissions(getContext(), permissions,
					REQUEST_ALL_PERMISSIONS);
		}
	}

	/**
	 * While editing, the tab buttons stop taking clicks so the user cannot switch tabs mid-edit;
	 * the flag is then passed on to the current tab's fragment.
	 */
	private void setChildFragmentEditMode(boolean isEditMode) {
		if (isEditMode) {
			sgTitle.setClickable(false);
			rbMyUDisk.setClickable(false);
			rbMyPhone.setClickable(false);
		} else {
			sgTitle.setClickable(true);
			rbMyUDisk.setClickable(true);
			rbMyPhone.setClickable(true);
		}

		BaseFragment fragment = getCurrentTabFragment();
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setChildFragmentEditMode(isEditMode);
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_display;
	}

	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		return null;
	}

	@Override
	protected void initView() {
		toolbar = (DToolbar) findViewById(R.id.display_toolbar);
		groupView = (View) context.getLayoutInflater().inflate(
				R.layout.display_group_radio, null, false);
		sgTitle = (SegmentedGroup) groupView.findViewById(R.id.sg_title);
		groupTitle = (TextView) groupView.findViewById(R.id.group_title);
		setToolbarGroupView();
		setSupportActionBar(toolbar.getToolbar());
		rbMyUDisk = (RadioButton) findViewById(R.id.rb_my_u_disk);
		rbMyPhone = (RadioButton) findViewById(R.id.rb_my_phone);
		container = (FrameLayout) findViewById(R.id.container);
		// Both fragments are built here but not added; onCheckedChanged adds or shows them when a
		// tab is checked.
		phoneFragment = TabPhoneDiskFragment.newInstance("TabPhoneDiskFragment");//从本地进入手机空间
		uDiskFragment = TabUDiskFragment.newInstance("from_udisk");//从本地进入云端

	}

	/**
	 * Called when a fragment is attached to an activity. This is called after
	 * the attached fragment's {@code onAttach()} and before the attached
	 * fragment's {@code onCreate()} if the fragment has not yet had a previous
	 * call to {@code onCreate()}.
	 *
	 * @param fragment
	 *            The fragment that is attached to this activity.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (uDiskFragment == null && fragment instanceof TabUDiskFragment) {
			uDiskFragment = (TabUDiskFragment) fragment;
		} else if (phoneFragment == null
				&& fragment instanceof TabPhoneDiskFragment) {
			phoneFragment = (TabPhoneDiskFragment) fragment;
		}
	}

	@Override
	protected void onBackClick() {
		BaseFragment fragment = getCurrentTabFragment();
		if (fragment == null || !fragment.onBackPressed()) {
			DeviceManger usedDeviceManger = getDeviceManger();
			if (isDirect && usedDeviceManger != null) {
				if (usedDeviceManger.isConnected()) {
					startActivity(new Intent(context, MainActivity.class));
				}
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_my_u_disk:
			DeviceManger usedDeviceManger = getDeviceManger();
			// With no device manager the U-disk tab cannot open, so the phone tab is checked
			// instead; that re-enters this listener through the rb_my_phone case.
			if (usedDeviceManger == null) {
				rbMyPhone.setChecked(true);
				break;
			}
			DeviceInfo deviceInfo = usedDeviceManger.getDeviceInfo();
			// When disconnected, an error dialog is chosen from the reported U-disk type: types 4
			// and 5 and -1 each get their own message, and type 3 does too when the firmware
			// string also matches. With no device info, the Wi-Fi setting dialog is shown. Either
			// way the selection falls back to the phone tab.
			if (!usedDeviceManger.isConnected()) {
				if (deviceInfo != null) {
					if (!TextUtils.isEmpty(deviceInfo.getFirmType())
							&& deviceInfo.getFirmType().equals("HameCould_1.0")
							&& deviceInfo.getUdiskType() == 3) {
						showErrorDialog(getString(R.string.udisk_type_not_support),0);
					}
					if (deviceInfo.getUdiskType() == 4) {
						showErrorDialog(getString(R.string.udisk_type_not_support),0);
					} else if (deviceInfo.getUdiskType() == 5) {
						showErrorDialog(getString(R.string.udisk_read_error),0);
					} else if (deviceInfo.getUdiskType() == -1) {
						showErrorDialog(getString(R.string.udisk_not_find_sd),0);
					}
				} else {
					showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
				}
				rbMyPhone.setChecked(true);
				break;
			} else {
				if (deviceInfo != null) {
					deviceInfo.getUdiskType();
				}
				getSDFragmentManager().toggle(R.id.container, phoneFragment,
						uDiskFragment);
			}
			break;

		case R.id.rb_my_phone:
			getSDFragmentManager().toggle(R.id.container, uDiskFragment, phoneFragment);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("xiang_security","onCreate");
		from = getIntent().getStringExtra("from");
		isDirect = getIntent().getBooleanExtra("isDirect", false);
		isToEncryptFolder = getIntent().getBooleanExtra("isToEncryptFolder", false);


		index = getIntent().getIntExtra("index", 0);
		// The listener is set before a button is checked so that the initial check runs
		// onCheckedChanged and shows a fragment. This needs initView to have set sgTitle and the
		// fragments by the time super.onCreate returns.
		sgTitle.setOnCheckedChangeListener(this);
		// A from value of "from_local" opens the phone tab; null, empty or any other value opens
		// the U-disk tab.
		if (!TextUtils.isEmpty(from) && from.equals("from_local")) {
			rbMyPhone.setChecked(true);
		} else {
			rbMyUDisk.setChecked(true);
		}
		uDiskFragment.setCurrentItem(index);
		// The 500 ms delay gives the U-disk fragment time to come up before the event is posted.
		if(index == 0 && isToEncryptFolder){
			handler.sendEmptyMessageDelayed(1,500);
			Log.i("xiang_security","send message");
		}
		requestAllPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			getDeviceManger();
		}
	}

	public void onRefreshData() {
		BaseFragment fragment = getCurrentTabFragment();
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onRefreshData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_ALL_PERMISSIONS:
			// Only the first result, for read-external-storage, decides the outcome; a denial
			// leaves through the same path as a back press.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onRefreshData();
			} else {
				onBackClick();
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A null title leaves the current title view as it is, while the home icon is always updated.
	 */
	public void onToolbarTitleChange(boolean isEditMode, String title,
			int homeDrawableId) {
		setChildFragmentEditMode(isEditMode);
		if (title != null) {
			showTitleView(title, isEditMode);
		}

		setToolbarHomeIcon(homeDrawableId);
	}

	@Override
	public void setAllSelect(boolean isAllSelect) {
		BaseFragment fragment = getCurrentTabFragment();
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setChildFragmentAllSelect(isAllSelect);
		}

	}

	/**
	 * Puts the inflated radio group into the toolbar with a back icon; initView calls it before
	 * the toolbar becomes the action bar.
	 */
	public void setToolbarGroupView() {
		setToolbar(true, R.mipmap.ico_back, groupView);
	}

	/**
	 * Handles only message 1, sent by onCreate, posting the event that moves the U-disk view into
	 * the encrypted folder; other message codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				EventBus.getDefault().post(new MoveToEncrypteDirEvent());
			}
		}
	};
}
