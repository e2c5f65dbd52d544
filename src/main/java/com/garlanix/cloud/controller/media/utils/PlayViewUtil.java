/*
 * Shows and removes two application-level overlay windows: a small draggable icon that opens the
 * music player screen, and a volume slider whose drags report a level through a callback.
 * createMiniPlayView adds the icon once. It wires a touch listener that moves the icon and snaps
 * it to a side on release, and a click listener that builds the player intent from the current
 * track and play list held by MusicPlayManagerImpl. createVolumeView adds the slider window at
 * margins and a width given by the caller, and sets the slider from the current music stream
 * volume. Each remove method detaches its window only when called with a foreground flag of true,
 * then clears that window's fields so it can be created again. The slider listener and the icon's
 * touch and click handlers all share the isDragging field.
 */
package com.garlanix.cloud.controller.media.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.media.MusicPlayActivity;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Manages two overlay windows, the draggable mini player icon and the volume slider, each through
 * its own WindowManager and LayoutParams fields.
 */
public class PlayViewUtil {
    /**
     * Window manager and params for the icon window. createMiniPlayView fills them and
     * removePlayView sets them back to null.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private RelativeLayout mFloatLayout;
    private SimpleDraweeView mFloatView;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;

    /**
     * Set true by each ACTION_MOVE on the icon and reset on ACTION_DOWN. The click handler returns
     * early while it is true, so lifting a finger after a drag does not open the player. The
     * slider listener also sets and clears it.
     */
    private boolean isDragging = false;
    /**
     * Last raw screen coordinates seen by the touch listener. Each move overwrites them, so the
     * window shifts only by the distance since the previous event.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;

    private RelativeLayout mVolumeLayout;
    private WindowManager mVolumeWindowManager;
    private WindowManager.LayoutParams mVolumeParams;
    /**
     * Set true only after the slider window was added without an exception. removeVolumeView
     * detaches the window only while this is true.
     */
    private boolean isVolumeFloatShowing = false;
    private AppCompatSeekBar seekBar;
    /**
     * Same role for the icon window, checked by removePlayView.
     */
    private boolean isFloatShowing = false;
    /**
     * May be null; both slider callbacks check it before calling.
     */
    private SeekVolumeCallBack seekVolumeCallBack = null;

    /**
     * 监听seek事件来设置音量
     */
    private final SeekBar.OnSeekBarChangeListener mVSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Scales the 0 to 100 progress to the music stream range, truncating: with a maximum
            // of 15 and progress 50, 15 * 50 / 100 = 7.5 becomes 7. The listener only reports the
            // level; changing the volume is left to the callback.
            isDragging = true;
            AudioManager audiomanager = (AudioManager) bar.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int voice = (int) (maxVolume * 1.0d * bar.getProgress() / 100.0d);
            if (seekVolumeCallBack != null) {
                seekVolumeCallBack.onVolumeCallback(maxVolume, voice);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            AudioManager audiomanager = (AudioManager) bar.getContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Clearing the flag here also lets the icon's click handler run again, since it reads
            // the same field.
            isDragging = false;
            int voice = (int) (maxVolume * 1.0d * bar.getProgress() / 100.0d);
            if (seekVolumeCallBack != null) {
                seekVolumeCallBack.onVolumeCallback(maxVolume, voice);
            }
        }
    };

    /**
     * Returns at once if the icon layout already exists. Any exception while building the icon is
     * caught and leaves isFloatShowing false.
     */
    public void createMiniPlayView(final Context context) {
        try {
            if (mFloatLayout != null) {
                return;
            }
            final int mScreenWidth = ViewUtils.getScreenWidth(context);
            wmParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Not focusable, so key input stays with the app's own windows. Not touch modal, so
            // touches outside the 120 by 120 window reach whatever lies behind it.
            wmParams.type = LayoutParams.TYPE_APPLICATION;
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // With END and BOTTOM gravity, x and y are distances from the right and bottom edges,
            // so the icon starts 70 pixels in from the bottom right corner.
            wmParams.gravity = Gravity.END | Gravity.BOTTOM;
            wmParams.x = 70;
            wmParams.y = 70;

            mFloatLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.float_layout,
                    null);
            // Sizes are raw pixels: a 120 pixel window around a 47 pixel image.
            wmParams.width = 120;
            wmParams.height = 120;
            mWindowManager.addView(mFloatLayout, wmParams);

            mFloatView = (SimpleDraweeView) mFloatLayout.findViewById(R.id.float_id);
            ViewGroup.LayoutParams layoutParam = mFloatView.getLayoutParams();
            layoutParam.width = 47;
            layoutParam.height = 47;
            mFloatView.setLayoutParams(layoutParam);

            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            // The image comes from a bundled mipmap resource loaded through Fresco.
            // setAutoPlayAnimations lets an animated image play without a separate start call.
            ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.mipmap.music_play_float)

                    .setAutoRotateEnabled(true)
                    .setProgressiveRenderingEnabled(true)
                    .build();

            // Passing in the view's old controller lets Fresco reuse it rather than build a fresh
            // one.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .setOldController(mFloatView.getController())
                    .build();

            mFloatView.setController(controller);

            isFloatShowing = true;

            // Returning false leaves each event to the layout's own handling, which is what still
            // delivers the click handled below.
            mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            isDragging = false;
                            mTouchStartX = (int) event.getRawX();
                            mTouchStartY = (int) event.getRawY();
                            mStartX = (int) event.getX();
                            mStartY = (int) event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            isDragging = true;

                            mTouchCurrentX = (int) event.getRawX();
                            mTouchCurrentY = (int) event.getRawY();
                            // The deltas are subtracted because, under this gravity, x grows
                            // leftward and y grows upward. A finger moving 30 pixels right and 20
                            // down gives x -= 30 and y -= 20, which moves the window right and
                            // down.
                            wmParams.x -= (mTouchCurrentX - mTouchStartX);
                            wmParams.y -= (mTouchCurrentY - mTouchStartY);
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            // Saving the current point makes the next move incremental.
                            mTouchStartX = mTouchCurrentX;
                            mTouchStartY = mTouchCurrentY;
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            mStopX = (int) event.getX();
                            mStopY = (int) event.getY();

                            // 离开初始位置后松手，贴到屏幕左右边缘
                            if (Math.abs(wmParams.x - 70) < 5
                                    && Math.abs(70 - wmParams.x) < 5) {
                            } else {
                                // A release within 4 pixels of the starting offset 70 leaves the
                                // icon in place. Otherwise, on a 1080 pixel wide screen, an x of
                                // 600 is past 540 and becomes 1080, placing the window at the left
                                // side. An x of 300 becomes 0, flush with the right edge.
                                if (wmParams.x > (mScreenWidth / 2)) {
                                    wmParams.x = mScreenWidth;
                                } else {
                                    wmParams.x = 0;
                                }
                                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            }
                            break;
                        }
                    }
                    return false;
                }
            });

            mFloatLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Skips the tap that ends a drag.
                                                    if (isDragging) {
                                                        return;
                                                    }

                                                    MusicPlayManagerImpl manager = MusicPlayManagerImpl.getInstance();
                                                    if (manager != null) {
                                                        FileInfo fileInfo = manager.getCurrentPlayMusic();
                                                        // The manager's list must be an ArrayList for this
                                                        // cast, because the intent extra below takes one.
                                                        ArrayList<FileInfo> pList = (ArrayList<FileInfo>) manager.getCurPlayList();
                                                        Intent intent = MusicPlayActivity.getCallingIntent(context);
                                                        // The source starts as from_local and changes only
                                                        // when the current track has a cloud URL:
                                                        // from_security for a security file, from_udisk
                                                        // otherwise.
                                                        intent.putExtra("from", "from_local");
                                                        if (fileInfo != null &&
                                                                !TextUtils.isEmpty(fileInfo.getCloudUrl())) {
                                                            if (fileInfo.isSecurityFile()) {
                                                                intent.putExtra("from", "from_security");
                                                            } else {
                                                                intent.putExtra("from", "from_udisk");
                                                            }
                                                        }
                                                        Log.i("denglin", "mFloatLayout click from = " + "from_local");
                                                        intent.putExtra("isFloatView", true);
                                                        intent.putExtra("musicInfo", fileInfo);
                                                        intent.putParcelableArrayListExtra("musicInfoList", pList);
                                                        // With no play list, the extras are already filled
                                                        // but no activity is started.
                                                        if (pList == null)
                                                            return;
                                                        // Falls back to 0 when there is no current track or
                                                        // no entry matches. The cloud URL is compared first,
                                                        // then the path; an entry may lack either value.
                                                        int position = 0;
                                                        if (fileInfo != null) {
                                                            for (FileInfo info : pList) {
                                                                if (!TextUtils.isEmpty(fileInfo.getCloudUrl()) && fileInfo.getCloudUrl().equals(info.getCloudUrl())) {
                                                                    position = pList.indexOf(info);
                                                                    break;
                                                                } else if (!TextUtils.isEmpty(fileInfo.getPath()) && fileInfo.getPath().equals(info.getPath())) {
                                                                    position = pList.indexOf(info);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // The position indexes into the same list passed as
                                                        // musicInfoList.
                                                        intent.putExtra("position", position);
                                                        // context is the one passed to createMiniPlayView,
                                                        // held by this listener for as long as the icon
                                                        // exists.
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }
            );
        } catch (Exception e) {
            // Leaves the icon marked as not showing, so removePlayView skips detaching it.
            isFloatShowing = false;

        }
    }


    /**
     * Only acts while the app is in the foreground. The volume window is not affected.
     */
    public void removePlayView(boolean isOnForeground) {
        // Needs both an existing layout and the foreground flag. Clearing the fields afterwards
        // lets the next createMiniPlayView pass its guard and build a new icon.
        if (mFloatLayout != null && isOnForeground) {
            if (isFloatShowing) {
                isFloatShowing = false;
                if (mWindowManager != null) {
                    mWindowManager.removeView(mFloatLayout);
                    mWindowManager = null;
                    wmParams = null;
                    mFloatLayout = null;
                }
            }
        }
    }


    /**
     * screens holds the right margin, the bottom margin and the slider width, in that order, and
     * needs at least three entries. A shorter array throws, which is caught and leaves the volume
     * window marked as not showing. The given callback replaces any earlier one.
     */
    public void createVolumeView(Context context, int id, int[] screens, SeekVolumeCallBack seekVolumeCallBack) {
        try {

            int rightMargin = screens[0];
            int bottomMargin = screens[1];
            this.seekVolumeCallBack = seekVolumeCallBack;

            // The volume window has its own params and manager, separate from the icon's.
            mVolumeParams = new WindowManager.LayoutParams();
            mVolumeWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mVolumeParams.type = LayoutParams.TYPE_APPLICATION;
            mVolumeParams.format = PixelFormat.RGBA_8888;
            mVolumeParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            mVolumeParams.gravity = Gravity.END | Gravity.BOTTOM;

            int width = ViewUtils.getScreenWidth(context);
            int height = ViewUtils.getScreenHeight(context);

            // x and y count from the right and bottom edges; for example, a right margin of 100
            // gives x = 100 - 5 = 95. The window is 10 pixels wider than the given width, 5 on
            // each side.
            mVolumeParams.x = rightMargin - 5;
            mVolumeParams.y = bottomMargin;

            mVolumeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.volume_float_layout,
                    null);
            mVolumeParams.width = screens[2] + 10;
            // Fixed height of 400 pixels.
            mVolumeParams.height = 400;
            mVolumeWindowManager.addView(mVolumeLayout, mVolumeParams);

            seekBar = (AppCompatSeekBar) mVolumeLayout.findViewById(R.id.volume_progress);
            // A maximum of 100 makes progress a percentage, matching the division by 100 in the
            // slider listener.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(mVSeekListener);
            seekBar.setEnabled(true);

            int curVolume = getCurVolume(context);
            int maxVolume = getMaxVolume(context);
            // Converts the current level to that percentage, truncating: level 7 of 15 gives
            // 46.67, shown as 46.
            int pro = (int) (curVolume * 1.0f / (maxVolume * 1.0f) * 100);
            seekBar.setPressed(true);
            seekBar.setProgress(pro);
            // Reached only when every step above succeeded.
            isVolumeFloatShowing = true;
        } catch (Exception e) {
            isVolumeFloatShowing = false;
        }
    }

    /**
     * Both volume getters read the music stream, the same one the slider listener scales against.
     */
    public int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 当前的媒体音量
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isVolumeFloatShowing() {
        return isVolumeFloatShowing;
    }

    /**
     * Same foreground rule as removePlayView. The icon window is not affected.
     */
    public void removeVolumeView(boolean isOnForeground) {
        // Detaches only when the layout exists, the flag is true and the foreground flag is true.
        // It then clears the fields, so the next createVolumeView starts fresh.
        if (mVolumeLayout != null && isOnForeground) {

            if (isVolumeFloatShowing) {
                isVolumeFloatShowing = false;
                if (mVolumeWindowManager != null) {
                    mVolumeWindowManager.removeView(mVolumeLayout);
                    mVolumeWindowManager = null;
                    mVolumeParams = null;
                    mVolumeLayout = null;
                }
            }
        }
    }

    /**
     * Null before the icon is created and after removePlayView clears it.
     */
    public RelativeLayout getFloatLayout() {
        return mFloatLayout;
    }

    /**
     * max is the music stream maximum, and curVolume is the slider position scaled into 0 to max.
     */
    public interface SeekVolumeCallBack {
        void onVolumeCallback(int max, int curVolume);
    }

    /**
     * Null is accepted; the slider listener then skips the call.
     */
    public void setSeekVolumeCallBack(SeekVolumeCallBack seekVolumeCallBack) {
        this.seekVolumeCallBack = seekVolumeCallBack;
    }
}
