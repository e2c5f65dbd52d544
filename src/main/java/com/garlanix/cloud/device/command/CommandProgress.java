package com.garlanix.cloud.device.command;

import com.garlanix.cloud.model.enums.FileType;

/**
 * postProgressMessage(CommandProgress) 方法传入的进度数据类型
 */
public interface CommandProgress {
    /**
     * 本次执行的命令数
     *
     * @return 本次需要执行体的数目
     */
    long getTotalCount();

    /**
     * 目前执行的命令数目
     *
     * @return 目前已执行的命令数目
     */
    long getFinishCount();

    /**
     * @return 单个命令执行进度，取值为 0~100
     */
    double getProgressPercent();

    /**
     * @return 总命令执行进度，取值为 0~100
     */
    double getAllProgressPercent();

    /**
     * @return 返回单命令执行情况的文本描述
     */
    String getMessage();

    /**
     * @return 返回总体执行的情况描述
     */
    String getAllMessage();

    /**
     * 分段传输时必须的总大小
     *
     * @return 返回命令执行过程中会下载所有数据的大小
     */
    long getTotalSize();

    /**
     * 分段传输时已下载的数据量
     *
     * @return 返回下载条目执行的大小
     */
    long getFinishSize();

    /**
     * 返回当前操作的文件类型
     * @see FileType
     *
     * @return 返回当前操作的文件类型
     */
    FileType getFileType();
}
