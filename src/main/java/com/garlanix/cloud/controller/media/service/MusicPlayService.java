/*
 * Hosts music playback as an Android service: a play intent carries a track, and the service
 * requests audio focus and hands the track to the shared playback manager. On creation it takes
 * the manager singleton and holds a partial wake lock so the CPU keeps running, and binding
 * returns that same manager as the IBinder. Destruction releases the wake lock, releases the
 * manager and abandons audio focus.
 */
package com.garlanix.cloud.controller.media.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garlanix.cloud.model.FileInfo;

/**
 * 控制音乐的播放，音乐播放控制业务
 */

public class MusicPlayService extends Service {

    /**
     * Command and extra keys that startPlayMusic writes and onStartCommand reads.
     */
    public static final int COMMAND_PLAY = 1;
    public static final String KEY_COMMAND = "command";
    public static final String KEY_VALUE = "value";
    private MusicPlayManagerImpl musicPlayManager;

    /**
     * 播放音乐
     *
     * @param context
     * @param fileInfo 播放的音乐信息
     */
    public static void startPlayMusic(Context context, FileInfo fileInfo) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_PLAY);
        // onStartCommand reads this back with getParcelableExtra and casts it to FileInfo.
        intent.putExtra(KEY_VALUE, fileInfo);
        context.startService(intent);
    }

    /**
     * 完全停止播放并且释放相关资源
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, MusicPlayService.class));
    }

    /**
     * 保持 CPU 运行的唤醒锁
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Drops any earlier lock first; reference counting is off, so a single release frees it
     * however often acquire ran.
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }

            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MusicPlayService");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("denglin", " onBind musicPlayManager = " + musicPlayManager);
        // The same object as getInstance, so bound clients share state with the intent path.
        return musicPlayManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        musicPlayManager = MusicPlayManagerImpl.getInstance();
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        stopSelf();
        releaseWakeLock();
        if (musicPlayManager != null) {
            // release also clears the play list and every listener, so bound clients must register
            // again on next use.
            musicPlayManager.release(false);
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Parcelable parcelableExtra = intent.getParcelableExtra(KEY_VALUE);
            int comm = intent.getIntExtra(KEY_COMMAND, -1);
            // Intents without a track or with an unknown command are ignored.
            if (parcelableExtra != null) {
                switch (comm) {
                    case COMMAND_PLAY:
                        FileInfo fileInfo = (FileInfo) parcelableExtra;
                        if (musicPlayManager != null) {
                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Focus is requested with no listener, so focus changes are not
                            // observed here.
                            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            musicPlayManager.play(fileInfo);
                        }
                        break;
                }
            }
        }
        // The return value comes from the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }
}
