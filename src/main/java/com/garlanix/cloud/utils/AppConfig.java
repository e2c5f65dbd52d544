/*
 * Reads and writes app settings in one private SharedPreferences file named by LOCAL_CONFIG: video
 * quality, last sync date, develop mode, and a single saved video position. Every setter uses
 * commit(), so the write finishes synchronously before the method returns. Getters fall back to
 * defaults when a key is absent.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlanix.cloud.model.enums.QualityType;

public class AppConfig {
    /**
     * Public and not final, so any code can change which preference file all of these methods use.
     */
    public static String LOCAL_CONFIG = "config";

    public static int getCurVideoQuality(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        // Returns QUALITY_720P's code until setCurVideoQuality stores another value.
        return sp.getInt("video_quality", QualityType.QUALITY_720P.getCode());
    }


    public static String getLastSyncDate(Context context) {
        SharedPreferences sp = null;
        String str = "";
        sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        str = sp.getString("last_sync_date", "");
        return str;
    }

    public static SharedPreferences getSharePreferences(Context context) {
        return context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Only one path/progress pair is kept, and the progress is returned only when path equals the
     * saved path. For example, after setVideoProgress(ctx, 5000, "/a.mp4"), asking for "/a.mp4"
     * gives 5000 and asking for "/b.mp4" gives 0. An empty saved path always gives 0.
     */
    public static long getVideoProgress(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        String curPath = sp.getString("path", "");
        if (!TextUtils.isEmpty(curPath)) {
            long progress = sp.getLong("progress", 0);
            if (curPath.equals(path)) {
                return progress;
            }
        }
        return 0;
    }

    /**
     * UpgradeService reads this and sends it as "1" or "0".
     */
    public static boolean isDevelopMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean("isDevelopMode", false);
    }

    public static void setCurVideoQuality(Context context, int qualityType) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("video_quality", qualityType);
        edit.commit();
    }

    public static void setDevelopMode(Context context, boolean isDev) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isDevelopMode", isDev);
        edit.commit();
    }

    public static void setLastSyncDate(Context context, String date) {
        SharedPreferences sp = null;
        sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("last_sync_date", date);
        edit.commit();

    }

    /**
     * Overwrites the previous pair, so saving a position for another file discards the earlier
     * one.
     */
    public static void setVideoProgress(Context context, long progress, String path) {
        SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("progress", progress);
        edit.putString("path", path);
        edit.commit();
    }
}
