/*
 * Thin pass-through to AppConfig for the player's saved playback position of each uri.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;

import com.garlanix.cloud.utils.AppConfig;

/**
 * 播放器设置: the position a video was left at, kept where the app reads it back.
 */
public class SPConfig {

    public static int getVideoProgress(Context context, String uri) {
        // The long from AppConfig is cast to int, so a value above 2147483647 would wrap.
        return (int) AppConfig.getVideoProgress(context, uri);
    }

    public static void setVideoProgress(Context context, long progress, String uri) {
        AppConfig.setVideoProgress(context, progress, uri);
    }
}
