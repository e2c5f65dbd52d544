/*
 * Builds one paged request for the files under a directory. The caller creates it with a file type
 * and fills the directory id, offset, page size, last name and target collection through the
 * setters. exec then passes all of them to the HMIAdapter singleton in one call and returns its
 * GetFileListResult.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

import java.util.Collection;

public class GetDiskFileListCommand extends DeviceCommand<GetFileListResult> {
    private static final boolean DEBUG = false;
    private static final String TAG = GetDiskFileListCommand.class
            .getSimpleName();

    private int pageSize = 200;
    private int offset = 0;
    private String dirId;
    private String lastName;
    private FileType fileType;
    private Collection<FileInfo> fileInfos;
    private String pass;

    public GetDiskFileListCommand(Context context, FileType fileType) {
        super(context);
        this.fileType = fileType;
    }

    @Override
    public GetFileListResult exec(DeviceManger manger) throws Exception {
        // A null lastName is sent as an empty string. fileType must be non-null because its code
        // is read here, and fileInfos is passed on as given, even if null.
        return HMIAdapter.getInstance().getFileListByDir(mContext, dirId,
                offset, pageSize, fileType.getCode(),
                lastName == null ? "" : lastName, fileInfos);
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFileInfos(Collection<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
