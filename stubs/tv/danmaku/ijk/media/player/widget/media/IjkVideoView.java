// Stand-in: ijkplayer's video view (native, not served), playing through android.media.MediaPlayer
// on a SurfaceView, as android.widget.VideoView does. Like the maker's view it reports its states
// to the info listener: 332 loading, 334 playing, 335 paused, 336 finished, 331 failed.
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.listener.MediaListener;

public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private MediaPlayer player;
    private SurfaceHolder surface;
    private MediaListener mediaListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private int state = STATE_IDLE;
    /**
     * What start and seekTo asked before the medium was ready; done once it is.
     */
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private boolean enableBackgroundPlay;
    private boolean interrupted;
    private int aspectRatio;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView view = new SurfaceView(context);
        view.getHolder().addCallback(this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * Listeners get null for the player in this stub, whereas ijkplayer's view passes its own
     * player to its info listener.
     */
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
        release();
        state = STATE_PREPARING;
        if (mediaListener != null) {
            mediaListener.onMediaLoading();
        }
        info(332, 0);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = STATE_PREPARED;
                info(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_PLAYBACK_COMPLETED;
                if (mediaListener != null) {
                    mediaListener.onMediaStopped();
                }
                info(336, 0);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return info(what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            state = STATE_ERROR;
            info(331, 0);
        }
    }

    private boolean ready() {
        return player != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    public void start() {
        if (!ready()) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
        state = STATE_PLAYING;
        if (mediaListener != null) {
            mediaListener.onMediaStarted(getDuration(), getCurrentPosition());
        }
        info(334, 0);
    }

    public void pause() {
        startWhenPrepared = false;
        if (ready() && player.isPlaying()) {
            player.pause();
        }
        state = ready() ? STATE_PAUSED : state;
        if (mediaListener != null) {
            mediaListener.onMediaStopped();
        }
        info(335, 0);
    }

    public void seekTo(int msec) {
        if (ready()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return ready() && player.isPlaying();
    }

    public int getDuration() {
        return ready() ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return ready() ? player.getCurrentPosition() : seekWhenPrepared;
    }

    /**
     * A fixed 100 once ready and 0 before in this stub, unlike ijkplayer's view, which reports the
     * percent from the player's buffering updates.
     */
    public int getBufferPercentage() {
        return ready() ? 100 : 0;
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
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Only the stored index cycles through its six values here; the surface keeps filling the
     * view, whereas ijkplayer's view resizes its render view to the chosen ratio.
     */
    public int toggleAspectRatio() {
        aspectRatio = (aspectRatio + 1) % 6;
        return aspectRatio;
    }
}
