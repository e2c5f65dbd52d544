package com.garlanix.cloud.controller.media;

import com.garlanix.cloud.model.FileInfo;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放状态集合类
 *
 */
public interface MediaListener {

    /**
     * 媒体开始播放
     *
     * @param currentPosition
     * @param duration
     */
    void onMediaStarted(long currentPosition, long duration);

    /**
     * 媒体播放发生错误
     */
    void onMediaError(IMediaPlayer iMediaPlayer);

    /**
     * 媒体播放结束
     */
    void onMediaStopped();

    /**
     * 媒体缓冲
     */
    void onMediaLoading();

    /**
     * 通知播放哪首
     *
     * @param fileInfo
     */
    void notifyPlay(FileInfo fileInfo);

    /**
     * 视频出现信息
     *
     * @param mp
     * @param what
     * @param extra
     * @return
     */
    boolean onInfo(IMediaPlayer mp, int what, int extra);
}
