/*
 * Helpers for Android's default SMS app role. From KitKat on, the role can be queried through
 * Telephony.Sms and changed through the system's ACTION_CHANGE_DEFAULT screen. checkPermission is
 * true below KitKat, when no default app is reported, or when this app is the default.
 * getDefaultSmsApp gives null below KitKat. Both requestPermission overloads do nothing on older
 * versions.
 */
package com.garlanix.cloud.controller.sync.sms;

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
    public static boolean checkPermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String smsPackage = Telephony.Sms.getDefaultSmsPackage(ctx);
            // A null or empty default package counts as allowed rather than denied.
            if (!TextUtils.isEmpty(smsPackage)) {
                return ctx.getPackageName().equals(smsPackage);
            }
            return true;
        }

        return true;
    }

    @SuppressLint("NewApi")
    public static String getDefaultSmsApp(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(ctx);
        }
        return null;
    }

    public static void requestPermission(Activity activity, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The Fragment overload sends the result to the fragment's onActivityResult with requestCode.
     */
    public static void requestPermission(Fragment fragment, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
