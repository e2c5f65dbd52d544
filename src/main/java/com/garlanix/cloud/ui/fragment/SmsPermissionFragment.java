/*
 * Adds SMS permission handling to the SMS list fragments. On creation it records the current
 * default SMS app. requestSmsPermission starts a request for this app's package when the check
 * fails, and a result for that request code is passed to the subclass's onRequestSmsPermission as
 * a success flag. restoreSmsPermission asks again with the package recorded earlier.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.sms.SmsPermissionUtils;

public abstract class SmsPermissionFragment extends BaseLocalDataListFragment<SMSInfo, Void> {
    private static final int REQUEST_SMS_PERMISSION = 1;
    private static final int RESTORE_SMS_PERMISSION = 2;

    private String mDefaultSmsApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any request is made, so restoreSmsPermission has the earlier package. A
        // null value makes restore do nothing.
        mDefaultSmsApp = SmsPermissionUtils.getDefaultSmsApp(getActivity());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SMS_PERMISSION:{
               onRequestSmsPermission(resultCode == Activity.RESULT_OK);
            }
            break;
        }
    }

    /**
     * Returns true only when the permission is already held. False means a request was started,
     * and its outcome comes later through onActivityResult.
     */
    protected boolean requestSmsPermission() {
        boolean isGranted = true;
        if (!SmsPermissionUtils.checkPermission(getActivity())) {
            isGranted = false;
            SmsPermissionUtils.requestPermission(this, getActivity().getPackageName(), REQUEST_SMS_PERMISSION);
        }
        return isGranted;
    }

    protected abstract void onRequestSmsPermission(boolean isSuccess);

    protected void restoreSmsPermission() {
        if (mDefaultSmsApp != null) {
            SmsPermissionUtils.requestPermission(this, mDefaultSmsApp, RESTORE_SMS_PERMISSION);
        }

    }


}
