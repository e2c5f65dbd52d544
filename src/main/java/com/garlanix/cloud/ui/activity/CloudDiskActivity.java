/*
 * Shows a tabbed view of cloud content, with four tabs (contacts, SMS, photo, video) when the
 * inherited from value equals "from_history" and two tabs (photo, video) otherwise. The adapter
 * creates each tab's fragment the first time its position is requested, caches it in a map, gives
 * it the activity's intent extras as arguments and registers it with FragmentStackManager.
 * onDestroy removes those cached fragments from the manager. Device disconnection shows a snackbar
 * on the root view, and reconnection dismisses it.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FragmentStackManager;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.ui.fragment.CloudContactsFragment;
import com.garlanix.cloud.ui.fragment.CloudPhotoFragment;
import com.garlanix.cloud.ui.fragment.CloudSMSFragment;
import com.garlanix.cloud.ui.fragment.CloudVideoFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CloudDiskActivity  extends BaseTabActivity{
	private FragmentPagerAdapter mCloudAdapter;
	
	@Override
	public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {
		switch (deviceState) {
		case Disconnected:
			showUnConnectSnackBar(findViewById(R.id.rootView));
			break;
		case Connected:
			dismissUnConnectSnackBar();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The backup is optional because launch only adds the extra when it is non-null, so the
		// subtitle is set only when one was passed.
		BackupInfo backupInfo = getIntent().getParcelableExtra("backupInfo");
		setTitle(from);
		if(backupInfo != null){
			setSubTitle(backupInfo.getName());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FragmentStackManager.getInstance().removeFragment(((CloudAdapter)mCloudAdapter).getFragmentList());
	}
	
	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		// Created once and reused, so the base class and onDestroy work with the same adapter and
		// the same fragment map.
		if(mCloudAdapter == null)
			mCloudAdapter = new CloudAdapter(getSupportFragmentManager());
		return mCloudAdapter;
	}

	/**
	 * Starts this screen; the from string is always put as an extra, even when null, while
	 * backupInfo is put only when present.
	 */
	public static void launch(Context context,BackupInfo backupInfo, String from) {
		Intent intent = new Intent(context, CloudDiskActivity.class);
		if(backupInfo != null)
			intent.putExtra("backupInfo", backupInfo);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}
	
	public class CloudAdapter extends FragmentPagerAdapter {
		private Map<Integer, Fragment> fragments = new HashMap<>();
		private int[] tabTitles;
		public CloudAdapter(FragmentManager fm) {
			super(fm);
			// The tab list fixes getCount, and getItem must map positions in the same order:
			// history gives contacts, SMS, photo, video, and anything else gives photo, video.
			if (from.equals("from_history")) {
				tabTitles = new int[] { R.string.contacts, R.string.sms,R.string.photo, R.string.video };
			} else {
				tabTitles = new int[] { R.string.photo, R.string.video};
			}
		}
		
		public Collection<Fragment> getFragmentList() {
			return fragments.values();
		}

		@Override
		public Fragment getItem(int position) {
			// Example: when from is not "from_history", position 1 misses the cache the first
			// time, falls into case 1 and builds a CloudVideoFragment; later calls for position 1
			// return that same instance.
			Fragment fragment = fragments.get(position);
			if(fragment == null){
				switch (position) {
				case 0:
					if (from.equals("from_history")) {
						fragment = Fragment.instantiate(CloudDiskActivity.this,CloudContactsFragment.class.getName());
					}else {
						fragment = Fragment.instantiate(CloudDiskActivity.this,CloudPhotoFragment.class.getName());
					}
					break;
				case 1:
					if (from.equals("from_history")) {
						fragment = Fragment.instantiate(CloudDiskActivity.this,CloudSMSFragment.class.getName());
					}else {
						fragment = Fragment.instantiate(CloudDiskActivity.this,CloudVideoFragment.class.getName());
					}
					break;
				case 2:
					fragment = Fragment.instantiate(CloudDiskActivity.this, CloudPhotoFragment.class.getName());
					break;
				case 3:
					fragment = Fragment.instantiate(CloudDiskActivity.this, CloudVideoFragment.class.getName());
					break;
				default:
					break;
				}
				// Only positions 0 to 3 build a fragment, so any other position ends here with an
				// exception.
				if(fragment == null)
					throw new RuntimeException("postion - "+position+" fragment is null");
				// Each fragment receives the full extras bundle, including backupInfo and from,
				// and is recorded both locally and in the shared stack manager.
				fragment.setArguments(getIntent().getExtras());
				fragments.put(position, fragment);
				FragmentStackManager.getInstance().addFragment(fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}

	}
}
