/*
 * Shows the entry menu of the sync section, with one button per data type. Each button opens a
 * SyncContainerFragment for camera, contacts or SMS in sync_content. Each opening is pushed onto
 * the back stack, and onBackPressed pops that stack before falling back to the default handling.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;

public class SyncMainFragment extends BaseFragment implements View.OnClickListener {

    private Button btnBackupImage;
    private Button btnBackupContacts;
    private Button btnBackupSms;

    public SyncMainFragment() {
    }

    public static SyncMainFragment newInstance() {
        return new SyncMainFragment();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync_main;
    }

    @Override
    protected void initView() {
        btnBackupImage = (Button) mRootView.findViewById(R.id.btn_backup_image);
        btnBackupContacts = (Button) mRootView.findViewById(R.id.btn_backup_contacts);
        btnBackupSms = (Button) mRootView.findViewById(R.id.btn_backup_sms);
        btnBackupImage.setOnClickListener(this);
        btnBackupContacts.setOnClickListener(this);
        btnBackupSms.setOnClickListener(this);
    }

    /**
     * Logs the back-stack entry names before and after the pop. popBackStackImmediate(null, 0)
     * pops only the top entry and returns false when the stack is empty; in that case the
     * superclass handles Back.
     */
    @Override
    public boolean onBackPressed() {
        int backStackEntryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        Log.i("denglin", "++++++++++++++++++++++++++++++++++Fragment BackStackEntryCount " + backStackEntryCount);
        for (int i = 0; i < backStackEntryCount; i++) {
            FragmentManager.BackStackEntry backStackEntryAt = getActivity().getSupportFragmentManager().getBackStackEntryAt(i);
            Log.i("denglin", " before pop " + backStackEntryAt.getName());
        }
        if (getActivity().getSupportFragmentManager().popBackStackImmediate(null, 0)) {
            int backStackEntryCountPop = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            for (int j = 0; j < backStackEntryCountPop; j++) {
                FragmentManager.BackStackEntry backStackEntryAtPop = getActivity().getSupportFragmentManager().getBackStackEntryAt(j);
                Log.i("denglin", " after pop " + backStackEntryAtPop.getName());
            }
            // Returning true tells the caller that Back was consumed by the pop.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backup_image:
                // Each button passes its selector to the container, which then picks the child
                // screen.
                open(SyncContainerFragment.newInstance(SyncContainerFragment.TAG_CAMERA));
                break;
            case R.id.btn_backup_contacts:
                open(SyncContainerFragment.newInstance(SyncContainerFragment.TAG_CONTACTS));
                break;
            case R.id.btn_backup_sms:
                open(SyncContainerFragment.newInstance(SyncContainerFragment.TAG_SMS));
                break;

            default:
                break;
        }
    }

    /**
     * The tag is the class's toString, for example "class
     * com.garlanix.cloud.controller.sync.fragment.SyncContainerFragment". Every container
     * therefore gets the same tag as both its back-stack name and its fragment tag.
     */
    private void open(Fragment fragment) {
        String tag = fragment.getClass().toString();
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(tag).replace(R.id.sync_content, fragment, tag).commit();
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
