// Stand-in: Vitamio's video view (see io.vov.vitamio.Vitamio): Android's VideoView inside, with
// Vitamio's listener types and its decoder settings, which Android's player chooses for itself.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView video;
    private boolean buffering;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnInfoListener((mp, what, extra) -> {
            buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START || buffering && what != MediaPlayer.MEDIA_INFO_BUFFERING_END;
            // Each callback hands listeners a new wrapper around Android's player, whereas Vitamio
            // passes its one player object, so the player seen in two callbacks is never the same
            // object here.
            return infoListener != null && infoListener.onInfo(new MediaPlayer(mp), what, extra);
        });
        video.setOnPreparedListener(mp -> {
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(new MediaPlayer(player), percent);
                }
            });
            if (preparedListener != null) {
                preparedListener.onPrepared(new MediaPlayer(mp));
            }
        });
    }

    public void setVideoPath(String path) {
        video.setVideoPath(path);
    }

    public void setMediaController(MediaController controller) {
        video.setMediaController(controller);
    }

    public void setVideoChroma(int chroma) {
    }

    public void setBufferSize(int size) {
    }

    public void setVideoQuality(int quality) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public void resume() {
        video.resume();
    }

    public void stopPlayback() {
        video.stopPlayback();
    }

    public long getDuration() {
        return video.getDuration();
    }

    public long getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public void seekTo(long position) {
        video.seekTo((int) position);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        video.setOnErrorListener((mp, what, extra) -> listener.onError(new MediaPlayer(mp), what, extra));
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        video.setOnCompletionListener(mp -> listener.onCompletion(new MediaPlayer(mp)));
    }
}
