/*
 * Runs as an Android service that owns a DeviceMangerImpl and turns intents built by its static
 * helpers into upload commands for that manager. It listens to connectivity broadcasts, filters
 * out repeats within 300 ms, and reports the network to the manager as up or down. The manager
 * reports device changes back through DeviceDelegate, and the service passes them on as a local
 * broadcast. A full sync or a retry of failed items runs as one SyncAllCommand whose task is kept
 * in mSyncAllTask, so only one runs at a time. Its callbacks update the manager's uploading flag
 * and pass each event to the manager's upload listeners. EventBus photo events start single
 * background uploads, and the local file is deleted after a result. onCreate creates the manager
 * and registers the receiver and the EventBus subscription, and onDestroy undoes both.
 */
package com.garlanix.cloud.device;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.SyncAllCommand;
import com.garlanix.cloud.device.command.UploadCommandListener;
import com.garlanix.cloud.device.command.UploadInBackgroudCommand;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.utils.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The service is its own DeviceDelegate: onCreate hands this to DeviceMangerImpl.newInstance, so
 * the manager reports device changes by calling onDeviceStateChanged here.
 */
public class DeviceService extends Service implements DeviceDelegate {
    private static final String TAG = DeviceService.class.getSimpleName();
    /**
     * Created in onCreate and used by every command path, the network receiver and onBind. It is
     * also returned from onBind, so its type must be an IBinder.
     */
    private DeviceMangerImpl deviceManger;
    /**
     * Broadcasts sent through it reach only receivers registered with LocalBroadcastManager in
     * this app process.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * 无命令
     */
    public static final int COMMAND_NULL = 0;
    /**
     * 播放音乐
     */
    public static final int COMMAND_PLAY_MUSIC = 4;
    /**
     * 上传所有手机类文件
     */
    public static final int COMMAND_UPLOAD_ALL = 0x01;
    /**
     * 后台上传
     */
    public static final int COMMAND_UPLOAD_INBACKGROUND = 0x02;
    /**
     * 停止上传所有
     */
    public static final int COMMAND_STOP_UPLOAD_ALL = 0x03;

    /**
     * 上传失败的数据
     */
    public static final int COMMAND_UPLOAD_ALL_FAILED = 0x05;
    /**
     * 命令
     */
    public static final String KEY_COMMAND = "command";
    /**
     * FileInfo
     */
    public static final String KEY_VALUE = "value";
    private static final boolean DEBUG = false;
    /**
     * Task of the running SyncAllCommand, or null. A new full or failed-item sync starts only when
     * it is null or done, and the stop command cancels it and sets it back to null.
     */
    private CommandTask<Void> mSyncAllTask;

    /**
     * Wall-clock time of the previous network broadcast. It is shared by the Wi-Fi and non-Wi-Fi
     * branches, so a broadcast of either kind suppresses the next one for 300 ms, unless it
     * changes the connected state that the one before reported.
     */
    private long lastTime = 0;
    /**
     * True only when the previous broadcast saw an active Wi-Fi network that was connected.
     */
    private boolean lastConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Created before the network receiver is registered, because the receiver calls the
        // manager on every broadcast, including the first one.
        deviceManger = DeviceMangerImpl.newInstance(this, this);
        // These strings are the platform's connectivity-change and Wi-Fi network-state actions.
        // Both reach the same receiver and share its 300 ms filter.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
        // Subscribes onEventMainThread to SimpleEvent posts on the default bus; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Null when no network is active. That case, like any non-Wi-Fi network, goes to the
            // else branch and is reported as disconnected.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            long nowTime = System.currentTimeMillis();
            // Type 1 is ConnectivityManager.TYPE_WIFI, so only a Wi-Fi network can be reported to
            // the manager as connected.
            if (networkInfo != null && networkInfo.getType() == 1) { // WIFI连接可能导致广播
                Log.i("devtrace", "wifi广播接收 deviceManger = " + deviceManger + "  networkInfo.isConnected() = " + networkInfo.isConnected());
                // Debounce: broadcasts less than 300 ms after the previous one are ignored when
                // they report the same state. For example, connected events at t=0, 200 and 450 ms
                // act only at 0 and 450, because 200-0 is not more than 300 and 450-200 is.
                if (nowTime - lastTime > 300 || networkInfo.isConnected() != lastConnected) {
                    if (networkInfo.isConnected()) {
                        deviceManger.onNetWorkChanged(true);
                    } else {
                        Log.i("devtrace", "wifi广播接收 断开连接 deviceManger = " + deviceManger);
                        deviceManger.onNetWorkChanged(false);
                    }
                }
            } else {// 连接可能导致广播

                // Acts after a 300 ms gap, or at once when the previous broadcast was a connected
                // Wi-Fi network. For example, a switch from Wi-Fi to mobile data 100 ms after a
                // Wi-Fi event still reports false immediately.
                if (nowTime - lastTime > 300 || lastConnected)
                    deviceManger.onNetWorkChanged(false);
            }
            // This is updated even when the event was ignored, so a steady stream of broadcasts
            // of one state under 300 ms apart keeps being dropped until a gap appears.
            lastTime = nowTime;
            // Computed the same way in both branches. After a mobile or missing network, this
            // stays false, so the next connected Wi-Fi broadcast differs from it and passes the
            // filter at once.
            lastConnected = networkInfo != null && networkInfo.getType() == 1 && networkInfo.isConnected();

        }
    };

    /**
     * A null intent, as on a system restart of a sticky service, is ignored. Unknown command
     * values match no branch, and the return value is whatever the base Service gives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null) {
            // Commands come from the static helpers below; a missing extra reads as COMMAND_NULL
            // and does nothing.
            int command = intent.getIntExtra(KEY_COMMAND, COMMAND_NULL);
            FileInfo fileInfo = intent.getParcelableExtra(KEY_VALUE);
            if (command == COMMAND_UPLOAD_ALL) {
                // The uploading flag is set before the task starts. A stop command that arrives
                // before the command's onStart then still passes the isUploading check in the stop
                // branch.
                deviceManger.setIsUploading(true);
                startUploadAll(startId);
                // Clears the cancel flag that the stop branch sets to true.
                HMIAdapter.getInstance(this).setCancelUpload(false);
            } else if (command == COMMAND_UPLOAD_ALL_FAILED) {
                // These keys and the flag keys below must match the ones written by the static
                // startUploadAllFailed; a list missing from the intent reads as null.
                List<ContactsInfo> contactsInfos = intent.getParcelableArrayListExtra("contactsInfos");
                List<SMSInfo> smsInfos = intent.getParcelableArrayListExtra("smsInfos");
                List<FileInfo> photos = intent.getParcelableArrayListExtra("photos");
                List<FileInfo> videos = intent.getParcelableArrayListExtra("videos");

                boolean isContactsUploaded = intent.getBooleanExtra("isContactsUploaded", false);
                boolean isSmsUploaded = intent.getBooleanExtra("isSmsUploaded", false);
                boolean isPhotosUploaded = intent.getBooleanExtra("isPhotosUploaded", false);
                boolean isVideosUploaded = intent.getBooleanExtra("isVideosUploaded", false);

                deviceManger.setIsUploading(true);
                startUploadAllFailed(startId, contactsInfos, smsInfos, photos, videos, isContactsUploaded,isSmsUploaded, isPhotosUploaded, isVideosUploaded);
                HMIAdapter.getInstance(this).setCancelUpload(false);
            } else if (command == COMMAND_PLAY_MUSIC) {

            } else if (command == COMMAND_STOP_UPLOAD_ALL) {
                // A stop is ignored when no upload is flagged, and the service then keeps running.
                if (deviceManger.isUploading()) {
                    try {
                        // If setting the cancel flag throws, a toast is shown, but the task, the
                        // manager uploads and the service are still stopped below.
                        HMIAdapter.getInstance(this).setCancelUpload(true);
                    } catch (Exception e){
                        ToastUtils.show(getBaseContext(), "停止失败！");
                    }

                    if (mSyncAllTask != null) {
                        mSyncAllTask.cancel();
                    }
                    // Dropping the reference lets the next start command create a new sync without
                    // waiting for isDone.
                    mSyncAllTask = null;
                    deviceManger.cancleAllUpload();
                    // stopSelf with a start id stops the service only when no newer start request
                    // has arrived, so a start sent right after this stop keeps it alive.
                    stopSelf(startId);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始上传文件
     *
     * @param fileInfo
     */
    private void startUploadQuietly(final FileInfo fileInfo) {

        // Uploads only when the manager reports a connection. Otherwise the user sees the
        // not_cloud_disk toast and the file is not queued.
        if (deviceManger != null && deviceManger.isConnected()) {
            UploadInBackgroudCommand command = new UploadInBackgroudCommand(DeviceService.this);
            command.setFileInfo(fileInfo);
            command.setType(fileInfo.getFileType());
            command.setCommandListener(new CommandListener<FileInfo>() {
                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onStart() {
                    Log.i("devtrace","上传开始 onStart = " + fileInfo.getName());
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onResult(FileInfo result) {
                    Log.i("devtrace", "上传完成 result.name = " + result.getName());
                    // After an upload result with a non-empty path, the local copy is deleted; a
                    // failed delete is only logged.
                    if (result != null && !result.getPath().equals("")) {
                        try {
                            File temp = new File(result.getPath());
                            if (temp.exists()) {
                                temp.delete(); // 删除本地文件
                                Log.i("devtrace","上传完成 删除本地文件 " + temp.getName());
                            }
                        } catch (Exception e) {
                            Log.i("devtrace"," 删除本地文件 失败 e ");
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(Exception e) {
                    Log.i("devtrace"," 上传失败 失败 e " + e.getMessage() + " fileInfo.name = " + fileInfo.getName());
                }
            });
            // The returned task is not kept, so these single uploads are outside mSyncAllTask: the
            // stop command cannot cancel them and they do not block a full sync.
            deviceManger.executeCommand(command);
        } else {
            ToastUtils.show(DeviceService.this, R.string.not_cloud_disk);
        }

    }

    private void startUploadAll(final int startId) {
        // A request is dropped without notice while a sync is still running or while the manager
        // is disconnected.
        if (mSyncAllTask == null || mSyncAllTask.isDone()) {
            if (deviceManger != null && deviceManger.isConnected()) {
                final SyncAllCommand command = new SyncAllCommand(DeviceService.this);
                command.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        // Each callback passes the event to every non-null listener from
                        // getUploadListeners, read afresh on each call, so listeners added during
                        // a sync get the later events.
                        deviceManger.setIsUploading(true);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        Log.i("devtrace", " 同步完成 ");
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> l : listeners) {
                            // Every registered upload listener must be an UploadCommandListener,
                            // or this cast throws ClassCastException.
                            UploadCommandListener listener = (UploadCommandListener) l;
                            if (listener != null) {
                                // A finished sync counts as a success only if the command reports
                                // all items uploaded; otherwise listeners get onFailed with the
                                // command itself.
                                if (command.isAllUploaded()) {
                                    listener.onResult(result);
                                } else {
                                    listener.onFailed(command);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                        Log.i("devtrace"," startUploadAll onError e" + e.getMessage());
                        // Clearing the flag here, as in onResult, onCancel and onComplete, makes a
                        // later stop command do nothing until another sync starts.
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> l : listeners) {
                            UploadCommandListener listener = (UploadCommandListener) l;
                            if (listener != null) {
                                listener.onFailed(command);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        // Progress is passed on without touching the uploading flag.
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                        deviceManger.setIsUploading(false);
                    }
                });
                // Stored so the stop command can cancel it and the next request can check isDone.
                mSyncAllTask = deviceManger.executeCommand(command);

            }
        }
    }

    private void startUploadAllFailed(final int startId, Collection<ContactsInfo> contactsInfos, Collection<SMSInfo> smsInfos, Collection<FileInfo> photos, Collection<FileInfo> videos, boolean isContactsUploaded, boolean isSmsUploaded, boolean isPhotosUploaded, boolean isVideosUploaded) {

        // Same single-sync rule as startUploadAll: a request is dropped while a sync runs or while
        // disconnected, so the failed items are not retried then.
        if (mSyncAllTask == null || mSyncAllTask.isDone()) {
            if (deviceManger != null && deviceManger.isConnected()) {
                final SyncAllCommand command = new SyncAllCommand(DeviceService.this);
                // The only difference from startUploadAll is that the command starts with the
                // failed items and the per-category uploaded flags; the callbacks below match that
                // method's.
                command.setContactFailedList(contactsInfos);
                command.setSmsFailedList(smsInfos);
                command.setPhotoFailedList(photos);
                command.setVideoFailedList(videos);
                command.setContactsUploaded(isContactsUploaded);
                command.setSmsUploaded(isSmsUploaded);
                command.setPhotosUploaded(isPhotosUploaded);
                command.setVideosUploaded(isVideosUploaded);
                command.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        deviceManger.setIsUploading(true);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        Log.i("devtrace", " 同步完成 ");
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> l : listeners) {
                            UploadCommandListener listener = (UploadCommandListener) l;
                            if (listener != null) {
                                if (command.isAllUploaded()) {
                                    listener.onResult(result);
                                } else {
                                    listener.onFailed(command);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i("devtrace", " startUploadAll onError e" + e.getMessage());
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> l : listeners) {
                            UploadCommandListener listener = (UploadCommandListener) l;
                            if (listener != null) {
                                listener.onFailed(command);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        deviceManger.setIsUploading(false);
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        CommandListener<Void>[] listeners = deviceManger.getUploadListeners();
                        for (CommandListener<Void> listener : listeners) {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                        deviceManger.setIsUploading(false);
                    }
                });
                // Shares the task reference with startUploadAll, so a sync of either kind blocks
                // the other until it is done.
                mSyncAllTask = deviceManger.executeCommand(command);

            }
        }
    }

    /**
     * 开始上传所有
     *
     * @param context
     */
    public static void startUploadAll(Context context) {
        // Starts the service if needed and delivers COMMAND_UPLOAD_ALL to onStartCommand.
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_UPLOAD_ALL);
        context.startService(intent);
    }

    /**
     * 开始上传失败的数据
     *
     * @param context
     */
    public static void startUploadAllFailed(Context context, Collection<ContactsInfo> contactsInfos, Collection<SMSInfo> smsInfos, Collection<FileInfo> photos, Collection<FileInfo> videos, boolean isContactsUploaded, boolean isSmsUploaded, boolean isPhotosUploaded, boolean isVideosUploaded) {
        // All four collections must be non-null, since addAll throws NullPointerException on null.
        // They are copied into ArrayLists because the Intent stores Parcelable lists only as
        // ArrayList, which also makes the casts below valid.
        List<ContactsInfo> contactsInfoList = new ArrayList<>();
        contactsInfoList.addAll(contactsInfos);
        List<SMSInfo> smsInfoList = new ArrayList<>();
        smsInfoList.addAll(smsInfos);
        List<FileInfo> photoInfoList = new ArrayList<>();
        photoInfoList.addAll(photos);
        List<FileInfo> videoInfoList = new ArrayList<>();
        videoInfoList.addAll(videos);

        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_UPLOAD_ALL_FAILED);
        intent.putExtra("contactsInfos", (ArrayList<ContactsInfo>) contactsInfoList);
        intent.putExtra("smsInfos", (ArrayList<SMSInfo>) smsInfoList);
        intent.putExtra("photos", (ArrayList<FileInfo>) photoInfoList);
        intent.putExtra("videos", (ArrayList<FileInfo>) videoInfoList);
        intent.putExtra("isContactsUploaded", isContactsUploaded);
        intent.putExtra("isSmsUploaded", isSmsUploaded);
        intent.putExtra("isPhotosUploaded", isPhotosUploaded);
        intent.putExtra("isVideosUploaded", isVideosUploaded);
        context.startService(intent);
    }

    /**
     * 开始播放音乐
     *
     * @param context
     */
    public static void startPlayMusic(Context context, FileInfo fileInfo) {

        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_PLAY_MUSIC);
        intent.putExtra(KEY_VALUE, fileInfo);
        context.startService(intent);
    }

    /**
     * 停止上传所有
     *
     * @param context
     */
    public static void startStopUploadAll(Context context) {
        // Handled by the stop branch of onStartCommand, which does nothing unless an upload is
        // flagged.
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(KEY_COMMAND, COMMAND_STOP_UPLOAD_ALL);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        // Stops the service whatever upload is running; onDestroy then releases the manager.
        Intent intent = new Intent(context, DeviceService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the manager is released, so no late network broadcast
        // reaches a released manager.
        unregisterReceiver(networkReceiver);
        deviceManger.release();
        stopSelf();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the manager object itself as the binder.
        return deviceManger;
    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {
        // Listeners must register with LocalBroadcastManager for this action. The state arrives as
        // a Serializable enum under "state", and the type string arrives under "udisk_type".
        Intent intent = new Intent("com.garlanix.cloud.device.deviceStateChanged");
        intent.putExtra("state", deviceState);
        intent.putExtra("udisk_type", udiskType);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /*自定义Event，上传新拍照片*/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(SimpleEvent<FileInfo> event) {
        // Runs on the main thread. Events with no data are ignored, and each event with data
        // starts one background upload.
        if (event != null && (event.getData() != null)) {
            Log.i("devtrace", " 上传新拍图片 event.getData().name = " + event.getData().getName());
            startUploadQuietly(event.getData());
        }
    }
}
