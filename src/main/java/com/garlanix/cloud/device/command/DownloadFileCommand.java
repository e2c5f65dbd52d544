/*
 * Copies a set of files described by FileInfo into a local directory through the shared HMIAdapter
 * and reports progress as it goes. The caller sets the file list, the target directory and a
 * source tag, then calls exec. The tag picks which HMIAdapter download call runs for each file. A
 * FileDownloadListener registered by exec turns byte callbacks into updates of one DefaultProgress
 * that the per-file loop also writes, and a finally block unregisters it. Zero-size files are
 * skipped, files the local DAOs already report as present are not downloaded, and names that are
 * not plain file names go into the failed list.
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

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

/**
 * 复制文件命令
 */
public class DownloadFileCommand extends DeviceCommand<Void> {

    /**
     * Files to copy. If this is null, exec does nothing. Entries of size 0 are neither counted nor
     * downloaded.
     */
    private Collection<FileInfo> fileInfoList;
    private String localDir;
    /**
     * Compared in exec against from_history, from_media, from_udisk and from_encrypt by calling
     * equals on it, so it must be set before exec reaches a file that needs downloading. Any other
     * value downloads nothing for that file.
     */
    private String from;
    /**
     * Checked before each file and in each listener callback, alongside the adapter's own cancel
     * flag.
     */
    private boolean isCanceled = false;
    /**
     * Passed only to the from_history download call.
     */
    private int moId;

    /**
     * Both sets are replaced by new ones at the start of each exec, so a set obtained from a
     * getter before exec is not the one that run fills.
     */
    private Collection<FileInfo> failedList = new HashSet<>();
    private Collection<FileInfo> successList = new HashSet<>();

    /**
     * These DAOs check whether a file already exists in localDir and save media records after a
     * download. The DAO used depends on the file type.
     */
    private LocalPhotoDao mLocalPhotoProvider;
    private LocalVideoDao mLocalVideoProvider;
    private LocalFileDao mLocalFileProvider;

    /**
     * 复制文件命令
     */
    public DownloadFileCommand(Context context, int moId) {
        super(context);
        this.moId = moId;
        mLocalPhotoProvider = new LocalPhotoDao(context);
        mLocalVideoProvider = new LocalVideoDao(context);
        mLocalFileProvider = new LocalFileDao(context);

    }

    /**
     * Only sets the flag. The loop stops at its next file boundary, and the listener ignores
     * callbacks from then on.
     */
    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFileInfoList(Collection<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public Collection<FileInfo> getFailedList() {
        return failedList;
    }

    public Collection<FileInfo> getSuccessList() {
        return successList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {

        final DefaultProgress progress = new DefaultProgress();
        final HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);

        // Fresh sets for this run. The from_history call receives both sets, and invalid names are
        // added to failedList here.
        failedList = new HashSet<>();
        successList = new HashSet<>();
        FileDownloadListener fileDownloadListener = new FileDownloadListener() {

            private long fileFlag = 0;           // 当前文件的总大小，用于识别是否切换到了新文件
            // Cumulative byte count last reported for the current file, used to turn each
            // cumulative downSize into an increment.
            private long fileFinishSize = 0;
            // Time of the last posted message in elapsedRealtime milliseconds, where 0 means
            // nothing has been posted yet.
            private long lastSendTime = 0;


            @Override
            public void isExist(boolean isDowloaded) {
            }

            @Override
            public void onDownload(long totalSize, long downSize) {
                if (isCanceled || hmiAdapter.getIsCancelDownload()) {
                    return;
                }

                // A change in totalSize is treated as the start of a new file, so the running
                // count restarts. Example: callbacks (1000,400), (1000,1000), (500,200) add 400,
                // then 600, then 200 to the batch total.
                if (fileFlag == 0 || fileFlag != totalSize) {
                    fileFlag = totalSize;
                    fileFinishSize = 0;
                }
                long delta = downSize - fileFinishSize;
                fileFinishSize = downSize;
                // Each callback adds only the bytes received since the last call for the
                // current file.
                progress.addFinishSize(delta);
                Log.i("dltrace", "down  = " + downSize + "  total = " + totalSize);
                // Percent of the whole batch rather than the current file. Example: 300 bytes
                // finished out of a 1200-byte batch gives 25.0.
                progress.setProgressPercent(progress.getFinishSize() * 100.0 / progress.getTotalSize());
                long currentTime = SystemClock.elapsedRealtime();
                // Throttles UI updates to at most one every 50 ms, and the very first callback
                // always posts.
                if (lastSendTime == 0 || (currentTime - lastSendTime) > 50) {
                    postProgressMessage(progress);
                    lastSendTime = currentTime;
                }
            }
        };
        // Registered before the loop so that byte callbacks from any download in this run update
        // this progress object.
        hmiAdapter.setFileDownloadListener(fileDownloadListener);
        try {
            if (fileInfoList != null) {
                // totalCount leaves out zero-size files, which keeps it consistent with the loop
                // below, where those files are skipped without being numbered.
                int totalCount = fileInfoList.size();
                // The sum is kept in a long, so totals above 2 GiB do not overflow.
                long totalSize = 0;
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
                for (FileInfo temp : fileInfoList) {
                    // Cancellation is checked only here, between files, and in the listener.
                    if (isCanceled || hmiAdapter.getIsCancelDownload()) {
                        // Copies the local flag back to the adapter. Example: if the adapter flag
                        // triggered the cancel while isCanceled is false, the adapter flag is
                        // reset to false.
                        hmiAdapter.setCancelDownload(isCanceled); // 如果是通过API取消，那么同时取消相关操作
                        hmiAdapter.setFileDownloadListener(null);
                        postCancel();
                        return null;
                    }
                    if (0 == temp.getSize()) {
                        continue;
                    }
                    // Numbers every non-empty file, including files that already exist, so the
                    // message reads for example "3 / 5".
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
                    // Posted once per file before any download starts, so the count updates even
                    // for files that are skipped.
                    postProgressMessage(progress);
                    if (!isExist) {
                        // Rejects any name that would not resolve directly inside the target
                        // directory when joined to it, such as .. or a name containing a
                        // separator. Such files count as failed.
                        if (!isPlainFileName(temp.getName())) {
                            Log.w("dltrace", "skip file name " + temp.getName());
                            failedList.add(temp);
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

                        // The record points at the cache file while the download and the DAO saves
                        // run. It switches to the shared file only if the encrypted download
                        // reports success.
                        temp.setPath(cacheFile.getAbsolutePath());
                        // from_media writes to the cache file, from_udisk writes straight to the
                        // file in localDir, and from_encrypt writes into localDir with this
                        // listener and returns a success flag.
                        if (from.equals("from_history")) {
                            hmiAdapter.downloadFile(moId, temp, "" + temp.getId(), totalCount, failedList, successList);
                        } else if (from.equals("from_media")) {
                            hmiAdapter.downloadUdiskFile2LocalDir(temp.getId(), cacheFile.getAbsolutePath(), totalCount);
                        } else if (from.equals("from_udisk")) {
                            hmiAdapter.downloadUdiskFile2LocalDir(temp.getId(), shareFile.getAbsolutePath(), totalCount);
                        } else if (from.equals("from_encrypt")) {
                            isDownLoadToShareDir = hmiAdapter.downloadEcryptFile(temp.getCloudUrl(), localDir, temp.getName(), false, fileDownloadListener);
                        }

                        // Only these two sources save a media record afterwards and delete the
                        // cache copy.
                        if (from.equals("from_media") || from.equals("from_history")) {
                            if (FileType.Photo == temp.getFileType()) {
                                if (mLocalPhotoProvider.saveData(temp, localDir)) {
                                }
                            } else if (FileType.Video == temp.getFileType()) {
                                // Below KITKAT the video save result is ignored. From KITKAT on, a
                                // failed save starts a media scan of the file's expected place in
                                // localDir, or in the public Movies folder when localDir is null
                                // or empty.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mLocalVideoProvider.saveData(temp, localDir);
                                } else {
                                    if (!mLocalVideoProvider.saveData(temp, localDir)) {
                                        String dir = localDir;
                                        if (dir == null || dir.isEmpty()) {
                                            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                                        }
                                        File file = new File(dir, temp.getName());
                                        // The scan runs asynchronously, and its callback only
                                        // logs.
                                        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("dltrace", "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
                                            }
                                        });
                                    }
                                }
                            }

                            // Deleted only after saveData has returned, because the record still
                            // points at this cache file while saveData runs.
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                        }

                        // Only the from_encrypt branch can set this flag.
                        if (isDownLoadToShareDir) {
                            temp.setPath(shareFile.getAbsolutePath());
                        }
                    } else {
                        if (FileType.Photo == temp.getFileType()) {

                        } else if (FileType.Video == temp.getFileType()) {

                        }
                        // A file that already exists is only logged. It is added to neither the
                        // success list nor the failed list.
                        Log.i("fscheck", "文件已存在  " + temp.getName());
                    }
                }
            }
        } finally {
            // Unregisters the listener on a normal return and when an exception is thrown.
            hmiAdapter.setFileDownloadListener(null);
        }
        return null;
    }

    /**
     * True for a non-empty name that is neither . nor .. and contains no / or platform separator,
     * so new File(dir, name) stays directly inside dir. Example: photo.jpg passes, while ../a.jpg
     * and a/b.jpg fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }
}
