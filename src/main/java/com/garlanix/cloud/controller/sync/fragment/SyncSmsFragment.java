/*
 * Screen for SMS backup, restore and an auto-backup switch. The backup and restore rows both open
 * SmsActivity, with true for backup and false for restore. initView wires the three rows and
 * restores the checkbox from SPUtils. It also makes the auto-backup row unclickable while the
 * device manager reports an upload in progress. cancelUpload makes the row clickable again.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.sync.SmsActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.utils.SPUtils;

public class SyncSmsFragment extends BaseFragment implements View.OnClickListener {
    private TextView lastSyncDate;
    /**
     * Preference key for the auto-backup choice; initView reads it with default false and each
     * auto-backup row click overwrites it.
     */
    public final static String IS_AUTO_BACKUP = "IS_AUTO_BACKUP_SMS";
    private LinearLayout llContactsBackup;
    private LinearLayout llContactsRestore;
    private CheckBox cbContactsAutoBackup;
    private LinearLayout llContactsAutoBackup;

    public static SyncSmsFragment newInstance() {
        return new SyncSmsFragment();
    }


    @Override
    public void cancelUpload(boolean hasUpload) {
        // With hasUpload false the row's clickability is left as it is, so it can stay disabled
        // from initView.
        if (hasUpload) {
            llContactsAutoBackup.setClickable(true);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync_sms;
    }

    @Override
    protected void initView() {
        llContactsBackup = mRootView.findViewById(R.id.ll_sms_backup);
        llContactsRestore= mRootView.findViewById(R.id.ll_sms_restore);
        cbContactsAutoBackup = mRootView.findViewById(R.id.cb_sms_auto_backup);
        llContactsAutoBackup = mRootView.findViewById(R.id.ll_sms_auto_backup);
        lastSyncDate = (TextView) mRootView.findViewById(R.id.sms_backup_last_time);
        llContactsRestore.setOnClickListener(this);
        llContactsBackup.setOnClickListener(this);
        llContactsAutoBackup.setOnClickListener(this);
        cbContactsAutoBackup.setChecked(SPUtils.getBoolean(IS_AUTO_BACKUP, false));

        DeviceManger deviceManger = getDeviceManger();
        // With no device manager the row stays clickable.
        if (deviceManger != null && deviceManger.isUploading()) {
            llContactsAutoBackup.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView textView = lastSyncDate;
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
        Log.i("denglin", " SyncCameraFragment deviceManger = " + deviceManger + " deviceState = " + deviceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sms_backup:
                SmsActivity.launch(getActivity(),true);
                break;
            case R.id.ll_sms_restore:
                SmsActivity.launch(getActivity(),false);
                break;
            case R.id.ll_sms_auto_backup:
                // The row, not the checkbox, receives the click, so the checkbox is toggled in
                // code and its new state is then saved, keeping the preference equal to what is
                // shown.
                cbContactsAutoBackup.toggle();
                SPUtils.putBoolean(IS_AUTO_BACKUP, cbContactsAutoBackup.isChecked());
                break;
        }
    }
}
