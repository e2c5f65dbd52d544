/*
 * Copies the files of one directory listing to a local directory through HMIAdapter and reports
 * per-file progress. If the caller supplies no file list, exec builds one by paging through
 * GetUdiskFileCommand for dirId and fileType, optionally narrowing it with
 * ListUtils.getUDiskNeededFile and unSelectList. Directories are then dropped from a working copy,
 * and each remaining file is downloaded with downloadUdiskFile2LocalDir. In shared mode the
 * download goes straight into localDir; otherwise it goes into a cache file that is saved through
 * the matching DAO and then deleted. A FileDownloadListener feeds byte progress for the current
 * file into the same DefaultProgress that the loop updates, and is unregistered in a finally
 * block.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileDownloadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalFileDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 复制文件夹命令
 */
public class DownloadFileDirCommand extends DeviceCommand<Void> {

    /**
     * If this is null or empty, exec fills it from the listing. After exec it holds the list that
     * was actually processed.
     */
    private Collection<FileInfo> fileInfoList;
    private String localDir;
    private String from;
    private boolean isCanceled = false;
    /**
     * Chooses the download target. When true, the file is written straight into localDir and kept.
     * When false, it is written to a cache file that is deleted after the DAO save.
     */
    private boolean isShared = false;
    /**
     * Used only when exec fetches the listing itself, and only when it is non-empty. It is passed
     * together with the listing to ListUtils.getUDiskNeededFile.
     */
    private Collection<FileInfo> unSelectList;
    /**
     * Directory passed to every listing page request.
     */
    private String dirId;

    private LocalPhotoDao mLocalPhotoProvider;
    private LocalVideoDao mLocalVideoProvider;
    private LocalFileDao mLocalFileProvider;

    /**
     * Filter for the listing request. When it is null, exec uses FileType.AllFile.
     */
    private FileType fileType;

    /**
     * 复制文件夹命令
     */
    public DownloadFileDirCommand(Context context) {
        super(context);
        mLocalPhotoProvider = new LocalPhotoDao(context);
        mLocalVideoProvider = new LocalVideoDao(context);
        mLocalFileProvider = new LocalFileDao(context);
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setFileInfoList(Collection<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {

        final DefaultProgress progress = new DefaultProgress();
        final HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);

        FileDownloadListener fileDownloadListener = new FileDownloadListener() {
            private long fileFlag = 0;           // 当前文件的总大小，用于识别是否切换到了新文件
            // Last cumulative byte count reported for the current file.
            private long fileFinishSize = 0;
            private long lastSendTime = 0;

            @Override
            public void isExist(boolean isDowloaded) {
            }

            @Override
            public void onDownload(long totalSize, long downSize) {
                if (isCanceled || hmiAdapter.getIsCancelDownload()) {
                    return;
                }

                Log.i("dltrace", "onDownload " + totalSize + " / " + downSize);
                if (fileFlag == 0 || fileFlag != totalSize) {
                    fileFlag = totalSize;
                    fileFinishSize = 0;
                }
                fileFinishSize = downSize;
                // Unlike the batch copy command, the percent here is per file. Example: 250 of
                // 1000 bytes gives 25.0. A totalSize of 0 produces NaN or infinity rather than an
                // exception, because the division is floating point.
                progress.setProgressPercent(fileFinishSize * 100.0 / totalSize);
                long currentTime = SystemClock.elapsedRealtime();
                // Throttles UI updates to at most one every 50 ms, and the first callback always
                // posts.
                if (lastSendTime == 0 || (currentTime - lastSendTime) > 50) {
                    postProgressMessage(progress);
                    lastSendTime = currentTime;
                }
            }
        };
        hmiAdapter.setFileDownloadListener(fileDownloadListener);
        try {
            // With no list from the caller, the list comes from the disk listing. A first message
            // is posted so that progress shows while the pages load.
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                progress.setFinishCount(0);
                progress.setMessage(mContext.getString(R.string.download_file_loading) + " ...");
                postProgressMessage(progress);
                List<FileInfo> mediaList = getUdiskFileList(deviceManger, fileType != null ? fileType : FileType.AllFile);
                List<FileInfo> fileList;
                // An empty listing ends the run with fileInfoList set to the empty list, and no
                // further messages are posted.
                if (mediaList.isEmpty()) {
                    fileInfoList = mediaList;
                    return null;
                } else {
                    // Walks the derived list backwards so that removing an entry by index does not
                    // shift entries still to be visited.
                    if (unSelectList != null && !unSelectList.isEmpty()) {
                        fileList = ListUtils.getUDiskNeededFile(unSelectList, mediaList);
                        int size = fileList.size();
                        for (int i = size - 1; i >= 0; i--) {
                            if (fileList.get(i).isDirectory()) {
                                fileList.remove(i);
                            }
                        }
                        fileInfoList = fileList;
                    } else {
                        fileList = mediaList;
                        fileInfoList = fileList;
                    }
                }
            }

            if (fileInfoList != null && !fileInfoList.isEmpty()) {
                // Both totals are taken from fileInfoList, not copyList, so they include any
                // directory entries that copyList drops. Zero-size entries are subtracted from the
                // count.
                int totalCount = fileInfoList.size();
                long totalSize = 0;
                // Directories are removed from a copy, so fileInfoList itself keeps its entries.
                // The loop runs backwards for the same index reason as above.
                List<FileInfo> copyList = new ArrayList<>();
                copyList.addAll(fileInfoList);
                int size = fileInfoList.size();
                for (int i = size - 1; i >= 0; i--) {
                    if (copyList.get(i).isDirectory()) {
                        copyList.remove(i);
                    }
                }
                for (FileInfo temp : fileInfoList) {
                    totalSize += temp.getSize();
                    if (0 == temp.getSize()) {
                        totalCount--;
                    }
                }
                int fileCount = 0;
                progress.setTotalCount(totalCount);
                progress.setTotalSize(totalSize);
                progress.setFinishSize(0);
                // Only non-directory entries reach the download loop.
                for (FileInfo temp : copyList) {
                    // Cancellation is checked only between files and in the listener.
                    if (isCanceled || hmiAdapter.getIsCancelDownload()) {
                        // Copies the local flag back to the adapter. A cancel that came from the
                        // adapter while isCanceled is false resets the adapter flag to false.
                        hmiAdapter.setCancelDownload(isCanceled); // 如果是通过API取消，那么同时取消相关操作
                        hmiAdapter.setFileDownloadListener(null);
                        postCancel();
                        return null;
                    }
                    // Zero-size files still advance the finish count, but nothing is downloaded
                    // for them.
                    if (0 == temp.getSize()) {
                        fileCount++;
                        progress.setFinishCount(fileCount);
                        continue;
                    }
                    fileCount++;
                    progress.setFinishCount(fileCount);
                    boolean isExist = false;
                    // The file type selects both the message text and the DAO that checks whether
                    // the file already exists in localDir.
                    switch (temp.getFileType()) {

                        case Photo: {
                            progress.setMessage(mContext.getString(R.string.download_photo_loading) + " " + progress.getFinishCount() + " / " + progress.getTotalCount());
                            isExist = mLocalPhotoProvider.isExist(temp, localDir);
                            break;
                        }
                        case Video: {
                            progress.setMessage(mContext.getString(R.string.download_video_loading) + " " + progress.getFinishCount() + " / " + progress.getTotalCount());
                            isExist = mLocalVideoProvider.isExist(temp, localDir);
                            break;
                        }
                        default: {
                            progress.setMessage(mContext.getString(R.string.download_file_loading) + " " + progress.getFinishCount() + " / " + progress.getTotalCount());
                            isExist = mLocalFileProvider.isExist(temp, localDir);
                            break;
                        }
                    }
                    postProgressMessage(progress);
                    if (!isExist) {
                        // Rejects names that would not resolve directly inside the target
                        // directory. Unlike the batch copy command, such a file is only logged and
                        // recorded nowhere.
                        if (!isPlainFileName(temp.getName())) {
                            Log.w("dltrace", "skip file name " + temp.getName());
                            continue;
                        }
                        // Uses the external cache directory, and falls back to the internal one
                        // when getExternalCacheDir returns null.
                        File tempDir = mContext.getExternalCacheDir();
                        if (tempDir == null) {
                            tempDir = mContext.getCacheDir();
                        }
                        File cacheFile = new File(tempDir, temp.getName());
                        // Stale copies in the cache and in localDir are removed first, so a
                        // leftover file is not taken for the new download.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        File shareFile = new File(localDir, temp.getName());
                        if (shareFile.exists()) {
                            shareFile.delete();
                        }
                        boolean isDownLoadToShareDir = false;
                        if (isShared)
                        {
                            hmiAdapter.downloadUdiskFile2LocalDir(temp.getId(), shareFile.getAbsolutePath(), totalCount);
                        }else{
                            hmiAdapter.downloadUdiskFile2LocalDir(temp.getId(), cacheFile.getAbsolutePath(), totalCount);

                        }
                        // The path points at the file that was just downloaded, which is the shared
                        // file in shared mode and the cache file otherwise.
                        temp.setPath(isShared ? shareFile.getAbsolutePath() : cacheFile.getAbsolutePath());
                        // For photos and videos, the save result is only logged below KITKAT. From
                        // KITKAT on, a failed save starts an asynchronous media scan of the
                        // expected file in localDir, or in the public Pictures or Movies folder
                        // when localDir is null or empty.
                        if (FileType.Photo == temp.getFileType()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                boolean isPhotoSuccess = mLocalPhotoProvider.saveData(temp, localDir);
                                Log.i("dltrace", " 图片下载后保存到媒体库" + isPhotoSuccess);

                            } else {
                                if (!mLocalPhotoProvider.saveData(temp, localDir)) {
                                    String dir = localDir;
                                    if (dir == null || dir.isEmpty()) {
                                        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    }
                                    File file = new File(dir, temp.getName());
                                    MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("dltrace", "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
                                        }
                                    });
                                }
                            }
                        } else if (FileType.Video == temp.getFileType()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                boolean isVideoSuccess =  mLocalVideoProvider.saveData(temp, localDir);
                                Log.i("dltrace", " 视频下载后保存到媒体库" + isVideoSuccess);
                            } else {
                                if (!mLocalVideoProvider.saveData(temp, localDir)) {
                                    String dir = localDir;
                                    if (dir == null || dir.isEmpty()) {
                                        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                                    }
                                    final File file = new File(dir, temp.getName());
                                    MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("dltrace", " file 存在 = " + file.exists() + "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
                                        }
                                    });
                                }
                            }
                        }else {
                            // Only for files that are neither photos nor videos does a successful
                            // save switch the recorded path to the shared file.
                            isDownLoadToShareDir = mLocalFileProvider.saveData(temp, localDir);
                        }

                        // In shared mode the downloaded file is the result itself, so the cache
                        // copy is deleted only in cache mode.
                        if (!isShared && cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        if (isDownLoadToShareDir) {
                            temp.setPath(shareFile.getAbsolutePath());
                        }
                    } else {
                        if (FileType.Photo == temp.getFileType()) {

                        } else if (FileType.Video == temp.getFileType()) {

                        }
                        // A file that already exists is only logged, and nothing is downloaded or
                        // saved for it.
                        Log.i("fscheck", "文件已存在  " + temp.getName());
                    }
                }
            }
        } finally {
            // Unregisters the listener on a normal return, including the early return for an empty
            // listing, and when an exception is thrown.
            hmiAdapter.setFileDownloadListener(null);
        }
        return null;
    }

    /**
     * True for a non-empty name that is neither . nor .. and contains no / or platform separator,
     * so new File(dir, name) stays directly inside dir.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Fetches the listing in pages, using the number of entries gathered so far as the offset of
     * the next request. Example: if the first page brings 5 entries, the next request uses offset
     * 5. The loop stops when a request returns null or its getResult() list is empty. The entries
     * themselves are taken from getFileInfoList().
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType fileType) throws Exception {
        GetUdiskFileCommand command = new GetUdiskFileCommand(mContext, 20, fileType);
        List<FileInfo> result = new ArrayList<>();
        GetFileListResult fileInfoSubList;
        do {
            int offset = result.size();
            command.setOffset(offset);
            // The same command object is reused for every page, so category and directory are set
            // again before each exec.
            command.setCategory("all_disk_file");
            command.setDirId(dirId);
            fileInfoSubList = command.exec(deviceManger);
            if (fileInfoSubList != null) {
                result.addAll(fileInfoSubList.getFileInfoList());
            }
        } while (fileInfoSubList != null && fileInfoSubList.getResult().size() > 0);

        return result;
    }
}
