/*
 * Builds and drives the music player screen. It inflates the controller layout into the host
 * FrameLayout, wires the previous, play/pause, next, play-mode and volume controls, and forwards
 * their actions to the shared MusicPlayManagerImpl singleton. The manager calls back through
 * MediaListener, and most callbacks post to a main-looper Handler. There they update an integer
 * status field, the play button, the seek bar and the loading text, then notify an optional
 * UpdatePlayStatusListener. A self-rescheduling progress message keeps the bar and elapsed time in
 * step, and a seek-bar drag suspends it until the seek is sent. The host must call onPause,
 * onResume and onDestroy in step with its own lifecycle.
 */
package com.garlanix.cloud.controller.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.media.adapter.PlayMode;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.controller.media.service.MusicPlayService;
import com.garlanix.cloud.controller.media.utils.PlayViewUtil;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.ViewUtils;
import com.garlanix.cloud.widget.ui.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.NetworkUtils;

/**
 * Implements both the click handler for the player controls and the player event listener. The
 * constructor registers the instance with the manager singleton. The playList kept here is what
 * the previous and next buttons hand to the manager before switching tracks.
 */
public class MusicPlayView implements View.OnClickListener, MediaListener {
    private UpdatePlayStatusListener updatePlayStatusListener;
    /**
     * Set true by the loading callbacks and false by the start, stop and error callbacks and by
     * statusChange.
     */
    private boolean isPlayLoading = false;
    private FrameLayout rootView;
    private View musicRootView;
    private View controllerView;
    private SeekBar seekBar;
    private TextView loading, currentTime, totalTime, musicName;
    private ImageView playLeft, playStart, playRight, playVolume, playMode;
    private LinearLayout playModeLayout, playVolumeLayout;
    private LayoutInflater layoutInflater;
    private boolean isVolumeClicked = false;
    private int mMaxVolume;
    /**
     * Holds -1 until onVolumeChange first reads the stream volume; a negative read puts it back to
     * -1, so the next change reads again.
     */
    private int volume = -1;
    private NoScrollViewPager controllableViewPager;
    private List<FileInfo> playList = new ArrayList<FileInfo>();
    /**
     * True from the start of a seek-bar touch until its release. While it is set, syncProgress
     * returns 0 without touching the bar, and the progress loop does not reschedule itself.
     */
    private boolean isDragging;
    /**
     * isGNetWork gates the network-type lookup in statusChange; isAutoReConnect and
     * autoConnectTime, in milliseconds, control the delayed restart queued there.
     */
    private boolean isGNetWork = true;
    private boolean isAutoReConnect = true;
    private int autoConnectTime = 5000;
    /**
     * Only the progress and restart codes are handled below; the seek code is only ever removed,
     * in onDestroy.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    private static final int MESSAGE_RESTART_PLAY = 5;
    /**
     * Bound to the main looper, so work posted here from player callbacks touches views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    long pos = syncProgress();
                    String time = generateTime(pos);
                    currentTime.setText(time);
                    if (!isDragging) {
                        // Aims the next tick at the next whole second of playback. At 12 345 ms
                        // the delay is 1000 - 345 = 655 ms, so the label flips near each second
                        // boundary.
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MESSAGE_RESTART_PLAY:
                    // Runs autoConnectTime ms after statusChange queued it; the status is reset to
                    // 331 before the manager is asked to start again.
                    status = 331;
                    startPlay();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index of the mode cycled by the mode button, from 0 to 3. It starts at 0 whatever mode
     * initView restored, so the first tap always asks for code 1.
     */
    private int curModeMode = 0;
    private Activity context;
    /**
     * View-side status code, starting at 330. updatePausePlay shows the pause image only for 334
     * and 336, and listeners receive this value.
     */
    private int status = 330;
    private long duration, currentPosition;
    private MusicPlayManagerImpl musicPlayManager;
    private String from;
    private Toolbar toolbar;
    private int screenWidthPixels;
    /**
     * Written by onPause: 0 if the manager was playing, 1 otherwise.
     */
    private int bgState;
    /**
     * statusChange queues an automatic restart only while this is false.
     */
    private boolean isErrorStop = true;
    private boolean isPlayButtonClicked = false;

    /**
     * The rootView must be a FrameLayout, or the cast throws. initView runs immediately, so the
     * Activity must already be able to supply system services and inflate layouts.
     */
    public MusicPlayView (Activity context, View rootView) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        this.rootView = (FrameLayout) rootView;
        initView();
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss from one hour up. For example, 3 725 000 ms is
     * 3725 s, which gives 01:02:05, and 65 000 ms gives 01:05.
     */
    private String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Returns null when the host is not a MusicPlayActivity, and the caller checks for that.
     */
    private PlayViewUtil getPlayViewUtil() {
        if (context != null && context instanceof MusicPlayActivity) {
            return ((MusicPlayActivity) context).getPlayViewUtil();
        }
        return null;
    }

    private void initView() {
        // Inflated without a parent; it is attached to rootView further down.
        musicRootView = layoutInflater.inflate(R.layout.music_container, null, false);
        controllerView = musicRootView.findViewById(R.id.music_controller);
        seekBar = (SeekBar) musicRootView.findViewById(R.id.music_progress);
        currentTime = (TextView) musicRootView.findViewById(R.id.current_time);
        totalTime = (TextView) musicRootView.findViewById(R.id.total_time);
        loading = (TextView) musicRootView.findViewById(R.id.music_loading);
        playMode = (ImageView) musicRootView.findViewById(R.id.img_play_mode);
        playModeLayout = (LinearLayout) musicRootView.findViewById(R.id.img_play_mode_layout);
        playVolume = (ImageView) musicRootView.findViewById(R.id.img_volume);
        playVolumeLayout = (LinearLayout) musicRootView.findViewById(R.id.img_volume_layout);
        musicName = (TextView) musicRootView.findViewById(R.id.text_music_name);
        playLeft = (ImageView) musicRootView.findViewById(R.id.music_left);
        playStart = (ImageView) musicRootView.findViewById(R.id.music_start);
        playRight = (ImageView) musicRootView.findViewById(R.id.music_right);
        playLeft.setOnClickListener(this);
        playStart.setOnClickListener(this);
        playRight.setOnClickListener(this);
        playModeLayout.setOnClickListener(this);
        playVolumeLayout.setOnClickListener(this);
        initViewPager();
        // Existing children of the host are removed first, so building against the same container
        // again leaves one player layout.
        if (null != rootView) {
            if (rootView.getChildCount() != 0) {
                rootView.removeAllViews();
            }
            rootView.addView(musicRootView);
        }
        // The native ijkplayer libraries are loaded with default settings; a failure is only
        // logged, and construction goes on.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.i("denglin", "loadLibraries error", e);
        }
        mMaxVolume = getMaxVolume();
        // The bar works in thousandths of the track; syncProgress and the seek listener both scale
        // by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        musicPlayManager = MusicPlayManagerImpl.getInstance();
        // After this call the shared manager can call back into onInfo and the onMedia methods of
        // this view.
        musicPlayManager.registerListener(this);
        controllerView.setClickable(true);
        // Returning false lets the touch continue to normal handling; a finger lifted anywhere on
        // the controller closes the volume float view.
        controllerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        Log.i("denglin", "musicRootView onTouch ACTION_UP");
                        removeVolumeView();
                        break;
                }
                return false;
            }
        });
        // Shows and re-applies the mode the manager already holds; curModeMode is not synced to
        // it.
        setPlayMode(musicPlayManager.getPlayMode());
        // Fills both labels from the manager, so a track that is already playing shows its times
        // at once.
        currentTime.setText(generateTime(getCurrentPosition()));
        totalTime.setText(generateTime(getDuration()));
    }

    private void initViewPager() {

        controllableViewPager = (NoScrollViewPager) musicRootView
                .findViewById(R.id.music_viewPager);
        controllableViewPager.setEnableScroll(true);
        // Keeps two pages alive on each side of the current one.
        controllableViewPager.setOffscreenPageLimit(2);
        // Same rule as the controller: lifting a finger on the pager closes the volume float view
        // without consuming the touch.
        controllableViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        Log.i("denglin", "controllableViewPager onTouch ACTION_UP");
                        removeVolumeView();
                        break;
                }
                return false;
            }
        });
    }

    private boolean isVolumeViewShow() {
        if (context != null && context instanceof MusicPlayActivity) {
            return ((MusicPlayActivity) context).isVolumeViewShow();
        }
        return false;
    }

    /**
     * Turns a fraction into a stream index and clamps it to 0 to max. With a maximum of 15, 0.5
     * gives 7 after truncation and 1.2 gives 15.
     */
    private void onVolumeChange(float value) {
        if (volume == -1) {
            volume = getCurVolume();
            if (volume < 0)
                volume = -1;
        }
        int index = (int) (value * mMaxVolume);
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        setCurVolume(index);
    }

    private void removeVolumeView() {
        if (context != null && context instanceof MusicPlayActivity) {
            ((MusicPlayActivity) context).removeVolumeFloatView();
        }

    }

    /**
     * The icon and the manager are updated only when a manager exists.
     */
    private void setPlayMode(PlayMode originMode) {
        if (musicPlayManager != null) {
            switchPlayModeStatus(originMode);
            musicPlayManager.setPlayMode(originMode);
        }
    }

    private void statusChange(int what) {
        // Maps player info/error codes onto the view's own play status
        if (what == 336) {
            // Besides status 336, this code also zeroes the cached position.
            status = 336;
            currentPosition = 0;
        } else if (what == 332
                || what == 701) {
            // Code 332 and player code 701 both put the view into status 332 and mark it as
            // loading.
            status = 332;
            isPlayLoading = true;
        } else if (what == 3
                || what == 334
                || what == 333
                || what == 702
                || what == 335) {
            // Status 335, which onMediaStopped sets, is kept; any other prior status becomes 334.
            if (status == 335) {
                status = 335;
            } else {
                status = 334;
            }
            isPlayLoading = false;
        } else if (what == 331
                || what == 1
                || what == -1004
                || what == -1007
                || what == -1010
                || what == -110
                || what == 100) {
            status = 331;

            isPlayLoading = false;
            // The network type is only queried while isGNetWork is set; otherwise both flags stay
            // false.
            boolean isWifi = false;
            boolean isMobile = false;
            if (isGNetWork) {
                int networkType = NetworkUtils.getNetworkType(context);
                isWifi = networkType == 4;
                isMobile = networkType == 5 || networkType == 6;
            }
            // A restart is queued only when neither network flag is set, isErrorStop is false and
            // auto reconnect is on. Each matching code queues a further message, and onDestroy
            // removes any that are still pending.
            if (!(isWifi || isMobile) && !isErrorStop && isAutoReConnect) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, autoConnectTime);
            }
        }

    }

    /**
     * Picks the icon selector for mode codes 0 to 3; any other code leaves the icon as it was.
     */
    private void switchPlayModeStatus(PlayMode mode) {
        switch (mode.getCode()) {
            case 0:
                playMode.setBackgroundResource(R.drawable.music_play_order_selector);
                break;
            case 1:
                playMode.setBackgroundResource(R.drawable.music_cycle_list_selector);
                break;
            case 2:
                playMode.setBackgroundResource(R.drawable.music_cycle_single_selector);
                break;
            case 3:
                playMode.setBackgroundResource(R.drawable.music_play_suiji_selector);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the position into the bar in thousandths and the buffer percent times ten as
     * secondary progress, then returns the position in ms. For example, 90 000 of 240 000 ms gives
     * 375, and 40 percent buffered gives 400. Zero duration leaves the primary progress untouched.
     */
    private long syncProgress() {
        if (musicPlayManager == null) {
            return 0;
        }
        long position = musicPlayManager.getCurrentPosition();
        long duration = musicPlayManager.getDuration();
        // The manager is still queried before this check, but nothing is written while the user
        // drags.
        if (isDragging) {
            return 0;
        }
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = musicPlayManager.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        return position;
    }

    /**
     * Appends and keeps duplicates. After setPlayList, this list is the caller's own list, so the
     * caller sees the additions. The manager only receives it on previous or next.
     */
    public void addPlayList(List<FileInfo> fileInfo) {
        playList.addAll(fileInfo);
    }

    public NoScrollViewPager getControllableViewPager() {
        return controllableViewPager;
    }

    /**
     * Reads the music stream volume from the system AudioManager on each call.
     */
    public int getCurVolume() {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return index;
    }

    public FileInfo getCurrentMusic() {
        if (musicPlayManager != null) {
            return musicPlayManager.getCurrentPlayMusic();
        }
        return null;
    }

    /**
     * Caches into currentPosition. With no manager, it returns the last cached value, which starts
     * at 0.
     */
    public long getCurrentPosition() {
        if (musicPlayManager != null) {
            currentPosition = musicPlayManager.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * Same caching rule for duration.
     */
    public long getDuration() {
        if (musicPlayManager != null) {
            duration = musicPlayManager.getDuration();
        }
        return duration;
    }

    public int getMaxVolume() {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max;
    }

    public MusicPlayManagerImpl getMusicPlayManager() {
        return musicPlayManager;
    }

    public boolean isPlaying() {
        if (musicPlayManager != null) {
            return musicPlayManager.isPlaying();
        }
        return false;
    }

    @Override
    public void notifyPlay(FileInfo fileInfo) {
        // A null file leaves the shown title unchanged.
        if (fileInfo != null) {
            musicName.setText(fileInfo.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping any control other than the volume button closes the volume float view first.
        if (v.getId() != R.id.img_volume_layout) {
            removeVolumeView();
        }
        switch (v.getId()) {
            case R.id.img_play_mode_layout:
                // Cycles 0, 1, 2, 3, then back to 0.
                curModeMode++;
                if (curModeMode == 4) {
                    curModeMode = 0;
                }
                setPlayMode(PlayMode.getTypeByCode(curModeMode));
                break;
            case R.id.img_volume_layout:
                isVolumeClicked = !isVolumeClicked;
                if (isVolumeViewShow()) { // 隐藏音量滑块,布局
                    removeVolumeView();
                } else {
                    // The button's screen location places the float view. Its callback passes a
                    // fraction, so a slider at 5 of 10 gives 0.5, which becomes index 7 when the
                    // stream maximum is 15.
                    int[] realPosition = ViewUtils.getLocation(v);
                    int curVolume = getCurVolume();
                    PlayViewUtil playViewUtil = getPlayViewUtil();
                    if (playViewUtil != null) {
                        playViewUtil.createVolumeView(context, curVolume, realPosition,
                                new PlayViewUtil.SeekVolumeCallBack() {

                                    @Override
                                    public void onVolumeCallback(int maxVolume, int curValue) {
                                        onVolumeChange((curValue * 1.0f) / (maxVolume * 1.0f));
                                    }
                                });
                    }
                }
                break;
            case R.id.music_left:
                if (musicPlayManager != null) {
                    // Acts only with at least two tracks; the view's list is pushed to the manager
                    // first, so the step follows this list.
                    if (playList != null && playList.size() > 1) {
                        musicPlayManager.setCurPlayList(playList);
                        musicPlayManager.onLast();
                    }
                }
                break;
            case R.id.music_start:

                if (musicPlayManager != null) {
                    // Chooses the action from the manager's own isPlaying, not from the status
                    // field.
                    if (musicPlayManager.isPlaying()) {
                        pausePlay();
                    } else {
                        startPlay();
                    }
                }
                break;
            case R.id.music_right:
                if (musicPlayManager != null) {
                    if (playList != null && playList.size() > 1) {
                        musicPlayManager.setCurPlayList(playList);
                        musicPlayManager.onNext();
                    }
                }
                break;

            default:
                break;
        }
    }

    public void onDestroy() {
        // Pending restart, seek and progress messages are dropped so nothing fires after destroy.
        mHandler.removeMessages(MESSAGE_RESTART_PLAY);
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
        // With the listener cleared, callbacks already posted to the handler no longer reach the
        // host.
        updatePlayStatusListener = null;
        removeVolumeView();
    }

    /**
     * Updates views directly instead of posting to the handler, so it relies on being called on
     * the main thread. It refreshes the total time, maps the code through statusChange and redraws
     * the play button.
     */
    @Override
    public boolean onInfo(IMediaPlayer arg0, int what, int arg2) {
        Log.e("denglin", "musicView ====extra=======" + arg2 + " what = " + what);
        totalTime.setText(generateTime(getDuration()));
        statusChange(what);
        updatePausePlay();
        return true;

    }

    @Override
    public void onMediaError(IMediaPlayer mediaPlayer) {
        // On error, seeking is disabled, the loading text is cleared and the progress loop is
        // stopped before listeners hear status 331.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                isPlayLoading = false;
                seekBar.setEnabled(false);
                status = 331;
                updatePausePlay();
                loading.setText("");
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                if (updatePlayStatusListener != null) {
                    updatePlayStatusListener.updatePlayStatus(status,
                            musicPlayManager.getCurrentPlayMusic());
                }
            }
        });

    }

    @Override
    public void onMediaLoading() {
        // Disables seeking and shows the cache-loading text while status is 332.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                isPlayLoading = true;
                seekBar.setEnabled(false);
                status = 332;
                updatePausePlay();
                loading.setText(R.string.dialog_cache_loading);
                if (updatePlayStatusListener != null) {
                    updatePlayStatusListener.updatePlayStatus(status,
                            musicPlayManager.getCurrentPlayMusic());
                }
            }
        });
    }

    @Override
    public void onMediaStarted(final long totalDuration, final long position) {
        // Enables seeking, shows the duration passed in, redraws the button and starts the
        // progress loop with an immediate tick. The mode icon is also refreshed from the manager.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                isPlayLoading = false;
                seekBar.setEnabled(true);
                status = 334;
                totalTime.setText(generateTime(totalDuration));
                updatePausePlay();
                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                loading.setText("");
                if (musicPlayManager != null) {
                    switchPlayModeStatus(musicPlayManager.getPlayMode());
                    if (updatePlayStatusListener != null) {
                        updatePlayStatusListener.updatePlayStatus(status,
                                musicPlayManager.getCurrentPlayMusic());
                    }
                }
            }
        });
    }

    @Override
    public void onMediaStopped() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                isPlayLoading = false;
                seekBar.setEnabled(false);
                status = 335;
                updatePausePlay();
                // Only logs when the manager's state differs from the view's status.
                if (musicPlayManager != null && musicPlayManager.getState() != status) {
                    Log.i("denglin", "onMediaStopped = 0");
                }
                loading.setText("");
                // Stopping the loop here keeps the elapsed time frozen at the stop point.
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                if (updatePlayStatusListener != null) {
                    updatePlayStatusListener.updatePlayStatus(status,
                            musicPlayManager.getCurrentPlayMusic());
                }
            }
        });
    }

    /**
     * Records whether playback was running and caches the position before the manager pauses.
     */
    public void onPause() {
        if (musicPlayManager != null) {
            bgState = musicPlayManager.isPlaying() ? 0 : 1;
            getCurrentPosition();
            musicPlayManager.onPause();
        }

    }

    public void onResume() {

        if (musicPlayManager != null) {
            // The cached position is refreshed after the manager resumes.
            musicPlayManager.onResume();
            currentPosition = musicPlayManager.getCurrentPosition();
        }

    }

    public void pausePlay() {
        // Caches the position before the pause, so the cached value matches where playback
        // stopped.
        getCurrentPosition();
        if (musicPlayManager != null) {
            musicPlayManager.pause();
        }
    }

    public void releasePlayMusic() {
        if (musicPlayManager != null) {
            musicPlayManager.release(false);
        }
    }

    public void setCurVolume(int volume) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // A flags value of 0 changes the volume without showing the system volume UI; the manager
        // is told the same index.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (musicPlayManager != null) {
            musicPlayManager.setCurVolume(volume);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPlayList(List<FileInfo> dataList) {
        // Keeps the caller's list by reference and pushes it to the manager at once.
        playList = dataList;
        if (musicPlayManager != null) {
            musicPlayManager.setCurPlayList(dataList);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setUpdatePlayStatusListener(UpdatePlayStatusListener updatePlayStatusListener) {
        // Only the first listener is kept; later calls are ignored until onDestroy clears it.
        if (this.updatePlayStatusListener == null) {
            this.updatePlayStatusListener = updatePlayStatusListener;
        }

    }

    public void startPlay() {
        if (musicPlayManager != null) {
            musicPlayManager.start();
        }
    }

    public void startPlayMusic(FileInfo fileInfo, boolean isPlaying) {
        // fileInfo must not be null. The title is set even when there is no manager, but nothing
        // is played in that case.
        musicName.setText(fileInfo.getName());
        if (musicPlayManager != null) {
            if (!isPlaying) {
                // When isPlaying is false, the manager's state is reset to 330 before the service
                // is asked to play.
                musicPlayManager.setCurrentState(330);
            }
            MusicPlayService.startPlayMusic(context, fileInfo);
        }
    }

    public void updatePausePlay() {

        // Depends only on the status field, so callers set the status before calling this.
        if (status == 334
                || status == 336) {
            playStart.setBackgroundResource(R.drawable.music_pause_button_selector);
        } else {
            playStart.setBackgroundResource(R.drawable.music_start_button_selector);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Stops the progress loop for the whole drag and caches the position at its start.
        public void onStartTrackingTouch(SeekBar bar) {
            isDragging = true;
            getCurrentPosition();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {// 外界设置滚动条设置引起
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                long pos = getCurrentPosition();
                currentTime.setText(generateTime(pos));
                return;
            }
            // Maps thousandths to milliseconds for a preview only. Progress 375 on a 240 000 ms
            // track gives 90 000 ms, shown as 01:30. The seek itself waits for release.
            int newposition = (int) (getDuration() * progress * 1.0 / 1000.0);
            currentPosition = newposition;
            String time = generateTime(newposition);
            currentTime.setText(time);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            duration = getDuration();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            // Seeks to the released fraction, then clears isDragging and restarts the loop after
            // one second, so the next tick reads the new position.
            musicPlayManager.seekTo((int) (duration * bar.getProgress() * 1.0 / 1000.0));
            isDragging = false;
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    /**
     * Receives the view's status code and the manager's current track after each start, stop,
     * loading or error callback.
     */
    public interface UpdatePlayStatusListener {
        public void updatePlayStatus(int status, FileInfo fileInfo);
    }

}
