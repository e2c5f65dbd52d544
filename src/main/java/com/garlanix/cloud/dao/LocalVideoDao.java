/*
 * Reads, counts, deletes and writes video entries in the device media store's external video
 * table, turning each row into a FileInfo marked as Video. Queries share one six-column projection
 * (id, path, size, display name, added time, modified time). The provider stores times in seconds,
 * so they are converted to and from milliseconds. Saving inserts a media row first, then streams
 * the source file's bytes into that row, then calls isExist, which also drops stale rows with the
 * same name and size whose file is gone. The FileInfo-based deletes remove the media row, its
 * thumbnail row and any cached thumbnail file. Errors are printed and turned into empty results or
 * false rather than thrown.
 */
package com.garlanix.cloud.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.cloud.utils.MimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 本地视频文件管理
 */
public class LocalVideoDao extends LocalFileDao {

    public LocalVideoDao(Context context) {
        super(context);
    }

    /**
     * Walks every row, newest-modified first. A row whose stored size is 0 takes the on-disk
     * length instead. If the file is missing or still empty, the row is left out, so the result
     * holds only non-empty videos. Any exception stops the walk and returns whatever was collected
     * so far. The cursor is closed in every case.
     */
    @Override
    @NonNull
    public List<FileInfo> getAllFromLocal() {
        Cursor cursor = null;
        List<FileInfo> fileList = new ArrayList<>();
        try {
            String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED};
            String sort = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, sort);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo videoInfo = new FileInfo();
                        videoInfo.setFileType(FileType.Video);
                        videoInfo.setF_id(cursor.getInt(0));
                        videoInfo.setPath(cursor.getString(1));
                        videoInfo.setSize(cursor.getLong(2));
                        videoInfo.setName(cursor.getString(3));
                        // DATE_ADDED and DATE_MODIFIED are stored in seconds, so they are scaled
                        // to milliseconds: 90 becomes 90000.
                        videoInfo.setAddTime(new Date(cursor.getLong(4) * 1000));
                        videoInfo.setChangeTime(new Date(cursor.getLong(5) * 1000));
                        if (videoInfo.getSize() == 0) {
                            File file = new File(videoInfo.getPath());
                            if (file.exists()) {
                                videoInfo.setSize(file.length());
                            }
                        }
                        // Zero-size entries are dropped here, so this list can be shorter than
                        // getTotalNum's count when such rows exist; deleteAll relies on that
                        // comparison.
                        if (videoInfo.getSize() != 0) {
                            fileList.add(videoInfo);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return fileList;
    }

    /**
     * Runs one query per id instead of a single combined selection and keeps only the first
     * matching row. The result therefore follows the collection's iteration order and silently
     * skips ids with no row. Unlike getAllFromLocal, it keeps zero-size rows. A null or empty
     * collection yields an empty list. A failing id is printed and the loop moves on to the next
     * one.
     */
    @NonNull
    @Override
    public List<FileInfo> getDataByIds(Collection<Long> selectIds) {
        List<FileInfo> fileList = new ArrayList<>();
        if (selectIds != null) {
            if (selectIds.size() > 0) {
                Cursor cursor = null;
                for (Long temp : selectIds) {
                    try {
                        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED};
                        String selection = MediaStore.Images.Media._ID + " = ? ";
                        String[] selectionArgs = new String[]{String.valueOf(temp)};
                        String sort = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                        cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, sort);


                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                FileInfo videoInfo = new FileInfo();
                                videoInfo.setFileType(FileType.Video);
                                videoInfo.setF_id(cursor.getInt(0));
                                videoInfo.setPath(cursor.getString(1));
                                videoInfo.setSize(cursor.getLong(2));
                                videoInfo.setName(cursor.getString(3));
                                videoInfo.setAddTime(new Date(cursor.getLong(4) * 1000));
                                videoInfo.setChangeTime(new Date(cursor.getLong(5) * 1000));
                                fileList.add(videoInfo);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The shared cursor variable is closed after each id, so only one query
                        // result is open at a time.
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Loads the full local list, passes it with the kept list to ListUtils.getNeedDownloadFile,
     * and deletes whatever that returns; the result is deleteDataInfo's.
     */
    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> exceptDataInfoList) {
        List<FileInfo> dataInfoList = getAllFromLocal();
        List<FileInfo> selectList = new ArrayList<>();
        selectList = ListUtils.getNeedDownloadFile(exceptDataInfoList, dataInfoList);
        return deleteDataInfo(selectList);
    }

    /**
     * For each item: delete the media row by getId, report progress, delete the thumbnail row
     * keyed by the same id, then remove the cached thumbnail file if ThumUrl is set. A null
     * collection counts as success. The first exception stops the loop, leaving earlier items
     * deleted and later ones untouched, and returns false.
     */
    @Override
    public boolean deleteDataInfo(Collection<FileInfo> dataInfoList) {
        boolean isSuccess = true;
        if (dataInfoList != null) {
            try {
                ContentResolver contentResolver = mContext.getContentResolver();
                int count = 0;
                for (FileInfo temp : dataInfoList) {
                    count = count + 1;
                    contentResolver.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(temp.getId())});
                    if (getDeleteCallBack() != null) {
                        // count is 1-based, so after the third item the callback receives (0, 3).
                        getDeleteCallBack().onProgress(0, count);
                    }

                    String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ";
                    contentResolver.delete(android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, selection, new String[]{temp.getId() + ""});
                    if (!TextUtils.isEmpty(temp.getThumUrl())) {
                        File file = new File(temp.getThumUrl());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Removes only media rows; thumbnail rows and cached thumbnail files stay. A null collection
     * returns true. One failing delete aborts the rest and returns false.
     */
    @Override
    public boolean deleteDataInfoById(Collection<Long> dataInfoList) {
        boolean isSuccess = true;
        if (dataInfoList != null) {
            try {
                ContentResolver contentResolver = mContext.getContentResolver();
                for (Long temp : dataInfoList) {

                    contentResolver.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(temp)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Asks the provider for count(*) over the whole video table with no size filter, so the count
     * can exceed the size of getAllFromLocal's list. Returns 0 if the query fails or yields no
     * row.
     */
    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int num = 0;
        try {
            String[] columns = new String[]{"count(*)"};
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    num = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return num;
    }


    /**
     * A FileInfo with F_id 0 has no known media id, so its row is matched by path (DATA);
     * otherwise it is matched by getId. The thumbnail row is matched by getId in both cases. A
     * null argument or any exception returns false.
     */
    @Override
    public boolean deleteDataInfo(FileInfo dataInfo) {
        boolean isSuccess = true;
        try {
            if (dataInfo != null) {
                ContentResolver contentResolver = mContext.getContentResolver();
                if (dataInfo.getF_id() == 0) {
                    contentResolver.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ", new String[]{String.valueOf(dataInfo.getPath())});
                } else {
                    contentResolver.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(dataInfo.getId())});
                }

                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ";
                // The returned row count is used only in the log line below.
                int delete = contentResolver.delete(android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, selection, new String[]{dataInfo.getId() + ""});
                if (!TextUtils.isEmpty(dataInfo.getThumUrl())) {
                    File file = new File(dataInfo.getThumUrl());
                    if (file.exists()) {
                        file.delete();
                        Log.i("VideoDao", " 删除 缓存缩略图 delete = " + delete);
                    }
                }

            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Copies nothing. It succeeds only when a file with the same name already exists in the public
     * Movies directory and LocalDownloadDao accepts a new record pointing at that file's absolute
     * path. The record carries over id, name, type, size, change time and moid. A null instance, a
     * rejected add or any exception returns false.
     */
    @Override
    public boolean saveData2LocalDb(FileInfo dataInfo) {
        boolean isSuccess = false;
        try {

            //获取公共视频目录
            File picDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);
            if (picDirectory != null) {
                File file = new File(picDirectory, dataInfo.getName());
                if (file.exists()) {
                    FileInfo localDataInfo = new FileInfo();
                    localDataInfo.setId(dataInfo.getId());
                    localDataInfo.setName(dataInfo.getName());
                    localDataInfo.setFileType(dataInfo.getFileType());
                    localDataInfo.setSize(dataInfo.getSize());
                    localDataInfo.setPath(file.getAbsolutePath());
                    localDataInfo.setChangeTime(dataInfo.getChangeTime());
                    localDataInfo.setMoid(dataInfo.getMoid());
                    localDataInfo.setIsDirectory(file.isDirectory());
                    LocalDownloadDao dao = LocalDownloadDao.getInstance();
                    if (dao != null) {
                        if (dao.add(localDataInfo)) {
                            isSuccess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Writes into the public Movies directory under fileInfo's name. A missing directory or a size
     * of 0 returns false before anything is inserted. Otherwise a media row is inserted with name,
     * target path, times, size and MIME type. The source at getPath is then copied into the row's
     * stream in 1024-byte chunks, and isExist checks the result.
     */
    @Override
    public boolean saveData(FileInfo fileInfo, Collection<FileInfo> errorlist) {
        boolean isSuccess = true;
        OutputStream out = null;
        InputStream is = null;
        //获取公共视频目录
        File picDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES);
        if (picDirectory == null) {
            isSuccess = false;
        } else {
            if (fileInfo.getSize() == 0) {
                isSuccess = false;
            } else {

                File file = new File(picDirectory, fileInfo.getName());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileInfo.getName());
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                if (fileInfo.getAddTime() != null) {
                    // Times go in as seconds, so 1999 ms becomes 1 by integer division; an absent
                    // time falls back to the current time.
                    values.put(MediaStore.Video.Media.DATE_ADDED, fileInfo.getAddTime().getTime() / 1000);
                } else {
                    values.put(MediaStore.Video.Media.DATE_ADDED, new Date().getTime() / 1000);
                }
                if (fileInfo.getChangeTime() != null) {
                    values.put(MediaStore.Video.Media.DATE_MODIFIED, fileInfo.getChangeTime().getTime() / 1000);
                } else {
                    values.put(MediaStore.Video.Media.DATE_MODIFIED, new Date().getTime() / 1000);
                }
                values.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                values.put(MediaStore.Video.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(fileInfo.getName()));
                ContentResolver contentResolver = mContext.getContentResolver();

                try {
                    Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values);
                    // The inner finally closes both streams even if the copy throws; the exception
                    // still reaches the outer catch, which returns false.
                    try {
                        is = new FileInputStream(fileInfo.getPath());
                        byte[] buffer = new byte[1024];
                        int len;
                        out = contentResolver.openOutputStream(uri);

                        while ((len = is.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }


                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                    // When the file is found, the size column is written again through an update
                    // on the inserted row.
                    if (isExist(fileInfo, picDirectory.getAbsolutePath())) {
                        ContentValues s = new ContentValues();
                        if (fileInfo.getFileType() == FileType.Photo) {
                            s.put(MediaStore.Images.Media.SIZE, fileInfo.getSize());
                        } else if (fileInfo.getFileType() == FileType.Video) {
                            s.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                        }
                        if (uri != null) {
                            contentResolver.update(uri, s, null, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

            }
        }
        return isSuccess;
    }

    /**
     * Works like the two-argument saveData above, with three differences. The target directory is
     * parentDir, or public Movies when parentDir is null. The directory is created when missing. A
     * failed insert does not abort: the bytes go straight to parentDir/name through a
     * FileOutputStream. Any exception, including a missing source file, returns false.
     */
    @Override
    public boolean saveData(FileInfo fileInfo, String parentDir) {
        boolean isSuccess = true;
        //获取公共视频目录
        if (parentDir == null) {
            parentDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
        File picDirectory = new File(parentDir);
        if (!picDirectory.exists()) {
            picDirectory.mkdirs();
        }
        if (fileInfo.getSize() == 0) {
            isSuccess = false;
        } else {
            File file = new File(picDirectory, fileInfo.getName());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileInfo.getName());
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            if (fileInfo.getAddTime() != null) {
                values.put(MediaStore.Video.Media.DATE_ADDED, fileInfo.getAddTime().getTime() / 1000);
            } else {
                values.put(MediaStore.Video.Media.DATE_ADDED, new Date().getTime() / 1000);
            }
            if (fileInfo.getChangeTime() != null) {
                values.put(MediaStore.Video.Media.DATE_MODIFIED, fileInfo.getChangeTime().getTime() / 1000);
            } else {
                values.put(MediaStore.Video.Media.DATE_MODIFIED, new Date().getTime() / 1000);
            }
            values.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
            values.put(MediaStore.Video.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(fileInfo.getName()));
            ContentResolver contentResolver = mContext.getContentResolver();

            try {

                Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
                InputStream is = new FileInputStream(fileInfo.getPath());
                byte[] buffer = new byte[1024];
                OutputStream out;
                // 媒体库插入失败时直接写入文件
                if (uri == null) {
                    File saveFile = new File(parentDir, fileInfo.getName());
                    out = new FileOutputStream(saveFile);
                } else {
                    out = contentResolver.openOutputStream(uri);
                }

                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }


                // If the copy completes but the file is absent from parentDir, isExist deletes the
                // just-inserted row, since that row matches by name, size and path.
                if (isExist(fileInfo, parentDir)) {
                    ContentValues s = new ContentValues();
                    if (fileInfo.getFileType() == FileType.Photo) {
                        s.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                    } else if (fileInfo.getFileType() == FileType.Video) {
                        s.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                    }
                    if (uri != null) {
                        contentResolver.update(uri, s, null, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }

        }
        return isSuccess;
    }

    /**
     * pageIndex is used directly as the row offset, not multiplied by pageSize: pageIndex 20 with
     * pageSize 10 reads rows 21 to 30 in newest-modified order. The LIMIT and OFFSET text is
     * appended to the sort string, so it ends up after ORDER BY in the provider's query. Size
     * handling matches getAllFromLocal, and each kept entry also gets a thumbnail path.
     */
    @Override
    public List<FileInfo> getListByPage(int pageIndex, int pageSize) {
        Cursor cursor = null;
        List<FileInfo> list = new ArrayList<>();
        try {
            String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED};

            String limit = " LIMIT " + pageSize + " OFFSET " + pageIndex;
            String sort = MediaStore.Video.Media.DATE_MODIFIED + " DESC " + limit;
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, sort);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileType(FileType.Video);
                        fileInfo.setF_id(cursor.getInt(0));
                        fileInfo.setPath(cursor.getString(1));
                        fileInfo.setSize(cursor.getLong(2));
                        fileInfo.setName(cursor.getString(3));
                        fileInfo.setAddTime(new Date(cursor.getLong(4) * 1000));
                        fileInfo.setChangeTime(new Date(cursor.getLong(5) * 1000));
                        if (fileInfo.getSize() == 0) {
                            File file = new File(fileInfo.getPath());
                            if (file.exists()) {
                                fileInfo.setSize(file.length());
                            }
                        }

                        if (fileInfo.getSize() != 0) {
                            String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                            String videoId = fileInfo.getId() + "";
                            // Looks up the media store's own thumbnail rows for this video; only
                            // the first row's DATA path is used.
                            Cursor cursorThum = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA}, selection, new String[]{videoId}, null);
                            if (cursorThum != null && cursorThum.moveToFirst()) {
                                fileInfo.setThumUrl(cursorThum.getString(0));
                                Log.i("VideoDao", " 视频缩略图 cursorThum.getString(0) = " + cursorThum.getString(0));
                            }
                            if (cursorThum != null) {
                                cursorThum.close();
                            }

                            // 媒体库没有缩略图时自行生成
                            if (TextUtils.isEmpty(fileInfo.getThumUrl())) {
                                // When no bitmap can be made, ThumUrl stays empty and the entry is
                                // still added.
                                Bitmap bitMap = BitmapUtils.createVideoThumbnails(fileInfo.getPath());
                                if (bitMap != null) {
                                    String thumPath = BitmapUtils.saveBitmapPath(mContext, fileInfo, bitMap);
                                    fileInfo.setThumUrl(thumPath);
                                }
                            }
                            list.add(fileInfo);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public boolean deleteAll() {
        // Repeats until the list size equals the provider's count, or until two passes in a row
        // return the same list size, then deletes everything collected.
        boolean isSuccess = false;
        List<FileInfo> fileInfoList = new ArrayList<>();
        int lastNum = -1;
        while (!isSuccess) {
            // The list is cleared before each pass, so it holds only the latest query.
            fileInfoList.clear();
            fileInfoList.addAll(getAllFromLocal());
            int totalNum = getTotalNum();
            int localNum = fileInfoList.size();
            // lastNum starts at -1, so the first pass can stop only on a count match. Example: 10
            // listed against 12 counted, then 10 again, stops on the second pass with 10 entries.
            if (localNum == totalNum || localNum == lastNum) {
                isSuccess = true;
            } else {
                lastNum = localNum;
                isSuccess = false;
            }
        }
        if (isSuccess) {
            // Deletes only the entries getAllFromLocal returned, so zero-size rows included in
            // getTotalNum are not passed here.
            return deleteDataInfo(fileInfoList);
        }

        return isSuccess;
    }


    /**
     * 判断目录下是否存在同名文件，不存在时清理媒体库中失效的同名同大小记录
     */
    @Override
    public boolean isExist(FileInfo remoteFileInfo, String parentDir) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            //获取公共视频目录
            if (parentDir == null) {
                // A null parentDir defaults to the public Movies directory, as in saveData.
                File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                parentDir = picDirectory.getAbsolutePath();
            }
            // The query runs before the file check and selects every column, so _ID can be read by
            // name below.
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DISPLAY_NAME + " = ?  AND " + MediaStore.Video.Media.SIZE + " = ?", new String[]{remoteFileInfo.getName(), String.valueOf(remoteFileInfo.getSize())}, null);
            File file = new File(parentDir, remoteFileInfo.getName());
            // An existing file is enough; the media rows are not consulted.
            if (file.exists()) {
                isExist = true;

            } else {
                // The result is false whenever the file is absent; matching rows only trigger
                // cleanup.
                if (cursor != null && cursor.getCount() > 0) {
                    isExist = true;
                    if (!file.exists()) {
                        isExist = false;
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                // Matching on DATA as well limits deletion to rows pointing at
                                // this exact missing path, so videos with the same name and size
                                // stored elsewhere survive.
                                mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + " = ?  AND " + MediaStore.Video.Media.DATA + " = ? ", new String[]{String.valueOf(id), file.getAbsolutePath()});
                            } while (cursor.moveToNext());

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return isExist;

    }


}
