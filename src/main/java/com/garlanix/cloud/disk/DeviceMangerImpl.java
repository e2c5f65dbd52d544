package com.garlanix.cloud.disk;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.disk.account.AccountInfo;
import com.garlanix.cloud.disk.account.AccountRequest;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.PhoneUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class DeviceMangerImpl extends Binder implements DeviceManger, AbsDeviceMonitor.DeviceMonitorListener {

    private volatile DeviceInfo mDeviceInfo;
    private DeviceDelegate mDeviceDelegate;
    private static final String TAG = DeviceMangerImpl.class.getSimpleName();

    private AbsDeviceMonitor mDeviceMonitor;

    private boolean isDeviceInit = false;

    private boolean isUploading = false;
    private String pass;

    private DeviceCommandDelegate mDeviceCommandDelegate;

    private Handler handler;

    private String udiskType = "";
    private HMLog log = new HMLog("device");

    private AtomicBoolean isChecking = new AtomicBoolean(false);

    private AccountRequest accountRequest;

    private volatile BridgedWifiInfo mBridgedWifiInfo;

    private static class DeviceMangerImplHolder {
        private static final DeviceMangerImpl sInstance = new DeviceMangerImpl();
    }

    private DeviceMangerImpl() {
        mDeviceMonitor = new SimpleDeviceMonitor();
        mDeviceMonitor.setDeviceMonitorListener(this);
    }

    public static DeviceMangerImpl getInstance() {
        return DeviceMangerImplHolder.sInstance;
    }

    private void onDeviceInit(boolean connected, final DeviceInfo deviceInfo) {
        if (connected) {
            udiskType = deviceInfo.getUdiskType() + "";
            isDeviceInit = true;
            mDeviceMonitor.setDeviceInit(true);
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Connected, deviceInfo);
            HMIAdapter.getInstance().setDeviceManger(this);
        } else {
            isDeviceInit = false;
            mDeviceMonitor.setDeviceInit(false);
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Disconnected, deviceInfo);
        }
    }

    @Override
    public void cancelSyncAllTask() {
        if (mDeviceCommandDelegate != null) {
            mDeviceCommandDelegate.cancelSyncAllTask();
        }
    }

    @Override
    public void cancelTask() {
        if (mDeviceCommandDelegate != null) {
            mDeviceCommandDelegate.cancelNormalTask();
        }
    }

    @Override
    public void clearDevice() {
        if (mDeviceMonitor != null && mDeviceInfo != null) {
            mDeviceInfo = null;
        }
        isDeviceInit = false;
        isUploading = false;
        setControlPass("");
    }

    @Override
    public <Result, Progress> CommandTask<Result> executeCommand(@NonNull DeviceCommand<Result> command) {
        if (mDeviceCommandDelegate != null) {
            return mDeviceCommandDelegate.executeCommand(command);
        } else {
            CommandListener<Result> commandListener = command.getCommandListener();
            if (commandListener != null) {
                commandListener.onError(new DeviceException(-64));
            }
        }
        return null;
    }

    @Override
    public <Result, Progress> CommandTask<Result> executeCommandUseAnotherPool(@NonNull DeviceCommand<Result> command) {
        if (mDeviceCommandDelegate != null) {
            return mDeviceCommandDelegate.executeCommandUseAnotherPool(command);
        } else {
            CommandListener<Result> commandListener = command.getCommandListener();
            if (commandListener != null) {
                commandListener.onError(new DeviceException(-64));
            }
        }
        return null;
    }

    @Override
    public <Result, Progress> CommandTask<Result> executeCommandUseSpecifyPool(@NonNull DeviceCommand<Result> command, ExecutorService executorService) {
        if (mDeviceCommandDelegate != null) {
            return mDeviceCommandDelegate.executeCommandUseSpecifyPool(command, executorService);
        } else {
            CommandListener<Result> commandListener = command.getCommandListener();
            if (commandListener != null) {
                commandListener.onError(new DeviceException(-64));
            }
        }
        return null;
    }

    @Override
    public BridgedWifiInfo getBridgedWifiInfo() {
        return mBridgedWifiInfo;
    }

    @Override
    public String getControlPass() {
        if (isDeviceInit) {
            return pass == null ? "" : pass;
        }
        return "";
    }

    @Override
    public DeviceDelegate getDeviceDelegate() {
        return mDeviceDelegate;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public boolean isConnected() {
        return isDeviceInit;
    }

    @Override
    public boolean isMonitorStopped() {
        if (mDeviceMonitor != null) {
            return mDeviceMonitor.isMonitorStopped();
        }
        return false;
    }

    @Override
    public boolean isUploading() {
        return isUploading;
    }

    @Override
    public void onDeviceDiscover(AbsDeviceMonitor monitor, final DeviceInfo deviceInfo) {
        Log.i("osprey_device", "onDeviceDiscover：" + deviceInfo);
        if (null == deviceInfo) {
            onDeviceInit(false, null);
        } else {
            if (this.mDeviceInfo != null) {
                this.mDeviceInfo.getMac().equals(deviceInfo.getMac());
            }
            if (deviceInfo.isExistSD()) {
                log.i("osprey_device", "check sdcard done:" + deviceInfo.getUdiskType());

            if (deviceInfo.getNumber() == -9) {
                    log.i("kestrel", " deviceInfo.getNumber() == -9  upgrade force!!!! " + deviceInfo.toString());
                    handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent("com.garlanix.cloud.haveFmUpgradeInfo");
                            intent.putExtra("deviceInfo", deviceInfo);
                            //发出广播
                            LocalBroadcastManager.getInstance(CloudApplication.getContext()).sendBroadcast(intent);
                        }
                    }, 1000);
                    this.mDeviceInfo = deviceInfo;
                    isDeviceInit = false;

                } else {
                    this.mDeviceInfo = deviceInfo;
                    log.i("kestrel", "isDeviceInit = " + isDeviceInit);
                    if (mDeviceCommandDelegate == null) {
                        mDeviceCommandDelegate = new DeviceCommandDelegate(this);
                    }
                    onDeviceInit(true, mDeviceInfo);
                }
            }else {
                this.mDeviceInfo = deviceInfo;
                log.i("osprey_device", "check sdcard sd failed：");
                onDeviceInit(false, mDeviceInfo);
            }
        }
    }

    @Override
    public void onMonitorError(AbsDeviceMonitor monitor) {
        if (mDeviceInfo != null) {
            mDeviceInfo = null;
        }
        onDeviceInit(false, null);
    }

    public void onNetWorkChanged(boolean isWifi) {
        if (isWifi) {
            if (mDeviceInfo == null && mDeviceMonitor != null) {
                mDeviceMonitor.startMonitor(false);
            }
        } else {
            mDeviceInfo = null;
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Disconnected, mDeviceInfo);
            if (mDeviceMonitor != null) {
                mDeviceMonitor.stopMonitor();
                isDeviceInit = false;
                mDeviceMonitor.setDeviceInit(false);
                mDeviceMonitor.startMonitor(true);
            }
        }
    }

    @Override
    public void onStartMonitor(AbsDeviceMonitor monitor) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("kestrel", " onStartMonitor okHttpClient message = " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        accountRequest = new Retrofit.Builder()
                .baseUrl(System.getProperty("garlanix.account.url", "http://www.disk-service.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(AccountRequest.class);

        if (!isChecking.getAndSet(true)) {
            log.i(TAG, "开始发送数据!");
            String controlPass = "";
            String deviceId = "";
            int connected = 0;
            if (isConnected()) {
                if (mDeviceInfo != null) {
                    deviceId = mDeviceInfo.getNumber() + "";
                }
                controlPass = getControlPass();
                connected = 1;
            }

            String country = CloudApplication.getContext().getResources().getConfiguration().locale.getCountry();
            final int random = new Random().nextInt();
            String deviceModel = PhoneUtils.getDeviceModel();
            String deviceSerialNumber = PhoneUtils.getDeviceSerialNumber(CloudApplication.getContext());

            accountRequest.getAccountInfo(Build.VERSION.SDK_INT + "",
                !TextUtils.isEmpty(deviceModel) ? deviceModel.replace(" ", "%20") : "",
                deviceSerialNumber,
                CloudApplication.getContext().getPackageName(),
                "3.6",
                connected,
                deviceId,
                0,
                country,
                controlPass,
                random,
                1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AccountInfo>() {
                    @Override
                    public void onCompleted() {
                        isChecking.set(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isChecking.set(false);
                    }

                    @Override
                    public void onNext(AccountInfo accountInfo) {
                        if (null != accountInfo) {
                            if (accountInfo.getCode() == 1) {
                            } else {
                                log.d(TAG, "开始发送数据 失败!!!!");
                                isChecking.set(false);
                            }
                        }
                    }
                });
        } else {
            log.d(TAG, "正在发送数据中!!!!");
        }
    }

    @Override
    public void onStopMonitor(AbsDeviceMonitor monitor) {

    }

    public void release() {
        if (mDeviceMonitor != null) {
            mDeviceMonitor.release();
            mDeviceMonitor = null;
        }
        mBridgedWifiInfo = null;
        if (mDeviceCommandDelegate != null) {
            mDeviceCommandDelegate.cancelNormalTask();
            mDeviceCommandDelegate.cancelSyncAllTask();
            mDeviceCommandDelegate = null;
        }
    }

    @Override
    public void searchDevice(boolean isNeedWifiConnected) {
        log.w("kestrel", " COMMAND_START_MONITOR mDeviceMonitor = " + mDeviceMonitor + isConnected());
        if (mDeviceMonitor == null) {
            mDeviceMonitor = new SimpleDeviceMonitor();
            mDeviceMonitor.setDeviceMonitorListener(this);
        }
        mDeviceMonitor.setDeviceInit(false);
        mDeviceMonitor.startMonitor(isNeedWifiConnected);
    }

    @Override
    public void setBridgedWifiInfo(BridgedWifiInfo bridgedWifiInfo) {
        mBridgedWifiInfo = bridgedWifiInfo;
    }

    @Override
    public void setControlPass(String pass) {
        Log.i("osprey_setProgress", "setControlPass");
        this.pass = pass;
    }

    public void setDeviceDelegate(DeviceDelegate deviceDelegate) {
        this.mDeviceDelegate = deviceDelegate;
    }

    @Override
    public void setIsUploading(boolean isUploading) {
        Log.i("osprey_backup_set", "isUploading" + isUploading);
        this.isUploading = isUploading;
    }

    @Override
    public void stopMonitor() {
        if (mDeviceMonitor != null) {
            mDeviceMonitor.stopMonitor();
        }
    }
}
