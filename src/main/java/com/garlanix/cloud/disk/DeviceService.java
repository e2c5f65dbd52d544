package com.garlanix.cloud.disk;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import java.util.ArrayList;

public class DeviceService extends Service implements DeviceDelegate {

    private static final String TAG = DeviceService.class.getSimpleName();

    public final static String KEY_COMMAND = "command";
    public final static String KEY_VALUE = "value";

    public static final String KEY_VALUE_PHOTO_LIST = "value_list_photo";
    public static final String KEY_VALUE_VIDEO_LIST = "value_list_video";

    public final static int COMMAND_NULL = 0;
    public final static int COMMAND_UPLOAD_INBACKGROUND = 2;
    public final static int COMMAND_START_MONITOR = 3;

    public static final int COMMAND_UPLOAD = 4;
    public static final int COMMAND_UPLOAD_ALL_FAILED = 5;

    public static final int COMMAND_CHECK_UPLOAD_STATUS = 6;
    public static final int COMMAND_UPLOAD_CONTACTS = 7;

    public static final int COMMAND_UPLOAD_SMS = 8;
    public static final int COMMAND_ONE_KEY_UPLOAD = 9;


    private LocalBroadcastManager mLocalBroadcastManager;

    private DeviceMangerImpl deviceManger;
    private DeviceServiceDelegate deviceServiceDelegate;
    private HMLog log = new HMLog("DeviceService");
    private long lastTime = 0;
    private boolean lastConnected = false;
    private boolean isPausedForCall = false;

    public static void autoSyncContacts(Context context) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_UPLOAD_CONTACTS);
        context.startService(intent);
    }

    public static void autoSyncSms(Context context) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_UPLOAD_SMS);
        context.startService(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void cancelJob() {
        if (mJobScheduler != null) {
            mJobScheduler.cancelAll();
        }
    }

    public static void cancelUploadFiles() {
        Log.i("kestrel", " cancelUploadFiles ");
        HMIAdapter.getInstance().setCanceled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initJobScheduler() {
        mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.builder = new JobInfo.Builder(jobId++, new ComponentName(getPackageName(), UdiskJobService.class.getName()));
        this.builder.setOverrideDeadline(1);
        // 在这里设置网络的类型
        this.builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        if (mJobScheduler.schedule(builder.build()) <= 0) {
            Log.w("kestrel", " schedule job failed");
        }
    }

    public static void startCheckUploadStatus(Context context, String msg) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_CHECK_UPLOAD_STATUS);
        intent.putExtra(DeviceService.KEY_VALUE, msg);
        context.startService(intent);
    }

    public static void startMonitorDevice(Context context) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_START_MONITOR);
        context.startService(intent);
    }

    public static void startOneKeyUploadCommand(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_ONE_KEY_UPLOAD);
        intent.putExtra(DeviceService.KEY_VALUE, bundle);
        context.startService(intent);

    }

    public static void startUploadCaptureFile(Context context, FileInfo fileInfo) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_UPLOAD_INBACKGROUND);
        intent.putExtra(DeviceService.KEY_VALUE, fileInfo);
        context.startService(intent);
    }

    public static void startUploadFailedFileCommand(Context context, ArrayList<FileInfo> photos, ArrayList<FileInfo> videos) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_UPLOAD_ALL_FAILED);
        intent.putParcelableArrayListExtra(DeviceService.KEY_VALUE_PHOTO_LIST, photos);
        intent.putParcelableArrayListExtra(DeviceService.KEY_VALUE_VIDEO_LIST, videos);

        context.startService(intent);
    }

    public static void startUploadFileCommand(Context context) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_UPLOAD);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DeviceService.class));
    }

    private int jobId = 11;
    private JobInfo.Builder builder;

    private JobScheduler mJobScheduler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return deviceManger;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        deviceServiceDelegate = new DeviceServiceDelegate(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());

        deviceManger = DeviceMangerImpl.getInstance();
        deviceManger.setDeviceDelegate(this);

        deviceServiceDelegate.setDeviceManger(deviceManger);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(PAUSE_ACTION);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(networkReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initJobScheduler();
        }
        handler = new Handler(Looper.getMainLooper());
    }

    private Handler handler;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            long currentTimeMillis = System.currentTimeMillis();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.i("kestrel", "wifi BroadcastReceiver deviceManger = " + deviceManger + "  networkInfo.isConnected() = " + networkInfo.isConnected());
                if ((currentTimeMillis - lastTime) > 300 || networkInfo.isConnected() != lastConnected) {
                    if (networkInfo.isConnected()) {
                        deviceManger.onNetWorkChanged(true);
                    } else {
                        deviceManger.onNetWorkChanged(false);
                    }
                }
            } else {
                if ((currentTimeMillis - lastTime) > 300 || lastConnected) {
                    deviceManger.onNetWorkChanged(false);
                }
            }
            lastTime = currentTimeMillis;
            lastConnected = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();

            if (action.equals(PAUSE_ACTION)
                || TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephonyManager.getCallState();
                final MusicPlayManagerImpl musicPlayManager = MusicPlayManagerImpl.getInstance();
                if (action.equals(PAUSE_ACTION) || callState == TelephonyManager.CALL_STATE_RINGING
                    || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (musicPlayManager.isPlaying()) {
                        musicPlayManager.pause();
                        isPausedForCall = !action.equals(PAUSE_ACTION);
                    }
                } else if (callState == TelephonyManager.CALL_STATE_IDLE && isPausedForCall) {
                    isPausedForCall = false;
                    musicPlayManager.play(musicPlayManager.getCurrentPlayMusic());
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        deviceManger.release();
        stopSelf();
        cancelJob();
        super.onDestroy();
    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo) {
        final Intent deviceIntent = new Intent("com.garlanix.cloud.deviceStateChanged");
        deviceIntent.putExtra("state", deviceState);
        deviceIntent.putExtra("deviceInfo", deviceInfo);
        mLocalBroadcastManager.sendBroadcast(deviceIntent);
    }

    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";    //播放暂停
    public static final String CMDPAUSE = "pause";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final Parcelable extraValue = intent.getParcelableExtra(KEY_VALUE);
            int command = intent.getIntExtra(KEY_COMMAND, COMMAND_NULL);
            if (extraValue != null) {
                switch (command) {
                    case COMMAND_UPLOAD_INBACKGROUND:
                        FileInfo fileInfo = (FileInfo) extraValue;
                        if (deviceServiceDelegate != null) {
                            deviceServiceDelegate.startUploadQuietly(fileInfo);
                        }
                        break;
                }
            }

            if (command == COMMAND_CHECK_UPLOAD_STATUS) {
                String status = intent.getStringExtra(KEY_VALUE);
                if (deviceServiceDelegate != null) {
                    deviceServiceDelegate.startUploadCheck2(status);
                }
            } else if (command == COMMAND_ONE_KEY_UPLOAD) {
                final Bundle bundle = intent.getBundleExtra(KEY_VALUE);
                if (null != bundle) {
                    FileType fileType = FileType.getFileTypeByCode(bundle.getInt("fileType", FileType.Photo.getCode()));
                    String dirId = bundle.getString("dirId");
                    if (deviceServiceDelegate != null) {
                        deviceServiceDelegate.onKeyUpload(fileType, dirId);
                    }
                }
            } else if (command == COMMAND_UPLOAD_CONTACTS) {
                if (deviceServiceDelegate != null) {
                    deviceServiceDelegate.startUploadContacts();
                }
            } else if (command == COMMAND_UPLOAD_SMS) {
                if (deviceServiceDelegate != null) {
                    deviceServiceDelegate.startUploadSms();
                }
            } else if (command == COMMAND_UPLOAD) {
                if (deviceServiceDelegate != null) {
                    deviceServiceDelegate.startUploadFiles();
                }
            } else if (command == COMMAND_START_MONITOR) {
                if (deviceManger != null) {
                    deviceManger.searchDevice(false);
                }
            } else if (command == COMMAND_UPLOAD_ALL_FAILED) {
                ArrayList<FileInfo> photos = intent.getParcelableArrayListExtra(KEY_VALUE_PHOTO_LIST);
                ArrayList<FileInfo> videos = intent.getParcelableArrayListExtra(KEY_VALUE_VIDEO_LIST);
                if (deviceServiceDelegate != null) {
                    deviceServiceDelegate.startUploadAllFailedFiles(photos, videos);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
