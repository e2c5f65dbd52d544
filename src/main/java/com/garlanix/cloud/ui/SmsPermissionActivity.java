/*
 * Base activity for screens that ask for the SMS role through SmsPermissionUtils. When created it
 * records the app that getDefaultSmsApp reports, or restores it after recreation. A subclass calls
 * requestPermission, which returns true at once if the check passes, or starts a request for this
 * package and returns false. The answer then arrives through onActivityResult as
 * onRequestPermission, where RESULT_OK means granted. restoreSmsPermission later asks for the
 * recorded app to get the role back.
 */
package com.garlanix.cloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlanix.cloud.helper.SmsPermissionUtils;

public abstract class SmsPermissionActivity extends Activity {

	private static final int REQUEST_SMS_PERMISSION = 1;
	private static final int RESTORE_SMS_PERMISSION = 2;
	
	private static final String KEY_DEFAULT_SMS_APP = "default_sms_app";
	
	private String mDefaultSmsApp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read in onCreate, before any request can change it, and kept across recreation, so
		// restoreSmsPermission returns to the app that was default when the screen opened.
		if(savedInstanceState != null && savedInstanceState.containsKey(KEY_DEFAULT_SMS_APP)) {
			mDefaultSmsApp = savedInstanceState.getString(KEY_DEFAULT_SMS_APP) ;
		} else {
			mDefaultSmsApp = SmsPermissionUtils.getDefaultSmsApp(SmsPermissionActivity.this) ;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_DEFAULT_SMS_APP, mDefaultSmsApp) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_SMS_PERMISSION:
			onRequestPermission(resultCode == Activity.RESULT_OK ? true : false) ;
			break ;
			// Results for RESTORE_SMS_PERMISSION land here and are ignored.
			default:break ;
		}
	}
	
	protected boolean requestPermission() {
		boolean flag = true ;
		
		if(!SmsPermissionUtils.checkPermission(SmsPermissionActivity.this)) {
			SmsPermissionUtils.requestPermission(SmsPermissionActivity.this, getPackageName() , REQUEST_SMS_PERMISSION) ;
			
			flag = false ;
		}
		
		return flag ;
	} 
	protected void restoreSmsPermission() {
		// If no app was recorded, nothing is requested.
		if(mDefaultSmsApp != null) {
			SmsPermissionUtils.requestPermission(SmsPermissionActivity.this, mDefaultSmsApp , RESTORE_SMS_PERMISSION) ;
		}
	
	}
	
	/**
	 * Called only for the answer to requestPermission, with true when the result was RESULT_OK.
	 */
	protected abstract void onRequestPermission(boolean isGranted) ;
	
}
