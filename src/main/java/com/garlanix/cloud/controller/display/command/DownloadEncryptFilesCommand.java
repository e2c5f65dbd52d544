/*
 * Downloads a set of files from the connected disk through HMIAdapter into a local cache file. It
 * then hands each file to a photo, video or generic download DAO to save under localDir, and sorts
 * the files into success, failed and invalid lists returned in a TransferDataListResult. Callers
 * set it up through the setters before exec runs, either with an explicit file list or with
 * setAll(true) plus a directory id, type and unselected list. exec drives the per-file loop, while
 * an anonymous TransferCallBack turns the adapter's byte-count callbacks into throttled progress
 * messages on one shared DefaultProgress. Both the loop and the callback poll the local cancel
 * flag and the HMIAdapter singleton's flag.
 */
package com.garlanix.cloud.controller.display.command;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadEncryptFilesCommand extends DeviceCommand<TransferDataListResult<FileInfo>> {
    private String                   localDir;
    private LocalPhotoDao         mLocalPhotoProvider;
    private LocalVideoDao         mLocalVideoProvider;
    private LocalDownloadDao      mLocalFileProvider;
    /**
     * Files to download: setFileInfoList replaces its contents, the isAll path in exec replaces
     * the list object, and exec removes zero-size and directory entries from it in place.
     */
    private List<FileInfo>           fileInfoList = new ArrayList<FileInfo>();
    /**
     * Read only when isAll is set; it is passed with the fetched listing to
     * ListUtils.getUDiskNeededFile, and when it is empty the whole listing is downloaded.
     */
    private List<FileInfo>           unSelectList = new ArrayList<FileInfo>();
    private String                   dirId;
    private FileType                 fileType;
    /**
     * Checked before each file and on every onTransfer callback, together with the HMIAdapter
     * flag.
     */
    private boolean                  isCanceled   = false;
    private boolean                  isShared     = false;
    private boolean                  isAll        = false;
    
    public DownloadEncryptFilesCommand(Context context){
        super(context);
        mLocalPhotoProvider = new LocalPhotoDao(context);
        mLocalVideoProvider = new LocalVideoDao(context);
        mLocalFileProvider = new LocalDownloadDao(context);
    }
    
    /**
     * Pages through the listing of dirId by re-running one GetDiskFileListCommand with the offset
     * set to the number of entries collected so far; pages of 50 and 20 give offsets 0, 50 and 70.
     * Paging stops when a page is null or its getResult() list is empty, so a null first page
     * yields an empty list, not null.
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger,FileType fileType) throws Exception{
        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(mContext,fileType);
        List<FileInfo> result = new ArrayList<FileInfo>();
        GetFileListResult fileListResult = null;
        do {
            getDiskFileListCommand.setOffset(result.size());
            getDiskFileListCommand.setDirId(dirId);
            fileListResult = getDiskFileListCommand.exec(deviceManger);
            if(fileListResult!=null){
                result.addAll(fileListResult.getFileInfoList());
            }
        } while (fileListResult!=null && fileListResult.getResult().size() > 0);
        return result;
    }
    
    /**
     * Compares canonical paths, which resolves ".." segments and symlinks, so a name such as
     * "../x" does not count as inside. A separator is appended to the base before the prefix test
     * so that, for dir /a/cache, the path /a/cache2/f is not treated as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
    
    /**
     * True only when HMIAdapter reports local disk info whose available amount exceeds 10 * 1024 *
     * 1024 = 10,485,760; missing info counts as no space, which makes exec stop with
     * DeviceException "-63".
     */
    private boolean isHasLocalSpace() {
        LocalDiskInfo localDiskInfo = HMIAdapter.getInstance().getLocalDiskInfo();
        if (localDiskInfo != null) {
            if (localDiskInfo.getAvailable() > 10 * 1024 * 1024) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public TransferDataListResult<FileInfo> exec(DeviceManger deviceManger) throws Exception {
        DefaultProgress progress = new DefaultProgress();
        HMIAdapter hmiAdapter = HMIAdapter.getInstance();
        TransferDataListResult<FileInfo> handleDataList = new TransferDataListResult<FileInfo>();
        List<FileInfo> succLists = new ArrayList<FileInfo>();
        List<FileInfo> failedLists = new ArrayList<FileInfo>();
        List<FileInfo> invalidLists = new ArrayList<FileInfo>();
        // Keeps per-file state across callbacks: fileFlag is the size reported for the file in
        // progress, fileFinishSize the amount done within it, and lastSendTime the time of the
        // last posted progress, used for throttling.
        TransferCallBack transferCallBack = new TransferCallBack() {
            long fileFinishSize = 0;
            long fileFlag       = 0;
            long lastSendTime   = 0;
            @Override
            public void alreadyTransfer(boolean b, long i) {
                // Only a true flag counts: it posts completion and adds i to the overall finished
                // size, so later percentages include it.
                if (b) {
                    Log.i("denglin", "alreadyTransfer " + b + " / " + i);
                    postComplete();
                    progress.addFinishSize(i);
                }
            }
            
            @Override
            public void onTransfer(long fileNum,long finished) {
                // On cancel the adapter callback is released and cancel is posted; exec's loop
                // sees the same flags before its next file.
                if(isCanceled || hmiAdapter.isCanceled()){
                    hmiAdapter.releaseTransferCallBack();
                    postCancel();
                    return;
                }
                Log.i("denglin","onDownload " + fileNum + " / " + finished);
                
                // fileNum is treated as the current file's total size, so a new value starts a new
                // file and resets its count.
                if(fileFlag == 0 || fileFlag != fileNum){
                    fileFlag = fileNum;
                    fileFinishSize = 0;
                }
                fileFinishSize = finished;
                // When finished reaches that size, the file's amount moves into the progress
                // finished size and fileFinishSize resets to 0, so temp below does not count it
                // twice. With files of 100 and 200 (total 300), finished 40 gives 40% for the file
                // and 13.3% overall; finished 100 moves 100 into the finished size, giving 33.3%
                // overall.
                if(fileFinishSize >= fileNum){
                    progress.addFinishSize(fileNum);
                    fileFinishSize = 0;
                }else {
                    fileFinishSize = finished;
                }
                long temp = fileFinishSize + progress.getFinishSize();
                progress.setProgressPercent(fileFinishSize * 100d / fileNum);
                progress.setAllProgressPercent(temp * 100d / progress.getTotalSize());
                long now = SystemClock.elapsedRealtime();
                // Posts at most about once per 50 ms of elapsed realtime, and the first callback
                // always posts.
                if(lastSendTime == 0 || now-lastSendTime > 50){
                    postProgressMessage(progress);
                    lastSendTime = now;
                }
            }
        };
        try {
            // With isAll, the directory listing replaces any list given through setFileInfoList.
            // An empty listing clears fileInfoList and makes exec return null, after the finally
            // block releases the callback.
            if (isAll) {
                // 获取所有的文件 然后进行下载
                progress.setMessage(mContext.getString(R.string.download_file_loading) + " ...");
                progress.setFinishCount(0);
                postProgressMessage(progress);
                // Without an explicit type the whole listing (AllFile) is fetched.
                FileType getFileType = FileType.AllFile;
                if(fileType!=null){
                    getFileType = fileType;
                }
                List<FileInfo> userFileLists = getUdiskFileList(deviceManger,getFileType);
                List<FileInfo> totalLists = new ArrayList<FileInfo>();
                if (userFileLists.isEmpty()) {
                    fileInfoList = new ArrayList<FileInfo>();
                    return null;
                }
                if(unSelectList!=null && !unSelectList.isEmpty()){
                    totalLists = ListUtils.getUDiskNeededFile(unSelectList,userFileLists);
                    // Iterates backwards so that removing index i does not shift entries not yet
                    // checked.
                    for(int i=totalLists.size()-1;i>=0;i--){
                    	// 不能传文件夹
                        if(totalLists.get(i).isDirectory()){
                        	totalLists.remove(i);
                        }
                    }
                } else {
                	totalLists = userFileLists;
                }
                fileInfoList = totalLists;
            }
            if (fileInfoList != null && !fileInfoList.isEmpty()) {
            	int totalCount1 = fileInfoList.size();
    			long totalSize = 0;
    			// Zero-size files and directories move to invalidLists, without duplicates, and
    			// are left out of both the count and totalSize. For example, sizes 0, 100 and 200
    			// plus one directory give a count of 2 and a total of 300.
    			for(int i = fileInfoList.size()-1 ; i >= 0;i--){
    				if(fileInfoList.get(i).getSize() == 0 || fileInfoList.get(i).isDirectory()){
    					totalCount1--;
    					FileInfo invalidFile = fileInfoList.remove(i);
    					if(!invalidLists.contains(invalidFile)){
    						invalidLists.add(invalidFile);
    					}
    				} else {
    					totalSize += fileInfoList.get(i).getSize();
    				}
    			}
                progress.setTotalCount(totalCount1);
                progress.setTotalSize(totalSize);
                progress.setFinishSize(0);
                int exist = 0;
                handleDataList.setTotal(totalCount1);
                int finishCount = 0;
                for (FileInfo fileInfo : fileInfoList) {
                    if(isCanceled || hmiAdapter.isCanceled()){
                        hmiAdapter.releaseTransferCallBack();
                        postCancel();
                        break;
                    }
                    // Checked before each file. The exception goes through the catch below, which
                    // posts an error and rethrows, so the lists gathered so far are not returned.
                    if (!isHasLocalSpace()) {
                        throw new DeviceException("-63");
                    }
                    // Counts files started, including ones that already exist locally or later
                    // fail.
                    finishCount++;
                    progress.setFinishCount(finishCount);
                    boolean isExists = false;
                    FileType type = fileInfo.getFileType();
                    // Photos and videos ask their DAO whether the file exists under localDir.
                    // Other types count as existing only when a file of that name in localDir has
                    // exactly the listed size, so a partial copy is downloaded again.
                    switch (type) {
                        case Photo:
                            isExists = mLocalPhotoProvider.isExist(fileInfo, localDir);
                            break;
                        case Video:
                            isExists = mLocalVideoProvider.isExist(fileInfo, localDir);
                            break;
                        default:
                            File file = new File(localDir, fileInfo.getName());
                            if (file.exists()) {
                                if (file.length() == fileInfo.getSize()) {
                                    isExists = true;
                                    if(!succLists.contains(fileInfo)){
                                        succLists.add(fileInfo);
                                    }
                                    exist++;
                                    handleDataList.setExist(exist);
                                }
                            }
                            break;
                    }
                    progress.setMessage(mContext.getString(R.string.download_file_loading) + " (" + progress.getFinishCount()
                            + "/" + progress.getTotalCount() + ")  " + fileInfo.getName());
                    if (!isExists) {
                        // 获取临时文件
                        File dicFile = mContext.getExternalCacheDir();
                        if(dicFile == null){
                            dicFile = mContext.getCacheDir();
                        }
                        File cacheFile = new File(dicFile,fileInfo.getName());
                        // A name that would resolve outside the cache directory is recorded as
                        // failed and skipped without any download.
                        if(!isInsideDir(dicFile, cacheFile)){
                            if(!failedLists.contains(fileInfo)){
                                failedLists.add(fileInfo);
                            }
                            continue;
                        }
                        // Any old cache file of the same name is deleted first, so the download
                        // starts with no existing target file.
                        if(cacheFile.exists()){
                            cacheFile.delete();
                        }
                        // The result is checked right after this call; 0 means success and any
                        // other value puts the file in failedLists.
                        long result = hmiAdapter.downloadEncryptFiles(fileInfo.getId(), cacheFile.getAbsolutePath(), transferCallBack);
                        
                        if (result == 0) {
                            // Below KitKat the save result is only logged and the file counts as
                            // successful either way. From KitKat on, a failed save triggers a
                            // media scan of the expected target, which is localDir, or the public
                            // Pictures directory when localDir is null or empty.
                            if(FileType.Photo == fileInfo.getFileType()){
                                // 图片保存到媒体库
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    boolean saveData = mLocalPhotoProvider.saveData(fileInfo, cacheFile.getAbsolutePath(), localDir);
                                    log.w("denglin"," 图片下载后保存到媒体库"+saveData);
                                } else {
                                    if (!mLocalPhotoProvider.saveData(fileInfo, cacheFile.getAbsolutePath(), localDir)) {
                                        String dir = localDir;
                                        if (dir == null || dir.isEmpty()) {
                                            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                        }
                                        File localFile = new File(dir, fileInfo.getName());
                                        MediaScannerConnection.scanFile(mContext, new String[] {
                                            localFile.getAbsolutePath()
                                        }, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                log.w("denglin","未连接U盘 扫描位置 path = "+path +"  uri = "+uri );
                                            }
                                        });
                                    }
                                }
                            } else if(FileType.Video == fileInfo.getFileType()){
                                // 视频
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    boolean saveData = mLocalVideoProvider.saveData(fileInfo, cacheFile.getAbsolutePath(), localDir);
                                    log.w("denglin"," 视频下载后保存到媒体库"+saveData);
                                } else {
                                    // Same handling as photos, with the public Movies directory as
                                    // the fallback.
                                    if (!mLocalVideoProvider.saveData(fileInfo, cacheFile.getAbsolutePath(), localDir)) {
                                        String dir = localDir;
                                        if (dir == null || dir.isEmpty()) {
                                            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                                        }
                                        final File localFile = new File(dir, fileInfo.getName());
                                        MediaScannerConnection.scanFile(mContext, new String[] {
                                            localFile.getAbsolutePath()
                                        }, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                log.w("denglin"," file 存在 = "+localFile.exists() +"未连接U盘 扫描位置 path = "+path +"  uri = "+uri );
                                            }
                                        });
                                    }
                                }
                            } else {
                                // For other types the save result is not checked, and from KitKat
                                // on the path under localDir is always scanned.
                                mLocalFileProvider.saveData(fileInfo, cacheFile.getAbsolutePath(), localDir);
                                String dir = localDir;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    final File localFile = new File(dir, fileInfo.getName());
                                    MediaScannerConnection.scanFile(mContext, new String[] {
                                            localFile.getAbsolutePath()
                                    }, null, new MediaScannerConnection.OnScanCompletedListener() {

                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            log.w("denglin"," file 存在 = "+localFile.exists() +"未连接U盘 扫描位置 path = "+path +"  uri = "+uri );
                                        }
                                    });

                                }
                            }
                            // Only a 0 result reaches here; the file joins the success list once
                            // and the listener receives onDataComplete.
                            if(!succLists.contains(fileInfo)){
                                succLists.add(fileInfo);
                            }
                            postDataComplete(fileInfo);
                        } else {
                            if(!failedLists.contains(fileInfo)){
                                failedLists.add(fileInfo);
                            }
                            continue;
                        }
                    } else {
                        // An existing file skips the download: its size is added to the finished
                        // size and an overall percentage is posted directly. For example, a
                        // 100-byte file already present out of 300 moves overall progress to
                        // 33.3%.
                        if(!succLists.contains(fileInfo)){
                            succLists.add(fileInfo);
                        }
                        exist++;
                        handleDataList.setExist(exist);
                        progress.addFinishSize(fileInfo.getSize());
                        progress.setAllProgressPercent(progress.getFinishSize() * 100d / progress.getTotalSize());
                        postProgressMessage(progress, true);
                        log.w("denglin","文件已存在  "+fileInfo.getName()+progress.getFinishSize() * 100d / progress.getTotalSize());
                    }
                }
            }
        } catch (DeviceException e) {
            // Only DeviceException is reported to the listener through postDataError and then
            // rethrown wrapped; other exceptions propagate without that call.
            log.w("denglin","文件下载出现异常  "+e.getLocalizedMessage());
            postDataError(handleDataList);
            throw new DeviceException(e);
        } finally {
            // Runs on every exit, including the early null return, the "-63" throw and a cancel
            // break, so the adapter's transfer callback is released on every path out of the try.
            hmiAdapter.releaseTransferCallBack();
        }
        // Reached after the loop finishes or breaks on cancel; the three lists are attached only
        // here, so a cancelled run still returns what was done up to that point.
        handleDataList.setFailedList(failedLists);
        handleDataList.setSuccessList(succLists);
        handleDataList.setInvalidList(invalidLists);
        return handleDataList;
    }
    
    public void postDataComplete(final FileInfo fileInfo){
        // The listener must be a TransferFileCommandListener or the cast throws; with no listener
        // nothing is posted. The call is queued on sHandler, not invoked directly.
        final TransferFileCommandListener listener = (TransferFileCommandListener) this.commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataComplete(fileInfo);
                }
            });
        }
    }
    
    /**
     * Delivered the same way as postDataComplete. exec passes the result before its three lists
     * are filled in.
     */
    public void postDataError(final TransferDataListResult<FileInfo> result){
        final TransferFileCommandListener listener = (TransferFileCommandListener) this.commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(result);
                }
            });
        }
    }
    
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }
    
    /**
     * Also sets the HMIAdapter singleton's flag, which both exec and the transfer callback poll,
     * so a cancel takes effect at the next file or progress callback.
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
     * Replaces the contents, not the list object; a null argument makes addAll throw.
     */
    public void setFileInfoList(Collection<FileInfo> filePath) {
        fileInfoList.clear();
        fileInfoList.addAll(filePath);
    }
    
    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }
    
    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }
    
    /**
     * Clears before copying, so each call replaces the previous set; the set is read only when
     * isAll is set.
     */
    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList.clear();
        this.unSelectList.addAll(unSelectList);
    }
    
}
