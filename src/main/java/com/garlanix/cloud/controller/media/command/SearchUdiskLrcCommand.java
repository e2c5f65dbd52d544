/*
 * Looks for a lyrics file in the same directory as a track on the device, downloads its text
 * through LrcUtils, stores that text on the FileInfo and parses it into LrcRow entries with
 * DefaultLrcBuilder. setFileInfo must be called before exec; without it exec returns an empty
 * list. Cancelling sets a flag on the shared HMIAdapter singleton. getAllLrcFileList pages through
 * every file with the lrc extension in the track's parent directory.
 */
package com.garlanix.cloud.controller.media.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.controller.media.lrc.ILrcBuilder;
import com.garlanix.cloud.controller.media.lrc.LrcUtils;
import com.garlanix.cloud.controller.media.lrc.impl.DefaultLrcBuilder;
import com.garlanix.cloud.controller.media.lrc.impl.LrcRow;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.model.FileDetailInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找U盘歌词
 */

public class SearchUdiskLrcCommand extends DeviceCommand<List<LrcRow>> {
    /**
     * The track whose lyrics are searched; its parent is the directory that gets searched.
     */
    private FileInfo fileInfo;
    private boolean isCanceled = false;

    public SearchUdiskLrcCommand(Context context) {
        super(context);
    }

    /**
     * Fetches pages of 200 files, each starting at an offset equal to the number collected so far.
     * With 450 matches the offsets are 0, 200 and 400, then 450, where an empty page ends the
     * loop.
     */
    private List<FileInfo> getAllLrcFileList(DeviceManger mDeviceManger, FileInfo mFileInfo) throws Exception {
        GetDiskFileListCommand getMediaFileListCommand = new GetDiskFileListCommand(
                mContext, FileType.Other);

        final int step = 200;
        List<FileInfo> mFileList = new ArrayList<FileInfo>();
        GetFileListResult mFileListResult;
        do {
            getMediaFileListCommand.setOffset(mFileList.size());
            getMediaFileListCommand.setPageSize(step);
            getMediaFileListCommand.setDirId(mFileInfo.getParent());
            getMediaFileListCommand.setLastName("lrc");
            mFileListResult = getMediaFileListCommand.exec(mDeviceManger);
            if (mFileListResult != null) {
                mFileList.addAll(mFileListResult.getFileInfoList());
            }
            // Cancellation is checked only after a page has been added, so a cancel keeps the
            // pages fetched up to that point.
            if (HMIAdapter.getInstance().isCanceled()) {
                break;
            }
        } while (mFileListResult != null && mFileListResult.getResult().size() > 0);
        return mFileList;
    }


    @Override
    public List<LrcRow> exec(DeviceManger mDeviceManger) throws Exception {
        List<LrcRow> mLrcRowList = new ArrayList<LrcRow>();
        if (fileInfo != null) {
            HMIAdapter hmiAdapter = HMIAdapter.getInstance();
            // The search name is the track name as returned by getNameExceptFormat with ".lrc"
            // appended, and it is matched in the parent directory by that exact name.
            String nameExceptFormat = StringUtils.getNameExceptFormat(fileInfo.getName());
            String searchName = nameExceptFormat + ".lrc";
            try {
                // Without a parent directory there is nowhere to look, so the result is an empty
                // list.
                if (TextUtils.isEmpty(fileInfo.getParent())) {
                    return mLrcRowList;
                }
                FileDetailInfo mFileDetailInfo = hmiAdapter.getFileListByName(fileInfo.getParent(), searchName);
                // A null result means no matching lyrics file, and the list stays empty.
                if (mFileDetailInfo != null) {
                    String lrcFromUrl = LrcUtils.getLrcFromUrl(mFileDetailInfo.getUrl());
                    // Side effect: the raw lyric text is kept on the FileInfo as well as being
                    // parsed.
                    fileInfo.setLrc(lrcFromUrl);
                    Log.i("denglin", " 获取到 歌词 lrc = " + lrcFromUrl);
                    ILrcBuilder mILrcBuilder = new DefaultLrcBuilder();
                    mLrcRowList = mILrcBuilder.getLrcRows(lrcFromUrl);
                }
            } catch (Exception e) {
                Log.i("denglin", " getFileListByName e = " + e.getMessage());
            }
        }
        return mLrcRowList;
    }

    @Override
    public void setCanceled(boolean canceled) {
        // The flag lives on the HMIAdapter singleton, so it is shared rather than held per
        // command, and the paging loop above reads it from there.
        this.isCanceled = canceled;
        HMIAdapter.getInstance().setCanceled(this.isCanceled);
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
