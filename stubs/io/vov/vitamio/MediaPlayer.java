// Stand-in: Vitamio's player (see Vitamio), a wrapper of Android's MediaPlayer with Vitamio's
// listener types; caching is Android's own, so the caching listener is kept and never called.
package io.vov.vitamio;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
    public static final int VIDEOQUALITY_HIGH = 16;

    private final android.media.MediaPlayer player;
    private OnCachingUpdateListener cachingListener;

    /**
     * Wraps an Android player that is handed in, whereas Vitamio's player is built from a Context
     * and runs its own native player.
     */
    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setOnCachingUpdateListener(OnCachingUpdateListener listener) {
        cachingListener = listener;
    }

    public void pause() {
        player.pause();
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCachingUpdateListener {
        void onCachingUpdate(MediaPlayer mp, long[] segments);

        void onCachingStart(MediaPlayer mp);

        void onCachingSpeed(MediaPlayer mp, int speed);

        void onCachingNotAvailable(MediaPlayer mp, int info);

        void onCachingComplete(MediaPlayer mp);
    }
}
