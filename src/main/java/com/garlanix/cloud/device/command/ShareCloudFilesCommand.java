/*
 * Downloads cloud or device files into a local directory for sharing, returning the collection it
 * worked on. When fileInfoList is null or empty, exec first pages through either the
 * backup-history listing or the U-disk listing using helper commands, and can narrow that listing
 * by the unselected entries. It then keeps only photos and downloads each one the local photo DAO
 * does not already hold, choosing the download call by the from value. An anonymous listener
 * registered on the HMIAdapter singleton turns byte counts into throttled progress posts, and a
 * finally block clears it again. Cancellation is checked before each file through both the local
 * flag and the adapter's flag.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileDownloadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ShareCloudFilesCommand extends DeviceCommand<Collection<FileInfo>> {


    private static final String TAG = ShareCloudFilesCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    private LocalPhotoDao mLocalPhotoProvider;
    private Collection<FileInfo> fileInfoList;
    private boolean isCanceled = false;
    private String localDir;
    private FileType fileType;
    /**
     * Compared against string literals with from.equals, so it must be non-null before exec runs;
     * "from_history" selects the history listing, and any other value selects the U-disk listing.
     */
    private String from;
    private String category;
    private String dirId;
    /**
     * Both result sets are replaced by new empty HashSets at the start of each exec, so a later
     * run discards the earlier results; history downloads pass both sets to
     * hmiAdapter.downloadFile.
     */
    private Collection<FileInfo> failedList;
    private Collection<FileInfo> successList;
    private BackupInfo backupInfo;
    /**
     * When non-empty, the listing is narrowed through ListUtils and directories are removed from
     * the narrowed result.
     */
    private Collection<FileInfo> unSelectList;

    public ShareCloudFilesCommand(Context context) {
        super(context);
        mLocalPhotoProvider = new LocalPhotoDao(context);
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }

    public void setFileType(FileType fileType){
        this.fileType = fileType;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBackupInfo(BackupInfo backupInfo) {
        this.backupInfo = backupInfo;
    }

    /**
     * Writes the flag both locally and into the shared adapter, so the per-file loop and the
     * download callback see the cancel whichever flag they read.
     */
    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        HMIAdapter.getInstance(mContext).setCancelDownload(isCanceled);
    }

    public Collection<FileInfo> getFailedList() {
        return failedList;
    }

    public Collection<FileInfo> getSuccessList() {
        return successList;
    }

    @Override
    public Collection<FileInfo> exec(final DeviceManger deviceManger) throws Exception {
        // A single progress object is reused for every post; its counts, message and percent are
        // changed in place before each postProgressMessage.
        final DefaultProgress progress = new DefaultProgress();
        final HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        failedList = new HashSet<FileInfo>();
        successList = new HashSet<FileInfo>();
        // fileFlag holds the size of the file currently reporting, so a change in fileSize is
        // treated as the start of a new file.
        FileDownloadListener fileDownloadListener = new FileDownloadListener(){
            long fileFinishSize = 0;
            long fileFlag = 0;
            long lastSendTime = 0;

            @Override
            public void onDownload(long fileSize, long len) {
                if (!isCanceled && !hmiAdapter.getIsCancelDownload()) {
                    Log.i("denglin", "onDownload " + fileSize + " / " + len);
                    // Example: the first callback with fileSize 2000 sets fileFlag to 2000; a
                    // later callback reporting fileSize 5000 resets the finished count for the new
                    // file.
                    if (fileFlag == 0 || fileFlag != fileSize) {
                        fileFlag = fileSize;
                        fileFinishSize = 0;
                    }
                    fileFinishSize = len;

                    // Percent is computed in floating point as len * 100 / fileSize; for example,
                    // 500 of 2000 bytes gives 25.0.
                    progress.setProgressPercent(fileFinishSize * 100.0 / fileSize);
                    long now = SystemClock.elapsedRealtime();
                    // At most one post per 50 ms of elapsed realtime; the first callback always
                    // posts because lastSendTime starts at 0.
                    if (lastSendTime == 0 || now - lastSendTime > 50) {
                        postProgressMessage(progress);
                        lastSendTime = now;
                    }
                }
            }

            @Override
            public void isExist(boolean isLocalFile) {

            }
        };
        // Registered before any listing or download starts; the finally block removes it even when
        // exec throws.
        hmiAdapter.setFileDownloadListener(fileDownloadListener);
        try {
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                progress.setFinishCount(0);
                // An initial message with a finish count of 0 is posted before the paging, which
                // may take several round trips.
                progress.setMessage(mContext.getString(R.string.download_file_loading) + " ...");
                postProgressMessage(progress);
                List<FileInfo> needDownloadList = new ArrayList<FileInfo>();
                List<FileInfo> totalList = new ArrayList<FileInfo>();
                if (from.equals("from_history")){
                    // A null fileType defaults to AllFile for both listings.
                    totalList = getHistoryFileList(deviceManger, fileType == null ? FileType.AllFile : fileType);
                    needDownloadList = ListUtils.getNeedDownloadFile(unSelectList, totalList);
                }else {
                    totalList = getUdiskFileList(deviceManger, fileType == null ? FileType.AllFile : fileType);
                    needDownloadList = ListUtils.getUDiskNeededFile(unSelectList, totalList);
                }
                // An empty listing leaves fileInfoList as an empty list and returns null with
                // nothing downloaded; the finally block still runs.
                if(totalList.isEmpty()){
                    fileInfoList = new ArrayList<>();
                    return null;
                }
                if (unSelectList != null && !unSelectList.isEmpty()) {
                    int dirSize = needDownloadList.size();
                    // Iterating from the end keeps the remaining indices valid while elements are
                    // removed.
                    for (int z = dirSize - 1; z >= 0; z--) {
                        if (needDownloadList.get(z).isDirectory()) {
                            needDownloadList.remove(z);
                        }
                    }
                    fileInfoList = needDownloadList;
                } else {
                    fileInfoList = totalList;
                }
            }
            if (fileInfoList != null && !fileInfoList.isEmpty()) {
                int infoSize = fileInfoList.size();
                // The total is taken from fileInfoList before the photo filter. For example, 10
                // entries that include 3 directories show a total of 10, even though at most 7 are
                // processed.
                progress.setTotalCount(infoSize);
                int index = 0;
                List<FileInfo> fileList = new ArrayList<FileInfo>();
                fileList.addAll(fileInfoList);
                // Measured on the unfiltered copy, so the download calls receive the count from
                // before the filter.
                infoSize = fileList.size();
                // only photos are shared; directories and other types are dropped
                for (int i = infoSize - 1; i >= 0; i--) {
                    if (fileList.get(i).isDirectory()) {
                        fileList.remove(i);
                        continue;
                    }
                    FileType fileTypeF = fileList.get(i).getFileType();
                    if (fileTypeF != FileType.Photo) {
                        fileList.remove(i);
                    }
                }
                if (fileList.isEmpty()) {
                    // Thrown when no photo remains after filtering; the finally block still
                    // detaches the listener.
                    throw new DeviceException("-13");
                }
                for (FileInfo info:fileList) {
                    // On cancel, the local flag is written back to the adapter, the listener is
                    // detached, a cancel is posted and the loop stops; files already downloaded
                    // stay where they are.
                    if (isCanceled || hmiAdapter.getIsCancelDownload()) {
                        hmiAdapter.setCancelDownload(isCanceled);
                        hmiAdapter.setFileDownloadListener(null);
                        postCancel();
                        break;
                    }
                    // Incremented before the work, so the message shows a 1-based position such as
                    // "3 / 10".
                    progress.setFinishCount(++index);
                    FileType fileTypeF = info.getFileType();
                    // exist starts as true; only the Photo case can make it false, by asking the
                    // DAO whether the entry is already saved for localDir.
                    boolean exist = true;
                    switch (fileTypeF) {
                        case Photo:
                            progress.setMessage(mContext.getString(R.string.download_photo_loading) + " " + progress.getFinishCount() + " / " + progress.getTotalCount());
                            exist = mLocalPhotoProvider.isExist(info, localDir);
                            break;
                        default:
                            break;
                    }
                    postProgressMessage(progress);
                    if (!exist) {
                        // getExternalCacheDir returns null when external storage is unavailable,
                        // so the internal cache directory is used in that case.
                        File cachePath = mContext.getExternalCacheDir();
                        if (cachePath == null) {
                            cachePath = mContext.getCacheDir();
                        }
                        File cacheFile = new File(cachePath, info.getName());
                        File shareFile = new File(localDir, info.getName());
                        // Both paths are built from the entry's name. An entry whose name resolves
                        // outside its base directory is recorded as failed and skipped.
                        if (!isInsideDir(new File(cachePath, ""), cacheFile)
                                || !isInsideDir(new File(localDir, ""), shareFile)) {
                            failedList.add(info);
                            continue;
                        }
                        // Existing copies in either location are deleted first, so each download
                        // writes a fresh file.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        boolean isDownload = false;
                        if (shareFile.exists()) {
                            shareFile.delete();
                        }
                        // Set before the download call, so the info object passed to downloadFile
                        // already points at the cache location.
                        info.setPath(cacheFile.getAbsolutePath());
                        // History downloads use the backup's id, or 0 when backupInfo is null.
                        // Media downloads go to the cache file, U-disk downloads go straight to
                        // the share file, and encrypt downloads go into localDir. Any other from
                        // value downloads nothing.
                        if (from.equals("from_history")){
                            hmiAdapter.downloadFile(backupInfo==null ? 0 : backupInfo.getMoId(),info,"" + info.getId(),infoSize,failedList,successList);
                        }else if (from.equals("from_media")){
                            hmiAdapter.downloadUdiskFile2LocalDir(info.getId(),
                                    cacheFile.getAbsolutePath(), infoSize);
                        }else if (from.equals("from_udisk")){
                            hmiAdapter.downloadUdiskFile2LocalDir(info.getId(), shareFile.getAbsolutePath(),
                                    infoSize);
                        }else if (from.equals("from_encrypt")){
                            isDownload = hmiAdapter.downloadEcryptFile(info.getCloudUrl(),localDir,info.getName(),true,fileDownloadListener);
                        }
                        // Only the encrypt branch assigns isDownload, so only a successful encrypt
                        // download switches the path to the share file; U-disk entries keep the
                        // cache path.
                        if (!from.equals("from_media") && !from.equals("from_history")) {
                            if (isDownload) {
                                Log.i("denglin", "文件已下载到缓存目录  " + localDir);
                                info.setPath(shareFile.getAbsolutePath());
                            }
                        } else {
                            // For media and history, the photo is recorded in the DAO under
                            // localDir and the cache copy is deleted afterwards.
                            info.setPath(cacheFile.getAbsolutePath());
                            if (FileType.Photo == info.getFileType()) {
                                mLocalPhotoProvider.saveData(info, localDir);
                            }
                            if (cacheFile.exists()) {
                                Log.i("denglin", "文件已下载  " + cacheFile.getAbsolutePath());
                                cacheFile.delete();
                            }
                        }
                    } else {
                        Log.i("denglin", "文件已存在  " + localDir);
                    }
                }
            }
        }finally {
            hmiAdapter.setFileDownloadListener(null);
        }

        return fileInfoList;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. An IOException
     * from canonicalisation propagates out of exec.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/cache2/x" from matching the base
        // "/cache".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Pages 20 entries at a time, using the number collected so far as the offset. For example,
     * pages of 20, 20 and 7 are requested at offsets 0, 20 and 40, and then once more at 47; the
     * loop stops on a null result or an empty getResult().
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType type) throws Exception {
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(mContext, 20, type);
        GetFileListResult infoList = null;
        List<FileInfo> totalList = new ArrayList<FileInfo>();
        do {
            int offset = totalList.size();
            getUdiskFileCommand.setOffset(offset);
            getUdiskFileCommand.setCategory(category);
            getUdiskFileCommand.setDirId(dirId);
            // The control pass is read from deviceManger again for every page request.
            getUdiskFileCommand.setPass(deviceManger.getControlPass());
            infoList = getUdiskFileCommand.exec(deviceManger);
            if (infoList != null) {
                totalList.addAll(infoList.getFileInfoList());
            }
        } while (infoList != null && infoList.getResult().size() > 0);
        return totalList;
    }

    /**
     * Pages the same way as the U-disk listing, but advances through setNum and uses backup id 0
     * when backupInfo is null.
     */
    private List<FileInfo> getHistoryFileList(DeviceManger deviceManger, FileType type) throws Exception {
        GetFileListCommand getFileListCommand = new GetFileListCommand(mContext, backupInfo == null ? 0 : backupInfo.getMoId(), type);
        GetFileListResult infoList = null;
        List<FileInfo> totalList = new ArrayList<FileInfo>();
        do {
            int offset = totalList.size();
            getFileListCommand.setNum(offset);
            infoList = getFileListCommand.exec(deviceManger);
            if (infoList != null) {
                totalList.addAll(infoList.getFileInfoList());
            }
        } while (infoList != null && infoList.getResult().size() > 0);
        return totalList;
    }

}
