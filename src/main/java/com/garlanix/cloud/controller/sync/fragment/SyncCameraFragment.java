/*
 * Runs the photo backup and restore screen for a connected disk device. Tapping either button
 * opens a confirmation dialog. Confirming locks the controls, then either hands the backup to
 * DeviceService or runs a restore command through the DeviceManger, whose callbacks drive a
 * cancellable progress dialog and unlock the controls again. The auto-backup checkbox is saved in
 * SPUtils under IS_AUTO_BACKUP. The locked state is rebuilt from DeviceManger.isUploading() in
 * initView and onResume. A new folder or restore command starts only when the previous task of
 * that kind is null or done.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.controller.sync.command.DownloadAllFileCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.CreateUDiskDirCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

public class SyncCameraFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Preference key for the auto-backup checkbox; initView reads it and each toggle in onClick
     * writes it.
     */
    public static final String IS_AUTO_BACKUP = "IS_BACK_PIC_AUTO";
    private CheckBox cbSyncFpOpen;
    private Button sync;
    private Button restore;
    private LinearLayout checkLayout;

    /**
     * Task of the last folder-creation command; while it is non-null and not done,
     * startCreateFolder does nothing.
     */
    private CommandTask<Void> mCreateFolderTask;

    /**
     * Task of the last restore command; the guard in startDownload checks it, and the cancel
     * callback in the progress dialog cancels it.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;


    public SyncCameraFragment() {
    }

    public static SyncCameraFragment newInstance() {
        SyncCameraFragment fragment = new SyncCameraFragment();
        return fragment;
    }

    /**
     * Asks for confirmation before a restore. Confirming locks the controls before startDownload
     * runs. startDownload unlocks them when the device is missing and in its result, error and
     * cancel handlers. Dismissing the dialog unlocks them at once.
     */
    private void download() {
        new LoadingDialog.Builder(mContext)
                .title(getString(R.string.restore))
                .titleGravity(GravityEnum.CENTER)
                .content(getString(R.string.restore_photo_message), 0)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(getString(R.string.positive))
                .onPositive(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        setDownloadstatus(true);
                        startDownload();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .onNegative(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        dialog.dismiss();
                        setDownloadstatus(false);
                    }
                })
                .show();
    }

    /**
     * true locks and false unlocks the three controls during a restore. Only the restore button's
     * background changes, to the light shade while locked. There are no null checks here, so this
     * must only run after initView has bound the views.
     */
    private void setDownloadstatus(boolean b) {
        checkLayout.setClickable(!b);
        sync.setClickable(!b);
        restore.setClickable(!b);
        if (b) {
            restore.setBackgroundResource(R.drawable.shape_radius_red_light);
        } else {
            restore.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }

    /**
     * Creates a folder named nameStr under the parent id "$0" on the device and reports the
     * outcome with a success or error dialog. It returns silently when a previous folder task is
     * still running or no device manager is available.
     */
    private void startCreateFolder(String nameStr) {
        if (mCreateFolderTask == null || mCreateFolderTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null) {
                return;
            }

            DeviceCommand<Void> command = new CreateUDiskDirCommand(
                    getActivity(),"$0",nameStr);
            command.setCommandListener(new CommandListener<Void>() {

                @Override
                public void onStart() {
                    showLoading(getString(R.string.create_folder_ing));
                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(Void result) {
                    showSuccessDialog(getString(R.string.create_folder_done), 0);
                }

                @Override
                public void onError(Exception exception) {
                    log.w("create_folder", " e = " + exception.getMessage());
                    showErrorDialog(getString(R.string.create_folder_error), 0);
                }

                @Override
                public void onCancel() {

                }

            });

            // The returned task is kept so the guard above can tell when it has finished.
            mCreateFolderTask = deviceManger.executeCommand(command);
        }
    }

    /**
     * Runs the command from onCreateDownloadCommand. It needs a connected device; without one it
     * shows the Wi-Fi settings dialog and unlocks the controls. Progress updates the cancel
     * dialog, and each result or error path ends with setDownloadstatus(false).
     */
    private void startDownload() {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            // A connected manager falls through to build the command; only a missing or
            // disconnected manager takes the else branch and returns.
            if (deviceManger != null && deviceManger.isConnected()) {
            } else {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                setDownloadstatus(false);
                return;
            }

            final DeviceCommand<TransferDataListResult<FileInfo>> downloadCommand = onCreateDownloadCommand();
            downloadCommand.setCommandListener(new TransferFileCommandListener() {
                @Override
                public void onStart() {
                    // Clears any cancel flag left from before; the dialog's cancel button sets it
                    // again.
                    downloadCommand.setCanceled(false);
                    showCancelDialog(getString(R.string.restore), getString(R.string.restore_file_loading), 0, new LoadingDialog.CancelCallback() {
                        @Override
                        public void onCancel(LoadingDialog dialog) {
                            dialog.dismiss();
                            downloadCommand.setCanceled(true);
                            downloadCommand.setCommandListener(null);//这一步比较关键不然取消同步的时候将会调用所有的回调方法。
                            // Uses the task stored at the end of startDownload.
                            mDownloadTask.cancel();
                            // The manager-level cancelTask runs on the main thread 800 ms after
                            // the command has been flagged and its task cancelled.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceManger.cancelTask();
                                }
                            }, 800);
                            setDownloadstatus(false);
                        }
                    });
                }

                @Override
                public void onProgress(CommandProgress progress) {
                    if (progress != null) {
                        // The percent is cast to int, which drops the fraction, so 42.9 shows as
                        // 42.
                        updateDialog(progress.getMessage(), (int) progress.getAllProgressPercent());
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(TransferDataListResult<FileInfo> result) {
                    // A null result shows no dialog, but the controls are still unlocked below.
                    if (result != null) {
                        showSuccessDialog(getString(R.string.restore_file_finish), 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                dismissDialog();
                                if (result != null) {
                                    Log.i("denglin", " result = " + result.toString());
                                }
                            }
                        });
                    }
                    setDownloadstatus(false);
                }

                @Override
                public void onError(Exception exception) {
                    showErrorDialog(getString(R.string.restore_file_exception), 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            dismissDialog();
                        }
                    });
                    setDownloadstatus(false);
                }

                @Override
                public void onError(TransferDataListResult<FileInfo> result) {
                    if (result != null) {
                        // isLocalMemOut selects the out-of-local-memory message; otherwise the
                        // generic restore error text is shown.
                        String message = result.isLocalMemOut() ? getString(R.string.local_mem_out) : getString(R.string.restore_file_exception);
                        showErrorDialog(message, 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                dismissDialog();
                            }
                        });
                    }
                    setDownloadstatus(false);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDataComplete(FileInfo file) {
                    Log.i("denglin", " onDataComplete info = "+ file.getName());
                }
            });
            // Stored so that a second tap while this runs is ignored and the cancel dialog can
            // cancel it.
            mDownloadTask = deviceManger.executeCommand(downloadCommand);
        }
    }

    /**
     * Starts a photo backup through DeviceService. When no device is connected, it shows the Wi-Fi
     * dialog and unlocks the controls. When an upload is already running, it only unlocks them.
     */
    private void startUpload() {
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            setUploadstatus(false);
            return;
        }
        
        if (deviceManger.isUploading()) {
            setUploadstatus(false);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dirId", "$0$1");
        bundle.putInt("fileType", FileType.Photo.getCode());
        DeviceService.startUploadFileCommand(getActivity());
    }

    /**
     * Asks for confirmation before a backup. Confirming locks the controls with
     * setUploadstatus(true) and then calls startUpload; dismissing unlocks them.
     */
    private void upload() {
        new LoadingDialog.Builder(mContext)
                .title(getString(R.string.backup))
                .titleGravity(GravityEnum.CENTER)
                .content(getString(R.string.upload_photo_message), 0)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(getString(R.string.positive))
                .onPositive(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        setUploadstatus(true);
                        startUpload();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .onNegative(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        dialog.dismiss();
                        setUploadstatus(false);
                    }
                })
                .show();
    }

    /**
     * true unlocks the controls after an upload is cancelled; false leaves them as they are.
     */
    @Override
    public void cancelUpload(boolean upload) {
        if (upload) {
            setUploadstatus(false);
        }
    }

    /**
     * Prompts for a folder name. Empty input is ignored and the dialog stays open. A name rejected
     * by StringUtils.inputRightDirName clears the field and shows a red error hint. A valid name
     * closes the dialog and starts folder creation.
     */
    public void dialogNewFolder() {
        showInputNameDialog(getString(R.string.backup), getString(R.string.dialog_subtilte_backup), null, null, new LoadingDialog.InputCallback() {
            @Override
            public void onInput(@NonNull LoadingDialog dialog, EditText input) {
                String string = input.getText().toString();
                if (!TextUtils.isEmpty(string)) {
                    if (!StringUtils.inputRightDirName(string)) {
                        input.getText().clear();
                        input.setHint(R.string.folder_name_invalid);
                        input.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
                    } else {
                        dialog.dismiss();
                        startCreateFolder(string);
                    }
                }
            }

            @Override
            public void onPositiveClick(@NonNull LoadingDialog dialog) {
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync_camera;
    }

    @Override
    protected void initView() {
        cbSyncFpOpen = (CheckBox) mRootView.findViewById(R.id.cb_sync_fp_open);
        checkLayout = (LinearLayout) mRootView.findViewById(R.id.ll_sync_cb_open);
        sync = (Button) mRootView.findViewById(R.id.btn_camera_backup);

        restore = (Button) mRootView.findViewById(R.id.btn_camera_restore);
        // The stored setting defaults to false when it has never been saved.
        cbSyncFpOpen.setChecked(SPUtils.getBoolean(IS_AUTO_BACKUP, false));
        checkLayout.setOnClickListener(this);
        sync.setOnClickListener(this);
        restore.setOnClickListener(this);

        DeviceManger deviceManger = getDeviceManger();
        // If an upload is already running when the view is built, the controls start locked; here
        // only the backup button gets the light background.
        if (deviceManger != null && deviceManger.isUploading()) {
            sync.setBackgroundResource(R.drawable.shape_radius_red_light);
            checkLayout.setClickable(false);
            sync.setClickable(false);
            restore.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sync_cb_open:
            case R.id.cb_sync_fp_open:
                // Flips the checkbox and saves its new state immediately.
                cbSyncFpOpen.toggle();
                SPUtils.putBoolean(IS_AUTO_BACKUP, cbSyncFpOpen.isChecked());
                break;
            case R.id.btn_camera_restore:
                download();
                break;
            case R.id.btn_camera_backup:
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the restore command; it is protected, so a subclass can supply another command with
     * the same result type.
     */
    protected DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand() {
        return new DownloadAllFileCommand(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
        Log.i("denglin", " SyncCameraFragment deviceManger = " + deviceManger + " deviceState = " + deviceState);
    }

    /**
     * Resyncs the lock state with the manager's upload flag each time the fragment resumes;
     * nothing changes when no manager is available.
     */
    @Override
    public void onResume() {
        super.onResume();
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null) {
            if (deviceManger.isUploading()) {
                setUploadstatus(true);
            } else {
                setUploadstatus(false);
            }
        }
    }

    /**
     * Locks or unlocks all three controls and sets both button backgrounds. The null checks make
     * it a no-op before initView has bound the views.
     */
    @Override
    public void setUploadstatus(boolean status) {
        if (checkLayout != null && sync != null && restore != null) {
            checkLayout.setClickable(!status);
            sync.setClickable(!status);
            restore.setClickable(!status);
            if (status) {
                sync.setBackgroundResource(R.drawable.shape_radius_red_light);
                restore.setBackgroundResource(R.drawable.shape_radius_red_light);
            } else {
                sync.setBackgroundResource(R.drawable.shape_radius_red);
                restore.setBackgroundResource(R.drawable.shape_radius_red);
            }
        }
    }
}
