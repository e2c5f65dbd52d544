/*
 * Callback contract for a multi-file transfer command whose result is a list of file infos; it
 * adds a per-file completion notice and an error that ends the task and carries the result so far.
 */
package com.garlanix.cloud.controller.operate.listener;

import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.results.TransferDataListResult;

public interface TransferFileCommandListener extends CommandListener<TransferDataListResult<FileInfo>> {

    /**
     * 一个文件下载完成，每下载一个文件就会调用
     * @param fileInfo the file info
     */
    void onDataComplete(FileInfo fileInfo);

    /**
     * 出错，结束任务
     * @param transferDataListResult 当前执行的结果
     */
    void onError(TransferDataListResult<FileInfo> transferDataListResult);


}
