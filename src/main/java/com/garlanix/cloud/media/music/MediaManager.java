/*
 * Wraps a single MediaPlayer for streaming audio, tracks its own State and reports changes to
 * registered MediaListeners. play either resumes a paused stream with the same URL, or resets the
 * player and prepares the new URL asynchronously so that onPrepared starts playback. Each start,
 * whether from play, onPrepared or onSeekComplete, creates a SendRunnable and schedules a message
 * on a main-looper handler. The handler posts the runnable, which reports the position and
 * schedules the next message one second later. Pause, stop, completion and error remove pending
 * callbacks and messages and clear sendRunnable, which ends that loop.
 */
package com.garlanix.cloud.media.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    /**
     * Message code for the progress tick; DELAY_TIME is the gap between ticks in milliseconds.
     */
    private static final int WHAT_SEND_MSG = 0x1001;
    private static final int DELAY_TIME = 1000;

    private Context mContext;
    private MediaPlayer mediaPlayer;

    private boolean isPlayRequested = false;

    private String mStreamURL;
    private State mState = State.IDLE;
    private List<MediaListener> mediaListenerList ;
    private MyHandler handler;
    /**
     * Non-null only while the progress loop should run. onSendMessage checks it, so a message
     * still queued after playback stopped does nothing.
     */
    private SendRunnable sendRunnable=null;

    public MediaManager(Context context) {
        this.mContext = context;
        mediaListenerList = new ArrayList<MediaListener>();
        // Bound to the main looper, so the progress runnable and the listener calls it makes run
        // on the main thread.
        handler = new MyHandler(Looper.getMainLooper(), this);
        initMediaPlayer();
    }

    private MediaPlayer initMediaPlayer() {
        // A player is built only when the field is null, which is true at construction and right
        // after onError clears it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // PARTIAL_WAKE_LOCK keeps the CPU awake during playback. This manager registers itself
            // for the prepare, seek, completion and error callbacks.
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        return mediaPlayer;
    }

    public boolean isPlaying() {
        // Reflects only the state this class recorded; it does not query MediaPlayer.
        return mState == State.PLAYING;
    }

    public void onSendMessage(){      //每秒刷新进度
        if(sendRunnable!=null){
            handler.post(sendRunnable);
        }
    }
    public State getState(){
        return mState;
    }

    public void play(String streamURL) throws Exception {
        notifyPlayerLoading();
        // Resuming needs both PAUSED and the same URL. A different URL or any other state goes
        // through reset, setDataSource and prepareAsync, and listeners hear of the start only
        // later, in onPrepared.
        if (mState == State.PAUSED && mStreamURL.equals(streamURL)) {
            mediaPlayer.start();
            mState = State.PLAYING;
            notifyPlayerStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
        } else {
            resetMediaPlayer();
            mStreamURL = streamURL;
            mediaPlayer.setDataSource(streamURL);
            mediaPlayer.prepareAsync();
        }
    }

    public void pause() {
        mediaPlayer.pause();
        mState = State.PAUSED;
        notifyPlayerStopped();
    }

    public void stop(){
        mediaPlayer.stop();
        mState = State.STOPPED;
        notifyPlayerStopped();
    }

    public void seekTo(int jumpMillisecond) {
        notifyPlayerLoading();
        // Takes seconds and converts them to milliseconds, so 90 seeks to 90000 ms. onSeekComplete
        // then restarts playback and the progress loop.
        mediaPlayer.seekTo(jumpMillisecond * 1000);
    }

    public int getTotalPosition() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    private void notifyPlayerLoading() {
        for (MediaListener mediaListener : mediaListenerList) {
            mediaListener.onMediaLoading();
        }
    }

    private void notifyPlayerStarted(int totalDuration, int currentDuration) {
        for (MediaListener mediaListener : mediaListenerList) {
            mediaListener.onMediaStarted(totalDuration, currentDuration);
        }
        // Every start notification sets up a fresh runnable and a first tick one second out.
        sendRunnable=new SendRunnable();
        handler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
    }

    private void notifyPlaying(int currentDuration) {
        for (MediaListener mediaListener : mediaListenerList) {
            mediaListener.onMediaPlaying(currentDuration);
        }
    }

    /**
     * what and extra are not passed on; listeners only receive the player instance.
     */
    private void notifyPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        for (MediaListener mediaListener : mediaListenerList) {
            mediaListener.onMediaError(mediaPlayer);
        }
    }

    private class SendRunnable implements Runnable{         //每秒刷新进度
        @Override
        public void run() {
            notifyPlaying(getCurrentPosition());
            // Each tick schedules the next one, so the loop continues until a stop path removes
            // the message and clears sendRunnable.
            handler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
        }
    }
    private void notifyPlayerStopped() {
        for (MediaListener mediaListener : mediaListenerList) {
            mediaListener.onMediaStopped();
        }
        handler.removeCallbacks(sendRunnable);      //停止进度刷新
        handler.removeMessages(WHAT_SEND_MSG);
        // Clearing the field also makes onSendMessage ignore any tick that slipped past the
        // removal.
        sendRunnable=null;
    }

    public void resetMediaPlayer() {
        mediaPlayer.reset();
        // After reset the player needs setDataSource and a prepare call again before it can play.
        mState = State.IDLE;
    }

    public void registerListener(MediaListener mediaListener) {
        // There is no duplicate check. A listener registered twice is called twice per event, and
        // listeners are called in registration order.
        mediaListenerList.add(mediaListener);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("devlog", " 歌曲播放完毕");
        mState = State.STOPPED;
        // The player is reset after it stops, and mState is STOPPED, so the next play always takes
        // the prepare path.
        mediaPlayer.stop();
        mediaPlayer.reset();
        notifyPlayerStopped();
        handler.removeCallbacks(sendRunnable);      //停止进度刷新
        handler.removeMessages(WHAT_SEND_MSG);
        sendRunnable=null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mState = State.PLAYING;
        // State becomes PLAYING before start, so it is already PLAYING when listeners get
        // onMediaStarted.
        mediaPlayer.start();
        notifyPlayerStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }


    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.i("devlog", " 拖动进度 onSeekComplete ");
        // Seeking always resumes playback, even when the player was paused before seekTo.
        mediaPlayer.start();
        mState = State.PLAYING;
        notifyPlayerStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mState = State.STOPPED;
        // The player is released and the field gets a fresh player for later calls on this manager.
        mediaPlayer.release();
        this.mediaPlayer = null;
        initMediaPlayer();
        // Listeners receive the player instance that was just released, not the replacement now
        // held in the field.
        notifyPlayerError(mediaPlayer, what, extra);
        // Returning true keeps MediaPlayer from also calling onCompletion on the released player,
        // so the progress loop is ended here.
        handler.removeCallbacks(sendRunnable);      //停止进度刷新
        handler.removeMessages(WHAT_SEND_MSG);
        sendRunnable=null;
        return true;
    }


    private static final class MyHandler extends Handler {
        /**
         * The reference is weak so pending messages do not keep the manager alive. Ticks that
         * arrive after the manager is collected are dropped.
         */
        private WeakReference<MediaManager> weakReference;

        public MyHandler(Looper looper, MediaManager mediaManager) {
            super(looper);
            weakReference = new WeakReference<MediaManager>(mediaManager);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaManager mediaManager = weakReference.get();
            if (mediaManager == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_SEND_MSG:             //每秒刷新进度
                    mediaManager.onSendMessage();
                    break;

                default:
                    break;
            }
        }
    }

    public static enum State {
        /**
         * IDLE after construction or reset, PLAYING after start, PAUSED after pause, STOPPED after
         * stop, completion or error.
         */
        IDLE, PLAYING, STOPPED, PAUSED
    }
}
