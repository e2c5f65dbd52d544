/*
 * Static helpers around the platform default SMS app setting: reading which package holds it,
 * checking whether this app may act as the default, and launching the system prompt that asks the
 * user to make a given package the default. Below KitKat, where the setting does not exist, every
 * helper skips the platform call, so the getter returns null, the check returns true and the
 * request methods start nothing.
 */
package com.garlanix.cloud.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class SmsPermissionUtils {

    @SuppressLint("NewApi")
    public static String getDefaultSmsApp(Context context){
        // Stays null below KitKat.
        String packageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            packageName = Telephony.Sms.getDefaultSmsPackage(context);
        }
        return packageName;
    }

    @SuppressLint("NewApi")
    public static boolean checkPermission(Context context) {
        boolean isDefaultSmsApp = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String packageName = Telephony.Sms.getDefaultSmsPackage(context);
            // A null or empty default package still counts as permitted; only a different,
            // non-empty package name makes the result false.
            if (!TextUtils.isEmpty(packageName) && !context.getPackageName().equals(packageName)) {
                isDefaultSmsApp = false;
            }
        }
        return isDefaultSmsApp;
    }
    public static void requestPermission(Activity activity, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            // The user's choice comes back to the caller's onActivityResult under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void requestPermission(Fragment fragment, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

}
