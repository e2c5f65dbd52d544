/*
 * Stores a collection of FileInfo entries through its setter, while exec returns null at once
 * without reading that collection or the device manager.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;

import java.util.Collection;

public class ShareFilesCommand extends DeviceCommand<Void> {


    private static final String TAG = ShareFilesCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    private Collection<FileInfo> localDownloadInfoList;

    public ShareFilesCommand(Context context) {
        super(context);
    }

    public void setLocalDownloadInfooList(Collection<FileInfo> localDownloadInfoList){
        this.localDownloadInfoList = localDownloadInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        return null;
    }

}
