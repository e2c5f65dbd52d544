package com.garlanix.cloud.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlanix.cloud.sms.SmsPermissionUtils;

/**
 * Base for screens that must become the default SMS app for a while. The previous default is
 * recorded on create and handed back when the screen finishes.
 */
public abstract class SmsPermissionActivity extends AppCompatActivity {

    private static final int REQUEST_SMS_PERMISSION = 1;
    private static final int RESTORE_SMS_PERMISSION = 2;
    private static final String STATE_DEFAULT_SMS_APP = "default_sms_app";
    private String mDefaultSmsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before any request changes it; a null result means nothing is restored on
        // destroy.
        if (savedInstanceState != null) {
            mDefaultSmsApp = savedInstanceState.getString(STATE_DEFAULT_SMS_APP);
        } else {
            mDefaultSmsApp = SmsPermissionUtils.getDefaultSmsApp(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DEFAULT_SMS_APP, mDefaultSmsApp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restore runs when the screen finishes, even if this app never became the default; a
        // screen that is only being recreated keeps it.
        if (isFinishing()) {
            restoreSmsPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SMS_PERMISSION:
                // Only the grant request is reported to the subclass; the result of restoring the
                // previous default is ignored.
                onRequestPermission(resultCode == RESULT_OK);
                break;
        }
    }

    /**
     * Returns true only when permission is already held. Otherwise it starts the request and
     * returns false, and the outcome arrives later through onRequestPermission.
     */
    public boolean requestPermission() {
        boolean checkPermission = SmsPermissionUtils.checkPermission(this);
        if (!checkPermission){
            SmsPermissionUtils.requestPermission(this,getPackageName(),REQUEST_SMS_PERMISSION);
        }
        return checkPermission;
    }

    public void restoreSmsPermission(){
        if (mDefaultSmsApp != null)
            SmsPermissionUtils.requestPermission(this,mDefaultSmsApp,RESTORE_SMS_PERMISSION);
    }

    protected abstract void onRequestPermission(boolean isSucc);
}
