/*
 * Plays one video in a full-screen Vitamio VideoView, taking a local path when the "from" extra is
 * "from_local" and the cloud URL otherwise. onCreate wires the prepared, error, completion,
 * buffering and info listeners. Buffering start pauses playback, buffering end restarts it, and
 * buffering updates write the percent and last download rate into the progress text. Horizontal
 * flings and D-pad left/right seek by timeTip seconds, and D-pad center toggles pause using
 * isPlay. For "from_encrypt" launches, onResume asks for a control password when the device
 * manager holds an empty one, and a successful EncryptpassConfirmCommand stores it and resumes the
 * video.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * Full-screen Vitamio player for one FileInfo passed in the launch intent. mVideoView and isPlay
 * are static, so they are shared by every instance of this activity. onDestroy stops playback and
 * nulls the view when this instance is the one that last set it.
 */
public class VideoViewActivity extends BaseActivity {

    /**
     * Stays empty until onCreate picks a source. If it is still empty or null there, no
     * controller, listeners or gesture detector are set up and only a toast is shown.
     */
    private String path = "";
    /**
     * Static, so it always holds the most recently created instance. onDestroy compares it with
     * this so that only that instance tears down the shared mVideoView.
     */
    private static Activity context;
    private MediaController mediaController = null;
    private Handler handler = null;
    /**
     * Set by the error listener so that the completion toast reports a failed open instead of a
     * finished video.
     */
    private boolean error = false;
    public static VideoView mVideoView;
    private FileInfo fileInfo;
    private Button startBt;
    private TextView progress;
    /**
     * The center key chooses pause or start from this flag, not from isPlaying(). onCreate sets it
     * to true before buffering has finished.
     */
    public static boolean isPlay = false;
    private GestureDetector gestureDetector;
    private KeyEvent keyEvent;
    /**
     * Both flags are set by the seek methods and cleared when buffering ends.
     */
    private boolean isForwarding = false;
    private boolean isBacking = false;
    /**
     * Last rate from MEDIA_INFO_DOWNLOAD_RATE_CHANGED, appended to the buffering text. For
     * example, extra 320 gives "320kb/s".
     */
    private String speed = "0 kb/s";
    /**
     * Seek step in seconds. It is multiplied by 1000 wherever it is used because player positions
     * are in milliseconds.
     */
    private int timeTip = 15;
    private String from;

    /**
     * Kept in a field so that onResume and the password callback can register it again after
     * onStop has replaced it with a pausing listener.
     */
    MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // View changes go through the main-looper handler so they run on the UI thread,
                // whatever thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("vidlog", "缓冲完毕 what = " + what + " extra = " + extra);
                        progress.setVisibility(View.GONE);
                        startBt.setVisibility(View.GONE);
                    }
                });
                if (mediaController != null) {
                    mediaController.hide();
                }
                // Starts unconditionally once buffering ends, even if the user paused with the
                // center key during buffering.
                mVideoView.start();
                isPlay = true;
                isBacking = false;
                isForwarding = false;
            } else if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {
                Log.i("vidlog", "缓冲速度 extra = " + extra + "kb/s");
                speed = extra + "kb/s";
            }

            // Returning true marks every info event as handled, including the codes ignored here.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Fullscreen is requested before setContentView so that the first layout already covers
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.videoview);
        context = this;
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        startBt = (Button) findViewById(R.id.start_pause);
        progress = (TextView) findViewById(R.id.progress);
        // launch() always puts both "fileInfo" and "from"; any other caller must supply them too,
        // since getExtras() and from are dereferenced without checks.
        fileInfo = (FileInfo) getIntent().getExtras().get("fileInfo");
        from = getIntent().getStringExtra("from");
        if (fileInfo != null) {
            // Any value other than "from_local", including "from_encrypt", streams from
            // getCloudUrl().
            if (from.equals("from_local")) {
                path = fileInfo.getPath();
            } else {
                path = fileInfo.getCloudUrl();
            }
        }
        // Bound to the main looper so that posted runnables can touch views.
        handler = new Handler(Looper.getMainLooper());
        if (path != null && !path.equals("")) {
            mediaController = new MediaController(this);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
            mVideoView.setVideoChroma(2);
            // 1024 * 1024 = 1,048,576 bytes of buffer.
            mVideoView.setBufferSize(1024 * 1024); // 设置缓冲大小
            mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mVideoView.setFitsSystemWindows(true);
            }

            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mVideoView.requestFocus();
            mVideoView.setKeepScreenOn(true);
            try {
                // Hardware decoding is requested only below Honeycomb. If that call throws, the
                // catch falls back to software decoding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {  //设置是否使用硬件解码 
                    mVideoView.setHardwareDecoder(true);
                }
            } catch(Exception e) {
                mVideoView.setHardwareDecoder(false);
            }

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                    Log.i("vidlog", "Error: " + "framework_err = " + framework_err + " impl_err = " + impl_err);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, R.string.video_open_failed);
                        }
                    });
                    // Returning true consumes the error, so the player does not handle it further.
                    // The error flag then makes the completion toast report failure.
                    error = true;
                    isPlay = false;
                    if (mp != null) {
                        mp.pause();
                    }
                    return true;
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // mediaController is always created before this listener is registered, so on
                    // every completion the player stops, a toast is queued on the handler, and the
                    // activity finishes.
                    if (mediaController != null) {
                        mediaController.hide();
                        mVideoView.pause();
                        mVideoView.stopPlayback();
                        isPlay = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (error) {
                                    ToastUtils.show(context, R.string.video_open_failed);
                                } else {
                                    ToastUtils.show(context, R.string.video_done);
                                }
                            }
                        });
                        finish();
                    }
                }
            });

            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                    if (mp != null) {
                        // A new caching listener is installed on every buffering update, and only
                        // its speed callback does anything.
                        mp.setOnCachingUpdateListener(new MediaPlayer.OnCachingUpdateListener() {
                            @Override
                            public void onCachingUpdate(MediaPlayer mediaPlayer, long[] segments) {
                            }

                            @Override
                            public void onCachingStart(MediaPlayer mediaPlayer) {
                            }

                            @Override
                            public void onCachingSpeed(MediaPlayer mediaPlayer, int cachingSpeed) {
                                Log.i("vidlog", " CachingSpeed..." + cachingSpeed + "kb/s");
                            }

                            @Override
                            public void onCachingNotAvailable(MediaPlayer mediaPlayer, int info) {
                            }

                            @Override
                            public void onCachingComplete(MediaPlayer mediaPlayer) {
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With percent 42 and speed "320kb/s", the text reads the loading
                                // string followed by "42%  ...320kb/s".
                                update(getString(R.string.video_cache_loading) + percent + "%  ..." + speed);
                            }
                        });
                    }
                }
            });
            mVideoView.setOnInfoListener(onInfoListener);

            // Setting the path starts loading. The progress text shows 0% until the first
            // buffering update, and isPlay is already true at this point.
            if (!TextUtils.isEmpty(path)) {
                mVideoView.setVideoPath(path);
                showVideoDialog(getString(R.string.video_cache_loading) + "  0%");
                isPlay = true;
            }
            // The detector exists only on this branch; onTouchEvent falls back to the default
            // handling when it is null.
            gestureDetector = new GestureDetector(context, onGestureListener);
        } else {
            ToastUtils.show(context, "file path not exist");
        }
    }

    public void showVideoDialog(String pos) {
        progress.setVisibility(View.VISIBLE);
        progress.setText(pos);

    }

    public void update(String pos) {
        progress.setVisibility(View.VISIBLE);
        progress.setText("" + pos);
    }

    /**
     * Seeks forward timeTip seconds and shows the controller with timeout 0. With timeTip 15, a
     * 600000 ms video at 100000 ms seeks to 115000, but at 590000 ms only 10000 ms remain, which
     * is less than 15000, so it does not seek.
     */
    public void goAhead() {
        isForwarding = true;
        if (mediaController != null) {
            mediaController.show(0);
        }
        long end = mVideoView.getDuration();
        long cur = mVideoView.getCurrentPosition();
        if (end - cur >= timeTip * 1000 && end >= timeTip * 1000) {
            mVideoView.seekTo(cur + timeTip * 1000); //加timeTip秒
            Log.e("vidlog", " getDuration = " + end + "  getCur = " + mVideoView.getCurrentPosition());
        }
        // Stores the time of this seek in lastTime, which back() shares.
        long nowTime = System.currentTimeMillis();
        if (lastTime - nowTime < 400) {
            isForwarding = true;
        } else {
            isForwarding = false;
        }
        lastTime = nowTime;
    }

    /**
     * Seeks back timeTip seconds, clamped at zero: at 9000 ms, 9000 - 15000 is negative, so it
     * seeks to 0. It seeks only when getDuration() is non-negative.
     */
    public void back() {
        isBacking = true;
        if (mediaController != null) {
            mediaController.show(0);
        }
        long end = mVideoView.getDuration();
        if (end >= 0) {
            long cur = mVideoView.getCurrentPosition();
            mVideoView.seekTo((cur - timeTip * 1000) > 0 ? cur - timeTip * 1000 : 0); //减timeTip秒
        }
        long nowTime = System.currentTimeMillis();
        if (lastTime - nowTime < 400) {
            isBacking = true;
        } else {
            isBacking = false;
        }
        lastTime = nowTime;
    }
    /**
     * Prompts for the device control password. Only onConfirm acts, handing the entered text to
     * startConfirmPass; cancelling leaves the video as it is.
     */
    private void startComfirmAgain() {
        showInputPassDialog(getString(R.string.encrypt_input_control_pass), getString(R.string.encrypt_get_files_content), new InuputCallBack() {
            @Override
            public void onEncrypt(String newPass) {
            }

            @Override
            public void onConfirm(String enterPass) {
                startConfirmPass(enterPass);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onModifyPass(String newPass, String reNewPass) {
            }
        });
    }
    /**
     * Does nothing unless the device manager exists and is connected. In that case the video stays
     * paused until a later onResume prompts again.
     */
    private void startConfirmPass(final String passw) {
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isConnected()) {
            EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(this, passw);
            encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }
                @Override
                public void onProgress(CommandProgress progress) {

                }
                @Override
                public void onError(Exception e) {
                    // Failure only shows a toast built from the cause's message. The control
                    // password stays empty, so the next onResume prompts again.
                    ToastUtils.show(context, getString(R.string.encrypt_compare_failed) + ExceptionString.getErrorMessage(context, e.getCause().getLocalizedMessage()));
                }

                @Override
                public void onResult(Void aVoid) {
                    ToastUtils.show(context, R.string.encrypt_compare_succeed);
                    dismissLoadingDialog();
                    // Storing the password makes the next onResume in encrypt mode skip the
                    // prompt.
                    deviceManger.setControlPass(passw);
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        // Replaces the pausing listener installed by onStop, so that buffering end
                        // starts playback again before resume().
                        mVideoView.setOnInfoListener(null);
                        mVideoView.setOnInfoListener(onInfoListener);
                        mVideoView.resume();
                        isPlay = true;
                    }
                }

                @Override
                public void onCancel() {

                }


                @Override
                public void onComplete() {

                }
            });
            deviceManger.executeCommand(encryptpassConfirmCommand);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // In encrypt mode, an empty control password on a connected device forces the prompt.
        // Otherwise this branch does the same as the non-encrypt branch.
        if(from.equals("from_encrypt")) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected() && deviceManger.getControlPass().isEmpty()) {
                startComfirmAgain();
            } else if (mVideoView != null && !mVideoView.isPlaying() && !wasBackground) {
                Log.i("vidlog", "onResume" + mVideoView.isPlaying());
                mVideoView.setOnInfoListener(null);
                mVideoView.setOnInfoListener(onInfoListener);
                // Re-registers the normal info listener but stays paused. Setting isPlay to false
                // lets the center key start playback.
                mVideoView.pause();
                isPlay = false;
            }
        }else {
            if (mVideoView != null && !mVideoView.isPlaying() && !wasBackground) {
                Log.i("vidlog", "onResume" + mVideoView.isPlaying());
                mVideoView.setOnInfoListener(null);
                mVideoView.setOnInfoListener(onInfoListener);
                mVideoView.pause();
                isPlay = false;
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance overwrites the static context and mVideoView. The guard keeps an older
        // instance's onDestroy from stopping or nulling the view the newer one uses.
        if (mVideoView != null && context == this) {
            isPlay = false;
            mVideoView.pause();
            mVideoView.stopPlayback();
            mVideoView.setOnInfoListener(null);
            mVideoView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses and installs a listener that hides the progress text and pauses on any info
        // event. Without it, a late buffering-end event after stop would restart playback in the
        // background.
        if (mVideoView != null) {
            mVideoView.pause();
            isPlay = false;
            mVideoView.pause();
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (mediaPlayer != null) {
                        Log.i("vidlog", " 退出重进 如果在 加密界面则需要暂停 ");
                        progress.setVisibility(View.GONE);
                        mediaPlayer.pause();
                    }
                    // Returning false leaves the event unhandled, unlike the normal listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if actually playing, so a paused or buffering video keeps its state.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            isPlay = false;
        }
    }

    /**
     * Entry point that builds the intent with the two extras onCreate reads.
     */
    public static void launch(Context context, FileInfo fileInfo, String from) {
        Intent i = new Intent(context, VideoViewActivity.class);
        i.putExtra("fileInfo", fileInfo);
        i.putExtra("from", from);
        context.startActivity(i);
    }

    /**
     * Wall-clock time in milliseconds of the last seek, written by goAhead and back.
     */
    private long lastTime = 0;
    /**
     * Flipped on each zero-distance fling to alternate between showing the controller for 3000 ms
     * and hiding it.
     */
    private boolean isTouched = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        // No detector exists when there was no path to play
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }
    //快进回调
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only the horizontal distance decides: a positive slipX seeks forward and a negative
            // one seeks back. Zero travel toggles the controller on the UI thread and hides the
            // start button.
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            float slipX = x2 - x1;
            float slipY = y2 - y1;
            if (slipX > 0.0F) {
                goAhead();
            } else if (slipX < 0.0F) {
                back();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isTouched = !isTouched;
                        startBt.setVisibility(View.GONE);
                        if (mediaController != null) {
                            if (isTouched) {
                                mediaController.show(3000);
                            } else {
                                mediaController.hide();
                            }

                        }
                    }
                });
            }
            return true;
        }
    };

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        int keycode = event.getKeyCode();
        this.keyEvent = event;
        boolean isKeyDown = false;
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                isKeyDown = true;
                if (mVideoView != null) {
                    // Each runnable checks mVideoView again because onDestroy may null the static
                    // view between posting and running.
                    mVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mVideoView != null) {
                                        goAhead();
                                    }
                                }
                            });

                        }
                    });
                }
            } else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                isKeyDown = true;
                if (mVideoView != null) {
                    mVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mVideoView != null) {
                                        back();
                                    }
                                }
                            });

                        }
                    });
                }
            } else if (keycode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (mVideoView != null) {
                    mVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Flips on isPlay. Pausing shows the start button; starting is
                                    // refused with a toast while the view is still buffering.
                                    if (isPlay) {
                                        mVideoView.pause();
                                        startBt.setVisibility(View.VISIBLE);
                                        startBt.setBackgroundResource(R.drawable.start);
                                        isPlay = false;
                                    } else {
                                        startBt.setVisibility(View.GONE);
                                        if (mVideoView.isBuffering()) {
                                            ToastUtils.show(context, R.string.dialog_cache_loading);
                                        } else {
                                            if (mediaController != null) {
                                                mediaController.hide();
                                            }
                                            mVideoView.start();
                                            isPlay = true;
                                        }
                                    }
                                }
                            });

                        }
                    });
                }

            }
        }
        // Keys not consumed above go to the default dispatch, so back, volume and center keep
        // their usual behaviour.
        if (!isKeyDown) {
            isKeyDown = super.dispatchKeyEvent(event);
        }
        return isKeyDown;
    }
}
