/*
 * Downloads cloud-disk files into a local share directory so they can be shared, and reports byte
 * and count progress through a DefaultProgress sent with the DeviceCommand post methods. Callers
 * set it up through the setters before exec: either an explicit file list, or "all" mode with a
 * file type, directory id and unselected entries, plus the target localDir. In "all" mode exec
 * first pages through the disk's share list; otherwise it uses the copied list from
 * setFileInfoList. Each file is reused when a local copy of the same length exists; otherwise it
 * is downloaded into the app cache by HMIAdapter and saved into localDir by the photo, video or
 * general DAO. Handled files come back as clones whose path points into localDir, and the
 * adapter's transfer callback is released in a finally block.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.display.command.DecryptFilesCommand;
import com.garlanix.cloud.controller.share.GetDiskShareListCommand;
import com.garlanix.cloud.controller.share.GetShareListResult;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 分享云盘文件
 */
public class ShareFileCommand extends DeviceCommand<List<FileInfo>> {
    /**
     * Working list for exec, which prunes it in place. In "all" mode exec replaces it with the
     * list it builds.
     */
    private List<FileInfo> fileInfoList = new ArrayList<>();
    private String localDir;
    private LocalPhotoDao mLocalPhotoProvider;
    private LocalVideoDao mLocalVideoProvider;
    private LocalDownloadDao mLocalFileProvider;

    /**
     * Entries deselected in "all" mode. exec passes them with the full share list to
     * ListUtils.getUDiskShareFile, and that result becomes the list to fetch.
     */
    private List<FileInfo> unSelectList = new ArrayList<>();
    /**
     * Accumulates over every exec call until clearData. The contains checks compare source
     * FileInfo objects against stored clones, so duplicate suppression depends on FileInfo.equals.
     */
    private List<FileInfo> resultList = new ArrayList<>();
    /**
     * Read both by the transfer callback and at the top of each file iteration, so a cancel stops
     * progress updates and the remaining files.
     */
    private boolean isCanceled = false;

    private boolean isShared = false;
    private FileType fileType;
    private boolean isAll = false;
    private String dirId;

    private String from;

    public ShareFileCommand(Context context) {
        super(context);
        mLocalPhotoProvider = new LocalPhotoDao(context);
        mLocalVideoProvider = new LocalVideoDao(context);
        mLocalFileProvider = new LocalDownloadDao(context);
    }

    private void dcryptFiles(DeviceManger host) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (!from.equals("from_security")) {
            return;
        }

        String pass = host.getControlPass();
        if (TextUtils.isEmpty(pass)) {
            return;
        }
        new DecryptFilesCommand(getContext(), pass);
    }

    /**
     * Fetches the share list page by page. Each request's offset is the number of entries gathered
     * so far, so a first page of 50 entries makes the next request start at 50. The loop ends when
     * a request returns null or its getResult() list is empty.
     */
    private List<FileInfo> getUdiskShareFileList(DeviceManger host, FileType fileType) throws Exception {
        GetDiskShareListCommand command = new GetDiskShareListCommand(mContext, fileType);
        List<FileInfo> list = new ArrayList<>();
        GetShareListResult result = new GetShareListResult();
        do {
            command.setOffset(list.size());
            command.setDirId(dirId);
            result = command.exec(host);
            if (result != null) {
                list.addAll(result.getShareDataList());
            }
        } while (result != null?(result.getResult().size() > 0):false);
        return list;
    }

    @Override
    public void clearData() {
        fileInfoList.clear();
        unSelectList.clear();
        resultList.clear();
    }

    @Override
    public List<FileInfo> exec(DeviceManger host) throws Exception {

        DefaultProgress progress = new DefaultProgress();
        HMIAdapter adapter = HMIAdapter.getInstance();
        TransferCallBack callBack = new TransferCallBack() {
            // Per-download state shared across callbacks. fileFlag identifies the current file
            // only by its size, so two consecutive files of equal size are treated as one for the
            // reset below.
            long fileFlag = 0;
            long fileFinishSize = 0;
            long lastSendTime = 0;

            @Override
            public void onTransfer(long fileSize, long downloadSize) {
                if (isCanceled || adapter.isCanceled()) {
                    return;
                }
                Log.i("denglin", "onDownload " + fileSize + " / " + downloadSize);
                if (fileFlag == 0 || fileFlag != fileSize) {
                    fileFlag = fileSize;
                    fileFinishSize = 0;
                }
                fileFinishSize = downloadSize;
                // On completion the whole file size moves into progress's finish total and the
                // per-file counter drops to 0, so the bytes are not counted twice. With files of
                // 100 and 200 bytes, once file 1 is done and file 2 is at 40, allFinishSize is 40
                // + 100 = 140, or 46.7 percent of 300.
                if (fileFinishSize >= fileSize) {
                    progress.addFinishSize(fileSize);
                    fileFinishSize = 0;
                } else {
                    fileFinishSize = downloadSize;
                }
                long allFinishSize = fileFinishSize + progress.getFinishSize();
                progress.setProgressPercent(fileFinishSize * 100 / (double) fileSize);
                progress.setAllProgressPercent(allFinishSize * 100 / (double) progress.getTotalSize());
                long curTime = SystemClock.elapsedRealtime();
                // Throttles posts to one per 50 ms of elapsedRealtime. The first callback always
                // posts because lastSendTime starts at 0.
                if (lastSendTime == 0 || curTime - lastSendTime > 50) {
                    postProgressMessage(progress);
                    lastSendTime = curTime;
                }
            }

            @Override
            public void alreadyTransfer(boolean callback, long size) {
                if (callback) {
                    Log.i("denglin", "alreadyTransfer " + callback + " / " + size);
                    postComplete();
                    progress.addFinishSize(size);
                }
            }
        };
        try {
            if (isAll) {
                progress.setFinishCount(0);
                postProgressMessage(progress);
                // With no type set, "all" mode fetches every file type.
                List<FileInfo> udiskShareList = getUdiskShareFileList(host, fileType != null ? fileType : FileType.AllFile);
                List<FileInfo> selectShareList = new ArrayList<>();
                if (udiskShareList.isEmpty()) {
                    fileInfoList = new ArrayList<>();
                    // An empty share list returns null rather than the result list.
                    return null;
                }
                if (unSelectList != null && !unSelectList.isEmpty()) {
                    selectShareList = ListUtils.getUDiskShareFile(unSelectList, udiskShareList);
                    // Iterates backwards so each removal does not shift the indices still to be
                    // visited.
                    for (int i = selectShareList.size() - 1; i >= 0; i --) {
                        if (selectShareList.get(i).isDirectory()) {
                            selectShareList.remove(i);
                        }
                    }
                    fileInfoList = selectShareList;
                } else {
                    fileInfoList = udiskShareList;
                }
            }
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                return resultList;
            }
            long totalSize = 0;
            int totalCount = fileInfoList.size();
            // Drops zero-size entries and directories, iterating backwards for safe removal. For
            // example, 5 entries including one directory and one empty file give totalCount 3 and
            // totalSize equal to the sum of the other three sizes.
            for (int i = fileInfoList.size() - 1; i >= 0; i--) {
                if (fileInfoList.get(i).getSize() == 0 || fileInfoList.get(i).isDirectory()) {
                    fileInfoList.remove(i);
                    totalCount--;
                    continue;
                }
                totalSize += fileInfoList.get(i).getSize();
            }
            progress.setTotalCount(totalCount);
            progress.setTotalSize(totalSize);
            progress.setFinishSize(0);
            int finishCount = 0;
            // A cancel breaks out after releasing the callback and posting cancel. resultList is
            // still returned with the files finished so far.
            for (FileInfo file : fileInfoList) {
                if (isCanceled || adapter.isCanceled()) {
                    adapter.releaseTransferCallBack();
                    postCancel();
                    break;
                }
                // The count advances before the file is checked, so skipped and failed files still
                // count as handled.
                progress.setFinishCount(++finishCount);
                FileType fileType = file.getFileType();
                // Only a single path component is accepted as a name, so the file cannot land
                // outside localDir or the cache directory.
                if (!isPlainFileName(file.getName())) {
                    log.w("denglin", "分享文件名无效 " + file.getName());
                    continue;
                }
                boolean isexist = false;
                File localFile = new File(localDir, file.getName());
                // An existing local file with the exact byte length is reused without downloading.
                if (localFile.exists() && localFile.length() == file.getSize()) {
                    isexist = true;
                }
                progress.setMessage(mContext.getString(R.string.share_buffring) + " " + file.getName());
                if (!isexist) {
                    // Prefers the external cache and falls back to internal cache when external
                    // storage is unavailable. A stale cache file of the same name is deleted
                    // before the download.
                    File tempDir = mContext.getExternalCacheDir();
                    if (tempDir == null) {
                        tempDir = mContext.getCacheDir();
                    }
                    File cacheFile = new File(tempDir, file.getName());
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    // A failed download skips the file without recording a result.
                    if (!adapter.downFileToShare(file.getId(), cacheFile.getAbsolutePath(), callBack)) {
                        log.w("denglin", "分享文件下载失败");
                        continue;
                    }
                    boolean result;
                    // The save target depends on the file's own type, not on the fileType field.
                    if (FileType.Photo == file.getFileType()) {
                        result = mLocalPhotoProvider.saveToSharePath(file, cacheFile.getAbsolutePath(), localDir);
                        log.w("denglin", " 图片下载后保存" + result);
                    } else if (FileType.Video == file.getFileType()) {
                        result = mLocalVideoProvider.saveToSharePath(file, cacheFile.getAbsolutePath(), localDir);
                        log.w("denglin", " 视频下载后保存 " + result);
                    } else {
                        result = mLocalFileProvider.saveToSharePath(file, cacheFile.getAbsolutePath(), localDir);
                        log.w("denglin", " 其它文件下载后保存 " + result);
                    }

                    // A clone pointing at localDir is recorded only when the DAO reports a
                    // successful save.
                    if (result && !resultList.contains(file)) {
                        localFile = new File(localDir, file.getName());
                        FileInfo info = (FileInfo) file.clone();
                        info.setPath(localFile.getAbsolutePath());
                        resultList.add(info);
                    }

                    // Downloaded files skip the manual progress update below, because the transfer
                    // callback already counted their bytes.
                    continue;
                }
                if (!resultList.contains(file)) {
                    localFile = new File(localDir, file.getName());
                    FileInfo info = (FileInfo) file.clone();
                    info.setPath(localFile.getAbsolutePath());
                    resultList.add(info);
                }
                // No transfer callback fires for a reused file, so its full size is added here and
                // a forced progress post follows.
                progress.addFinishSize(file.getSize());
                progress.setAllProgressPercent(progress.getFinishSize() * 100 / (double) progress.getTotalSize());
                postProgressMessage(progress, true);
                log.w("denglin", "分享文件已存在  " + file.getName() + progress.getFinishSize() * 100 / (double) progress.getTotalSize());
            }
        } finally {
            // Runs on normal exit, on exceptions and after a cancel, which has already released
            // the callback once.
            adapter.releaseTransferCallBack();
        }
        return resultList;
    }

    /**
     * Rejects null, empty, "." and "..". It also rejects any name whose File.getName differs from
     * the name itself: "a/b.jpg" yields "b.jpg" and returns false, while "photo.jpg" returns true.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.equals(new File(name).getName());
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    /**
     * Also sets the shared HMIAdapter flag, which the callback and the file loop read through
     * adapter.isCanceled.
     */
    @Override
    public void setCanceled(boolean canceled) {
        this.isCanceled = canceled;
        HMIAdapter.getInstance().setCanceled(isCanceled);
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    /**
     * Copies into the command's own list, so exec's in-place pruning never changes the caller's
     * list. Null clears it.
     */
    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList.clear();
        if (fileInfoList != null) {
            this.fileInfoList.addAll(fileInfoList);
        }
    }

    public void setFileType(FileType type) {
        this.fileType = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setShared(boolean share) {
        this.isShared = share;
    }

    /**
     * Copied the same way. Null leaves it empty.
     */
    public void setUnSelectList(Collection<FileInfo> list) {
        this.unSelectList.clear();
        if (list != null) {
            this.unSelectList.addAll(list);
        }
    }
}
