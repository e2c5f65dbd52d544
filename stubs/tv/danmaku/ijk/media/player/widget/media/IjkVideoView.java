// Stand-in: ijkplayer's video view (native, not served), playing through android.widget.VideoView.
// Like the maker's view it reports its states to the info listener: 332 loading, 334 playing,
// 335 paused, 336 finished, 331 failed.
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.listener.MediaListener;

public class IjkVideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private final VideoView video;
    private MediaListener mediaListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private int state = STATE_IDLE;
    private boolean enableBackgroundPlay;
    private boolean interrupted;
    private int aspectRatio;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = STATE_PREPARED;
                info(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_PLAYBACK_COMPLETED;
                if (mediaListener != null) {
                    mediaListener.onMediaStopped();
                }
                info(336, 0);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                if (mediaListener != null) {
                    mediaListener.onMediaError(null);
                }
                info(331, what);
                return true;
            }
        });
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return info(what, extra);
            }
        });
    }

    private boolean info(int what, int extra) {
        if (mediaListener != null) {
            mediaListener.onInfo(null, what, extra);
        }
        return onInfoListener != null && onInfoListener.onInfo(null, what, extra);
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setEnableBackgroundPlay(boolean enable) {
        enableBackgroundPlay = enable;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setVideoURI(Uri uri) {
        state = STATE_PREPARING;
        if (mediaListener != null) {
            mediaListener.onMediaLoading();
        }
        info(332, 0);
        video.setVideoURI(uri);
    }

    public void start() {
        video.start();
        state = STATE_PLAYING;
        if (mediaListener != null) {
            mediaListener.onMediaStarted(getDuration(), getCurrentPosition());
        }
        info(334, 0);
    }

    public void pause() {
        video.pause();
        state = STATE_PAUSED;
        if (mediaListener != null) {
            mediaListener.onMediaStopped();
        }
        info(335, 0);
    }

    public void seekTo(int msec) {
        video.seekTo(msec);
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public int getDuration() {
        return video.getDuration();
    }

    public int getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public int getBufferPercentage() {
        return video.getBufferPercentage();
    }

    public int getCurrentState() {
        return state;
    }

    public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETED;
    }

    /**
     * Playback goes on in the background only when enabled; else it pauses with the screen.
     */
    public void onPause() {
        if (!enableBackgroundPlay && state == STATE_PLAYING) {
            pause();
        }
    }

    public void onResume() {
        if (!interrupted && state == STATE_PAUSED) {
            start();
        }
    }

    public void stopPlayback() {
        video.stopPlayback();
        state = STATE_IDLE;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int toggleAspectRatio() {
        aspectRatio = (aspectRatio + 1) % 6;
        return aspectRatio;
    }
}
