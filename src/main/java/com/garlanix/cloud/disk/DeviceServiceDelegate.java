/*
 * Starts uploads from the phone to a connected cloud disk and reports how they go: one-key sync,
 * full and failed-file sync, contacts, SMS, single files in the background, and a timed check on a
 * video file that is being saved. Each command-based upload builds a command, attaches a listener
 * and passes it to DeviceMangerImpl.executeCommandUseAnotherPool. The returned CommandTask is kept
 * so that a second call is ignored until that task isDone(). The listeners keep the manager's
 * uploading flag in step and send progress, success, failure and cancel as local broadcasts with
 * action com.garlanix.cloud.fileTransfer. setDeviceManger must be called first, because each
 * command-based upload does nothing, or only shows a toast, while the manager is null or
 * disconnected.
 */
package com.garlanix.cloud.disk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.events.PictureUploadEvent;
import com.garlanix.cloud.controller.camera.events.VideoUploadOverEvent;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.controller.sync.command.AutoSyncFileCommand;
import com.garlanix.cloud.controller.sync.command.SyncAllFailedCommand;
import com.garlanix.cloud.controller.sync.command.SyncAllFileCommand;
import com.garlanix.cloud.controller.sync.command.SyncSMSCommand;
import com.garlanix.cloud.controller.sync.command.UploadContactsCommand;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetTypeListCommand;
import com.garlanix.cloud.disk.command.UploadInBackgroudCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.utils.EventCollector;
import com.garlanix.cloud.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the Context, a main-looper Handler and the LocalBroadcastManager taken in the constructor,
 * plus per-kind task handles and video-check state that are shared across calls on the same
 * instance.
 */
public class DeviceServiceDelegate {
    public static final String UPLOAD_CONTACT_BUNDLE="sync_contacts";
    public static final String UPLOAD_SMS_BUNDLE="sync_sms";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Guard for startUploadContacts; a new contacts upload starts only while this is null or
     * already done.
     */
    private CommandTask<Void> mUploadContactsTask;
    private CommandTask<Void> mUploadSmsTask;
    /**
     * Shared by startUploadFiles and startUploadAllFailedFiles, so while either one is running, a
     * call to the other is ignored.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mUploadFileTask;
    private Context mContext;
    /**
     * Log used by the video size check, the timer task and the disk-size lookups.
     */
    HMLog videoLog = new HMLog("video_capture");
    private SyncSMSCommand uploadSmsCommand;
    private LocalContactsDao localContactsDao;
    private HMLog log=new HMLog("DeviceServiceDelegate");
    /**
     * Counts background uploads that returned a non-empty path; it is only used in the log line
     * for each finished picture.
     */
    int count = 0;
    /**
     * Non-null while a video check is scheduled; startUploadCheck2 treats null as "not running"
     * and stopCheckTimer sets it back to null.
     */
    private Timer uploadCheckTimer = null;
    /**
     * One-shot flags so that each warning from checkSize is posted at most once per check session;
     * startUploadCheck2 clears all four when it starts a new timer.
     */
    private boolean hasNotiry36G = false;
    private boolean hasNotify35G = false;
    private boolean hasNotifyUdisk = false;
    private boolean hasNotifyPhone = false;

    /**
     * Free phone space in bytes, recorded by firstCheckSize; 0 means unknown and turns the
     * phone-space check off.
     */
    private long phoneAvilaleSize = 0;

    /**
     * Free cloud-disk space in bytes from device info or GetTypeListCommand; 0 turns the
     * disk-space check off.
     */
    private long udiskAvialableSize = 0;

    /**
     * Guard for onKeyUpload, kept apart from the other task fields, so only a running one-key
     * upload blocks a new one.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mOneKeyUploadTask;

    /**
     * Compares the current video file size against the free space recorded at start and against
     * two size limits, posting at most one VideoUploadOverEvent per call. The state argument is
     * passed through unchanged as the event's second value.
     */
    private void checkSize(long size, int state) {
        // These differences are only logged; the checks below repeat the subtraction.
        long localAvaliable = phoneAvilaleSize - size;
        long udiskAvaliableSize = this.udiskAvialableSize - size;
        videoLog.w("video_capture", "checkSize: localAvaliable:" + localAvaliable + ",udiskAvaliableSize:" + udiskAvaliableSize);
        // Phone space is checked first. For example, with 1073741824 bytes free and a
        // 1030000000-byte file, 43741824 is left, which is below 52428800 (50 MiB), so -5 is
        // posted once. The method then returns early on every later tick, so the size-limit checks
        // are skipped while this holds.
        if (phoneAvilaleSize != 0 && phoneAvilaleSize - size < 50 * 1024 * 1024) {
            if (!hasNotifyPhone) {
                EventBus.getDefault().post(new VideoUploadOverEvent(-5, state));
                hasNotifyPhone = true;
            }
            return;
        }
        // Checked only when the phone check passes; it posts -4 once and also returns early each
        // time afterwards.
        if (this.udiskAvialableSize != 0 && this.udiskAvialableSize - size < 50 * 1024 * 1024) {
            if (!hasNotifyUdisk) {
                EventBus.getDefault().post(new VideoUploadOverEvent(-4, state));
                hasNotifyUdisk = true;
            }
            return;
        }
        // The limits are 3.6 × 1024³ ≈ 3865470566 and 3.5 × 1024³ = 3758096384 bytes, and the
        // larger one is tested first. If the file jumps past both between two ticks, -3 is posted
        // first and -2 follows on the next tick, because the first branch is then blocked by its
        // flag.
        if (size > 3865470566L && !hasNotiry36G) {
            EventBus.getDefault().post(new VideoUploadOverEvent(-3, state));

            hasNotiry36G = true;
        } else if (size > 3758096384L && !hasNotify35G) {
            EventBus.getDefault().post(new VideoUploadOverEvent(-2, state));
            hasNotify35G = true;
        }
    }

    /**
     * Records the free space that checkSize compares against. These values are not refreshed
     * inside the timer task, so later growth is measured against the snapshot taken here.
     */
    private void firstCheckSize() {
        LocalDiskInfo diskInfo = HMIAdapter.getInstance().getLocalDiskInfo();
        if (diskInfo != null) {
            // Left as it was when HMIAdapter returns no disk info.
            phoneAvilaleSize = diskInfo.getAvailable();
            videoLog.w("video_capture", "firstCheckSize local aviableSize:" + phoneAvilaleSize);
        }

        // Cloud-disk space is read only with a connected manager. Cached device info is preferred,
        // and the slower command query is used only when it is missing.
        if (deviceManger != null && deviceManger.isConnected()) {
            if (deviceManger.getDeviceInfo() != null && deviceManger.getDeviceInfo().getCloudDiskInfo() != null) {
                udiskAvialableSize = deviceManger.getDeviceInfo().getCloudDiskInfo().getAvailable();
                videoLog.w("video_capture", "firstCheckSize uDiskAvilableSize:" + udiskAvialableSize);
            } else {
                videoLog.w("video_capture", "getUdiskSize");
                getUdiskSize();
            }
        }
    }

    /**
     * Queries the cloud disk synchronously on the calling thread. On any exception the stored size
     * keeps its old value and only the stack trace is printed.
     */
    private void getUdiskSize() {
        if (deviceManger != null && deviceManger.isConnected()) {
            GetTypeListCommand command = new GetTypeListCommand(mContext);
            try {
                udiskAvialableSize = command.exec(deviceManger).getAvailable();
                videoLog.w("video_caputrue", "getUdiskSize :" + udiskAvialableSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean isStartUploadVideo = false;
    /**
     * Starts a one-key automatic sync through AutoSyncFileCommand; the fileType and path arguments
     * are not passed to the command.
     */
    public void onKeyUpload(final FileType fileType,String path){
        if (mOneKeyUploadTask==null||mOneKeyUploadTask.isDone()) {
            if (deviceManger!=null&&deviceManger.isConnected()) {
                final  AutoSyncFileCommand autoSyncFileCommand=new AutoSyncFileCommand(mContext);
                // Cleared before scheduling and again in onStart, so the command begins its run
                // with the flag unset.
                autoSyncFileCommand.setExTaskCanceled(false);
                autoSyncFileCommand.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onStart() {
                        deviceManger.setIsUploading(true);
                        autoSyncFileCommand.setExTaskCanceled(false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        // Sets the shared uploading flag again on every progress callback, in case
                        // something else cleared it mid-run.
                        if (!deviceManger.isUploading()) {
                            deviceManger.setIsUploading(true);
                        }

                        if (progress != null) {
                            Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                            // The cast means the progress object must be a DefaultProgress; any
                            // other CommandProgress would throw ClassCastException here.
                            data.putExtra("progress", (DefaultProgress)progress);
                            mLocalBroadcastManager.sendBroadcast(data);
                            Log.i("xiang_backup","one key upload  onProgress");
                        }
                    }

                    @Override
                    public void onResult(final TransferDataListResult<FileInfo> result) {
                        // Running out of cloud space shows a toast, but the run is still reported
                        // below as a success broadcast.
                        if (result!=null&&result.isDiskMemOut()){
                            ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                        }
                        // The flag reset and success broadcast run on the main thread 150 ms
                        // later, so isUploading stays true until then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deviceManger.setIsUploading(false);
                                final DefaultProgress defaultProgress=new DefaultProgress();
                                defaultProgress.setMessage(mContext.getString(R.string.files_upload_success));
                                Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                                data.putExtra("progress",defaultProgress);
                                data.putExtra("transferDataListResult",result);
                                data.putExtra("isSuccess",true);
                                mLocalBroadcastManager.sendBroadcast(data);
                                log.i("xiang_backup", " onKeyupload onResult");
                            }
                        }, 150);
                    }

                    // An exception only clears the uploading flag; no broadcast is sent, unlike
                    // the result-based onError below.
                    @Override
                    public void onError(Exception e) {
                        deviceManger.setIsUploading(false);
                    }

                    @Override
                    public void onError(final TransferDataListResult<FileInfo> result) {
                        if (result!=null&&result.isDiskMemOut()){
                            ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                        }
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.files_upload_failed));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("progress",defaultProgress);
                        data.putExtra("transferDataListResult",result);
                        data.putExtra("isError",true);
                        mLocalBroadcastManager.sendBroadcast(data);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDataComplete(FileInfo fileInfo) {

                    }

                    // The cancel broadcast carries only isCancel=true, with no progress extra.
                    // Afterwards the manager is also asked to cancel its sync-all task.
                    @Override
                    public void onCancel() {
                        log.i("denglin", " startUploadFiles onCancel()");
                        deviceManger.setIsUploading(false);
                        final DefaultProgress fileProgress = new DefaultProgress();
                        fileProgress.setMessage(mContext.getString(R.string.files_upload_cancel));
                        Intent data = new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("isCancel", true);
                        mLocalBroadcastManager.sendBroadcast(data);
                        deviceManger.cancelSyncAllTask();
                    }
                });
                // The returned task is stored so that later onKeyUpload calls can check isDone().
                mOneKeyUploadTask=deviceManger.executeCommandUseAnotherPool(autoSyncFileCommand);
            }
        }
    }
    /**
     * The Handler is bound to the main looper, so every delayed result runnable runs on the main
     * thread, whatever thread delivers the callback.
     */
    public DeviceServiceDelegate(Context context) {
        this.mContext = context;
        handler=new Handler(Looper.getMainLooper());
        mLocalBroadcastManager=LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Must be called before any upload method; until then each of them sees a null manager and
     * does nothing.
     */
    public void setDeviceManger(DeviceMangerImpl deviceManger) {
        this.deviceManger = deviceManger;
    }

    private DeviceMangerImpl deviceManger;

    private Handler handler;


    /**
     * Retries earlier failures: the first list is given to the command as photos and the second as
     * videos.
     */
    public void startUploadAllFailedFiles(List<FileInfo> fileInfo,List<FileInfo> fileInfo2){
        if ((mUploadFileTask==null||mUploadFileTask.isDone())) {
            if (deviceManger!=null&&deviceManger.isConnected()) {
                final SyncAllFailedCommand syncAllFileCommand=new SyncAllFailedCommand(mContext);
                syncAllFileCommand.setExTaskCanceled(false);
                syncAllFileCommand.setTotalPhotoList(fileInfo);
                syncAllFileCommand.setTotalVideoList(fileInfo2);
                syncAllFileCommand.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onStart() {
                        deviceManger.setIsUploading(true);
                        syncAllFileCommand.setExTaskCanceled(false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (!deviceManger.isUploading()) {
                            deviceManger.setIsUploading(true);
                        }

                        if (progress != null) {
                            Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                            data.putExtra("progress", (DefaultProgress)progress);
                            mLocalBroadcastManager.sendBroadcast(data);
                            Log.i("xiang_backup","upload all failded file onProgress");
                        }
                    }

                    @Override
                    public void onResult(final TransferDataListResult<FileInfo> result) {
                        // With a null result nothing is broadcast and the uploading flag is not
                        // cleared here.
                        if (result!=null){
                            if (result.isDiskMemOut()){
                                ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceManger.setIsUploading(false);
                                    final DefaultProgress defaultProgress=new DefaultProgress();
                                    defaultProgress.setMessage(mContext.getString(R.string.files_upload_success));
                                    Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                                    data.putExtra("progress",defaultProgress);
                                    data.putExtra("transferDataListResult",result);
                                    data.putExtra("isSuccess",true);
                                    mLocalBroadcastManager.sendBroadcast(data);
                                    Log.i("xiang_backup","upload all failded file onResult");
                                }
                            }, 150);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        deviceManger.setIsUploading(false);
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        // Failure path: sends the result with isError=true and the failed-upload
                        // message.
                        if (result.isDiskMemOut()){
                            ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                        }
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.files_upload_failed));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("progress",defaultProgress);
                        data.putExtra("transferDataListResult",result);
                        data.putExtra("isError",true);
                        mLocalBroadcastManager.sendBroadcast(data);
                        Log.i("xiang_backup","upload all failded file onError");
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDataComplete(FileInfo fileInfo) {

                    }

                    @Override
                    public void onCancel() {
                        // Unlike the one-key cancel, this path does not call cancelSyncAllTask.
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.files_upload_cancel));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("isCancel",true);
                        mLocalBroadcastManager.sendBroadcast(data);
                        Log.i("xiang_backup","upload all failded file onCancel");
                    }
                });
                mUploadFileTask=deviceManger.executeCommandUseAnotherPool(syncAllFileCommand);
            }
        }
    }



    /**
     * Cancels any scheduled checks and nulls the field, so that the next startUploadCheck2 creates
     * a new Timer.
     */
    private void stopCheckTimer() {
        if (uploadCheckTimer != null) {
            uploadCheckTimer.cancel();
            uploadCheckTimer = null;
        }
    }

    /**
     * Synchronized, so two callers cannot both see a null timer and schedule two tasks.
     * firstCheckSize runs on every call, even when a timer already exists, so a repeat call
     * refreshes the space snapshot without resetting the warning flags.
     */
    public synchronized void startUploadCheck2(final String path) {
        videoLog.w("video_capture", "start upload check thread...");
        // 记录本地空间，更顶层的去检测
        firstCheckSize();
        if (uploadCheckTimer == null) {
            hasNotify35G = false;
            hasNotifyPhone = false;
            hasNotifyUdisk = false;
            hasNotiry36G = false;
            uploadCheckTimer = new Timer();
            final File file = new File(path);
            TimerTask uploadTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The state decides the branch below: 0 ends the check with a final result,
                    // and any other value is forwarded as a progress event.
                    int state = HMIAdapter.getInstance().checkVideoSaveAnd(0);
                    long pathSize = 0;
                    File f = new File(path);
                    // While the file does not exist yet, its size is taken as 0, so only the space
                    // checks can fire.
                    if (f.exists()) {
                        pathSize = f.length();
                    }
                    videoLog.w("video_capture", "path:" + path + "--state：" + state + ",size：" + pathSize);
                    // 1、检测本地或U盘空间大小 2、检测文件大小上报3.6g和3.5g,本地和U盘剩余空间 3、检测mp4生成状态，通知警告
                    checkSize(pathSize, state);
                    if (state == 0) {
                        // Save status 0 posts (0, 0) and any other value posts (-1, 0); both are
                        // final events for this session.
                        int saveStatus = HMIAdapter.getInstance().isSaveVideoAndOk();
                        videoLog.w("video_capture", "video upload over --->saveOkCode:" + saveStatus);
                        if (saveStatus == 0) {
                            EventBus.getDefault().post(new VideoUploadOverEvent(0, 0));

                        } else {
                            EventBus.getDefault().post(new VideoUploadOverEvent(-1, 0));
                        }
                        // Cancelling from inside the running task is allowed by Timer, and this
                        // run is its last; the nulled field lets a new session start.
                        stopCheckTimer();
                    } else {
                        EventBus.getDefault().post(new VideoUploadOverEvent(1, state));
                    }
                }
            };
            // First run immediately, then every 2000 ms on the Timer's own background thread, not
            // the main thread.
            uploadCheckTimer.schedule(uploadTimerTask, 0, 2000);
        }
    }

    /**
     * Backs up contacts. With no connected device a toast is shown, but only when no contacts task
     * is pending.
     */
    public void startUploadContacts() {
        if (mUploadContactsTask==null||mUploadContactsTask.isDone()) {
            if (deviceManger!=null&&deviceManger.isConnected()) {
                // The listener reads this field rather than a local, and the task guard keeps it
                // pointing at this run's command.
                uploadContactsCommand=new UploadContactsCommand(mContext);
                uploadContactsCommand.setExTaskCanceled(false);
                uploadContactsCommand.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        uploadContactsCommand.setExTaskCanceled(false);
                        deviceManger.setIsUploading(true);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (!deviceManger.isUploading()) {
                            deviceManger.setIsUploading(true);
                        }

                        if (progress != null) {
                            Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                            data.putExtra("progress", (DefaultProgress)progress);
                            mLocalBroadcastManager.sendBroadcast(data);
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        // The success message is sent 150 ms later on the main thread, and the
                        // uploading flag is cleared in the same step.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deviceManger.setIsUploading(false);
                                final DefaultProgress defaultProgress=new DefaultProgress();
                                defaultProgress.setMessage(mContext.getString(R.string.toast_backup_contacts_ok));
                                Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                                data.putExtra("progress",defaultProgress);
                                mLocalBroadcastManager.sendBroadcast(data);
                            }
                        }, 150);
                    }

                    // Failure is reported only through the progress message; there is no isError
                    // extra as in the file uploads.
                    @Override
                    public void onError(Exception e) {
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.toast_backup_contacts_fail));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("progress",defaultProgress);
                        mLocalBroadcastManager.sendBroadcast(data);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Nothing is done on cancel, so the uploading flag is not cleared here.
                    @Override
                    public void onCancel() {

                    }
                });
                mUploadContactsTask=deviceManger.executeCommandUseAnotherPool(uploadContactsCommand);
            }else {
                Toast.makeText(mContext, R.string.not_cloud_disk,Toast.LENGTH_SHORT).
                        show();
            }
        }
    }

    private DeviceCommand<Void> uploadContactsCommand;
    //开始全量上传图片文件
    public void startUploadFiles(){
        // Full upload of local pictures and videos through SyncAllFileCommand, sharing the guard
        // with startUploadAllFailedFiles.
        if (mUploadFileTask==null||mUploadFileTask.isDone()) {
            if (deviceManger!=null&&deviceManger.isConnected()) {
                final SyncAllFileCommand syncAllFileCommand=new SyncAllFileCommand(mContext);
                syncAllFileCommand.setExTaskCanceled(false);
                syncAllFileCommand.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onStart() {
                        deviceManger.setIsUploading(true);
                        syncAllFileCommand.setExTaskCanceled(false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (!deviceManger.isUploading()) {
                            deviceManger.setIsUploading(true);
                        }

                        if (progress != null) {
                            Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                            data.putExtra("progress", (DefaultProgress)progress);
                            mLocalBroadcastManager.sendBroadcast(data);
                            Log.i("xiang_backup","upload all flies  onProgress");

                        }
                    }

                    @Override
                    public void onResult(final TransferDataListResult<FileInfo> result) {
                        // A null result sends nothing and leaves the uploading flag set, as in
                        // startUploadAllFailedFiles.
                        if (result!=null){
                            if (result.isDiskMemOut()){
                                ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceManger.setIsUploading(false);
                                    final DefaultProgress defaultProgress=new DefaultProgress();
                                    defaultProgress.setMessage(mContext.getString(R.string.files_upload_success));
                                    Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                                    data.putExtra("progress",defaultProgress);
                                    data.putExtra("transferDataListResult",result);
                                    data.putExtra("isSuccess",true);
                                    mLocalBroadcastManager.sendBroadcast(data);
                                    log.i("xiang_backup", " startUploadFiles onResult");
                                }
                            }, 150);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        deviceManger.setIsUploading(false);
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        if (result.isDiskMemOut()){
                            ToastUtils.showToast(mContext.getString(R.string.cloud_mem_out));
                        }
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.files_upload_failed));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("progress",defaultProgress);
                        data.putExtra("transferDataListResult",result);
                        data.putExtra("isError",true);
                        mLocalBroadcastManager.sendBroadcast(data);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDataComplete(FileInfo fileInfo) {

                    }

                    // Reports the cancel with isCancel=true only; unlike onKeyUpload, it does not
                    // call cancelSyncAllTask.
                    @Override
                    public void onCancel() {
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.files_upload_cancel));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("isCancel",true);
                        mLocalBroadcastManager.sendBroadcast(data);
                    }
                });
                mUploadFileTask=deviceManger.executeCommandUseAnotherPool(syncAllFileCommand);
            }
        }
    }

    /**
     * Uploads one file without a guard, flag or broadcast, so calls can overlap. fileInfo must not
     * be null because its type is read at once; nothing happens without a connected manager.
     */
    public void startUploadQuietly(final FileInfo fileInfo) {
        if (deviceManger != null && deviceManger.isConnected()) {
            final UploadInBackgroudCommand uploadCommand = new UploadInBackgroudCommand(mContext);
            uploadCommand.setFileInfo(fileInfo);
            uploadCommand.setType(fileInfo.getFileType());
            uploadCommand.setCommandListener(new CommandListener<FileInfo>() {

                @Override
                public void onStart() {
                    Log.i("picture_cloud_start", "上传开始 onStart = "+fileInfo.getName());
                    uploadCommand.setExTaskCanceled(false);
                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onResult(FileInfo info) {
                    // Only a non-null result with a non-empty path counts as uploaded and makes
                    // the local copy a candidate for deletion.
                    if(info!=null && !info.getPath().equals("")){
                        count++;
                        Log.i("picture_cloud_onresult","上传完成-->"+info.getPath()+",,第"+count+"张");
                        try {
                            final File file = new File(info.getPath());
                            if (file.exists()){
                                // Deletion is handed to EventCollector and runs in onFinallyDo,
                                // not right away; existence is checked again then because the file
                                // may already be gone.
                                EventCollector.getInstance().addEvent(new EventCollector.OnTimeOverListener() {
                                    @Override
                                    public void onFinallyDo() {

                                        if(file.exists()){
                                            file.delete();
                                            log.i("xiang_picture","上传完成 删除本地文件 "+file.getName());
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            log.w("picture_cloud_delete_fail"," 删除本地文件 失败 e "+fileInfo.getPath());
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    log.w("picture_cloud_update_fail"," 拍照上传失败 失败 e "+e.getMessage()+" fileInfo.name = "+fileInfo.getPath());

                    // TextUtils.isEmpty guards the cause message before equals. Only a cause
                    // message of exactly "-1013" cancels the manager's sync-all task and posts
                    // PictureUploadEvent(-1); any other error is only logged.
                    if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getLocalizedMessage()) && e.getCause().getLocalizedMessage().equals("-1013")) {
                        deviceManger.cancelSyncAllTask();
                        EventBus.getDefault().post(new PictureUploadEvent(-1));
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCancel() {

                }
            });

            // The task is not stored, so nothing tracks or blocks background uploads that are
            // still running.
            deviceManger.executeCommandUseAnotherPool(uploadCommand);
        }
    }

    /**
     * Backs up SMS in the same way as contacts; setAll(true) is applied before scheduling, and a
     * toast is shown when no device is connected.
     */
    public void startUploadSms() {
        if (mUploadSmsTask==null||mUploadSmsTask.isDone()) {
            if (deviceManger!=null&&deviceManger.isConnected()) {
                uploadSmsCommand=new SyncSMSCommand(mContext);
                uploadSmsCommand.setAll(true);
                uploadSmsCommand.setExTaskCanceled(false);
                uploadSmsCommand.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        uploadSmsCommand.setExTaskCanceled(false);
                        deviceManger.setIsUploading(true);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (!deviceManger.isUploading()) {
                            deviceManger.setIsUploading(true);
                        }

                        if (progress != null) {
                            Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                            data.putExtra("progress", (DefaultProgress)progress);
                            mLocalBroadcastManager.sendBroadcast(data);
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        // Success is reported 150 ms later on the main thread, which is also when
                        // the uploading flag is cleared.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deviceManger.setIsUploading(false);
                                final DefaultProgress defaultProgress=new DefaultProgress();
                                defaultProgress.setMessage(mContext.getString(R.string.backup_sms_ok));
                                Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                                data.putExtra("progress",defaultProgress);
                                mLocalBroadcastManager.sendBroadcast(data);
                            }
                        }, 150);
                    }

                    // An error clears the flag at once and sends the SMS failure message, with no
                    // isError extra.
                    @Override
                    public void onError(Exception e) {
                        deviceManger.setIsUploading(false);
                        final DefaultProgress defaultProgress=new DefaultProgress();
                        defaultProgress.setMessage(mContext.getString(R.string.backup_sms_fail));
                        Intent data=new Intent("com.garlanix.cloud.fileTransfer");
                        data.putExtra("progress",defaultProgress);
                        mLocalBroadcastManager.sendBroadcast(data);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Storing the task blocks further startUploadSms calls until it isDone().
                mUploadSmsTask=deviceManger.executeCommandUseAnotherPool(uploadSmsCommand);
            }else {
                Toast.makeText(mContext, R.string.not_cloud_disk,Toast.LENGTH_SHORT).
                        show();
            }
        }
    }
}
