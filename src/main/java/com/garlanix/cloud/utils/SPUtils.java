/*
 * Reads and writes app settings in one private preferences file, held in a static field that init
 * sets.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置, kept in the shared preferences AppConfig.LOCAL_CONFIG. init must run first, as
 * CloudApplication does.
 */
public class SPUtils {

    private static SharedPreferences sp;

    public static void init(Context context) {
        // Keeps the application context, so the static field holds no activity.
        sp = context.getApplicationContext().getSharedPreferences(AppConfig.LOCAL_CONFIG, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Any getter or putter called before init fails on the null preferences.
        return sp.getBoolean(key, defValue);
    }

    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes in the background: the value can be read at once but may not yet be on
        // disk.
        sp.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
