/*
 * Embeds an IjkVideoView in a caller-supplied FrameLayout and runs its on-screen controls: a seek
 * bar with time labels, a bottom bar, an optional toolbar, a loading indicator and a
 * volume/brightness overlay. Player events arrive through MediaListener callbacks and an info
 * listener, and they update an integer status field. clickPlay and updatePausePlay read that field
 * to choose between start and pause and to report to the UpdatePlayButtonListener. A main-looper
 * Handler runs the once-a-second progress refresh, gesture seeks and delayed restarts, while
 * AutoPlayRunnable hides the control panel after four seconds. Touches toggle the panel, scrub the
 * position or change volume and brightness, and rotation resizes the video area and switches
 * full-screen window flags. The public onResume, onPause, onDestroy, onConfigurationChanged and
 * onBackPressed methods carry the position across pauses and handle rotation and leaving
 * landscape.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.listener.MediaListener;
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.view.BottomView;

/**
 * As the player's MediaListener, each callback that touches views is posted to mHandler instead of
 * changing them directly.
 */
public class PlayView implements MediaListener {
    private static long lastSendTime = 0l;

    /**
     * The only outside observer of status; while it is null, clickPlay ignores taps and
     * updatePausePlay reports nothing.
     */
    private UpdatePlayButtonListener updatePlayButtonListener;
    //视频播放器
    private IjkVideoView videoView;
    //加载进度条
    private LinearLayout loading;
    //当前播放时间
    private TextView currentTime;
    /**
     * Refreshed on every info event and again when onMediaStarted reports the total duration.
     */
    private TextView totalTime;
    //播放进度条
    private SeekBar seekBar;
    //控制栏
    private LinearLayout controllerView;
    //底部条
    private BottomView bottomView;
    //是否显示加载进度条
    private boolean isShowLoading = true;
    //当前上下文
    private final Activity context;
    //需要填充的容器，**必须是FrameLayout**
    private FrameLayout rootView;
    //刷新界面事件
    private final static int MESSAGE_SHOW_PROGRESS = 1;
    /**
     * Handled by mHandler: seeks to newPosition, which a horizontal swipe sets, then starts
     * playback if it is stopped.
     */
    private final static int MESSAGE_SEEK_NEW_POSITION = 3;
    private final static int MESSAGE_HIDE_CENTER_BOX = 4;
    /**
     * Handled by mHandler: resets status and calls startPlay; sent after errors when reconnect is
     * allowed, and right after completion when isReplay is set.
     */
    private final static int MESSAGE_RESTART_PLAY = 5;
    private String videoPath;
    //是否后台播放
    private boolean isEnableBackground = false;
    //当前位置
    private int currentPosition;
    //当前状态
    private int status = 330;
    private Toolbar toolbar;
    private Uri videoUri;

    private int mCurrentBufferPercentage;
    private long mSeekWhenPrepared;
    private int mTargetState = 330;
    private int bgState;
    /**
     * Together with isAutoReConnect, gates the delayed restart in statusChange; a restart needs
     * this to be false.
     */
    private boolean isErrorStop = true;
    private boolean isAutoReConnect = true;
    /**
     * When false, the error branches of statusChange skip the network-type check before hiding UI
     * and scheduling a restart.
     */
    private boolean isGNetWork = true;
    /**
     * Forwarded to the video view by setInterrupted and only logged in onResume.
     */
    private boolean interrupt = false;


    /**
     * Caller-supplied listener that receives each info event after statusChange has handled it.
     */
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    private long duration;

    private boolean playerSupport;
    //是否显示控制栏
    private boolean isShowControlPanl;
    /**
     * Blocks the touch listener, scrolls, double taps and operatorPanl; onMediaLoading and
     * onMediaError set it and onMediaStarted clears it.
     */
    private boolean isForbidTouch;
    /**
     * True while the seek bar thumb is held: syncProgress leaves the bar alone, the progress loop
     * stops rescheduling and AutoPlayRunnable will not hide the panel.
     */
    private boolean isDragging;
    /**
     * -1 means no pending gesture seek; onProgressSlide stores a target in milliseconds and the
     * seek message resets it to -1.
     */
    private long newPosition = -1;
    private int rotation = 0;
    /**
     * Aspect-ratio mode handed to the video view; initView applies the default 0.
     */
    private int currentShowType = 0;

    //视频布局高度 用来恢复竖屏时的高度
    private int initHeight;
    //滑动调节的进度图
    private ImageView mOperationPercent;
    //滑动调节的背景图
    private ImageView mOperationBg;

    /**
     * When true, hideAll leaves the panel visible and the hiding branch of operatorPanl keeps the
     * bars VISIBLE instead of GONE.
     */
    private boolean isForbidHideControlPanl;
    /**
     * Sticky preferences set by hideBottonBar and hideHideTopBar; every path that shows the panel
     * checks them before making a bar visible.
     */
    private boolean isHideBottonBar;
    private boolean isHideTopBar;
    private LayoutInflater layoutInflater;

    /**
     * Inflated player tree added to rootView; it receives the touch listener and is resized on
     * rotation.
     */
    private FrameLayout videoRootView;
    //滑动调节音量亮度的布局
    private View mVolumeBrightnessLayout;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * 当前声音
     */
    private int volume = -1;
    /**
     * 当前亮度
     */
    private float brightness = -1f;
    /**
     * 屏幕宽度
     */
    private int screenWidthPixels;

    /**
     * Turns off the double-tap full-screen toggle.
     */
    private boolean isForbidDoulbeUp;
    /**
     * When true, initView forces landscape, and double tap, rotation resizing and the back-press
     * handling are skipped.
     */
    private boolean isOnlyFullScreen = false;


    /**
     * Kept current by onConfigurationChanged; the orientation listener compares the device angle
     * against it.
     */
    private boolean isPortrait = true;
    /**
     * Enabled on every configuration change and disables itself once the device is held in the
     * same orientation as the screen.
     */
    private OrientationEventListener orientationEventListener;
    /**
     * Delay in milliseconds between an error and the queued MESSAGE_RESTART_PLAY.
     */
    private int autoConnectTime = 5000;
    private boolean isReplay = false;
    private boolean isPlayButtonClicked = false;
    /**
     * Zero means no menu has been set.
     */
    private int menuId;

    /**
     * Builds the whole view tree and player at once. A non-null view must be a FrameLayout or the
     * cast throws, and any children it already holds are removed.
     */
    public PlayView(Activity context,View view) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        rootView = (FrameLayout) view;
        initView();
    }

    public void setUpdatePlayButtonListener(UpdatePlayButtonListener updatePlayButtonListener) {
        this.updatePlayButtonListener = updatePlayButtonListener;
    }

    /**
     * Optional; every visibility change checks it for null, and it is not hidden until the next
     * hideAll or panel change.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Only changes the flag read by the progress loop and operatorPanl; no view is shown or hidden
     * here.
     */
    public void setShowControlPanl(boolean showControlPanl) {
        isShowControlPanl = showControlPanl;
    }

    public void setForbidTouch(boolean forbidTouch) {
        isForbidTouch = forbidTouch;
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    /**
     * initView calls this with true, so background play is on unless a caller turns it off later.
     */
    public void setEnableBackgroundPlay(boolean isEnable) {
        isEnableBackground = isEnable;
        if (videoView != null) {
            videoView.setEnableBackgroundPlay(isEnableBackground);
        }
    }

    /**
     * Since the bottom bar exists after construction, the menu is inflated at once; the listener
     * is not stored anywhere if the bar is missing.
     */
    public void setMenu(int id, BottomView.OnMenuItemClickListener onMenuItemClickListener) {
        this.menuId = id;
        if (bottomView != null) {
            bottomView.setMenu(menuId);
            bottomView.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    public Menu getMenu() {
        if (bottomView == null) {
            return null;
        } else {
            return bottomView.getMenu();
        }
    }

    /**
     * initView already registers this object once; calling again just registers it again.
     */
    public void setMediaListener() {
        if (videoView != null) videoView.setMediaListener(this);
    }

    /**
     * Keeps the URI so onDestroy can save progress under it, and passes it to the player without
     * starting playback.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        if (videoView != null) {
            videoView.setVideoURI(videoUri);
        }
    }

    /**
     * Starts the view only if it is not already playing and marks status 334. Whenever an
     * auto-hide runnable exists, the panel is shown if hidden and the runnable is replaced.
     */
    public void startPlay() {
        if (videoView != null && !videoView.isPlaying()) {
            this.status = 334;
            mTargetState = 334;
            Log.i("PlayerLog", "viewplay start()");
            videoView.start();
        }

        if (mAutoPlayRunnable != null) {
            if (controllerView.getVisibility() != View.VISIBLE) {
                isShowControlPanl = true;
                if (toolbar != null) {
                    toolbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
                }
                controllerView.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
            }
            // A fresh instance is needed because start() does nothing while mShouldAutoPlay is
            // already true; replacing it restarts the four-second countdown.
            mHandler.removeCallbacks(mAutoPlayRunnable);
            mAutoPlayRunnable = null;
            mAutoPlayRunnable = new AutoPlayRunnable();
            mAutoPlayRunnable.start();
        }

        // The progress loop is started even if playback was already running; it keeps rescheduling
        // only while the panel is shown and no drag is active.
        mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
    }

    /**
     * Acts only on a view that is playing, unlike pausePlay, which also shows the panel in every
     * case.
     */
    public void startPause() {
        if (videoView != null && videoView.isPlaying()) {
            pausePlay();
        }
    }

    /**
     * Decides from status rather than videoView.isPlaying(), so a status left at any value but 334
     * by loading or an error leads to startPlay.
     */
    public void clickPlay() {
        if (updatePlayButtonListener != null) {
            Log.i("PlayerLog", "clickPlay status = " + status);
            //未在播放则开始播放，否则暂停
            if (status != 334) {
                startPlay();
            } else {
                pausePlay();
            }
            // Sends the new status to the listener so the button icon follows it.
            updatePausePlay();
        }
    }

    /**
     * Called once from the constructor. Views are looked up first, the native library loads,
     * listeners are wired, and the panel is hidden and status reset at the end.
     */
    private void initView() {
        videoRootView = (FrameLayout) layoutInflater.inflate(R.layout.video_container, null, false);
        this.videoView = (IjkVideoView) videoRootView.findViewById(R.id.videoView);
        controllerView = (LinearLayout) videoRootView.findViewById(R.id.video_controller);
        bottomView = (BottomView) videoRootView.findViewById(R.id.video_controller_bottom);
        loading = (LinearLayout) videoRootView.findViewById(R.id.progress_indicator);
        mVolumeBrightnessLayout = (FrameLayout) videoRootView.findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) videoRootView.findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) videoRootView.findViewById(R.id.operation_percent);
        seekBar = (SeekBar) videoRootView.findViewById(R.id.video_progress);
        currentTime = (TextView) videoRootView.findViewById(R.id.current_time);
        totalTime = (TextView) videoRootView.findViewById(R.id.total_time);
        if (menuId != 0) {
            bottomView.setMenu(menuId);
        }
        // Removes any children rootView already has so it holds only the player tree.
        if (rootView != null) {
            if (rootView.getChildCount() != 0) {
                rootView.removeAllViews();
            }
            rootView.addView(videoRootView);
        }
        // A failure to load the native library is only logged and noted in mTargetState;
        // construction carries on.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.i("PlayerLog", "loadLibraries error", e);
            mTargetState = 331;
        }

        setScaleType(currentShowType);
        mMaxVolume = getMaxVolume();

        screenWidthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
        // Copies the system brightness (0–255) into this window as a 0–1 fraction, e.g. 128
        // becomes about 0.502, so brightness swipes start from the current level; a missing
        // setting leaves the window default.
        try {
            int brightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            float progress = 1.0f * brightnessValue / 255;
            WindowManager.LayoutParams layout = this.context.getWindow().getAttributes();
            layout.screenBrightness = progress;
            this.context.getWindow().setAttributes(layout);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Progress uses a 0–1000 scale: syncProgress writes position×1000/duration and the seek
        // listener turns it back into milliseconds.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        videoView.setMediaListener(this);
        setEnableBackgroundPlay(true);
        // Each info event refreshes the total time, updates status through statusChange, goes to
        // the caller's listener and then syncs the play button; returning true marks it handled.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.e("PlayerLog", "videoView ====" + "extra=======" + extra +" what = "+what);

                totalTime.setText(generateTime(getDuration()));
                statusChange(what);
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mp, what, extra);
                }
                updatePausePlay();
                return true;
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(context, new PlayerGestureListener());
        videoRootView.setClickable(true);
        // Panel toggling runs on ACTION_DOWN before the gesture detector sees the event, so any
        // touch flips the panel, including one that turns into a swipe.
        videoRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isForbidTouch) return false;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("PlayerLog", "videoRootView onTouch ACTION_DOWN");
                        long time = SystemClock.elapsedRealtime();//开机到现在经过的时间 包含深度睡眠
                        // A tap toggles the panel. Hiding stops both the auto-hide timer and the
                        // progress ticks, and showing restarts both. Hiding sets both bars to
                        // GONE.
                        if (mAutoPlayRunnable != null) {
                            if (controllerView.getVisibility() == View.VISIBLE) {
                                isShowControlPanl = false;
                                if (toolbar != null) {
                                    toolbar.setVisibility(View.GONE);
                                }
                                controllerView.setVisibility(View.GONE);
                                mAutoPlayRunnable.stop();
                                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                            } else {
                                isShowControlPanl = true;
                                if (toolbar != null) {
                                    toolbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
                                }
                                controllerView.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
                                mAutoPlayRunnable.start();
                                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                            }
                        }
                        break;
                }
                // A plain tap is consumed here because onSingleTapUp returns true, so its
                // ACTION_UP never reaches endGesture, while the up that ends a swipe does.
                if (gestureDetector.onTouchEvent(event))
                    return true;
                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        Log.i("PlayerLog", "videoRootView onTouch ACTION_UP");
                        endGesture();
                        break;
                }

                return false;
            }
        });
        // Angles are degrees from the sensor: near 0/360 or 150–210 count as upright, and 90–120
        // or 240–300 as sideways. When the device's physical orientation matches the screen's, the
        // fixed orientation that toggleFullScreen requested is released to SENSOR. The -1 reported
        // for a flat device matches no branch.
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    if (isPortrait) {
                        PlayView.this.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                } else if ((orientation >= 150 && orientation <= 210)) {
                    if (isPortrait) {
                        PlayView.this.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                } else if ((orientation >= 90 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
                    if (!isPortrait) {
                        PlayView.this.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }
            }
        };

        // Landscape is requested before isPortrait is read below.
        if (isOnlyFullScreen) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        isPortrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Captures the height from the layout so doOnConfigurationChanged can restore it when
        // returning to portrait.
        initHeight = videoRootView.getLayoutParams().height;
        hideAll();

        status = 330;
        mTargetState = 330;
    }


    /**
     * Hides only the bars; the auto-hide runnable and the progress loop keep running.
     */
    public void hideAll() {
        if (!isForbidHideControlPanl) {
            controllerView.setVisibility(View.GONE);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
        hideStatusUI();
    }


    private void hideStatusUI() {
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void toggleAspectRatio() {
        if (videoView != null) {
            videoView.toggleAspectRatio();
        }
    }

    /**
     * Needs videoView to exist; initView calls it with the default mode.
     */
    public void setScaleType(int type) {
        currentShowType = type;
        videoView.setAspectRatio(currentShowType);
    }

    /**
     * Also stores the value in the duration field, which the seek listener uses.
     */
    public long getDuration() {
        duration = videoView.getDuration();
        return duration;
    }

    /**
     * time is in milliseconds; a restart also needs isErrorStop to be false.
     */
    public void setAutoReConnect(boolean isAuto, int time) {
        isAutoReConnect = isAuto;
        autoConnectTime = time;
    }

    /**
     * Applies isShowControlPanl rather than flipping it. When the flag is false, the bars are
     * hidden (or kept if hiding is forbidden) and the progress loop and auto-hide timer stop. When
     * it is true, the bars the hide flags allow are shown and both restart. AutoPlayRunnable
     * clears the flag and then calls this to hide the panel.
     */
    public void operatorPanl() {
        if (isForbidTouch) return;
        if (!isShowControlPanl) {
            if (!isHideTopBar) {
                if (toolbar != null)
                    toolbar.setVisibility(isForbidHideControlPanl ? View.VISIBLE : View.GONE);
            } else {
                if (toolbar != null)
                    toolbar.setVisibility(View.GONE);
            }

            if (!isHideBottonBar) {
                controllerView.setVisibility(isForbidHideControlPanl ? View.VISIBLE : View.GONE);
            } else {
                controllerView.setVisibility(View.GONE);
            }
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            mAutoPlayRunnable.stop();
        } else {
            if (toolbar != null)
                toolbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
            controllerView.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
            updatePausePlay();
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            mAutoPlayRunnable.start();
        }
    }

    /**
     * Sets both sticky flags together; passing false also makes both bars visible at once.
     */
    public void hideControlPanl(boolean isHideAll) {
        hideBottonBar(isHideAll);
        hideHideTopBar(isHideAll);
    }

    public void hideHideTopBar(boolean isHide) {
        isHideTopBar = isHide;
        if (toolbar != null) {
            toolbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Visibility changes at once, even if the panel had been auto-hidden.
     */
    public void hideBottonBar(boolean isHide) {
        isHideBottonBar = isHide;
        controllerView.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
    }

    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Flag 0 means the system volume UI is not shown; onVolumeSlide keeps the index within 0 to
     * getMaxVolume().
     */
    public void setCurVolume(int index) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }


    public int getCurVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Any orientation other than the two landscape ones, reverse portrait included, switches to
     * landscape, and landscape goes back to portrait. The request stays fixed until the
     * orientation listener releases it.
     */
    public void toggleFullScreen() {
        if (getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        updateFullScreenButton();
    }

    /**
     * Uses the display rotation together with the current width and height to infer the device's
     * natural orientation. E.g. rotation 90 on a 1920×1080 display is a portrait-natural device
     * turned sideways, giving LANDSCAPE. Rotation 0 with width above height, or a square display,
     * takes the landscape-natural branch.
     */
    public int getScreenOrientation() {
        int rotation = this.context.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * isPortrait is updated before any work is posted, so the orientation listener sees the new
     * value.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        doOnConfigurationChanged(isPortrait);
    }

    /**
     * Resizing runs on a later pass of the main loop. In landscape the video height becomes the
     * shorter screen side, e.g. min(1080, 1920) = 1080 px; in portrait it goes back to initHeight.
     */
    private void doOnConfigurationChanged(final boolean portrait) {
        if (videoView != null && !isOnlyFullScreen) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tryFullScreen(!portrait);
                    if (!portrait) {
                        int height = PlayView.this.context.getResources().getDisplayMetrics().heightPixels;
                        int width = PlayView.this.context.getResources().getDisplayMetrics().widthPixels;
                        ViewUtils.height(PlayView.this.context, videoRootView, Math.min(height, width), false);
                    } else {
                        ViewUtils.height(PlayView.this.context, videoRootView, initHeight, false);
                    }
                    updateFullScreenButton();
                }
            });
            // Re-enabled after every change so the listener can release a forced orientation
            // again.
            orientationEventListener.enable();
        }
    }

    /**
     * FLAG_FULLSCREEN is set or cleared on the attribute copy and written back, while
     * FLAG_LAYOUT_NO_LIMITS, which lets the window extend beyond the screen decorations, is added
     * or cleared on the window directly.
     */
    private void setFullScreen(boolean fullScreen) {
        if (context != null) {
            WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
            if (!fullScreen) {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                context.getWindow().setAttributes(attrs);
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                context.getWindow().setAttributes(attrs);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            toggleProcessDurationOrientation();
        }
    }

    public void toggleProcessDurationOrientation() {

    }

    /**
     * Only AppCompatActivity hosts with a support action bar have it shown or hidden; the window
     * flags change for every host.
     */
    private void tryFullScreen(boolean fullScreen) {
        if (context instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (supportActionBar != null) {
                if (!fullScreen) {
                    supportActionBar.show();
                } else {
                    supportActionBar.hide();
                }
            }
        }
        setFullScreen(fullScreen);
    }

    /**
     * Classifies each gesture once per touch. The first scroll after onDown fixes horizontal
     * (seek) or vertical, and a vertical swipe adjusts volume on the right half or brightness on
     * the left half.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isVolume;
        private boolean isLandscape;
        private boolean isDownTouch;


        /**
         * Reports the double tap as consumed even when toggling is blocked.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isForbidTouch && !isOnlyFullScreen && !isForbidDoulbeUp) {
                toggleFullScreen();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks that the next onScroll must classify the gesture.
            isDownTouch = true;
            return super.onDown(e);
        }

        /**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isForbidTouch) return false;
            // Distances are measured from the first down event, not per step, so each call gives
            // the whole swipe. E.g. a 270 px drag to the right on a 1080 px wide view gives
            // moveDistanceX = -270 and a progress fraction of 0.25.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float moveDistanceY = mOldY - e2.getY();
            float moveDistanceX = mOldX - e2.getX();
            if (isDownTouch) {
                // Only the first step's deltas decide; e.g. distanceX 12 and distanceY 5 make the
                // whole gesture a seek.
                isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
                screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
                // Width is read again because it changes with rotation.
                isVolume = mOldX > screenWidthPixels * 0.5f;
                isDownTouch = false;
            }
            // Marks the panel as shown so the progress loop keeps rescheduling during the gesture.
            isShowControlPanl = true;
            if (isLandscape) {
                if (!isForbidHideControlPanl) {
                    if (controllerView.getVisibility() != View.VISIBLE) {
                        controllerView.setVisibility(View.VISIBLE);
                    }
                    if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
                onProgressSlide(-moveDistanceX / videoView.getWidth());
            } else {
                // Upward swipes give a positive fraction, e.g. 200 px up on an 800 px tall view
                // gives 0.25.
                float percent = moveDistanceY / videoView.getHeight();
                if (isVolume) {
                    if (mVolumeBrightnessLayout.getVisibility() != View.VISIBLE) {
                        mOperationBg.setImageResource(R.mipmap.video_volumn_bg);
                        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                    }
                    onVolumeSlide(percent);
                } else {
                    if (mVolumeBrightnessLayout.getVisibility() != View.VISIBLE) {
                        mOperationBg.setImageResource(R.mipmap.video_brightness_bg);
                        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                    }
                    onBrightnessSlide(percent);
                }

            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Resets volume and brightness to -1 so the next swipe reads fresh baselines, and hands any
     * pending scrub to the handler. Removing the message before sending keeps at most one seek
     * queued. The overlay is hidden two seconds later.
     */
    private void endGesture() {
        volume = -1;
        brightness = -1f;
        if (newPosition >= 0) {
            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        // 隐藏
        mHandler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVolumeBrightnessLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * During a drag it returns 0 without touching the bar, so the thumb the user holds is not
     * moved.
     */
    private long syncProgress() {
        if (isDragging) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            // A duration of zero or less leaves the main progress unchanged.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            // The buffer percentage 0–100 is scaled to the 0–1000 bar, e.g. 37% becomes 370.
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }
        return position;
    }

    /**
     * Truncates to whole seconds and shows hours only when nonzero, e.g. 3,725,000 ms gives
     * 01:02:05 and 65,000 ms gives 01:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return (hours > 0) ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Buckets by powers of 1024, e.g. 2,048 gives 2KB/s; negative values, or 1,073,741,824 and
     * above, return an empty string.
     */
    private String getFormatSize(int newSpeed) {
        long kiloByte = newSpeed;
        String showBandwidth = "";
        if (kiloByte >= 0 && kiloByte < 1024) {
            showBandwidth = kiloByte + "Kb/s";
        } else if (kiloByte >= 1024 && kiloByte < 1048576) {
            showBandwidth = Long.toString(kiloByte / 1024) + "KB/s";
        } else if (kiloByte >= 1048576 && kiloByte < 1073741824) {
            showBandwidth = Long.toString(kiloByte / 1048576) + "MB/s";
        }
        return showBandwidth;

    }

    /**
     * 更新按钮状态
     */
    public void updatePausePlay() {
        // Reports playing exactly when status is 334; videoView.isPlaying() is only logged.
        if (updatePlayButtonListener != null) {
            Log.i("PlayerLog", "updatePlayStatus videoView.isPlaying()  = " + videoView.isPlaying() + " status = " + status);
            updatePlayButtonListener.updatePlayStatus(status == 334);
        }
    }

    /**
     * 更新全屏状态
     */
    private void updateFullScreenButton() {
        // Passes the ActivityInfo orientation worked out by getScreenOrientation.
        if (updatePlayButtonListener != null) {
            updatePlayButtonListener.updateScreenButtonStatus(getScreenOrientation());
        }
    }

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        // The baseline is taken at the first step of a swipe and kept until endGesture clears it,
        // so each step applies the total fraction to the starting volume instead of compounding.
        if (volume == -1) {
            volume = getCurVolume();
            if (volume < 0)
                volume = -1;
        }
        // E.g. max 15, baseline 5 and fraction 0.4 give 5 + 6 = 11; results are clamped to 0..max.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // 变更声音
        setCurVolume(index);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The fill width is the full bar's width scaled by index/max using integer math, e.g. 200
        // px × 11 / 15 = 146 px.
        lp.width = rootView.findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变播放进度
     */
    private void onProgressSlide(float percent) {
        // A full-width swipe moves at most 100 s and never more than the remaining time. E.g.
        // position 30,000 ms and duration 60,000 ms give deltaMax 30,000, so a 0.5 swipe targets
        // 45,000 ms. The target is clamped to 0..duration and applied only when the seek message
        // runs after the finger lifts.
        int position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        long deltaMax = Math.min(100 * 1000, duration - position);
        long delta = (long) (deltaMax * percent);
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            if (showDelta <= 0) {
                String text = "" + showDelta;
            } else {
                String text = "+" + showDelta;
            }
        }

    }

    /**
     * startPlay replaces this instance; the other methods use whichever one is current.
     */
    private AutoPlayRunnable mAutoPlayRunnable = new AutoPlayRunnable();

    /**
     * Auto-hide timer: start arms a single four-second post, stop cancels it, and run hides the
     * panel through operatorPanl. The hide is skipped while touch is forbidden, a drag is active
     * or status is 335, the value pausePlay sets.
     */
    private class AutoPlayRunnable implements Runnable {
        private int AUTO_PLAY_INTERVAL = 4000;
        private boolean mShouldAutoPlay = false;
        private boolean immediately = false;

        public AutoPlayRunnable() {
            this.mShouldAutoPlay = false;
        }

        public void start() {
            // Arming again does not push the delay back; the earlier post still stands.
            if (!mShouldAutoPlay) {
                mShouldAutoPlay = true;
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }

        }

        public void stop() {
            if (mShouldAutoPlay) {
                mHandler.removeCallbacks(this);
                mShouldAutoPlay = false;
                immediately = false;
            }
        }

        @Override
        public void run() {
            // run leaves mShouldAutoPlay set, and it is the hiding branch of operatorPanl that
            // calls stop and lets start arm again.
            if (mShouldAutoPlay) {
                mHandler.removeCallbacks(this);
                if (!isForbidTouch && !isDragging && status != 335) {
                    isShowControlPanl = false;
                    immediately = false;
                    operatorPanl();
                }
            }
        }
    }

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        // The baseline is read once per swipe from the window; zero or a negative value (no
        // override) becomes 0.5, and tiny positive values are raised to 0.01.
        if (brightness < 0) {
            brightness = context.getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f)
                brightness = 0.50f;
            else if (brightness < 0.01f)
                brightness = 0.01f;
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
        WindowManager.LayoutParams lpa = context.getWindow().getAttributes();
        // E.g. baseline 0.4 plus a 0.25 swipe gives 0.65; results are clamped to 0.01..1.0.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        context.getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // Fill width follows the brightness fraction, e.g. 200 px × 0.65 = 130 px.
        lp.width = (int) (videoRootView.findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 状态变更
     *
     * @param newStatus
     */
    private void statusChange(int newStatus) {
        // Maps both player info codes and this class's own status values onto status. Codes not
        // listed leave status unchanged.
        switch (newStatus) {
            case 332:
            case 701://缓冲开始
                status = 332;
                hideStatusUI();
                if (isShowLoading) {
                    loading.setVisibility(View.VISIBLE);
                }
                break;
            case 3://开始渲染
            case 334:
            case 333:
            case 702://缓冲结束
            case 335:
                // A paused status survives rendering and buffering-end events; any other status
                // becomes 334.
                if (status != 335) {
                    status = 334;
                } else {
                    status = 335;
                }
                loading.setVisibility(View.GONE);
                break;
            case 331:
            case 1: //未知错误
            case -1004:  //io 错误
            case -1007: //错误格式
            case -1010: //不支持
            case -110://超时
            case 100://服务已挂
                status = 331;
                // Network types 4, 5 and 6 skip the restart unless isGNetWork is false.
                if (!isGNetWork || (
                        NetworkUtils.getNetworkType(context) != 4
                                && NetworkUtils.getNetworkType(context) != 5
                                && NetworkUtils.getNetworkType(context) != 6)) {
                    hideStatusUI();
                    if (!isErrorStop && isAutoReConnect) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, autoConnectTime);
                    }
                }
                break;
            // Uses the same gate as the error codes above but hides the panel through hideAll.
            case -10000:
                status = 331;
                if (!isGNetWork || (
                        NetworkUtils.getNetworkType(context) != 4
                                && NetworkUtils.getNetworkType(context) != 5
                                && NetworkUtils.getNetworkType(context) != 6)) {
                    hideAll();
                    if (!isErrorStop && isAutoReConnect) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, autoConnectTime);
                    }
                }
                break;
            case 336://播放完成
                status = 336;
                // The position is reset so onResume and onDestroy do not reuse the end point.
                currentPosition = 0;
                hideAll();
                if (isReplay){
                    mHandler.sendEmptyMessage(MESSAGE_RESTART_PLAY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also stores the value in currentPosition, which onResume seeks back to and onDestroy saves.
     */
    public int getCurrentPosition() {
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    /**
     * Pauses only a view in a playback state, but always shows the permitted bars, arms the
     * auto-hide timer and stops the progress loop. When the pause happened, status is 335, so the
     * timer's run leaves the panel up.
     */
    public void pausePlay() {
        if (videoView.isInPlaybackState()) {
            this.status = 335;
            mTargetState = 335;
            currentPosition = getCurrentPosition();
            videoView.pause();
        }

        if (mAutoPlayRunnable != null) {
            if (controllerView.getVisibility() != View.VISIBLE) {
                isShowControlPanl = true;
                if (toolbar != null) {
                    toolbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);
                }
                controllerView.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
            }
            mAutoPlayRunnable.start();
        }
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
    }


    /**
     * Sets where onResume will seek; onPause overwrites it.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Seeks back to the stored position but does not start playback.
     */
    public void onResume() {
        Log.i("PlayerLog", " playview onResume status = " + videoView.getCurrentState() + "  currentPosition = " + currentPosition + " interrupt = " + interrupt);
        videoView.onResume();
        videoView.seekTo(currentPosition);
    }

    /**
     * Position is in milliseconds; playback starts if the view is not already playing.
     */
    public void seekToPosition(int position) {
        videoView.seekTo(position);
        if (!videoView.isPlaying()) {
            startPlay();
        }
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupt = interrupted;
        if (videoView != null) {
            videoView.setInterrupted(interrupt);
        }
    }

    /**
     * Status becomes the paused value so the next clickPlay starts playback; the position is read
     * before the view pauses.
     */
    public void onPause() {
        this.status = 335;
        bgState = videoView.isPlaying() ? 0 : 1;
        currentPosition = getCurrentPosition();
        videoView.onPause();
    }


    /**
     * Cancels queued restart, seek, progress and auto-hide work, saves the stored currentPosition
     * under the URI string when a URI was set, then stops playback.
     */
    public void onDestroy() {
        orientationEventListener.disable();
        mHandler.removeMessages(MESSAGE_RESTART_PLAY);
        mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mHandler.removeCallbacks(mAutoPlayRunnable);
        if (videoUri != null) {
            SPConfig.setVideoProgress(context, currentPosition,videoUri.toString());
        }
        videoView.stopPlayback();

    }

    /**
     * Returns true when it consumed the press by leaving landscape, and false otherwise.
     */
    public boolean onBackPressed() {
        if (!isOnlyFullScreen && (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /**
     * Converts the 0–1000 progress into milliseconds, e.g. progress 250 of a 360,000 ms video
     * gives 90,000 ms, shown as 01:30.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                duration = getDuration();
                int newposition = (int) (duration * progress * 1.0 / 1000);
                String time = generateTime(newposition);
                currentTime.setText(time);
            } else {
                duration = getDuration();
                currentTime.setText(generateTime(duration));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // The progress loop is stopped so it cannot move the thumb during the drag.
            isDragging = true;
            int currentPosition = getCurrentPosition();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            duration = getDuration();
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            // The seek is applied only when the thumb is released.
            videoView.seekTo((int) (bar.getProgress() * duration * 1.0 / 1000));
            isDragging = false;

            if (!videoView.isPlaying()) {
                startPlay();
            }
            // The progress loop restarts one second after release.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    /**
     * Bound to the main looper, so every message and posted runnable here runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    long pos = syncProgress();
                    currentTime.setText(generateTime(pos));
                    if (!isDragging && isShowControlPanl) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // Aligns the next tick with the next whole second of playback, e.g. at
                        // 12,340 ms the delay is 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // Skips a message whose target has already been used.
                    if (!(newPosition >= 0))
                        return;
                    videoView.seekTo((int) newPosition);
                    newPosition = -1;
                    if (!videoView.isPlaying()) {
                        startPlay();
                    }
                    break;
                case MESSAGE_RESTART_PLAY:
                    // Status is reset first; startPlay then sets 334 only if the view was not
                    // already playing.
                    status = 331;
                    startPlay();
                    Log.i("PlayerLog", "MESSAGE_RESTART_PLAY");
                    updatePausePlay();
                    break;
            }
        }
    };

    /**
     * Seeking and touch stay disabled until onMediaStarted turns them back on.
     */
    @Override
    public void onMediaError(IMediaPlayer iMediaPlayer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setEnabled(false);
                isForbidTouch = true;
                status = 331;
                updatePausePlay();
                loading.setVisibility(View.GONE);
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            }
        });

    }

    /**
     * Info events are handled by the listener that initView registers on the video view.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Seeking and touch are disabled while loading.
     */
    @Override
    public void onMediaLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setEnabled(false);
                isForbidTouch = true;
                status = 332;
                updatePausePlay();
            }
        });
    }

    /**
     * Turns seeking and touch back on, shows the total duration and starts the progress loop.
     */
    @Override
    public void onMediaStarted(final long totalDuration, long currentDuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setEnabled(true);
                isForbidTouch = false;
                status = 334;
                totalTime.setText(generateTime(totalDuration));
                updatePausePlay();
                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            }
        });
    }

    /**
     * Disables seeking but leaves touch enabled.
     */
    @Override
    public void onMediaStopped() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setEnabled(false);
                status = 335;
                updatePausePlay();
                loading.setVisibility(View.GONE);
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            }
        });
    }

    @Override
    public void onBufferUpdate(int percent) {

    }

    /**
     * Host callbacks: updatePlayStatus receives whether status is 334, and
     * updateScreenButtonStatus an ActivityInfo orientation from getScreenOrientation.
     */
    public interface UpdatePlayButtonListener {
        void updatePlayStatus(boolean isPlaying);

        void updateScreenButtonStatus(int screenOrientation);
    }
}
