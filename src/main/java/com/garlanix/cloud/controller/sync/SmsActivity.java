package com.garlanix.cloud.controller.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.sync.fragment.SmsBackupFragment;
import com.garlanix.cloud.controller.sync.fragment.SmsRestoreFragment;
import com.garlanix.cloud.controller.sync.sms.SmsPermissionUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 短信备份或恢复. Restoring needs the app to be the default SMS app for a while; the default found
 * at the start is given back afterwards, and when the screen closes; a screen that is only being
 * recreated keeps it.
 */
public class SmsActivity extends BaseActivity {

    private static final int REQUEST_SMS_PERMISSION = 1;
    private static final int RESTORE_SMS_PERMISSION = 2;
    private static final String STATE_DEFAULT_SMS_APP = "default_sms_app";
    private String mDefaultSmsApp;

    public static void launch(Context context, boolean isBackup) {
        Intent intent = new Intent(context, SmsActivity.class);
        intent.putExtra("isBackup", isBackup);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sync;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultSmsApp = savedInstanceState != null ? savedInstanceState.getString(STATE_DEFAULT_SMS_APP)
                : SmsPermissionUtils.getDefaultSmsApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DEFAULT_SMS_APP, mDefaultSmsApp);
    }

    @Override
    protected void initView() {
        boolean isBackup = getIntent().getBooleanExtra("isBackup", true);
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(isBackup ? R.string.btn_txt_backup_sms : R.string.restore_sms));
        setSupportActionBar(toolbar.getToolbar());
        addFragment(R.id.sync_content, isBackup ? SmsBackupFragment.newInstance("sms") : SmsRestoreFragment.newInstance("sms"));
    }

    public void setToolbarTitle(String title) {
        changeTitle(title);
    }

    /**
     * True when the app is the default SMS app already; else asks to become it.
     */
    public boolean requestPermission() {
        boolean permitted = SmsPermissionUtils.checkPermission(this);
        if (!permitted) {
            SmsPermissionUtils.requestPermission(this, getPackageName(), REQUEST_SMS_PERMISSION);
        }
        return permitted;
    }

    public void restoreSmsPermission() {
        if (mDefaultSmsApp != null && !mDefaultSmsApp.equals(getPackageName())
                && getPackageName().equals(SmsPermissionUtils.getDefaultSmsApp(this))) {
            SmsPermissionUtils.requestPermission(this, mDefaultSmsApp, RESTORE_SMS_PERMISSION);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            restoreSmsPermission();
        }
        super.onDestroy();
    }
}
