/*
 * Contract for the object that owns a device connection. It searches for and monitors devices,
 * runs DeviceCommands on the normal, sync-all or a caller-given pool, and holds connection state.
 * That state is the control password, device info, bridged Wi-Fi info and an uploading flag.
 * SyncSmsFragment reads isUploading to lock its auto-backup row.
 */
package com.garlanix.cloud.disk;

import android.support.annotation.NonNull;

import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.model.DeviceInfo;

import java.util.concurrent.ExecutorService;

public interface DeviceManger {

    void clearDevice();

    void searchDevice(boolean notify);

    void stopMonitor();

    void cancelTask();

    <Result, Progress> CommandTask<Result> executeCommand(@NonNull final DeviceCommand<Result> command);

    <Result, Progress> CommandTask<Result> executeCommandUseAnotherPool(@NonNull final DeviceCommand<Result> command);

    <Result, Progress> CommandTask<Result> executeCommandUseSpecifyPool(@NonNull final DeviceCommand<Result> command, ExecutorService executorService);

    DeviceDelegate getDeviceDelegate();

    void setControlPass(String pass);

    String getControlPass();

    boolean isConnected();

    boolean isMonitorStopped();

    void cancelSyncAllTask();

    DeviceInfo getDeviceInfo();

    boolean isUploading();

    void setIsUploading(boolean isUploading);

    void setBridgedWifiInfo(BridgedWifiInfo bridgedWifiInfo);

    BridgedWifiInfo getBridgedWifiInfo();
}
