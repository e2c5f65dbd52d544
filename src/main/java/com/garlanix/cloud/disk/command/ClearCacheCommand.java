/*
 * Empties the app cache folder and the shared folder at Constants.HAME_SHARE, deleting files and
 * folders from disk and dropping the matching rows from the local photo and video tables. exec
 * picks each folder and walks its top-level entries. deleteDataByDir removes each entry
 * depth-first, so every folder is empty before its own deletion. The command returns nothing.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.Constants;

import java.io.File;

public class ClearCacheCommand extends DeviceCommand<Void> {
    public ClearCacheCommand(Context context) {
        super(context);
    }

    /**
     * Children go before their folder because File.delete fails on a folder that still holds
     * entries. For each entry, file or folder, a Photo type also removes its row through
     * LocalPhotoDao and a Video type through LocalVideoDao; other types only lose the file.
     * Example: cache/a/b.jpg deletes b.jpg and then a, each followed by the table step for its
     * type.
     */
    private void deleteDataByDir(FileInfo fileInfo) {
        if (fileInfo.isDirectory()) {
            File file = new File(fileInfo.getPath());
            if (file.exists()) {
                File[] files = file.listFiles();

                // An empty or unreadable folder is deleted at once, with no recursion.
                if (files == null || files.length == 0) {
                    file.delete();
                    if (fileInfo.getFileType().equals(FileType.Photo)) {
                        LocalPhotoDao localPhotoDao = new LocalPhotoDao(mContext);
                        localPhotoDao.deleteDataInfo(fileInfo);
                    }
                    if (fileInfo.getFileType().equals(FileType.Video)) {

                        LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
                        localVideoDao.deleteDataInfo(fileInfo);
                    }
                    return;
                } else {
                    for (File f : files) {
                        deleteDataByDir(new FileInfo(f));
                    }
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

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache folder is cleared instead.
        File file = mContext.getExternalCacheDir();
        if (file == null) {
            file = mContext.getCacheDir();

        }
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles can return null, which would throw here. Each entry is deleted
            // depth-first, so non-empty subfolders are removed as well.
            if (files.length > 0) {
                for (File f : files) {
                    if (f.exists()) {
                        deleteDataByDir(new FileInfo(f));
                    }
                }
            }

        }

        // The shared folder is cleared the same way, whatever the cache step found.
        File folder = new File(Constants.HAME_SHARE);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files.length > 0) {
                for (File f : files) {
                    if (f.exists()) {
                        deleteDataByDir(new FileInfo(f));
                    }
                }
            }

        }
        return null;
    }


}
