/*
 * Helpers for the system default SMS app. They read which package holds that role, check whether
 * this app may handle SMS, and launch the system prompt asking the user to make a given package
 * the default. Below KitKat, the lookup gives null, the check passes and the requests do nothing.
 */
package com.garlanix.cloud.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class SmsPermissionUtils {
	
	/**  
     * 获取缺省短信应用的包名  
     */  
    @SuppressLint("NewApi")
	public static String getDefaultSmsApp(Context context){  
    	// Stays null below KitKat, where no default SMS package can be queried.
    	String defaultSmspkg = null;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		defaultSmspkg = Telephony.Sms.getDefaultSmsPackage(context);
    	}
    	
        return defaultSmspkg;  
    }  
    /**  
     * 检测权限  
     */  
    @SuppressLint("NewApi")
	public static boolean checkPermission(Context context){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		String defaultSmspkg = Telephony.Sms.getDefaultSmsPackage(context);
	    	// Passes when no default app is set or when this app is the default; any other default
	    	// package fails.
	    	return TextUtils.isEmpty(defaultSmspkg) || context.getPackageName().equals(defaultSmspkg);  
    	}
        return true;  
    }   
  
    /**  
     * 请求短信.缺省的权限  
     */  
    public static void requestPermission(Activity activity, String packageName, int requestCode){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);  
	        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);  
	        activity.startActivityForResult(intent, requestCode);
    	}
    }  
  
    /**  
     * 请求短信.缺省的权限  
     */  
    public static void requestPermission(Fragment fragment, String packageName, int requestCode){ 
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);  
	        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName); 
	        fragment.startActivityForResult(intent, requestCode);
    	}
    }  
}
