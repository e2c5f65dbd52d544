/*
 * Hosts one of three sync screens in its sync_sub_container, chosen by an int in the fragment
 * arguments. newInstance stores the choice under TAG, and onCreate reads it into mWhichFragment.
 * initView then sets the toolbar title and puts the matching child screen in place. It does this
 * only when the context is a SyncActivity.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.sync.SyncActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;

public class SyncContainerFragment extends BaseFragment {

    public static final String TAG = "whichFragment";
    /**
     * Selector values accepted by newInstance; any other value opens no child screen.
     */
    public static int TAG_CAMERA = 1;
    public static int TAG_CONTACTS = 2;
    public static int TAG_SMS = 3;

    /**
     * Defaults to the camera screen when no arguments are set.
     */
    private int mWhichFragment = TAG_CAMERA;

    public SyncContainerFragment() {
    }

    public static SyncContainerFragment newInstance(int which) {
        Bundle argument = new Bundle();
        argument.putInt(TAG, which);
        SyncContainerFragment fragment = new SyncContainerFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync_container;
    }

    @Override
    protected void initView() {
        // Any other host context leaves the container empty.
        if (mContext instanceof SyncActivity) {
            if (mWhichFragment == TAG_CAMERA) {
                ((SyncActivity) mContext).setToolbarTitle(getString(R.string.backup_restore));
                open(SyncCameraFragment.newInstance());
            } else if (mWhichFragment == TAG_CONTACTS) {
                ((SyncActivity) mContext).setToolbarTitle(getString(R.string.backup_restore));
                open(SyncContactsFragment.newInstance());
            } else if (mWhichFragment == TAG_SMS) {
                ((SyncActivity) mContext).setToolbarTitle(getString(R.string.backup_restore));
                open(SyncSmsFragment.newInstance());
            }
        }
    }


    /**
     * Replaces whatever is in the sub-container through the activity's fragment manager and adds
     * no back-stack entry.
     */
    private void open(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.sync_sub_container, fragment).commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key makes getInt return 0, which matches no selector, so no child screen
            // is opened.
            mWhichFragment = getArguments().getInt(TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
        Log.i("denglin", " SyncCameraFragment deviceManger = " + deviceManger + " deviceState = " + deviceState);
    }

}
