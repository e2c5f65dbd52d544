/*
 * Runs the contacts backup screen. The backup and restore rows open ContactsActivity, and the
 * auto-backup row toggles a checkbox whose state is saved in SPUtils under IS_AUTO_BACKUP. While
 * an upload runs, initView makes the auto-backup row unclickable, and cancelUpload(true) makes it
 * clickable again.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.sync.ContactsActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.utils.SPUtils;

public class SyncContactsFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llContactsBackup;
    private LinearLayout llContactsRestore;
    private LinearLayout llContactsAutoBackup;
    private CheckBox cbContactsAutoBackup;
    /**
     * This key differs from the camera screen's key, so the two auto-backup settings are stored
     * separately.
     */
    public static final String IS_AUTO_BACKUP = "IS_AUTO_BACKUP_PB";
    private TextView lastSyncDate;


    public SyncContactsFragment() {
    }

    public static SyncContactsFragment newInstance() {
        SyncContactsFragment fragment = new SyncContactsFragment();
        return fragment;
    }


    @Override
    public void cancelUpload(boolean upload) {
        // Only re-enables the auto-backup row; false leaves it unchanged.
        if (upload) {
            llContactsAutoBackup.setClickable(true);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync_contacts;
    }

    @Override
    protected void initView() {
        llContactsBackup = (LinearLayout) mRootView.findViewById(R.id.ll_contacts_backup);
        llContactsRestore = (LinearLayout) mRootView.findViewById(R.id.ll_contacts_restore);
        cbContactsAutoBackup = (CheckBox) mRootView.findViewById(R.id.cb_contacts_auto_backup);
        llContactsAutoBackup = (LinearLayout) mRootView.findViewById(R.id.ll_contacts_auto_backup);
        lastSyncDate = (TextView) mRootView.findViewById(R.id.contact_backup_last_time);

        llContactsRestore.setOnClickListener(this);
        llContactsBackup.setOnClickListener(this);
        llContactsAutoBackup.setOnClickListener(this);

        // The stored setting defaults to false when it has never been saved.
        cbContactsAutoBackup.setChecked(SPUtils.getBoolean(IS_AUTO_BACKUP, false));

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isUploading()) {
            // Auto-backup toggle is locked while an upload is running
            llContactsAutoBackup.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contacts_backup:
                // Both rows open the same activity and differ only in the boolean passed.
                ContactsActivity.launch(getActivity(), true);
                break;
            case R.id.ll_contacts_restore:
                ContactsActivity.launch(getActivity(), false);
                break;
            case R.id.ll_contacts_auto_backup:
                // The new checked state is saved as soon as the row is tapped.
                cbContactsAutoBackup.toggle();
                SPUtils.putBoolean(IS_AUTO_BACKUP, cbContactsAutoBackup.isChecked());
                break;

            default:
                break;
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
        Log.i("denglin", " SyncCameraFragment deviceManger = " + deviceManger + " deviceState = " + deviceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastSyncDate != null) {

        }
    }
}
