/*
 * Fetches one page of a disk folder's files of one FileType, up to 200 entries starting at offset.
 * setDirId and setOffset choose the folder and page before the command runs.
 */
package com.garlanix.cloud.controller.share;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.model.enums.FileType;

/**
 * Fetches one page of a directory's files to share, 200 entries from the given offset.
 */
public class GetDiskShareListCommand extends DeviceCommand<GetShareListResult> {

    /**
     * Starts at 0 for the first page. For example, set it to 200 for the second.
     */
    private int offset = 0;
    private String dirId;
    private FileType fileType;

    public GetDiskShareListCommand(Context context, FileType fileType) {
        super(context);
        this.fileType = fileType;
    }

    @Override
    public GetShareListResult exec(DeviceManger manger) throws Exception {
        // dirId is null if setDirId was never called, and fileType comes from the constructor.
        return HMIAdapter.getInstance().getShareFileListByDir(mContext, dirId, offset, 200, fileType.getCode(), "", null);
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
