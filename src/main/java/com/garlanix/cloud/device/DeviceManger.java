package com.garlanix.cloud.device;

import android.support.annotation.NonNull;

import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.DeviceInfo;

/**
 * 描述：设备管理对象
 */

public interface DeviceManger {

    /**
     * 搜索设备
     **/
    void searchDevice();

    /**
     * 清空设备信息
     **/
    void clearDevice();

    /**
     * 执行 DeviceCommand 任务
     *
     * @param command
     * @param <Result>
     * @param <Progress>
     * @return
     */
    <Result, Progress> CommandTask<Result> executeCommand(@NonNull final DeviceCommand<Result> command);

    /**
     * 添加 上传文件的回调, 用于通知上传文件进度
     *
     * @param listener
     */
    void addUploadListener(CommandListener<Void> listener);


    /**
     * 移除 上传文件的回调
     *
     * @param listener
     */
    void removeUploadListener(CommandListener<Void> listener);

    /**
     * 获取所有上传文件的回调
     *
     * @return
     */
    CommandListener<Void>[] getUploadListeners();

    /**
     * 获取 Udisk 的类型
     */
    String getUdiskType();

    /**
     * 设备数据发生变化
     *
     * @param cloudDiskInfo
     */
    void onDeviceDataChanged(CloudDiskInfo cloudDiskInfo);

    /**
     * 取消所有上传任务
     */
    void cancleAllUpload();
    /**
     * 取消上传任务
     */
    void cancelTask();

    /**
     * 获取 设备信息
     *
     * @return
     */
    DeviceInfo getDeviceInfo();

    /**
     * 设备是否已经连接:只有初始化成功之后才会返回true
     *
     * @return
     */
    boolean isConnected();


    /**
     * 是否正在上传文件
     *
     * @return
     */
    boolean isUploading();

    /**
     * 保存 控制密码，只存储在内存中
     *
     * @param pass 密码
     */
    void setControlPass(String pass);

    /**
     * 获取控制密码
     *
     * @return 密码
     */
    String getControlPass();

}
