/*
 * Copies a file into a chosen directory and works out where a file of a given type belongs
 * locally. getLocalSaveParentFile maps photos to the public Pictures folder, videos to the public
 * Movies folder and everything else to Constants.HAME_DOWNLOAD. saveData2LocalDb uses that mapping
 * to rewrite the item's path and parent. isExist checks a directory for a file with the same name,
 * the same test saveData makes before copying.
 */
package com.garlanix.cloud.dao;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class LocalFileDao extends LocalDataInfoDao<FileInfo>  {

    public LocalFileDao(Context mContext) {
        super(mContext);
    }

    @NonNull
    @Override
    public List<FileInfo> getAllFromLocal() {
        return null;
    }

    @NonNull
    @Override
    public List<FileInfo> getDataByIds(Collection<Long> ids) {
        return null;
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> list) {
        return false;
    }

    @Override
    public boolean deleteDataInfo(Collection<FileInfo> dataInfoList) {
        return false;
    }

    @Override
    public boolean deleteDataInfoById(Collection<Long> Ids) {
        return false;
    }

    @Override
    public int getTotalNum() {
        return 0;
    }

    /**
     * Only the download folder is created here when missing; the Pictures and Movies folders are
     * returned as the system reports them.
     */
    private File getLocalSaveParentFile(FileInfo fileInfo){
        File localFileParent;

        if (fileInfo.getFileType().equals(FileType.Photo)) {
            localFileParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else if(fileInfo.getFileType().equals(FileType.Video)){
            localFileParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }else{
            localFileParent = new File(Constants.HAME_DOWNLOAD);
            if (!localFileParent.exists()){
                localFileParent.mkdirs();
            }
        }
        return localFileParent;
    }

    @Override
    public boolean saveData(FileInfo dataInfo, Collection<FileInfo> failedList) {

        return false;
    }

    /**
     * Copies the file at fileInfo's path to localdir under the same name. An existing target
     * counts as success and is left untouched. A missing source or a localdir that does not exist
     * raises an exception, which returns false.
     */
    @Override
    public boolean saveData(FileInfo fileInfo, String localdir) {
        try {
            final File fileShare = new File(localdir, fileInfo.getName());
            if (!fileShare.exists()) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(fileInfo.getPath());
                    File cacheFile = new File(localdir, fileInfo.getName());
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    out = new FileOutputStream(cacheFile);
                    // Copies in chunks of up to 1024 bytes: a 2500-byte file takes reads of 1024,
                    // 1024 and 452 bytes, and then read returns -1.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }

                } finally {
                    // Closed in finally so both streams are released whether the copy finishes or
                    // throws.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean saveData2LocalDb(FileInfo fileInfo) {
        File localFileParent = getLocalSaveParentFile(fileInfo);
        if (localFileParent != null) {
            File file = new File(localFileParent, fileInfo.getName());
            // Changes the passed object, so the caller sees the new path and parent; for a photo
            // named x.jpg, the path becomes the Pictures folder plus x.jpg.
            fileInfo.setPath(file.getAbsolutePath());
            fileInfo.setParent(file.getParent());
            if(file.exists()) {
            }
        }
        return false;
    }

    @Override
    public List<FileInfo> getListByPage(int page, int size) {
        return null;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    public boolean isExist(FileInfo fileInfo,String localPath){
        File file = new File(localPath, fileInfo.getName());
        return file.exists();
    }

    @Override
    public boolean deleteDataInfo(FileInfo dataInfo){
        return false;
    }
}
