/*
 * Shows the encrypted files stored on a connected cloud disk device and lets the user delete,
 * download and share them. It plugs into BaseUdiskAcvitity by returning the device commands the
 * base class runs: listing, delete, delete-all and download, all tagged for the encrypted-file
 * source. Access hangs on a control password, which lives both in the static
 * BaseUdiskAcvitity.pass and in the DeviceManger; onResume keeps the two in step and asks for the
 * password when both are empty. Sharing runs as a chain: filter the selection, confirm in a
 * dialog, download into the local share folder, then hand the local files to the system share
 * chooser.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeleteDecryptFileCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadFileCommand;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.device.command.GetUdiskFileCommand;
import com.garlanix.cloud.device.command.ShareCloudFilesCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.ShareDataInfo;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Leans on base-class state it does not declare: the static pass, the paging offset mOffset,
 * mEditStatus, isLoadedDone, mDownloadTask, mActionMode, isShare and openFileFlag. Changing how
 * the base class sets these changes the branches taken here.
 */
public class EncryptFileActivity extends BaseUdiskAcvitity{

    /**
     * Holds the last confirmation dialog built by the share and cancel flows. Each new dialog
     * overwrites it.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Task for the "share everything" download. While it is non-null and not done, a new share-all
     * request is ignored. The cancel dialog sets it back to null.
     */
    private CommandTask<Collection<FileInfo>> mShareAllTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getBarTitle(){
        return R.string.my_encrypt_files;
    }

    @Override
    protected int getBottomMenu() {
        return R.menu.decrypt_menu;
    }

    /**
     * Builds a deletion of exactly the selected items. The password travels with the command.
     */
    @Override
    protected DeviceCommand<Void> onCreateDeleteCommand(Collection<FileInfo> selectList, String pass) {
        DeleteDecryptFileCommand deleteFileCommand = new DeleteDecryptFileCommand(activity, 0);
        deleteFileCommand.setFrom("from_encrypt");
        deleteFileCommand.setDeleteList(selectList);
        deleteFileCommand.setPass(pass);
        return  deleteFileCommand;
    }

    /**
     * Describes a deletion by exclusion: everything except unSelectList, with totalCount as the
     * full item count. This lets a delete-all work without every item being loaded in the list.
     */
    @Override
    protected DeviceCommand<Void> onCreateDeleteAllCommand(Collection<FileInfo> unSelectList, String pass,int totalCount) {
        DeleteDecryptFileCommand deleteFileCommand = new DeleteDecryptFileCommand(activity, 0);
        deleteFileCommand.setFrom("from_encrypt");
        deleteFileCommand.setUnSelectList(unSelectList);
        deleteFileCommand.setTotalCount(totalCount);
        deleteFileCommand.setPass(pass);
        return  deleteFileCommand;
    }

    /**
     * Downloads into getRootShareLocalDir(true). When the download ends, startDownloadForShare
     * looks each file up by name in that same folder. Both places must use the same directory
     * argument, or nothing will be found to share.
     */
    @Override
    protected DeviceCommand<Void> onCreateDownloadCommand(Collection<FileInfo> selectList) {
        DownloadFileCommand downloadFileCommand = new DownloadFileCommand(activity, 0);
        downloadFileCommand.setFrom("from_encrypt");
        downloadFileCommand.setFileInfoList(selectList);
        downloadFileCommand.setLocalDir(getRootShareLocalDir(true));
        return downloadFileCommand;
    }

    /**
     * The dir argument is not used: the listing always asks for the encrypted-file category, paged
     * by mOffset and unlocked with the static pass. A null lastName is sent as an empty string, so
     * the first page and later pages use the same request shape.
     */
    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetUdiskFileCommand(String dir, String lastName) {
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(activity, 0, FileType.AllFile);
        getUdiskFileCommand.setCategory("all_encrypt_file");
        getUdiskFileCommand.setOffset(mOffset);
        getUdiskFileCommand.setPass(pass);
        getUdiskFileCommand.setLastName(lastName == null ? "" : lastName);
        return getUdiskFileCommand;
    }

    /**
     * Returns null: this screen builds no encrypt command.
     */
    @Override
    protected DeviceCommand<Void> onCreateEncryptCommand(Collection<FileInfo> selectList, String pass) {
        return null;
    }

    /**
     * Returns null: this screen builds no decrypt command.
     */
    @Override
    protected DeviceCommand<Void> onCreateDecryptCommand(Collection<FileInfo> selectList, String pass, String idStr) {
        return null;
    }

    /**
     * Share-all counterpart of the download command. It sends the excluded items, an empty
     * directory id and the same category as the listing, so the set it picks matches what the
     * listing shows. Its result is the collection of files actually fetched, and
     * startDownloadAllForShare shares from that collection.
     */
    protected DeviceCommand<Collection<FileInfo>> onCreateDownloadShareAllCommand(Collection<FileInfo> unSelectList) {
        ShareCloudFilesCommand downloadFileCommand = new ShareCloudFilesCommand(activity);
        downloadFileCommand.setUnSelectList(unSelectList);
        downloadFileCommand.setLocalDir(getRootShareLocalDir(true));
        downloadFileCommand.setDirId("");
        downloadFileCommand.setFrom("from_encrypt");
        downloadFileCommand.setCategory("all_encrypt_file");
        return downloadFileCommand;
    }

    /**
     * Asks for the control password. Only the confirm and cancel callbacks do anything; the
     * encrypt and modify-pass callbacks are empty here.
     */
    protected void startComfirmAgain(){
        showInputPassDialog(getString(R.string.encrypt_input_control_pass),getString(R.string.encrypt_get_files_content), new InuputCallBack() {
            @Override
            public void onConfirm(String pass) {
                startConfirmPass(pass);
            }

            @Override
            public void onEncrypt(String newPass) {

            }

            @Override
            public void onModifyPass(String newPass, String reNewPass) {

            }

            @Override
            public void onCancel() {
                // Cancelling leaves the screen only when an adapter exists; without one the prompt
                // just closes.
                UdiskFileAdapter adapter = getUdiskFileAdapter();
                if(adapter != null)
                    finish();
            }
        });

    }

    /**
     * Checks a typed password with the device. If the device is not connected, the method returns
     * without any message. On success, the manager keeps the password and the paging offset
     * restarts at 0, so the next load fetches from the first page.
     */
    private void startConfirmPass(final String pass){
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isConnected()) {
            final EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(this,pass);
            encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Void aVoid) {
                    ToastUtils.show(activity,R.string.encrypt_compare_succeed);
                    dismissLoadingDialog();
                    // The manager is updated first. The check below then copies the manager's
                    // value into the static pass only when the typed password is empty or matches
                    // the value the manager now holds.
                    deviceManger.setControlPass(pass);
                    mOffset = 0;
                    if(pass.isEmpty() || pass.equals(deviceManger.getControlPass()))
                        BaseUdiskAcvitity.pass = deviceManger.getControlPass();//密码一致修改
                }

                @Override
                public void onError(Exception e) {
                    // Uses the error's cause when present, otherwise the exception itself.
                    ToastUtils.show(activity,getString(R.string.encrypt_compare_failed)+ ExceptionString.getErrorMessage(activity,(e.getCause() != null ? e.getCause() : e).getLocalizedMessage()));
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onComplete() {

                }
            });
            deviceManger.executeCommand(encryptpassConfirmCommand);
        }
    }

    /**
     * Needs at least one selected item; with none it shows a hint and stops.
     */
    @Override
    protected void share(){
        Collection<FileInfo> selectedList =  getUdiskFileAdapter().getSelectedList();
        if(selectedList.size() == 0){
            ToastUtils.show(activity, R.string.please_select_file);
            return;
        }
        startShare(selectedList);
    }

    /**
     * Filters selectedList in place, then branches on the edit mode. arrList is a copy, so items
     * can be removed from selectedList while the loop walks fixed indexes. length keeps the count
     * from before any removal.
     */
    protected synchronized void startShare(Collection<FileInfo> selectedList){
        List<FileInfo> arrList = new ArrayList<>();
        arrList.addAll(selectedList);
        int length = arrList.size();
        // In this mode only Photo, Video, Doc, Music, Zip and Other types can be shared; items of
        // any other type are dropped. A non-photo is allowed only when it ends up alone: selecting
        // a Doc and a Photo hits share_only_one when the loop reaches the Doc while the size is
        // still 2. That check also leaves edit mode.
        if(mEditStatus != 2){//单选分享
            for(int i = arrList.size() -1 ; i >= 0 ; i--){
                FileInfo fileInfo = arrList.get(i);
                Log.i("appdebug"," fileInfo.getFileType() = "+ fileInfo.getFileType());
                // A single selected video skips the checks and goes straight to sharing.
                if(selectedList.size() == 1 && fileInfo.getFileType() == FileType.Video){ //单选视频 直接分享
                    break;
                }

                if(fileInfo.getFileType() != FileType.Photo && fileInfo.getFileType() != FileType.Video
                        && fileInfo.getFileType() != FileType.Doc && fileInfo.getFileType() != FileType.Music
                        && fileInfo.getFileType() != FileType.Zip && fileInfo.getFileType() != FileType.Other){
                    selectedList.remove(arrList.get(i));
                }else{
                    if(fileInfo.getFileType() != FileType.Photo && selectedList.size() > 1) {
                        ToastUtils.show(activity, R.string.share_only_one);
                        onEditModeChanged(false, false);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return;
                    }
                }
            }

            // Every item was of an unsupported type, so there is nothing to share.
            if(selectedList.isEmpty()){
                ToastUtils.show(activity, R.string.share_not_supported);
                onEditModeChanged(false, false);
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                return;
            }

            downloadShare(selectedList);
        }else{
            // In this mode, with everything loaded, the same filter runs. On share_only_one it
            // stays in edit mode. If the list is only partly loaded, the whole set minus the
            // excluded items is shared through downloadShareAll instead of the selection.
            if(isLoadedDone) {
                for (int i = length - 1; i >= 0; i--) {
                    FileInfo fileInfo = arrList.get(i);
                    if (selectedList.size() == 1 && fileInfo.getFileType() == FileType.Video){ //单选视频 直接分享
                        break;
                    }
                    if (fileInfo.getFileType() != FileType.Photo && fileInfo.getFileType() != FileType.Video
                            && fileInfo.getFileType() != FileType.Doc && fileInfo.getFileType() != FileType.Music
                            && fileInfo.getFileType() != FileType.Zip && fileInfo.getFileType() != FileType.Other) {
                        selectedList.remove(arrList.get(i));
                    }else{
                        if(fileInfo.getFileType() != FileType.Photo && selectedList.size() > 1) {
                            ToastUtils.show(activity, R.string.share_only_one);
                            return;
                        }
                    }

                }

                if (selectedList.isEmpty()) {
                    ToastUtils.show(activity, R.string.share_not_supported);
                    onEditModeChanged(false, false);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    return;
                }

                // A multi-select share is refused if even one item was dropped. For example, 3
                // selected with 1 unsupported leaves 2 < 3, so the user sees
                // share_only_multi_photo instead of a partial share.
                if (selectedList.size() < length) {
                    ToastUtils.show(activity, R.string.share_only_multi_photo);
                    onEditModeChanged(false, false);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    return;
                }

                downloadShare(selectedList);
            }else{
                downloadShareAll();
            }
        }

    }

    /**
     * Downloading for a share needs the user's consent. Only the positive button starts the
     * download; the other buttons keep the library's default behavior.
     */
    private void downloadShare(final Collection<FileInfo> selectedList){
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_share_not_saved)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startDownloadForShare(selectedList);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    /**
     * Does nothing while an earlier download task is still running. Storing the new task at the
     * end is what makes this guard and the cancel dialog work.
     */
    private void startDownloadForShare(final Collection<FileInfo> selectedList){
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {

                final DeviceCommand<Void> downloadFileCommand = onCreateDownloadCommand(selectedList);
                if(downloadFileCommand == null){
                    // A null command means there is nothing to run, so the user gets a failure
                    // toast and no task is started.
                    ToastUtils.show(activity,"操作失败！");
                    return;
                }
                downloadFileCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        // Clears any canceled flag before work starts, then shows a loading dialog
                        // that cannot be dismissed.
                        downloadFileCommand.setCanceled(false);
                        showLoadingDialog(R.string.dialog_cache_loading,false);

                    }

                    @Override
                    public void onResult(Void downloadResult) {
                        dismissLoadingDialog();

                        // The share list is rebuilt from the selection, not from the command
                        // result. Each file is looked up by name in the share folder, and names
                        // that are missing there are skipped. Cloning keeps the selection's
                        // FileInfo paths unchanged. list and uris grow together, so they keep the
                        // same size and order.
                        List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();
                        ArrayList<Uri> uris = new ArrayList<Uri>();

                        for (FileInfo fileInfo : selectedList) {
                            if(fileInfo != null) {
                                FileInfo cloneInfo = (FileInfo) fileInfo.clone();
                                ShareDataInfo sInfo = new ShareDataInfo();
                                File file = new File(getRootShareLocalDir(true), cloneInfo.getName());
                                if (file.exists()) {
                                    cloneInfo.setPath(file.getAbsolutePath());
                                    sInfo.setFile(file);
                                    FileType type = cloneInfo.getFileType();
                                    sInfo.setFileType(type);
                                    list.add(sInfo);
                                    Uri u = Uri.fromFile(sInfo.getFile());
                                    uris.add(u);
                                }
                            }
                        }

                        // If no downloaded file was found, nothing is shared and no message is
                        // shown.
                        if(!list.isEmpty())
                            shareLocalFiles(list,uris);
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtils.show(activity, R.string.download_failed);
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onProgress(final CommandProgress downloadProgress) {
                        // Each progress update shows the dialog again with the message and the
                        // percent cast down to an int (for example 42.9 becomes 42). Its cancel
                        // button opens a confirmation instead of stopping at once.
                        if (downloadProgress != null) {
                            downLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent(),new HameDialogClick() {
                                @Override
                                public void onCancel(View view) {
                                    Log.i("appdebug"," downloadProgress = "+ downloadProgress);
                                    startDownloadCancel(downloadFileCommand,deviceManger);
                                }

                                @Override
                                public void onPositive(View view) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mDownloadTask = deviceManger.executeCommand(downloadFileCommand);
            }else{
                // The task guard passed but no device is connected.
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    /**
     * Same confirmation as downloadShare, but the positive button starts the exclusion-based
     * share-all download.
     */
    private void downloadShareAll(){
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_share_not_saved)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startDownloadAllForShare();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    /**
     * Unlike startDownloadForShare, this does nothing at all when the device is not connected. The
     * adapter's canceled list serves as the exclusion set for the command.
     */
    private void startDownloadAllForShare(){
        if (mShareAllTask == null || mShareAllTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {

                final DeviceCommand<Collection<FileInfo>> downloadFileCommand = onCreateDownloadShareAllCommand(getUdiskFileAdapter().getCanceledList());
                if(downloadFileCommand == null){
                    ToastUtils.show(activity,"操作失败！");
                    return;
                }
                downloadFileCommand.setCommandListener(new CommandListener<Collection<FileInfo>>() {
                    @Override
                    public void onStart() {
                        downloadFileCommand.setCanceled(false);
                        showLoadingDialog(R.string.dialog_cache_loading,false);

                    }

                    @Override
                    public void onResult(Collection<FileInfo> downloadResult) {
                        dismissLoadingDialog();

                        List<ShareDataInfo> list = new ArrayList<ShareDataInfo>();
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        if(downloadResult != null){
                            for (FileInfo fileInfo : downloadResult) {
                                if(fileInfo != null) {
                                    FileInfo cloneInfo = (FileInfo) fileInfo.clone();
                                    ShareDataInfo sInfo = new ShareDataInfo();
                                    File file = new File(getRootShareLocalDir(true), cloneInfo.getName());
                                    if (file.exists()) {
                                        cloneInfo.setPath(file.getAbsolutePath());
                                        sInfo.setFile(file);
                                        FileType type = cloneInfo.getFileType();
                                        sInfo.setFileType(type);
                                        list.add(sInfo);
                                        Uri u = Uri.fromFile(sInfo.getFile());
                                        uris.add(u);
                                    }
                                }
                            }
                            if(!list.isEmpty())
                                shareLocalFiles(list,uris);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtils.show(activity, R.string.download_failed);
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onProgress(final CommandProgress downloadProgress) {
                        if (downloadProgress != null) {
                            // Same progress handling as the single download, but its cancel button
                            // targets mShareAllTask.
                            downLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent(),new HameDialogClick() {
                                @Override
                                public void onCancel(View view) {
                                    Log.i("appdebug"," downloadProgress = "+ downloadProgress);
                                    startShareAllDownloadCancel(downloadFileCommand,deviceManger);
                                }

                                @Override
                                public void onPositive(View view) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mShareAllTask = deviceManger.executeCommand(downloadFileCommand);
            }
        }
    }

    /**
     * Confirms before aborting the share-all download. Because the listener is detached on the
     * first confirmation, confirming again finds it null and does nothing.
     */
    private void startShareAllDownloadCancel(final DeviceCommand<Collection<FileInfo>> downloadCommand, final DeviceManger deviceManger){
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_download_cancel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dismissLoadingDialog();
                        // Order matters here: mark the command canceled, cancel the task, forget
                        // it so a new share-all can start, detach the listener, then tell the
                        // manager to stop the command that is running.
                        if (downloadCommand.getCommandListener() != null && mShareAllTask != null) {
                            downloadCommand.setCanceled(true);
                            mShareAllTask.cancel();
                            mShareAllTask = null;
                            downloadCommand.setCommandListener(null);
                            deviceManger.cancelTask();//取消命令执行
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    /**
     * Same as startShareAllDownloadCancel, but for mDownloadTask, which the base class also uses.
     */
    private void startDownloadCancel(final DeviceCommand<Void> downloadCommand, final DeviceManger deviceManger){
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_download_cancel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dismissLoadingDialog();
                        if (downloadCommand.getCommandListener() != null && mDownloadTask != null) {
                            downloadCommand.setCanceled(true);
                            mDownloadTask.cancel();
                            mDownloadTask = null;
                            downloadCommand.setCommandListener(null);
                            deviceManger.cancelTask();//取消命令执行
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    private void shareLocalFiles(List<ShareDataInfo> list,ArrayList<Uri> uris){

        final boolean multi = uris.size() > 1;

        final Intent intent = new Intent(multi ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (list.get(0).getFileType() == FileType.Photo) {
            intent.setType("image/*");
        } else if (list.get(0).getFileType() == FileType.Video) {
            intent.setType("video/*");
        }else {
            intent.setType("*/*");
        }

        if (multi) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        // NEW_TASK is set on the intent passed to startActivity through activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        }catch (Exception e) {
            ToastUtils.show(activity, R.string.file_share_failed);
        }
    }
    /**
     * Sets the static password before the activity starts. It persists for later instances, and
     * onResume reads it.
     */
    public static void launch(Context activity, String pass) {
        BaseUdiskAcvitity.pass = pass;
        Intent intent = new Intent(activity, EncryptFileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Always replaces the static password, but starts the screen only when isReturn is true. With
     * false, the password is stored and nothing else happens.
     */
    public static void launch(Context activity, String pass,boolean isReturn) {
        BaseUdiskAcvitity.pass = pass;
        if(isReturn) {
            Intent intent = new Intent(activity, EncryptFileActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("appdebug"," encrypt onRestart");
    }

    /**
     * Each time the screen comes to the front, the password state is settled. A pending share flag
     * pushes a non-empty static pass into the manager once. Then, if both values are empty, the
     * user is prompted. Otherwise the manager's value wins over the static one: manager "" with
     * static "abc" sets the manager to "abc", while manager "x" with static "y" makes pass "x".
     */
    @Override
    protected void onResume() {
        super.onResume();
        openFileFlag = 0;
        final DeviceManger deviceManger = getDeviceManger();
        if(isShare && !TextUtils.isEmpty(pass) && deviceManger != null) {
            deviceManger.setControlPass(pass);
            isShare = false;
        }
        if (deviceManger != null && deviceManger.isConnected()){
            // Neither side has a password, so the user is asked for it before the list can load.
            if(deviceManger.getControlPass().isEmpty() && pass.isEmpty()){
                startComfirmAgain();
            }else {
                if (!deviceManger.getControlPass().isEmpty()) {
                    pass = deviceManger.getControlPass();
                }
                if (!pass.isEmpty()) {
                    deviceManger.setControlPass(pass);
                }

                // Returning in edit mode with a known password resets paging to the start and ends
                // action mode, so the list is shown again from the top.
                if(getUdiskFileAdapter() != null && getUdiskFileAdapter().isOnEditMode() && !deviceManger.getControlPass().isEmpty()){
                    Log.i("appdebug","删除文件后 刷新界面");
                    mOffset = 0;
                    pass = deviceManger.getControlPass();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        }else{
            // The device is not connected, so only a toast is shown and the password state is left
            // unchanged.
            ToastUtils.show(activity, R.string.not_cloud_disk);
        }
    }
}
