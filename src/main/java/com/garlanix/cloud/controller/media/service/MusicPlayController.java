/*
 * Declares a player that works on FileInfo entries: play, start, pause and seek, position,
 * duration and buffer queries, and access to a play list and to single entries of it.
 */
package com.garlanix.cloud.controller.media.service;

import com.garlanix.cloud.model.FileInfo;

import java.util.List;

/**
 * 音乐播放控制
 */
public interface MusicPlayController {

    void play(FileInfo fileInfo);

    void start();

    void pause();

    void seekTo(long currTimeMil);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    List<FileInfo> getCurPlayList();

    FileInfo getCurrentPlayMusic();

    FileInfo getLastPlayMusic();

    FileInfo getNextPlayMusic();
}
