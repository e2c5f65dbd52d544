/*
 * Callbacks from the player about errors, info codes, loading, starting (with total and current
 * duration), stopping and buffering percent.
 */
package tv.danmaku.ijk.media.player.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器状态回调
 */
public interface MediaListener {

    void onMediaError(IMediaPlayer iMediaPlayer);

    boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);

    void onMediaLoading();

    void onMediaStarted(long totalDuration, long currentDuration);

    void onMediaStopped();

    void onBufferUpdate(int percent);
}
