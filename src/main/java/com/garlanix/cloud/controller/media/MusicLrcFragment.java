/*
 * Shows a rotating album image and scrolling lyrics for the current track. showLrc picks where the
 * lyrics come from: for files with a cloud URL, either lyric text already on the FileInfo or a
 * SearchUdiskLrcCommand run through the connected DeviceManger; otherwise a .lrc file built from
 * the track path. Once rows are set, a main-looper Handler message moves the LrcView to the shared
 * MusicPlayManagerImpl position and re-posts itself until stopLrcPlay removes it. Dragging the
 * lyrics seeks that same player, and lifting a finger asks the activity to remove its volume float
 * view.
 */
package com.garlanix.cloud.controller.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.media.command.SearchUdiskLrcCommand;
import com.garlanix.cloud.controller.media.lrc.ILrcViewListener;
import com.garlanix.cloud.controller.media.lrc.LrcUtils;
import com.garlanix.cloud.controller.media.lrc.impl.DefaultLrcBuilder;
import com.garlanix.cloud.controller.media.lrc.impl.LrcRow;
import com.garlanix.cloud.controller.media.lrc.impl.LrcView;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe:音乐播放
 */
public class MusicLrcFragment extends BaseDataFragment<FileInfo> {

    /**
     * Message code of the self-repeating lyric sync; stopLrcPlay removes messages by this code.
     */
    private static final int MESSAGE_SHOW_LRC = 0x01;

    private ImageView zhuanji;
    private LrcView mLrcView;
    private Animation mAlbumRotate;
    /**
     * Delay in milliseconds between lyric sync passes; with 1000 the highlighted line is updated
     * about once a second.
     */
    private int mPalyTimerDuration = 1000;
    /**
     * Rows currently shown. It is replaced or cleared whenever a track's lyrics load, and becomes
     * null if the device command returns null.
     */
    private List<LrcRow> mLrcRows = new ArrayList<>();
    /**
     * Bound to the main looper, so handleMessage touches mLrcView on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_LRC:
                    long currentPosition = MusicPlayManagerImpl.getInstance().
                            getCurrentPosition();

                    mLrcView.seekLrcToTime(currentPosition);
                    // Re-posting makes a loop: a pass at player position 65000 moves the view to
                    // 65000, then the next pass runs 1000 ms later.
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_SHOW_LRC),
                            mPalyTimerDuration);

                    break;

                default:
                    break;
            }
        }
    };

    public static MusicLrcFragment newInstance(String from) {
        Bundle args = new Bundle();
        args.putString("from", from);
        MusicLrcFragment fragment = new MusicLrcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.music_fragment_zhuanji;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        // No list adapter is used; lyrics are drawn by LrcView rather than the RecyclerView.
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public void shareFile(FileInfo file, String target) {
        // A null file is silently skipped.
        if (file != null) {
            shareData(target, file);
        }
    }

    @Override
    protected void initView() {
        zhuanji = (ImageView) mRootView.findViewById(R.id.zhuanji);
        mLrcView = (LrcView) mRootView.findViewById(R.id.lrcView);

        mAlbumRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        // The linear interpolator keeps the album spinning at a constant speed instead of easing
        // in and out each turn.
        mAlbumRotate.setInterpolator(new LinearInterpolator());
        zhuanji.setAnimation(mAlbumRotate);
        mAlbumRotate.start();

        //初始化歌词配置
        mLrcView.setLoadingTipText(getString(R.string.music_lrc_loading));
        mLrcView.setListener(new ILrcViewListener() {
            @Override
            public void onLrcSeeked(int newPosition, LrcRow row) {
                MusicPlayManagerImpl manager = MusicPlayManagerImpl.getInstance();
                if (manager != null) {
                    Log.i("denglin", "onLrcSeeked:" + row.time);
                    // row.time is narrowed to int because seekTo takes an int.
                    manager.seekTo((int) row.time);

                }

            }

            @Override
            public void onTouchUp() {
                FragmentActivity aty = getActivity();
                // Ignored when detached or when the host is not MusicPlayActivity.
                if (aty != null && aty instanceof MusicPlayActivity) {
                    ((MusicPlayActivity) aty).removeVolumeFloatView();
                }
            }
        });
    }

    @Override
    public void onDeviceStateChanged(DeviceManger object, DeviceState oldState) {

    }

    private DeviceCommand<List<LrcRow>> onCreateSearchLrcComnad(FileInfo fileInfo) {
        // Only builds the command; the caller attaches its listener before handing it to the
        // DeviceManger.
        SearchUdiskLrcCommand mCommand = new SearchUdiskLrcCommand(getContext());
        mCommand.setFileInfo(fileInfo);
        return mCommand;
    }

    /**
     * 从设备查找歌词
     *
     * @param file
     */
    private void serchUdiskLrc(FileInfo file) {
        // Lyric text already on the FileInfo is parsed directly, with no device request.
        if (!TextUtils.isEmpty(file.getLrc())) {
            mLrcRows = new DefaultLrcBuilder().getLrcRows(file.getLrc());
            mLrcView.setLrc(mLrcRows, "");
            handler.sendEmptyMessage(MESSAGE_SHOW_LRC);
        } else {
            DeviceManger deviceManger = getDeviceManger();
            // The device is queried only when it is connected; otherwise the "unknown" tip is
            // shown.
            if (deviceManger != null && deviceManger.isConnected()) {
                final DeviceCommand<List<LrcRow>> mCommand = onCreateSearchLrcComnad(file);
                mCommand.setCommandListener(new CommandListener<List<LrcRow>>() {
                    @Override
                    public void onStart() {
                        mCommand.setCanceled(false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(final List<LrcRow> data) {
                        // Stored even when null or empty, which is why the later clear calls check
                        // for null first.
                        mLrcRows = data;
                        if (data != null && !data.isEmpty()) {
                            mLrcView.setLrc(data, "");
                            handler.sendEmptyMessage(MESSAGE_SHOW_LRC);
                        } else {
                            // The view gets the "unknown" tip together with the empty or null
                            // rows, and the sync loop is not started.
                            mLrcView.setLrc(mLrcRows, getString(R.string.music_lrc_unknown));
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        // On failure, the previous track's rows are emptied so they are not shown
                        // for this track.
                        if (mLrcRows != null) {
                            mLrcRows.clear();
                        }
                        mLrcView.setLrc(mLrcRows, getString(R.string.music_lrc_unknown));
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                deviceManger.executeCommand(mCommand);
            } else {
                // If mLrcRows is null, the view is left as it was.
                if (mLrcRows != null) {
                    mLrcRows.clear();
                    mLrcView.setLrc(mLrcRows, getString(R.string.music_lrc_unknown));
                }
            }
        }
    }

    /**
     * 显示歌词
     */
    public void showLrc(FileInfo file) {
        // The view is made visible first, so any result set below can be seen.
        if (!mLrcView.isVisibility()) {
            mLrcView.setVisibility(true);
        }
        if (file != null) {
            // A cloud URL marks a streamed file, whose lyrics come from the FileInfo or the device
            // rather than from local storage.
            if (!TextUtils.isEmpty(file.getCloudUrl())) {//串流获取歌词
                serchUdiskLrc(file);
            } else {//本地获取歌词
                // The lyric path is the value getNameExceptFormat returns for the track path, with
                // ".lrc" appended.
                String lrcInfo = LrcUtils.getLrcFromFile(StringUtils.getNameExceptFormat(file.getPath()) + ".lrc");
                List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lrcInfo);
                // The old rows are emptied before parsing decides whether new rows exist. If
                // nothing is found, mLrcRows stays empty, or null if it was null.
                if (mLrcRows != null) {
                    mLrcRows.clear();
                }
                if (rows != null && !rows.isEmpty()) {
                    mLrcRows = rows;
                    mLrcView.setLrc(rows, "");
                    handler.sendEmptyMessage(MESSAGE_SHOW_LRC);
                } else {
                    // rows may be null or empty here; the "unknown" tip is shown and the sync loop
                    // is not started.
                    mLrcView.setLrc(rows, getString(R.string.music_lrc_unknown));
                }
            }
        }
    }


    public void stopLrcPlay() {
        // Removes any pending sync message, which ends the loop; a later successful lyric load
        // starts it again.
        handler.removeMessages(MESSAGE_SHOW_LRC);
    }
}
