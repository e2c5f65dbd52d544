/*
 * Links the app to one cloud-disk device: a SimpleDeviceMonitor searches, and when a found device
 * reports storage the search stops, its DeviceInfo is kept and an InitDeviceCommand runs through a
 * new DeviceCommandDelegate. Null discoveries, devices without storage, the init result or error,
 * and monitor errors all go through onDeviceInit, which sets isDeviceInit, tells the monitor, and
 * reports Connected or Disconnected with the udisk type to the DeviceDelegate. Caller commands run
 * only once initDevice has made the command delegate; before that they fail at once. Losing Wi-Fi
 * resets the connection state, and regaining it restarts the search only when no device is held.
 */
package com.garlanix.cloud.device;

import android.content.Context;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.InitDeviceCommand;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.disk.log.HMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Being a Binder, an instance can be handed out from a Service's onBind; the class is
 * package-private and built through newInstance.
 */
class DeviceMangerImpl extends Binder implements DeviceManger, AbsDeviceMonitor.DeviceMonitorListener {

    private static final String TAG = DeviceMangerImpl.class.getSimpleName();

    private Context mContext;
    private DeviceDelegate mDeviceDelegate;
    private AbsDeviceMonitor mDeviceMonitor;
    private HMLog log = new HMLog("device");//日志
    /**
     * The control password lives only in this field; getControlPass hides it unless initialisation
     * succeeded.
     */
    private String pass;
    /**
     * 已经初始化完成
     **/
    private boolean isDeviceInit = false;
    private DeviceCommandDelegate mDeviceCommandDelegate;
    private boolean isUploading = false;
    /**
     * volatile so a write made on one thread is seen by readers on others, such as callers of
     * getDeviceInfo.
     */
    private volatile DeviceInfo mDeviceInfo;
    /**
     * Starts empty; every onDeviceInit call overwrites it, with "" on most failures.
     */
    private String udiskType = "";

    /**
     * Add and remove lock on this; the cancel methods iterate over the array copy from
     * getUploadListeners instead of the list.
     */
    private List<CommandListener<Void>> mUploadListenerList = new ArrayList<>();


    private DeviceMangerImpl(Context context, DeviceDelegate deviceDelegate) {
        this.mContext = context.getApplicationContext();
        mDeviceMonitor = new SimpleDeviceMonitor();
        // Registers this object so monitor events arrive in the listener methods below.
        mDeviceMonitor.setDeviceMonitorListener(this);
        mDeviceDelegate = deviceDelegate;
    }

    @Override
    public void onStartMonitor(AbsDeviceMonitor deviceMonitor) {


    }

    @Override
    public void onDeviceDiscover(AbsDeviceMonitor deviceMonitor, DeviceInfo deviceInfo) {

        Log.i("denglin", "检查到设备：" + deviceInfo);
        // A null discovery is handled as a failed init and reported as Disconnected with an empty
        // type.
        if (deviceInfo == null) {
            onDeviceInit(false,"");
            return;
        }

        if (deviceInfo.isExistSD()) {

            Log.i("denglin", "检测到sd卡：" + deviceInfo.getUdiskType());

            // The search stops once a device with storage is found; it resumes only through
            // searchDevice or a Wi-Fi reconnect while no device is held.
            deviceMonitor.stopMonitor();
            mDeviceInfo = deviceInfo;
            initDevice();
        } else {
            // A device without storage is reported as Disconnected, still with its udisk type, and
            // mDeviceInfo keeps its earlier value.
            Log.i("denglin", "为检测到sd卡：");
            if (deviceInfo != null)
                onDeviceInit(false, "" + deviceInfo.getUdiskType());

        }
    }

    public void initDevice() {
        // Creating the delegate here is what lets executeCommand work; before the first such
        // discovery it is null and commands fail at once.
        mDeviceCommandDelegate = new DeviceCommandDelegate(this);
        InitDeviceCommand deviceCommand = new InitDeviceCommand(mContext);
        deviceCommand.setCommandListener(new CommandListener<CloudDiskInfo>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(CloudDiskInfo result) {
                // If clearDevice or a Wi-Fi loss cleared mDeviceInfo before the result came back,
                // the result is dropped and no state change is reported.
                if (mDeviceInfo != null) {
                    // A null result still counts as success; the earlier CloudDiskInfo is kept.
                    if (result != null) {
                        mDeviceInfo.setCloudDiskInfo(result);
                    }
                    log.i("denglin", "设备初始化完成" + mDeviceInfo.getUdiskType());
                    onDeviceInit(true, "" + mDeviceInfo.getUdiskType());
                }
            }

            @Override
            public void onError(Exception e) {
                // Any init failure reports Disconnected with an empty type, while mDeviceInfo
                // stays set.
                onDeviceInit(false, "");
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
        mDeviceCommandDelegate.executeCommand(deviceCommand);
    }

    @Override
    public void onStopMonitor(AbsDeviceMonitor deviceMonitor) {

    }

    @Override
    public void onMonitorError(AbsDeviceMonitor deviceMonitor) {
        // Monitor errors are handled the same as a failed init.
        onDeviceInit(false, "");
    }

    private void onDeviceInit(boolean isSuccess, String udiskType) {
        // Stored before the delegate is told, so a delegate calling getUdiskType inside
        // onDeviceStateChanged sees the new value.
        this.udiskType = udiskType;
        if (isSuccess) {
            isDeviceInit = true;
            mDeviceMonitor.setDeviceInit(true);
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Connected, udiskType);
        } else {
            isDeviceInit = false;
            mDeviceMonitor.setDeviceInit(false);
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Disconnected, udiskType);

        }
    }


    @Override
    public String getUdiskType() {

        return udiskType;
    }


    public static DeviceMangerImpl newInstance(Context context, DeviceDelegate deviceDelegate) {
        return new DeviceMangerImpl(context, deviceDelegate);
    }

    /**
     * On Wi-Fi loss the delegate is told first, then the search stops and device and init state
     * are reset; the command delegate and stored password are left as they are.
     */
    public void onNetWorkChanged(boolean isWifiConnected) {
        if (isWifiConnected) {
            // A held device means one is already connected or being initialised, so no new search
            // starts.
            if (mDeviceInfo == null) {
                mDeviceMonitor.startMonitor();
            }
        } else {
            mDeviceDelegate.onDeviceStateChanged(DeviceState.Disconnected, "");
            mDeviceMonitor.stopMonitor();
            mDeviceInfo = null;
            isDeviceInit = false;
            mDeviceMonitor.setDeviceInit(false);
        }
    }


    @Override
    public void searchDevice() {
        if (mDeviceMonitor != null) {
            mDeviceMonitor.startMonitor();
        }
    }

    @Override
    public void clearDevice() {
        // Only the device reference is dropped; the monitor keeps its running state and queued
        // commands are not cancelled.
        if (mDeviceMonitor != null && mDeviceInfo != null) {
            mDeviceInfo = null;
        }
        isDeviceInit = false;
        isUploading = false;
        // Stored as "" rather than null; getControlPass returns "" for both.
        setControlPass("");
    }

    @Override
    public <Result, Progress> CommandTask<Result> executeCommand(@NonNull DeviceCommand<Result> command) {


        // Stays null when no delegate exists, so callers must handle a null task.
        CommandTask commandTask = null;
        if (mDeviceCommandDelegate != null) {
            commandTask = mDeviceCommandDelegate.executeCommand(command);
        } else {
            CommandListener<Result> commandListener = command.getCommandListener();
            if (commandListener != null) {
                // This error is delivered at once on the calling thread, not through the
                // delegate's executor.
                commandListener.onError(new DeviceException(mContext.getString(R.string.not_cloud_disk)));
            }

        }

        return commandTask;
    }

    @Override
    public void onDeviceDataChanged(CloudDiskInfo cloudDiskInfo) {
        // Forwards a DataChanged state with the current udisk type, or "" when no device is held.
        mDeviceDelegate.onDeviceStateChanged(DeviceState.DataChanged, (mDeviceInfo != null) ? "" + mDeviceInfo.getUdiskType() : "");
    }

    @Override
    public void addUploadListener(CommandListener<Void> listener) {
        synchronized (this) {
            // A listener already in the list, judged by equals, is not added twice.
            if (!mUploadListenerList.contains(listener)) {
                mUploadListenerList.add(listener);
            }
        }
    }

    @Override
    public void removeUploadListener(CommandListener<Void> listener) {
        synchronized (this) {
            if (mUploadListenerList.contains(listener)) {
                mUploadListenerList.remove(listener);
            }
        }
    }

    @Override
    public CommandListener<Void>[] getUploadListeners() {
        // Returns a snapshot array, so callers can remove listeners while looping over it, as the
        // cancel methods do.
        CommandListener[] commandListeners = new CommandListener[mUploadListenerList.size()];
        mUploadListenerList.toArray(commandListeners);
        return commandListeners;
    }

    public void release() {
        // Releases the monitor, then cancels all commands and drops the delegate, so later
        // executeCommand calls fail with the not_cloud_disk error until initDevice runs again.
        mDeviceMonitor.release();
        if (mDeviceCommandDelegate != null) {
            mDeviceCommandDelegate.cancelAll();
            mDeviceCommandDelegate = null;
        }
    }

    @Override
    public void cancleAllUpload() {
        if (mDeviceCommandDelegate != null) {
            // Every upload listener gets onCancel and is unregistered before the executor shuts
            // down; cancelAll then also cancels queued non-upload commands.
            setIsUploading(false);
            if (getUploadListeners().length > 0) {
                CommandListener<Void>[] commandListeners = getUploadListeners();
                for (CommandListener<Void> commandListener : commandListeners) {
                    commandListener.onCancel();
                    removeUploadListener(commandListener);
                }

            }
            mDeviceCommandDelegate.cancelAll();
        }
    }
    @Override
    public void cancelTask() {
        // Cancels commands without notifying upload listeners or clearing isUploading.
        if (mDeviceCommandDelegate != null) {
            mDeviceCommandDelegate.cancelAll();
        }
    }

    /**
     * Works like cancleAllUpload, except isUploading is left unchanged.
     */
    public void cancleAllTask() {
        if (mDeviceCommandDelegate != null) {
            if (getUploadListeners().length > 0) {
                CommandListener<Void>[] commandListeners = getUploadListeners();
                for (CommandListener<Void> commandListener : commandListeners) {
                    commandListener.onCancel();
                    removeUploadListener(commandListener);
                }

            }
            mDeviceCommandDelegate.cancelAll();
        }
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
    public boolean isUploading() {

        return isUploading;
    }

    public void setIsUploading(boolean uploading) {
        isUploading = uploading;
    }

    @Override
    public void setControlPass(String passw) {
        this.pass = passw;
    }

    @Override
    public String getControlPass() {
        // While not connected the password is hidden: after a Wi-Fi loss resets isDeviceInit the
        // value is kept but "" is returned.
        if (!isDeviceInit) {
            return "";
        }
        return pass == null ? "" : pass;
    }
}
