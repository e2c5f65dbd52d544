/*
 * Empties the app cache directory and the directory at Constants.HAME_SHARE, then asks the
 * HMIAdapter singleton to clear the device cache, and exec returns null. Each directory is swept
 * one level deep, with one File.delete per entry and its result ignored. The private
 * deleteDataByDir removes a FileInfo path depth first and, for Photo or Video entries, also
 * deletes the matching record through LocalPhotoDao or LocalVideoDao.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.Constants;

import java.io.File;

/**
 * 清除缓存
 *
 */
public class ClearCacheCommand extends DeviceCommand<Void> {

    public ClearCacheCommand(Context context) {
        super(context);
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        //删除系统缓存的文件
        File pathFile = mContext.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead and pathFile is not null below.
        if (pathFile == null) {
            pathFile = mContext.getCacheDir();
        }
        if (pathFile.exists()) {
            File[] files = pathFile.listFiles();
            // listFiles returns null for a non-directory or on an I/O error, and File.delete
            // removes only files and empty directories, so a subdirectory that still holds entries
            // stays in place.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        // The share directory gets the same one-level sweep; if it does not exist, nothing is
        // deleted from it.
        File fileShare = new File(Constants.HAME_SHARE);
        if (fileShare.exists()) {
            File[] files = fileShare.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        // The device-side cache is cleared only after both local sweeps, and an exception from
        // this call propagates out of exec.
        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        hmiAdapter.clearDeviceCache();
        return null;
    }



    /**
     * Children are deleted before their directory because File.delete cannot remove a non-empty
     * directory. The DAO record is deleted after the file attempt whether or not it succeeded, and
     * only for Photo or Video. A directory path that no longer exists is skipped and its record
     * kept, while a plain file is deleted without an existence check; getFileType must be non-null
     * because equals is called on it.
     */
    private void deleteDataByDir(FileInfo fileInfo) {
        if (fileInfo.isDirectory()) {
            File file = new File(fileInfo.getPath());
            if (file.exists()) {
                File[] childFile = file.listFiles();
                if (childFile != null && childFile.length != 0) {
                    for (File f : childFile) { //进行递归
                        deleteDataByDir(new FileInfo(f));
                    }
                    file.delete();  //文件夹下文件删除完之后删除当前文件夹
                    if (fileInfo.getFileType().equals(FileType.Photo)) {
                        LocalPhotoDao localPhotoDao = new LocalPhotoDao(mContext);
                        localPhotoDao.deleteDataInfo(fileInfo);
                    }
                    if (fileInfo.getFileType().equals(FileType.Video)) {
                        LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
                        localVideoDao.deleteDataInfo(fileInfo);
                    }
                } else {
                    file.delete();     //文件夹下无文件 直接删除文件夹
                    if (fileInfo.getFileType().equals(FileType.Photo)) {
                        LocalPhotoDao localPhotoDao = new LocalPhotoDao(mContext);
                        localPhotoDao.deleteDataInfo(fileInfo);
                    }
                    if (fileInfo.getFileType().equals(FileType.Video)) {
                        LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
                        localVideoDao.deleteDataInfo(fileInfo);
                    }
                }
            }
        } else {
            File file = new File(fileInfo.getPath());
            file.delete();
            if (fileInfo.getFileType().equals(FileType.Photo)) {
                LocalPhotoDao localPhotoDao = new LocalPhotoDao(mContext);
                localPhotoDao.deleteDataInfo(fileInfo);
            }
            if (fileInfo.getFileType().equals(FileType.Video)) {
                LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
                localVideoDao.deleteDataInfo(fileInfo);
            }
        }
    }
}
