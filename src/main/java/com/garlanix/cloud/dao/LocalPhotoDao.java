/*
 * Maps the device's external image MediaStore table to FileInfo objects and back, for listing,
 * counting, inserting and deleting photos. The listing methods getAllFromLocal and getListByPage
 * read the same six columns in a fixed order and delete rows whose file is missing or empty, so
 * reading can also change the table; deleteAll and deleteExceptDataInfo build on that listing. The
 * two saveData overloads insert a row that points at a target path, stream the source file into
 * it, then call isExist to confirm the file before setting the stored size. Every call goes
 * through the inherited mContext, and failures inside the query, delete and copy code are caught,
 * logged and turned into an empty list, zero or false rather than thrown.
 */
package com.garlanix.cloud.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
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
 * Keeps no state of its own beyond what LocalFileDao provides; every method builds a fresh
 * ContentResolver query or update from mContext.
 */
public class LocalPhotoDao extends LocalFileDao {

    public LocalPhotoDao(Context context) {
        super(context);
    }

    /**
     * Returns every image row, newest modification first, after dropping stale rows; the list is
     * never null and is empty when the query fails.
     */
    @Override
    public @NonNull
    List<FileInfo> getAllFromLocal() {
        Cursor cursor = null;
        List<FileInfo> photoList = new ArrayList<FileInfo>();
        try {
            // This column order fixes the indices 0 to 5 read below, so adding or reordering a
            // column means updating every positional getter in this method.
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo photo = new FileInfo();
                    photo.setF_id(cursor.getInt(0));
                    photo.setPath(cursor.getString(1));
                    photo.setSize(cursor.getLong(2));
                    // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds while Date expects
                    // milliseconds, so a stored 1,500 becomes 1,500,000 ms.
                    photo.setAddTime(new Date(cursor.getLong(3) * 1000));
                    photo.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    photo.setName(cursor.getString(5));
                    photo.setFileType(FileType.Photo);
                    File file = new File(photo.getPath());
                    // A stored SIZE of 0 is replaced by the real file length when the file is on
                    // disk, so only a truly missing or empty file fails the next test.
                    if (photo.getSize() == 0 && file.exists()) {
                        photo.setSize(file.length());
                    }
                    if (file.exists() && photo.getSize() != 0) {
                        photoList.add(photo);
                    } else {
                        // Rows whose file is gone or still zero bytes are removed by path while
                        // listing, which is why this list can be shorter than getTotalNum and why
                        // deleteAll repeats the listing.
                        mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ", new String[]{String.valueOf(photo.getPath())});
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure part way through keeps the photos gathered so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoList;
    }

    /**
     * Runs one query per id rather than a single IN clause; ids with no row are skipped, so the
     * result can be shorter than dbids and follows its iteration order. Unlike the listing methods
     * it never deletes stale rows.
     */
    @Override
    public @NonNull
    List<FileInfo> getDataByIds(Collection<Long> dbids) {
        List<FileInfo> photoList = new ArrayList<FileInfo>();
        // Null or empty input returns an empty list without touching the resolver.
        if (dbids != null && dbids.size() > 0) {
            Cursor cursor = null;
            for (Long id : dbids) {
                try {
                    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME};
                    // _ID matches at most one row, so this ordering has no effect on the result.
                    String sortBy = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(id)},
                            sortBy);
                    if (cursor != null && cursor.moveToFirst()) {
                        FileInfo photo = new FileInfo();
                        photo.setF_id(cursor.getInt(0));
                        photo.setPath(cursor.getString(1));
                        photo.setSize(cursor.getLong(2));
                        photo.setAddTime(new Date(cursor.getLong(3) * 1000));
                        photo.setChangeTime(new Date(cursor.getLong(4) * 1000));
                        photo.setName(cursor.getString(5));
                        photo.setFileType(FileType.Photo);
                        // Same size fallback as getAllFromLocal, but a photo whose file is missing
                        // is still added, with its stored size left at 0.
                        if (photo.getSize() == 0) {
                            File file = new File(photo.getPath());
                            if (file.exists()) {
                                photo.setSize(file.length());
                            }
                        }
                        photoList.add(photo);
                    }
                } catch (Exception e) {
                    // An error on one id is logged and the loop moves on to the next id.
                    e.printStackTrace();
                } finally {
                    // The cursor is closed after each id because the next iteration overwrites the
                    // variable.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return photoList;
    }

    /**
     * Lists all photos, which also removes stale rows, lets ListUtils.getNeedDownloadFile choose
     * from the two collections, and returns the result of deleting whatever it returns.
     */
    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> unSelectPhotoList) {
        List<FileInfo> totalPhotoList = getAllFromLocal();
        List<FileInfo> selectPhotoList = new ArrayList<FileInfo>();
        selectPhotoList = ListUtils.getNeedDownloadFile(unSelectPhotoList, totalPhotoList);
        return deleteDataInfo(selectPhotoList);
    }

    /**
     * Deletes rows one at a time by getId. A null collection counts as success; the first
     * exception stops the loop, leaves earlier deletions in place, and makes the method return
     * false.
     */
    @Override
    public boolean deleteDataInfo(Collection<FileInfo> photoList) {
        boolean isOk = true;
        if (photoList != null) {
            try {
                ContentResolver cr = mContext.getContentResolver();
                int i = 0;
                for (FileInfo photo : photoList) {
                    // i is the 1-based count of rows handled so far, so for three photos the
                    // callback sees onProgress(0, 1), then (0, 2), then (0, 3).
                    i++;
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(photo.getId())});
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                    // The callback is optional; without one the deletion proceeds silently.
                    if (getDeleteCallBack() != null) {
                        getDeleteCallBack().onProgress(0, i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Returns true only when dirPath/name exists on disk. Otherwise it finds rows with the same
     * display name and size, deletes those whose DATA equals that missing path, and returns false;
     * an exception also yields false.
     */
    @Override
    public boolean isExist(FileInfo photo, String dirPath) {
        boolean isOk = false;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            // A null dirPath falls back to the public Pictures directory, the same default
            // saveData uses.
            if (dirPath == null) {
                dirPath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath();
            }
            // 通过名称、大小判断是否相同文件,否则目标文件不存在
            cursor = mContext
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            MediaStore.Images.ImageColumns.DISPLAY_NAME
                                    + " = ? " + " AND "
                                    + MediaStore.Images.ImageColumns.SIZE + " = ?",
                            new String[]{photo.getName(),
                                    String.valueOf(photo.getSize())}, null);
            // The file check comes after the query, so an existing file returns true at once while
            // the finally block still closes the cursor.
            File file = new File(dirPath, photo.getName());
            if (file.exists()) {
                return true;
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (!file.exists()) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The projection is null, so all columns come back and _ID is looked
                            // up by name rather than by position.
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            // Matching on both _ID and DATA means a same-name, same-size image
                            // stored at another path survives; only rows pointing at this exact
                            // missing target are removed.
                            mContext.getContentResolver()
                                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Images.ImageColumns._ID + " = ?  AND "
                                                    + MediaStore.Images.ImageColumns.DATA + " = ? ",
                                            new String[]{String.valueOf(id),
                                                    file.getAbsolutePath()});
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }

    /**
     * Same loop as deleteDataInfo but takes raw ids and reports no progress; null input returns
     * true, and a failure part way leaves earlier rows deleted.
     */
    @Override
    public boolean deleteDataInfoById(Collection<Long> localIds) {
        boolean isOk = true;
        if (localIds != null) {
            try {
                ContentResolver cr = mContext.getContentResolver();
                for (Long id : localIds) {
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + " = ? ",
                            new String[]{String.valueOf(id)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Counts every row in the external image table, including stale rows that getAllFromLocal
     * would remove; returns 0 when the query fails or yields no row.
     */
    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int totalNum = 0;
        try {
            // With count(*) as the only projected column the provider returns a single row whose
            // column 0 holds the count.
            String[] projection = new String[]{"count(*)"};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                totalNum = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return totalNum;
    }

    /**
     * Null input returns false. An F_id of 0 is taken to mean the photo has no MediaStore id, so
     * its row is matched by file path; otherwise it is matched by getId.
     */
    @Override
    public boolean deleteDataInfo(FileInfo localPhoto) {
        boolean isOk = true;
        if (localPhoto != null) {
            try {
                ContentResolver cr = mContext.getContentResolver();
                if (localPhoto.getF_id() == 0) {
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ", new String[]{String.valueOf(localPhoto.getPath())});
                } else {
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(localPhoto.getId())});
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
        } else {
            isOk = false;
        }
        return isOk;
    }

    /**
     * synchronized serializes concurrent saves on this DAO instance before delegating to
     * LocalFileDao.
     */
    @Override
    public synchronized boolean saveData2LocalDb(FileInfo localPhoto) {
        return super.saveData2LocalDb(localPhoto);
    }

    /**
     * Copies the source file at fileInfo's path into the public Pictures directory under its name
     * through MediaStore. A zero size or a null Pictures directory returns false before anything
     * is inserted.
     */
    @Override
    public boolean saveData(FileInfo fileInfo, Collection<FileInfo> photoList) {
        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (dirPath == null || fileInfo.getSize() == 0) {
            return false;
        }
        // The target path is written into DATA before the bytes exist, so the row is created first
        // and the file second.
        File file = new File(dirPath, fileInfo.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileInfo.getName());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        if (fileInfo.getAddTime() != null) {
            // Times are stored as seconds: a Date of 1,500,000 ms becomes 1,500, and a missing
            // time defaults to the current time.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, fileInfo.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, new Date().getTime() / 1000);
        }
        if (fileInfo.getChangeTime() != null) {
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, fileInfo.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, new Date().getTime() / 1000);
        }
        values.put(MediaStore.Images.ImageColumns.SIZE, fileInfo.getSize());
        // The MIME type is derived from the file name alone.
        values.put(MediaStore.Images.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(fileInfo.getName()));
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Uri uri = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            InputStream in = null;
            OutputStream os = null;
            try {
                in = new FileInputStream(fileInfo.getPath());
                // The copy runs in 1,024-byte chunks; a 2,500-byte source takes reads of 1,024,
                // 1,024 and 452 bytes before read returns -1.
                byte[] buffer = new byte[1024];
                // 通过ContentResolver获取OutputStream,把输入流写入到数据库中
                os = resolver.openOutputStream(uri);
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                // Both streams are closed even when the copy throws, and the exception then
                // reaches the outer catch.
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            // isExist has to run after the copy: if the file were still absent, it would treat the
            // just-inserted row (same name, size and DATA) as stale and delete it.
            if (isExist(fileInfo, dirPath.getAbsolutePath())) {
                ContentValues fileValues = new ContentValues();
                // Only the Photo and Video types get a size value; any other type leaves
                // fileValues empty.
                if (fileInfo.getFileType() == FileType.Photo) {
                    fileValues.put(MediaStore.Images.Media.SIZE, fileInfo.getSize());
                } else if (fileInfo.getFileType() == FileType.Video) {
                    fileValues.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                }
                if (uri != null) {
                    resolver.update(uri, fileValues, null, null);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This overload returns false only when the insert, copy or update failed.
        return false;
    }

    /**
     * Writes into a chosen directory, or Pictures when dirPath is null, creating it first. When
     * the MediaStore insert returns no Uri it writes the file directly instead. Returns true
     * unless the size is 0 or an exception occurs.
     */
    @Override
    public boolean saveData(FileInfo fileInfo, String dirPath) {
        boolean isOk = true;
        if (dirPath == null) {
            dirPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath();
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // The directory is created before the size check, so even a rejected zero-size call
            // can leave it behind.
            dirFile.mkdirs();
        }
        if (fileInfo.getSize() == 0) {
            return false;
        }
        File file = new File(dirPath, fileInfo.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileInfo.getName());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        if (fileInfo.getAddTime() != null) {
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, fileInfo.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, new Date().getTime() / 1000);
        }
        if (fileInfo.getChangeTime() != null) {
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, fileInfo.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, new Date().getTime() / 1000);
        }
        values.put(MediaStore.Images.ImageColumns.SIZE, fileInfo.getSize());
        values.put(MediaStore.Images.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(fileInfo.getName()));
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            InputStream in = null;
            OutputStream os = null;
            try {
                in = new FileInputStream(fileInfo.getPath());
                byte[] buffer = new byte[1024];
                // With no Uri the bytes go straight to dirPath/name, so the file still lands where
                // isExist will look for it.
                if (uri == null) {
                    File fName = new File(dirPath, fileInfo.getName());
                    os = new FileOutputStream(fName);
                } else {
                    // 通过ContentResolver获取OutputStream,把输入流写入到数据库中
                    os = resolver.openOutputStream(uri);
                }
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            // With a null uri the existence check still runs, but no size update is made.
            if (isExist(fileInfo, dirPath)) {
                ContentValues fileValues = new ContentValues();
                if (fileInfo.getFileType() == FileType.Photo) {
                    fileValues.put(MediaStore.Images.Media.SIZE, fileInfo.getSize());
                } else if (fileInfo.getFileType() == FileType.Video) {
                    fileValues.put(MediaStore.Video.Media.SIZE, fileInfo.getSize());
                }
                if (uri != null) {
                    resolver.update(uri, fileValues, null, null);
                }
            }
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * pageIndex is used as the row OFFSET itself, not multiplied by pageSize: pageIndex 20 with
     * pageSize 10 yields rows 21 to 30 by DATE_MODIFIED descending.
     */
    @Override
    public List<FileInfo> getListByPage(int pageIndex, int pageSize) {
        Cursor cursor = null;
        List<FileInfo> photoList = new ArrayList<FileInfo>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME};
            // Paging is done by appending LIMIT and OFFSET to the sort-order string passed to the
            // query.
            String limitSql = " LIMIT " + pageSize + " OFFSET " + pageIndex;
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC " + limitSql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo photo = new FileInfo();
                    photo.setF_id(cursor.getInt(0));
                    photo.setPath(cursor.getString(1));
                    photo.setSize(cursor.getLong(2));
                    photo.setAddTime(new Date(cursor.getLong(3) * 1000));
                    photo.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    photo.setName(cursor.getString(5));
                    photo.setFileType(FileType.Photo);
                    File file = new File(photo.getPath());
                    if (photo.getSize() == 0 && file.exists()) {
                        photo.setSize(file.length());
                    }
                    // Stale rows are removed just as in getAllFromLocal, so a page can hold fewer
                    // than pageSize photos and later offsets shift once rows are gone.
                    if (file.exists() && photo.getSize() != 0) {
                        photoList.add(photo);
                    } else {
                        mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ", new String[]{String.valueOf(photo.getPath())});
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoList;
    }

    @Override
    public boolean deleteAll() {
        boolean isLoadedTotal = false;
        List<FileInfo> photoList = new ArrayList<FileInfo>();
        int localPhotoSize = 0;
        while (!isLoadedTotal) {
            // lastSize starts at 0 on the first pass, so an empty table ends the loop after a
            // single pass.
            int lastSize = localPhotoSize;
            photoList = getAllFromLocal();
            localPhotoSize = photoList.size();
            // Collection stops when the gathered count equals the row count reported by
            // getTotalNum, or when it no longer changes between passes. Each pass replaces
            // photoList with a fresh full listing, and any rows pruned by getAllFromLocal lower
            // the total between passes.
            if (localPhotoSize == getTotalNum() || localPhotoSize == lastSize) {
                isLoadedTotal = true;
            } else {
                isLoadedTotal = false;
            }
        }

        if (isLoadedTotal) {
            // Rows still listed at the end are deleted by id; stale rows were already removed
            // during the listing passes.
            return deleteDataInfo(photoList);
        } else {
            return false;
        }
    }
}
