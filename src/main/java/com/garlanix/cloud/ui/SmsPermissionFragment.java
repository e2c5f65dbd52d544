/*
 * Fragment counterpart of SmsPermissionActivity: it records the app that getDefaultSmsApp reports,
 * requests the SMS role for the host package, and passes the answer to onRequestSmsPermission.
 * Requests are started with the fragment itself, so results come back to this fragment's
 * onActivityResult. restoreSmsPermission asks for the recorded app again.
 */
package com.garlanix.cloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlanix.cloud.helper.SmsPermissionUtils;

public abstract class SmsPermissionFragment extends Fragment {

	private static final int REQUEST_SMS_PERMISSION = 1;
	private static final int RESTORE_SMS_PERMISSION = 2;
	private static final String KEY_DEFAULT_SMS_APP = "default_sms_app";

	private String mDefaultSmsApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured when the fragment is first created, before any request, and kept across
		// recreation, so it names the default SMS app to give back later.
		if (savedInstanceState != null) {
			// Unlike the activity, the key is not checked; a bundle without it gives null, and
			// restoreSmsPermission then does nothing.
			mDefaultSmsApp = savedInstanceState.getString(KEY_DEFAULT_SMS_APP);
		} else {
			// getActivity is not null here because onCreate runs after the fragment is attached.
			mDefaultSmsApp = SmsPermissionUtils
					.getDefaultSmsApp(getActivity());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_DEFAULT_SMS_APP, mDefaultSmsApp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only the first request code is reported; results for the restore request are dropped.
		case REQUEST_SMS_PERMISSION:
			onRequestSmsPermission(resultCode == Activity.RESULT_OK ? true
					: false);
			break;
		}
	}

	/**
	 * Returns true with no request when the check passes; false means a request was started and
	 * the answer comes later.
	 */
	protected boolean requestSmsPermission() {
		boolean flag = true;
		if (!SmsPermissionUtils.checkPermission(getActivity())) {
			SmsPermissionUtils.requestPermission(this, getActivity()
					.getPackageName(), REQUEST_SMS_PERMISSION);
			flag = false;
		}
		return flag;
	}
	
	protected void restoreSmsPermission() {
		if (mDefaultSmsApp != null) {
			SmsPermissionUtils.requestPermission(this, mDefaultSmsApp,
					RESTORE_SMS_PERMISSION);
		}
		
	}

	// 默认短信应用请求的结果，true 表示用户已同意
	protected abstract void onRequestSmsPermission(boolean isGranted);

}
