/*
 * Plays one video chosen by an intent that carries a FileInfo extra and a "from" source tag
 * ("from_local", "from_udisk" or "from_security"), and offers share, delete and encrypt actions
 * from a bottom menu whose layout depends on that tag. onCreate builds the PlayView, pauses
 * background music, starts playback and offers to resume from a saved position. Device work (cloud
 * share, delete, encrypt, password check) is built as DeviceCommand objects, run through the
 * DeviceManger, and reported back through CommandListener callbacks that drive progress, success
 * and error dialogs. The CommandTask fields stop a second share, delete or encrypt from starting
 * while one is still running. Delete and encrypt end the activity with a result code and the
 * FileInfo, and the security source asks for the device password on resume, allowing three failed
 * attempts.
 */
package com.garlanix.cloud.controller.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.display.command.EncryptFilesCommand;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.ShareFileCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.DateUtils;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.toolbar.DToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import tv.danmaku.ijk.media.player.PlayView;
import tv.danmaku.ijk.media.player.SPConfig;
import tv.danmaku.ijk.media.player.widget.view.BottomView;

/**
 * Relies on BaseActivity for the toolbar, the dialog helpers (showCancelDialog, updateDialog,
 * showSuccessDialog, showErrorDialog and others) and getDeviceManger. Nearly every action branches
 * on the from tag, so an unknown tag gets menu id -1 and the unsupported-encrypt toast.
 */
public class VideoActivity extends BaseActivity {
    /**
     * A new lock is created in every onStart and released in onStop, so the screen is held bright
     * only while the activity is visible.
     */
    private PowerManager.WakeLock wakeLock;
    private FrameLayout frameLayoutVideo;
    private PlayView playView;

    private FileInfo fileInfo;
    /**
     * Callers must supply a "from" extra: onCreate replaces this default with getStringExtra,
     * which returns null when the extra is absent, and every branch calls from.equals on it.
     */
    private String from = "from_local";

    /**
     * A file URI for local videos, or the parsed cloud URL otherwise. Its string form is also the
     * key under which SPConfig stores the playback position.
     */
    private Uri uri = null;
    /**
     * Set when a share starts and cleared when a share fails or when deleteShareFiles runs.
     */
    private boolean isShare = false;
    private boolean iswakeLock = true;

    private String pass;
    /**
     * Counts failed password checks in startConfirmPassOnly. It is reset to 0 only after the third
     * failure.
     */
    private int encryptCount = 0;

    /**
     * Kept so startEncryptVideo can refuse a new run while this one is not done, and so the cancel
     * button can stop it.
     */
    private CommandTask<Void> mEncryptTask;
    private CommandTask<Void> mDeleteTask;
    /**
     * startShareCloudData returns early while this task is not done. The cancel callback sets it
     * to null so the next share can start.
     */
    private CommandTask<List<FileInfo>> shareTask;
    /**
     * PlayView calls these to keep the bottom-menu action views in step with playback and screen
     * state.
     */
    private PlayView.UpdatePlayButtonListener updatePlayButtonListener = new PlayView.UpdatePlayButtonListener() {
        @Override
        public void updatePlayStatus(boolean play) {
            // The item may have no action view, for example when the current menu resource lacks
            // one, so the background is only changed when a view exists.
            View view = playView.getMenu().findItem(R.id.start_play).getActionView();
            if (view != null) {
                if (play)
                    view.setBackgroundResource(R.drawable.player_botton_pause_selector);
                else
                    view.setBackgroundResource(R.drawable.player_botton_play_selector);
            }
        }

        @Override
        public void updateScreenButtonStatus(int flag) {
            View view = playView.getMenu().findItem(R.id.full_screen).getActionView();
            if (view != null) {
                // A flag of 0 shows the small-screen icon; any other value shows the full-screen
                // icon.
                if (flag == 0)
                    view.setBackgroundResource(R.drawable.player_botton_small_screen_selector);
                else
                    view.setBackgroundResource(R.drawable.player_botton_full_screen_selector);
            }
        }
    };

    /**
     * The intent holds only the target class. The caller must add the "fileInfo" extra and the
     * "from" extra, because onCreate reads both without checking.
     */
    public static Intent getCallingIntent(Context context) {
        Intent callingIntent = new Intent(context.getApplicationContext(), VideoActivity.class);
        return callingIntent;
    }

    @Override
    protected int getContentLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉状态栏
        return R.layout.activity_video;
    }

    @Override
    protected void onBackClick() {
        // The activity finishes only when PlayView reports that it did not handle the back press
        // itself. A true return keeps the activity open.
        if (playView != null && !playView.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same path as the toolbar back icon.
        onBackClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playView != null)
            playView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frameLayoutVideo = (FrameLayout) findViewById(R.id.video_layout);
        toolbar = (DToolbar) findViewById(R.id.toolbar);

        // getExtras() must not be null here, so the launching intent needs at least one extra.
        fileInfo = (FileInfo) getIntent().getExtras().get("fileInfo");
        from = getIntent().getStringExtra("from");

        toolbar.setBackgroundResource(android.R.color.transparent);
        // With no FileInfo the title falls back to an empty string.
        setToolbar(true, R.mipmap.ico_back, fileInfo != null ? fileInfo.getName() : "");
        setSupportActionBar(toolbar.getToolbar());

        // Without a FileInfo no player is built. playView then stays null, and every lifecycle
        // hook and action that checks it does nothing.
        if (fileInfo != null) {
            // Local videos are played from their file path. The udisk and security sources stream
            // from the cloud URL.
            if (from.equals("from_local"))
                uri = Uri.fromFile(new File(fileInfo.getPath()));
            else
                uri = Uri.parse(fileInfo.getCloudUrl());

            playView = new PlayView(context, frameLayoutVideo);
            playView.setToolbar(toolbar.getToolbar());
            int menuId = getMenuId();

            // Every menu action is handled here. The return value is false for all items.
            playView.setMenu(menuId, new BottomView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item, View view) {
                    switch (item.getItemId()) {
                        case R.id.share:
                            share();
                            break;
                        case R.id.delete:
                            delete();
                            break;
                        case R.id.security:
                            security();
                            break;
                        case R.id.start_play:
                            playView.clickPlay();
                            break;
                        case R.id.full_screen:
                            playView.toggleFullScreen();
                            break;
                    }
                    return false;
                }
            });
            playView.setUpdatePlayButtonListener(updatePlayButtonListener);
            // Background music is paused so it does not play over the video.
            MusicPlayManagerImpl musicPlayManager = MusicPlayManagerImpl.getInstance();
            if (musicPlayManager.isPlaying()) {
                musicPlayManager.pause();
            }
            playView.setVideoUri(uri);
            playView.startPlay();

            // Playback has already started, so the video runs from the beginning until the user
            // answers the resume dialog. Only a positive saved position shows that dialog.
            final int lastTime = SPConfig.getVideoProgress(context, uri.toString());

            if (lastTime > 0) {
                String content = getString(R.string.video_last_play_time, DateUtils.generateTime(lastTime));
                showContentDialog(content
                        , getString(R.string.positive)
                        , getString(R.string.return_back)
                        , new LoadingDialog.HameDialogClick() {
                            @Override
                            public void onAny(LoadingDialog dialog) {

                            }

                            @Override
                            public void onNegative(LoadingDialog dialog) {
                                // Declining resets the saved position to 0, so the dialog is not
                                // shown the next time this URI is opened.
                                SPConfig.setVideoProgress(context, 0, uri.toString());
                            }

                            @Override
                            public void onPositive(LoadingDialog dialog) {
                                // Accepting jumps the running player to the saved position.
                                playView.seekToPosition(lastTime);
                            }
                        });
            }
        }
    }

    /**
     * Chooses the bottom-menu resource for the source. -1 is returned for any unknown tag.
     */
    private int getMenuId() {
        if (from.equals("from_local")) {
            return R.menu.menu_video_control_local;
        } else if (from.equals("from_udisk")) {
            return R.menu.menu_video_control;
        } else if (from.equals("from_security")) {
            return R.menu.menu_video_control_security;
        } else {
            return -1;
        }
    }

    /**
     * Local videos go straight to the system share through startShareLocalData. Other sources
     * first copy the file from the device with a ShareFileCommand.
     */
    private void share() {
        isShare = true;
        if (uri == null)
            return;

        if (from.equals("from_local")) {
            startShareLocalData(FileType.Video);
        } else {
            ArrayList<FileInfo> list = new ArrayList<FileInfo>();
            list.add(fileInfo);
            startShareCloudData(list, FileType.Video);
        }
    }

    /**
     * Only udisk videos can be encrypted. The security source shows the decrypt-unsupported toast,
     * and local or unknown sources show the encrypt-unsupported toast.
     */
    private void security() {
        if (from.equals("from_udisk")) {
            startEncrypt();
        } else if (from.equals("from_security")) {
            ToastUtils.showToast(R.string.decrypt_files_unsupport);
        } else {
            ToastUtils.showToast(R.string.encrypt_files_unsupport);
        }
    }

    /**
     * Local videos are removed from the local video store. All other sources delete on the device
     * after a connection check and a confirmation dialog.
     */
    private void delete() {
        if (from.equals("from_local"))
            startDeleteLocalData();
        else {
            ArrayList<FileInfo> list = new ArrayList<FileInfo>();
            list.add(fileInfo);
            startDeleteCloudData(list);
        }
    }

    /**
     * Returns true without inflating anything; the control menu is the one set on PlayView in
     * onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playView != null)
            playView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            // Marks the player as interrupted before pausing it, then refreshes the play button.
            // onResume clears the flag again, unless the security check returns first.
            playView.setInterrupted(true);
            playView.onPause();
            playView.updatePausePlay();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playViewUtil != null) {
            playViewUtil.removePlayView(true);
        }
        // For protected videos, an empty stored control password pauses playback and asks for the
        // password. The early return skips the normal resume, so the video stays paused until
        // startConfirmPassOnly resumes it on success. If there is no DeviceManger, this check is
        // skipped and playback resumes.
        if (from.equals("from_security")) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null) {
                String s = deviceManger.getControlPass();
                if (TextUtils.isEmpty(s)) {
                    if (playView != null) {
                        playView.pausePlay();
                    }
                    startComfirmAgain(true);
                    return;
                }
            }
        }

        if (playView != null) {
            playView.setInterrupted(false);
            playView.onResume();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE resets
        // the user-activity timer on release, so the screen stays on a little longer after onStop.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
        if (iswakeLock) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the acquire in onStart.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Builds a video delete command for the given selection. In this class it is called with a
     * single-item set, a null cancel list, an empty dirId and all set to false.
     */
    protected DeviceCommand<Void> onCreateDeleteListCommand(Collection<FileInfo> selectList, Collection<FileInfo> canceList, String dirId, boolean all) {
        DeleteUdiskFileCommand deleteUdiskFileCommand =
                new DeleteUdiskFileCommand(context);
        deleteUdiskFileCommand.setSelectList(selectList);
        deleteUdiskFileCommand.setCancelList(canceList);
        deleteUdiskFileCommand.setDirId(dirId);
        deleteUdiskFileCommand.setAll(all);
        deleteUdiskFileCommand.setFileType(FileType.Video);
        return deleteUdiskFileCommand;
    }

    @Override
    public void showTransferView(DefaultProgress defaultProgress) {
        if (toolbar != null) {
            toolbar.hideTransferView();
        }
    }

    /**
     * Builds the encrypt command for video files with the given password. startEncryptVideo passes
     * a null cancel list, an empty dirId and all set to false.
     */
    private DeviceCommand<Void> onCreateEncryptListCommand(Collection<FileInfo> selectList, Collection<FileInfo> cancelList, String pass, String dirId, boolean all) {
        EncryptFilesCommand encryptListCommand =
                new EncryptFilesCommand(context, pass);
        encryptListCommand.setSelectList(selectList);
        encryptListCommand.setUnSelectList(cancelList);
        encryptListCommand.setFileType(FileType.Video);
        encryptListCommand.setDirId(dirId);
        encryptListCommand.setAll(all);
        return encryptListCommand;
    }

    /**
     * When the share directory exists, its records are removed through LocalDownloadDao. isShare
     * is cleared in every case. It is called only from the cloud share error path.
     */
    private void deleteShareFiles() {
        File destFile = new File(Constants.HAME_SHARE);
        if (destFile.exists()) {
            LocalDownloadDao localDownloadDao = new LocalDownloadDao(context);
            localDownloadDao.deleteDataByDir(new FileInfo(destFile));
        }
        isShare = false;
    }

    /**
     * Copies the given files from the device into the local share directory, then hands them to
     * the system share. It returns early while an earlier share task is not done or when the
     * device is missing or disconnected.
     */
    protected void startShareCloudData(List<FileInfo> uriList, FileType type) {
        if (shareTask != null && !shareTask.isDone())
            return;
        DeviceManger deviceManger = getDeviceManger();
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        final DeviceCommand<List<FileInfo>> shareCommand =
                onCreateShareCommand(uriList, null, type);
        shareCommand.setCommandListener(new CommandListener<List<FileInfo>>() {

            @Override
            public void onStart() {
                // The command is marked as not canceled at the start, so a reused command begins a
                // fresh run.
                shareCommand.setCanceled(false);
                showCancelDialog(getString(R.string.share), getString(R.string.share_ing), 0, new LoadingDialog.CancelCallback() {
                    @Override
                    public void onCancel(LoadingDialog dialog) {
                        // The cancel button closes the dialog, flags the command, cancels the task
                        // and clears the field, which lets a new share start at once.
                        dialog.cancel();
                        shareCommand.setCanceled(true);
                        shareTask.cancel();
                        shareTask = null;
                    }
                });

            }

            @Override
            public void onResult(List<FileInfo> result) {
                // An empty result counts as a failure, just like an error.
                if (!result.isEmpty()) {
                    try {
                        ArrayList<Uri> urlList = new ArrayList<>();
                        // Only copied files that exist on disk are shared; missing paths are
                        // skipped silently.
                        for (FileInfo fileInfo : result) {
                            File tempFile = new File(fileInfo.getPath());
                            if (tempFile.exists()) {
                                urlList.add(Uri.fromFile(tempFile));
                            }
                        }
                        // The field is named explicitly because the loop variable shadows it.
                        // Videos over 1.5 × 1024³ = 1,610,612,736 bytes get the "too large"
                        // success message. In both branches the system share still opens
                        // afterwards.
                        if (VideoActivity.this.fileInfo != null && VideoActivity.this.fileInfo.getSize() > 1.5 * 1024 * 1024 * 1024) {
                            showSuccessDialog(getString(R.string.share_buffring_done_but_toolarge), 0);
                        } else {
                            dismissDialog();
                            showSuccessDialog(getString(R.string.share_buffring_done), 0);
                        }
                        FileUtils.shareLocalFiles(context, type, urlList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isShare = false;
                        showErrorDialog(getString(R.string.share_failed), 0);
                    }
                } else {
                    isShare = false;
                    showErrorDialog(getString(R.string.share_failed), 0);
                }
            }

            @Override
            public void onError(final Exception e) {
                isShare = false;
                // Besides the error dialog, the share directory records are cleared.
                deleteShareFiles();
                showErrorDialog(getString(R.string.share_failed), 0);
            }

            @Override
            public void onProgress(CommandProgress progress) {
                if (progress != null) {
                    // Uses the overall percentage across all files. The int cast truncates it, so
                    // 42.9 is shown as 42.
                    updateDialog(getString(R.string.share_buffring), (int) progress.getAllProgressPercent());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }

        });
        // The task is stored so the guard above and the cancel callback can reach it.
        shareTask = deviceManger.executeCommand(shareCommand);
    }

    /**
     * Shares the current URI directly, with no device involved. The same 1.5 GiB threshold selects
     * the "too large" message before the share opens.
     */
    protected void startShareLocalData(FileType type) {
        ArrayList<Uri> uriList = new ArrayList<>();
        uriList.add(uri);
        try {
            if (fileInfo != null && fileInfo.getSize() > 1.5 * 1024 * 1024 * 1024) {
                dismissDialog();
                showSuccessDialog(getString(R.string.share_buffring_done_but_toolarge), 0);
            }
            FileUtils.shareLocalFiles(context, type, uriList);
        } catch (Exception e) {
            e.printStackTrace();
            isShare = false;
            showErrorDialog(getString(R.string.share_failed), 0);
        }
    }

    /**
     * The copy target is the root local share directory. all is false and dirId is empty, so only
     * the listed files are copied.
     */
    private DeviceCommand<List<FileInfo>> onCreateShareCommand(List<FileInfo> uriList, Collection<FileInfo> cancelList, FileType type) {
        ShareFileCommand shareFileCommand =
                new ShareFileCommand(context);
        shareFileCommand.setAll(false);
        shareFileCommand.setFileInfoList(uriList);
        shareFileCommand.setUnSelectList(cancelList);
        shareFileCommand.setDirId("");
        shareFileCommand.setFileType(type);
        shareFileCommand.setLocalDir(FileUtils.getRootShareLocalDir());
        shareFileCommand.setCanceled(false);
        return shareFileCommand;
    }

    /**
     * After confirmation the video entry is deleted through LocalVideoDao. On success the activity
     * finishes with a result, and on failure an error dialog is shown.
     */
    private void startDeleteLocalData() {
        showDeleteDialog(getString(R.string.delete), getString(R.string.video_delete_confirm), new LoadingDialog.HameDialogClick() {
            @Override
            public void onAny(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(LoadingDialog dialog) {
                LocalVideoDao videoDao = new LocalVideoDao(context);
                if (fileInfo != null) {
                    boolean isDeleted = videoDao.deleteDataInfo(fileInfo);
                    if (isDeleted) {
                        showSuccessDialog(getString(R.string.delete_file_done), 0);
                        clickForDeleteResult();
                    } else {
                        showErrorDialog(getString(R.string.delete_file_error), 0);
                    }
                }
            }
        });
    }

    /**
     * Returns the FileInfo with result code 9 for local, 8 for udisk and 10 for security; other
     * sources set no result. The player is stopped with any exception ignored, so finish() always
     * runs.
     */
    public void clickForDeleteResult() {
        Intent intent = new Intent();
        intent.putExtra("fileInfo", fileInfo);
        if (from.equals("from_local")) {
            setResult(9, intent);
        } else if (from.equals("from_udisk")) {
            setResult(8, intent);
        } else if (from.equals("from_security")) {
            setResult(10, intent);
        }
        try {
            if (playView != null) {
                playView.pausePlay();
                playView.onDestroy();
            }
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Result code 11 is set only for the udisk source. The player is then stopped and the activity
     * finishes in the same way as after a delete.
     */
    public void clickForEncryptResult() {
        Intent intent = new Intent();
        intent.putExtra("fileInfo", fileInfo);
        if (from.equals("from_udisk")) {
            setResult(11, intent);
        }
        try {
            if (playView != null) {
                playView.pausePlay();
                playView.onDestroy();
            }
        } catch (Exception e) {

        }

        finish();
    }

    /**
     * The connection is checked before the confirmation dialog appears. startDeleteCloud checks it
     * again, because it may drop while the dialog is open.
     */
    private void startDeleteCloudData(final List<FileInfo> fileInfos) {
        DeviceManger deviceManger = getDeviceManger();
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
            return;
        }
        if (fileInfo == null) {
            return;
        }

        showDeleteDialog(getString(R.string.delete), getString(R.string.video_delete_confirm), new LoadingDialog.HameDialogClick() {
            @Override
            public void onAny(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(LoadingDialog dialog) {
                startDeleteCloud();
            }
        });
    }

    private void startDeleteCloud() {
        final Collection<FileInfo> selectList = new HashSet<>();
        selectList.add(fileInfo);
        final DeviceManger deviceManger = getDeviceManger();
        // A delete that is still running blocks a second one.
        if (mDeleteTask != null && !mDeleteTask.isDone()) {
            return;
        }
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }

        final DeviceCommand deleteCommand = onCreateDeleteListCommand(selectList, null, "", false);
        deleteCommand.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                deleteCommand.setCanceled(false);
                showCancelDialog(null
                        , getString(R.string.delete_file_loading)
                        , 0
                        , new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                // Clearing the listener means no later callback from this command
                                // can show a dialog or finish the activity after cancel.
                                deleteCommand.setCanceled(true);
                                deleteCommand.setCommandListener(null);
                                mDeleteTask.cancel();
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onResult(final Void result) {
                showSuccessDialog(getString(R.string.delete_file_done), 0);
                // A successful delete ends the activity with the delete result code.
                clickForDeleteResult();
            }

            @Override
            public void onError(final Exception e) {
                showErrorDialog(getString(R.string.delete_file_error), 0);
            }

            @Override
            public void onProgress(CommandProgress progress) {
                if (progress != null) {
                    // Shows the command's own message and its per-file percentage, truncated to an
                    // int.
                    updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }
        });
        this.mDeleteTask = deviceManger.executeCommand(deleteCommand);
    }

    /**
     * Asks for confirmation first. On confirm, a stored control password is used directly.
     * Otherwise the user enters one, which is checked with startConfirmPass before encryption
     * starts.
     */
    protected void startEncrypt() {
        DeviceManger deviceManger = getDeviceManger();
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
            return;
        }
        if (fileInfo == null) {
            return;
        }

        final List<FileInfo> selectList = new ArrayList<>();
        selectList.add(fileInfo);
        new LoadingDialog.Builder(context).cancelable(true)
                .autoDismiss(true)
                .content(getString(R.string.video_encrypt_content), R.mipmap.ico_setting_lock)
                .positiveText(R.string.encrypt)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.red_300)
                .callback(new LoadingDialog.HameDialogClick() {
                    @Override
                    public void onAny(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(LoadingDialog dialog) {
                        // The connection is checked again, because it may drop while the
                        // confirmation dialog is open.
                        DeviceManger deviceManger = getDeviceManger();
                        if ((deviceManger == null || !deviceManger.isConnected())) {
                            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                            return;
                        }
                        final String controlPass = deviceManger.getControlPass();
                        if (controlPass != null && !controlPass.isEmpty()) {
                            if (controlPass.equals(deviceManger.getControlPass())) {
                                startEncryptVideo(selectList, controlPass);
                            }
                        } else {
                            showInputPassDialog(getString(R.string.security), getString(R.string.input_pass_encrypt_content), new LoadingDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull LoadingDialog dialog, EditText text) {
                                    // Empty input is ignored and the dialog stays open.
                                    String pass = text.getText().toString();
                                    if (TextUtils.isEmpty(pass))
                                        return;
                                    // Input that fails the security-code format check is cleared,
                                    // and the error hint is shown in the error colour.
                                    if (!StringUtils.inputIsSecurityCode(pass)) {
                                        text.getText().clear();
                                        text.setHint(R.string.input_pass_security_error);
                                        text.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                                    } else {
                                        startConfirmPass(selectList, pass);
                                    }
                                }

                                @Override
                                public void onPositiveClick(@NonNull LoadingDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, new LoadingDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        // Reached after either branch, but not after the early return above.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends the entered password to the device for checking. Success starts encryption with that
     * password; failure shows an error dialog. The task is not stored, so repeated calls are not
     * guarded.
     */
    private void startConfirmPass(List<FileInfo> fileInfoList, String password) {
        DeviceManger deviceManger = getDeviceManger();
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }

        EncryptpassConfirmCommand encryptpassConfirmCommand =
                new EncryptpassConfirmCommand(context, password);
        encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Void v) {
                dismissDialog();
                startEncryptVideo(fileInfoList, password);
            }

            @Override
            public void onError(Exception e) {
                showErrorDialog(getString(R.string.encrypt_compare_failed), 0);
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onComplete() {
            }
        });
        deviceManger.executeCommand(encryptpassConfirmCommand);
    }

    /**
     * Asks again for the device password. Valid input goes to startConfirmPassOnly, and the second
     * button opens MainActivity without finishing this activity.
     */
    private void startComfirmAgain(final boolean isPlayVideo) {
        String content = getString(R.string.input_pass_encrypt_content);
        showInputPassDialog(getString(R.string.security), content, new LoadingDialog.InputCallback() {
            @Override
            public void onInput(@NonNull LoadingDialog dialog, EditText text) {
                String pass = text.getText().toString();
                if (TextUtils.isEmpty(pass))
                    return;
                if (!StringUtils.inputIsSecurityCode(pass)) {
                    text.getText().clear();
                    text.setHint(R.string.input_pass_security_error);
                    text.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                } else {
                    dialog.dismiss();
                    VideoActivity.this.startConfirmPassOnly(pass, isPlayVideo);
                }
            }

            @Override
            public void onPositiveClick(@NonNull LoadingDialog dialog) {
                dialog.dismiss();
            }
        }, new LoadingDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                dialog.dismiss();
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * On success the password is stored in the DeviceManger, so later onResume calls skip the
     * prompt. Playback resumes when isPlayVideo is set.
     */
    private void startConfirmPassOnly(final String pass, final boolean isPlayVideo) {
        final DeviceManger deviceManger = getDeviceManger();
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }

        EncryptpassConfirmCommand encryptpassConfirmCommand =
                new EncryptpassConfirmCommand(context, pass);
        encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Void v) {
                dismissDialog();
                deviceManger.setControlPass(pass);
                if (isPlayVideo && playView != null) {
                    playView.setInterrupted(false);
                    playView.onResume();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();
                // Example: the first failure makes the count 1 and asks again, and so does the
                // second at 2. The third reaches 3, resets the count to 0 and opens MainActivity.
                encryptCount++;
                if (encryptCount < 3) {
                    ToastUtils.showToast(getString(R.string.encrypt_compare_failed));
                    startComfirmAgain(true);
                } else {
                    encryptCount = 0;
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                }

            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onComplete() {
            }
        });
        deviceManger.executeCommand(encryptpassConfirmCommand);
    }

    /**
     * Runs the encrypt command for the listed files. It does nothing while an earlier encrypt task
     * is running or when the device is not connected.
     */
    private void startEncryptVideo(List<FileInfo> fileInfoList, final String password) {
        final DeviceManger deviceManger = getDeviceManger();
        if (mEncryptTask != null && !mEncryptTask.isDone()) {
            return;
        }
        if ((deviceManger == null || !deviceManger.isConnected())) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }

        final DeviceCommand encryptCommand = onCreateEncryptListCommand(fileInfoList, null, password, "", false);
        encryptCommand.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                encryptCommand.setCanceled(false);
                showCancelDialog(null
                        , getString(R.string.encrypt_file_loading)
                        , 0
                        , new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                encryptCommand.setCanceled(true);
                                encryptCommand.setCommandListener(null);
                                mEncryptTask.cancel();
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onResult(final Void result) {
                showSuccessDialog(getString(R.string.encrypt_files_done), 0);
                // Storing the password lets later encrypts and resumes skip the prompt. The
                // activity then finishes with result code 11.
                deviceManger.setControlPass(password);
                clickForEncryptResult();
            }

            @Override
            public void onError(final Exception e) {

                showErrorDialog(getString(R.string.encrypt_files_error), 0);
            }

            @Override
            public void onProgress(CommandProgress progress) {
                if (progress != null) {
                    // Shows the command's message and per-file percentage, truncated to an int.
                    updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }
        });
        mEncryptTask = deviceManger.executeCommand(encryptCommand);

    }

}
