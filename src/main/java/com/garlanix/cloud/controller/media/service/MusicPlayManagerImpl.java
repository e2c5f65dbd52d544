/*
 * Drives a single IjkMediaPlayer for music playback and keeps the play list, the current track,
 * the play mode and a numeric state that both the player callbacks and the public controls update.
 * A play request flows through openMusic to prepareAsync. That step resets or recreates the
 * player, picks a file data source or a URL string, and prepares asynchronously, and onPrepared
 * then starts playback. Info, error and completion callbacks turn into state changes and are
 * fanned out to every registered MediaListener, while completion also picks the next track from
 * the play mode. One shared instance, created by the holder class, is also the Binder that the
 * service returns.
 */
package com.garlanix.cloud.controller.media.service;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.controller.media.MediaListener;
import com.garlanix.cloud.controller.media.adapter.PlayMode;
import com.garlanix.cloud.controller.media.utils.PlayUtils;
import com.garlanix.cloud.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.FileMediaDataSource;

/**
 * 音乐的播放控制器
 */
public class MusicPlayManagerImpl extends Binder implements MusicPlayController, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    // 播放状态：330 空闲，331 异常，332 缓冲中，334 播放中，335 暂停，336 播放完毕
    private int mCurrentState = 330;
    private int mTargetState = 330;
    private long mSeekWhenPrepared;  // recording the seek position while preparing
    private int mCurrentBufferPercentage;
    /**
     * Shared by reference: setCurPlayList stores the caller's list and getCurPlayList hands it
     * out, so outside edits change what onNext, onLast and completion walk, and release clears the
     * caller's list too.
     */
    private List<FileInfo> curPlayList = new ArrayList<>();
    private PlayMode playMode = PlayMode.NORMAL;
    /**
     * Set by the forward paths in the ordered modes; in random mode onNext stores its pick in
     * lastMusic instead.
     */
    private FileInfo nextMusic;
    private FileInfo lastMusic;
    private List<MediaListener> mediaListenerList = new ArrayList<>();
    /**
     * Track currently loaded or being loaded; notifyCurrentPlayMusic sets it before the data
     * source is built from it, and release clears it.
     */
    private FileInfo mFileInfo;

    private Map<String, String> mHeaders;
    private IjkMediaPlayer mediaPlayer;

    /**
     * The player is created at construction, so the first getInstance already has one unless
     * creation threw.
     */
    private MusicPlayManagerImpl() {
        initMediaPlayer();
    }

    /**
     * Matches a track by cloud URL when it has one, else by local path, and returns 0 for a null
     * list or no match, so an unknown track counts as the first. Example: list [a, b, c] and a
     * track whose cloud URL equals b's gives 1.
     */
    private int getIndex(FileInfo fileInfo) {
        if (curPlayList == null) {
            return 0;
        }
        for (FileInfo info : curPlayList) {
            if (!TextUtils.isEmpty(fileInfo.getCloudUrl()) && info.getCloudUrl().equals(fileInfo.getCloudUrl())) {
                return curPlayList.indexOf(info);
            } else if (!TextUtils.isEmpty(fileInfo.getPath()) && info.getPath().equals(fileInfo.getPath())) {
                return curPlayList.indexOf(info);
            }
        }
        return 0;
    }

    static public MusicPlayManagerImpl getInstance() {
        return MusicPlayManagerImplHolder.sInstance;
    }

    /**
     * Builds a player only when none exists, enables the mediacodec option, uses the music stream
     * and routes all five callbacks to this object; any exception is printed and swallowed, so the
     * result may be null or partly configured.
     */
    private IjkMediaPlayer initMediaPlayer() {
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new IjkMediaPlayer();
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                IjkMediaPlayer.native_setLogLevel(3);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaPlayer;
    }

    /**
     * 判断是不是最后一首歌
     *
     * @return
     */
    private boolean isLastIndex() {
        if (curPlayList == null || mFileInfo == null) {
            return false;
        }
        int size = curPlayList.size();
        // Example: size 3 with the current track at index 2 gives 2 == 2, true; since getIndex
        // falls back to 0, an unknown track counts as last only in a one-item list.
        return getIndex(mFileInfo) == size - 1;
    }

    /**
     * 记录当前播放的音乐
     *
     * @param fileInfo
     */
    private void notifyCurrentPlayMusic(FileInfo fileInfo) {
        // Stored before the list checks so the current track is recorded even with an empty list.
        mFileInfo = fileInfo;
        if (curPlayList == null || curPlayList.isEmpty()) {
            return;
        }
        // getIndex returns 0 on no match, so missing lyrics can be copied from the first entry
        // when the track is not in the list.
        FileInfo info = curPlayList.get(getIndex(mFileInfo));
        if (info != null && TextUtils.isEmpty(fileInfo.getLrc())) {
            fileInfo.setLrc(info.getLrc());
        }
    }

    /**
     * 开始通知音乐控制器
     */
    private void notifyPlay(FileInfo fileInfo) {
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.notifyPlay(fileInfo);
        }
    }

    /**
     * 播放器的错误监听
     *
     * @param iMediaPlayer
     * @param what
     * @param extra
     */
    private void notifyPlayerError(IMediaPlayer iMediaPlayer, int what, int extra) {
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.onMediaError(iMediaPlayer);
        }
    }

    /**
     * 音乐播放器info
     *
     * @param iMediaPlayer
     * @param what
     * @param extra
     */
    private void notifyPlayerInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // State is updated before listeners run, so they see the new value through getState.
        statusChange(what);
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.onInfo(iMediaPlayer, what, extra);
        }
    }

    /**
     * 开始加载音乐
     */
    private void notifyPlayerLoading() {
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.onMediaLoading();
        }
    }

    /**
     * 音乐播放方法
     *
     * @param totalDuration 音乐总时间
     * @param curDuration   音乐当前的进度
     */
    private void notifyPlayerStarted(long totalDuration, long curDuration) {
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.onMediaStarted(totalDuration, curDuration);
        }
    }

    /**
     * 音乐停止播放
     */
    private void notifyPlayerStopped() {
        for (MediaListener mediaListener : this.mediaListenerList) {
            mediaListener.onMediaStopped();
        }
    }

    /**
     * 播放音乐
     *
     * @param fileInfo
     */
    private void openMusic(FileInfo fileInfo) {
        // Needs mFileInfo already set; play sets it on the very first call so this guard passes.
        if (mFileInfo == null || fileInfo == null) {
            return;
        }
        if (isTheSameMusic(fileInfo)) {// 同一首音乐：暂停时不处理，播放中只通知，否则重新加载
            if (mCurrentState == 335) {
                return;
            }
            if (mCurrentState == 334) {
                notifyPlayerStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                mCurrentState = 334;
            } else {
                notifyPlayerLoading();
                prepareAsync(fileInfo);
                mCurrentState = 334;
            }
        } else {
            // A different track: preparation starts here and onPrepared later moves the state to
            // playing.
            notifyPlayerLoading();
            prepareAsync(fileInfo);
        }
    }

    /**
     * 设置数据源并异步准备播放，失败时释放播放器
     */
    private void prepareAsync(FileInfo fileInfo) {
        try {
            // Must run first, because the URI below is built from mFileInfo, not from the
            // argument.
            notifyCurrentPlayMusic(fileInfo);
            Uri uri;
            if (TextUtils.isEmpty(mFileInfo.getCloudUrl())) {
                uri = Uri.fromFile(new File(mFileInfo.getPath()));
            } else {
                uri = Uri.parse(mFileInfo.getCloudUrl());
            }
            // Recreates the player if onError or release cleared it, and sets the state to idle
            // (330).
            resetMediaPlayer();
            String scheme = uri.getScheme();
            // On API 23 and up, local files (no scheme or a file scheme) are read through
            // FileMediaDataSource; otherwise a file URI passes the raw path and any other URI
            // passes its string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                FileMediaDataSource dataSource = new FileMediaDataSource(new File(uri.getPath()));
                this.mediaPlayer.setDataSource(dataSource);
            } else {
                this.mediaPlayer.setDataSource(scheme.equalsIgnoreCase("file") ? mFileInfo.getPath() : uri.toString());
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Returns at once; playback begins in onPrepared.
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.i("xiang_music", "play open music e = " + e.getMessage());
            // A failed open releases everything: the play list, the current track, the mode and
            // every listener are cleared.
            release(false);
        }
    }

    /**
     * 音乐播放情况
     *
     * @param what
     */
    private void statusChange(int what) {
        // Maps onInfo codes onto mCurrentState; a code outside every group leaves the state as it
        // was.
        if (what == 336) {//播放完毕
            mCurrentState = 336;
        } else if (what == 332 || what == 701) {//开始缓冲
            mCurrentState = 332;
        } else if (what == 3 || what == 334 || what == 333 || what == 702 || what == 335) {
            // A paused state stays paused when a playing-group code arrives, so such an event does
            // not mark paused playback as playing.
            if (mCurrentState == 335) {
                mCurrentState = 335;//暂停了
            } else {
                mCurrentState = 334;
            }
        } else if (what == 331 || what == 1 || what == -1004 || what == -1007 ||
                what == -1010 || what == -110 || what == 100) {
            mCurrentState = 331;//异常情况
        }
    }

    /**
     * 添加播放列表
     *
     * @param playList
     */
    public void addPlayList(List<FileInfo> playList) {
        if (curPlayList != null) {
            // Appends as given, keeping duplicates; a null current list ignores the call.
            curPlayList.addAll(playList);
        }
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    @Override
    public List<FileInfo> getCurPlayList() {
        return curPlayList;
    }

    @Override
    public FileInfo getCurrentPlayMusic() {
        return mFileInfo;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public FileInfo getLastPlayMusic() {
        return lastMusic;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 获取当前歌曲的路径
     *
     * @return
     */
    public String getMusicPath() {
        return mediaPlayer.getDataSource();
    }

    @Override
    public FileInfo getNextPlayMusic() {
        return nextMusic;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public int getState() {
        return mCurrentState;
    }

    /**
     * Check whether the media player is in playback state
     *
     * @return status of player
     */
    public boolean isInPlaybackState() {
        // True for any state other than idle (330), error (331) or buffering (332), so paused and
        // completed count; this gates pause, seek, volume, mode changes and track skipping.
        return (mediaPlayer != null &&
                mCurrentState != 331 &&
                mCurrentState != 330 &&
                mCurrentState != 332);
    }

    @Override
    public boolean isPlaying() {
        if (isInPlaybackState()) {
            // Needs both the playing state and the player itself reporting that it plays.
            if (mCurrentState == 334) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    /**
     * 是否是同一首音乐
     *
     * @param fileInfo
     * @return boolean
     */
    public boolean isTheSameMusic(FileInfo fileInfo) {
        // Builds both URIs the same way prepareAsync does, so a cloud track and a local copy of it
        // never match; with no current track the result is false.
        Uri uri = null;
        if (mFileInfo != null) {
            if (TextUtils.isEmpty(mFileInfo.getCloudUrl())) {
                uri = Uri.fromFile(new File(mFileInfo.getPath()));
            } else {
                uri = Uri.parse(mFileInfo.getCloudUrl());
            }
        }
        Uri tempUri;
        if (TextUtils.isEmpty(fileInfo.getCloudUrl())) {
            tempUri = Uri.fromFile(new File(fileInfo.getPath()));
        } else {
            tempUri = Uri.parse(fileInfo.getCloudUrl());
        }
        if (uri != null) {
            return uri.toString().equals(tempUri.toString());
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) { //播放完成后按播放模式处理
        Log.i("denglin", " 歌曲播放完毕");
        // Set first so that start() takes its reopen branch in the cycle modes.
        mCurrentState = 336;
        if (playMode == PlayMode.NORMAL) {//顺序播放
            if (curPlayList != null) {
                int size = curPlayList.size();
                // Advances unless the list has one track or the current one is last; otherwise
                // playback stops and the player is reset.
                if (size > 1 && !isLastIndex()) {//播放下一首
                    onNext();
                } else {
                    mp.stop();
                    mp.reset();
                    notifyPlayerStopped();//通知控制器停止播放音乐
                }
            }
        } else if (playMode == PlayMode.SINGLE_CYCLE) {//单曲循环
            notifyPlayerStopped();//通知控制器停止播放音乐
            if (mFileInfo != null) {
                // start() sees the completed state (336) and reopens the same track: openMusic
                // finds the same music in neither paused nor playing state and prepares it again.
                start();
            }
        } else if (playMode == PlayMode.LIST_CYCLE) {//列表循环
            notifyPlayerStopped();//通知控制器停止播放音乐
            // The completed state counts as in playback, so this passes unless onError or release
            // cleared the player.
            if (isInPlaybackState()) {
                int size = curPlayList.size();
                if (curPlayList != null && size > 1) {
                    if (isLastIndex()) {
                        nextMusic = curPlayList.get(0);
                        // Forcing idle makes openMusic reload even if the target equals the
                        // current track, rather than only notifying or ignoring it; the same step
                        // appears in onNext and onLast.
                        mCurrentState = 330;
                        openMusic(nextMusic);
                        notifyPlay(nextMusic);
                    } else {
                        onNext();
                    }
                } else {
                    if (mFileInfo != null) {
                        start();
                    }
                }
            }
        } else if (playMode == PlayMode.RANDOM_PLAY) {//随机播放
            if (isInPlaybackState() && curPlayList != null && curPlayList.size() > 1) {
                // The pick comes from PlayUtils.getRandom given the list and the current track;
                // lists of one track do nothing.
                nextMusic = PlayUtils.getRandom(curPlayList, mFileInfo);
                mCurrentState = 330;
                openMusic(nextMusic);
                notifyPlay(nextMusic);
            }
        }
    }

    /**
     * 销毁播放器
     */
    public void onDestroy() {

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        /*
            播放器发生错误
         */
        mCurrentState = 331;
        // Listeners receive the already-released player object.
        mp.release();
        mediaPlayer = null;
        notifyPlayerError(mp, what, extra);
        // The player is released and the field cleared here. Recovery happens on the next
        // prepareAsync, which creates a new player.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        /*
            播放器有关信息
         */
        Log.i("denglin", " managerImpl onInfo what = " + what + " extra = " + extra);
        notifyPlayerInfo(mp, what, extra);
        // Returning true reports the info as handled.
        return true;
    }

    /**
     * Steps back one track; LIST_CYCLE at index 0 wraps to the end (size 4 goes to index 3), while
     * NORMAL and SINGLE_CYCLE at index 0 do nothing, and a one-track list is ignored.
     */
    public void onLast() {
        if (isInPlaybackState() && curPlayList != null) {
            int size = curPlayList.size();
            if ((playMode == PlayMode.NORMAL || playMode == PlayMode.SINGLE_CYCLE ||
                    playMode == PlayMode.LIST_CYCLE)) {
                if (size > 1) {
                    if (playMode == PlayMode.LIST_CYCLE && getIndex(mFileInfo) == 0) {
                        nextMusic = curPlayList.get(size - 1);
                        mCurrentState = 330;
                        openMusic(nextMusic);
                        notifyPlay(nextMusic);
                    } else {
                        int index = getIndex(mFileInfo) - 1;
                        if (index >= 0) {
                            FileInfo fileInfo = curPlayList.get(index);
                            if (fileInfo != null) {
                                lastMusic = fileInfo;
                                mCurrentState = 330;
                                openMusic(lastMusic);
                                notifyPlay(lastMusic);
                            }
                        }
                    }
                }
            } else if (playMode == PlayMode.RANDOM_PLAY) {
                FileInfo fileInfo = PlayUtils.getRandom(curPlayList, mFileInfo);
                if (fileInfo != null) {
                    lastMusic = fileInfo;
                    mCurrentState = 330;
                    openMusic(lastMusic);
                    notifyPlay(lastMusic);
                }
            }
        }
    }

    public void onNext() {
        if (isInPlaybackState() && curPlayList != null) {
            int size = curPlayList.size();
            if ((playMode == PlayMode.NORMAL || playMode == PlayMode.SINGLE_CYCLE ||
                    playMode == PlayMode.LIST_CYCLE)) {
                if (size > 1) {
                    // LIST_CYCLE on the last track wraps to index 0; other ordered cases go to
                    // index + 1 only while it fits, e.g. size 3 at index 2 in NORMAL does nothing.
                    if (playMode == PlayMode.LIST_CYCLE && isLastIndex()) {
                        nextMusic = curPlayList.get(0);
                        mCurrentState = 330;
                        openMusic(nextMusic);
                        notifyPlay(nextMusic);
                    } else {
                        int index = getIndex(mFileInfo) + 1;
                        if (index < curPlayList.size()) {
                            FileInfo fileInfo = curPlayList.get(index);
                            if (fileInfo != null) {
                                nextMusic = fileInfo;
                                mCurrentState = 330;
                                openMusic(nextMusic);
                                notifyPlay(nextMusic);
                            }
                        }
                    }
                }
            } else if (playMode == PlayMode.RANDOM_PLAY) {//随机播放
                FileInfo fileInfo = PlayUtils.getRandom(curPlayList, mFileInfo);
                if (fileInfo != null) {
                    lastMusic = fileInfo;
                    mCurrentState = 330;
                    openMusic(lastMusic);
                    notifyPlay(lastMusic);
                }
            }
        }
    }

    public void onPause() {

    }


    public void onResume() {

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mCurrentState = 334;
        // Playback begins as soon as preparation finishes, and listeners get the duration and the
        // starting position.
        mp.start();
        notifyPlayerStarted(mp.getDuration(), mp.getCurrentPosition());
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.i("denglin", " 拖动进度 onSeekComplete  mp.getCurrentPosition() = " + mp.getCurrentPosition());
        // Every completed seek resumes playback, including one made while paused.
        mp.start();
        notifyPlayerStarted(mp.getDuration(), mp.getCurrentPosition());
    }

    @Override
    public void pause() {
        // Ignored outside playback states; listeners hear onMediaStopped for a pause as well.
        if (isInPlaybackState()) {
            mediaPlayer.pause();
            Log.i("denglin", "mediaPlayer pause");
            mCurrentState = 335;
            notifyPlayerStopped();
        }
    }

    @Override
    public void play(FileInfo fileInfo) {
        if (mFileInfo == null) {
            // Only the first call records the track here; later calls switch tracks through
            // openMusic and prepareAsync, so listeners can get the loading notice twice.
            notifyCurrentPlayMusic(fileInfo);
        }
        notifyPlayerLoading();//加载音乐
        openMusic(fileInfo);//打开并预加载音乐
    }

    public void registerListener(MediaListener mediaListener) {
        if (mediaListenerList != null) {
            mediaListenerList.add(mediaListener);
        }
    }

    /**
     * Does nothing without a player; an exception during reset or release is swallowed, leaving
     * the fields after it as they were. Listeners must register again after a successful release.
     */
    public void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                mCurrentState = 330;
                if (cleartargetstate) {
                    mTargetState = 330;
                }
                // Besides the player, this wipes the mode, the chosen tracks, the shared play
                // list, the current track and all listeners.
                playMode = PlayMode.NORMAL;
                nextMusic = null;
                lastMusic = null;
                curPlayList.clear();
                mFileInfo = null;
                mediaListenerList.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called before each new data source; the idle state set here keeps isInPlaybackState false
     * until onPrepared.
     */
    public void resetMediaPlayer() {
        if (mediaPlayer == null) {
            initMediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mCurrentState = 330;
    }

    @Override
    public void seekTo(long currTimeMil) {
        if (isInPlaybackState()) {
            // Listeners see loading until onSeekComplete restarts playback and reports the new
            // position.
            notifyPlayerLoading();
            mediaPlayer.seekTo(currTimeMil);
        }
    }

    public void setCurPlayList(List<FileInfo> curPlayList) {
        this.curPlayList = curPlayList;
    }

    /**
     * set media volume
     *
     * @param volumn
     */
    public void setCurVolume(int volumn) {
        if (isInPlaybackState()) {
            // The same int is used for both channels.
            mediaPlayer.setVolume(volumn, volumn);
        }
    }

    public void setCurrentState(int curState) {
        this.mCurrentState = curState;
    }

    /**
     * 控制播放器的播放模式
     *
     * @param playMode
     */
    public void setPlayMode(PlayMode playMode) {
        // Ignored outside playback states; a null mode falls back to NORMAL.
        if (this.isInPlaybackState()) {
            if (playMode == null) {
                this.playMode = PlayMode.NORMAL;
            } else {
                this.playMode = playMode;
            }
        }
    }

    public void setSeekWhenPrepared(long seekWhenPrepared) {
        this.mSeekWhenPrepared = seekWhenPrepared;
    }

    @Override
    public void start() {
        Log.i("xiang_music", "start");
        if (isInPlaybackState()) {
            if (mCurrentState == 336) {//播放完毕，需要重新打开歌曲资源，重新playMusic
                openMusic(mFileInfo);
            } else {
                mediaPlayer.start();
                mCurrentState = 334;
                notifyPlayerStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
            }
        }
        // Recorded even when the player is not in a playback state and nothing started.
        mTargetState = 334;
    }

    public void stop() {
        if (isInPlaybackState()) {
            mediaPlayer.stop();
            // Idle fails isInPlaybackState, so after stop only play can resume, not start.
            mCurrentState = 330;
            notifyPlayerStopped();//通知控制器停止播放音乐
        }
    }

    /**
     * Class initialization runs once, on the first getInstance, creating the single instance.
     */
    private static class MusicPlayManagerImplHolder {
        private final static MusicPlayManagerImpl sInstance = new MusicPlayManagerImpl();
    }
}
