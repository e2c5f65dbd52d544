/*
 * Lists, counts, inserts and deletes entries in the MediaStore external video table, turning each
 * row into a FileInfo of type Video read through the inherited mContext. The three listing methods
 * reconcile the store with the disk as they read. Rows whose file sits in Constants.HAME_SHARE or
 * no longer exists are removed through deleteDataInfo(FileInfo), and zero-length files are
 * deleted, so a plain read can shrink both the store and the disk. The saveData variants insert a
 * row, copy bytes into it, then call isExist to settle rows with the same name and size and patch
 * the stored size. Bulk deletion honours the inherited isCanceled flag and reports per-item
 * progress to a DeleteLocalListener.
 */
package com.garlanix.cloud.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.Constants;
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
import java.util.Iterator;
import java.util.List;

/**
 * Video-specific DAO over the base class. Queries go to
 * MediaStore.Video.Media.EXTERNAL_CONTENT_URI, with thumbnail rows handled through
 * MediaStore.Video.Thumbnails.
 */
public class LocalVideoDao extends LocalDataInfoDao<FileInfo> {

    /**
     * The context is passed to the base class, which exposes it as mContext for every
     * ContentResolver call and string lookup here.
     */
    public LocalVideoDao(Context context) {
        super(context);
    }

    /**
     * Returns every video row, newest DATE_MODIFIED first, whose file exists, has non-zero length
     * and is not directly inside Constants.HAME_SHARE; other rows are purged or skipped as a side
     * effect. Exceptions are only printed, so a failure mid-scan returns the entries gathered so
     * far.
     */
    @Override
    @NonNull
    public List<FileInfo> getAllFromLocal() {
        List<FileInfo> LocalVideoFiles = new ArrayList<>();
        Cursor mCursor = null;
        try {
            // Column order matters: the getters below read by position, 0 = _ID through 5 =
            // DATE_MODIFIED.
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED};
            String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC ";
            // No selection, so every row in the external video table is visited.
            mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    orderBy);
            // An empty store or a null cursor skips the loop and yields an empty list.
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    FileInfo FileInfo = new FileInfo();
                    FileInfo.setFileType(FileType.Video);
                    FileInfo.setF_id(mCursor.getInt(0));
                    FileInfo.setPath(mCursor.getString(1));
                    FileInfo.setSize(mCursor.getLong(2));
                    FileInfo.setName(mCursor.getString(3));
                    // DATE_ADDED is stored in seconds while Date wants milliseconds, so 90 becomes
                    // 90000 ms.
                    FileInfo.setAddTime(new Date(mCursor.getLong(4) * 1000L));
                    File file = new File(FileInfo.getPath());
                    // The file's own lastModified, already in milliseconds, wins over the stored
                    // DATE_MODIFIED; the stored value is used only when the file is gone.
                    if (file.exists()) {
                        FileInfo.setChangeTime(new Date(file.lastModified()));
                    } else {
                        FileInfo.setChangeTime(new Date(mCursor.getLong(5) * 1000L));
                    }

                    // Only a parent that equals Constants.HAME_SHARE exactly matches, not its
                    // subfolders; deleteDataInfo then removes the file from disk as well as its
                    // row.
                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("kbauer", " 不要获取/hame/share里面的文件 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (!file.exists()) {
                        Log.i("kbauer", " video 删除数据库中该记录 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (file.length() == 0) {
                        file.delete();
                    } else {
                        // A stored size of 0 is replaced by the real file length, so callers see a
                        // usable size.
                        if (FileInfo.getSize() == 0 && file.exists()) {
                            FileInfo.setSize(file.length());
                        }
                        // Looks up the thumbnail row linked by VIDEO_ID; when none exists, thumUrl
                        // stays unset.
                        String[] thumProjection = new String[]{MediaStore.Video.Thumbnails.DATA};
                        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                        String[] selectionArgs = new String[]{"" + FileInfo.getF_id()};
                        Cursor cursorThum = mContext.getContentResolver().query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumProjection,
                                selection,
                                selectionArgs,
                                null);
                        // Only the first matching thumbnail path is taken.
                        if (cursorThum != null && cursorThum.moveToFirst()) {
                            FileInfo.setThumUrl(cursorThum.getString(0));
                            Log.i("kbauer", " 视频缩略图 cursorThum.getString(0) = " + cursorThum.getString(0));
                            cursorThum.close();
                        }

                        if (cursorThum != null) {
                            cursorThum.close();
                        }
                        LocalVideoFiles.add(FileInfo);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return LocalVideoFiles;
    }

    /**
     * Runs one query per id and keeps the order in which the collection iterates; ids with no row
     * are skipped and repeated ids yield repeated entries. Unlike getAllFromLocal, no disk check
     * is done and the change time comes from the store. An exception on one id is printed and the
     * loop moves on.
     */
    @Override
    @NonNull
    public List<FileInfo> getDataByIds(Collection<Long> collection) {
        List<FileInfo> FileInfoes = new ArrayList<>();
        if (collection != null && collection.size() > 0) {
            // One cursor variable is reused for every id and closed in the finally of each pass.
            Cursor mCursor = null;
            Iterator<Long> iterator = collection.iterator();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                try {
                    String[] projection = new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DATE_MODIFIED};
                    // _ID is the table key, so at most one row matches and the sort order has no
                    // effect.
                    String selection = MediaStore.Video.Media._ID + " = ? ";
                    String[] selectionArgs = new String[]{String.valueOf(id)};
                    String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC ";
                    mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            orderBy);
                    if (mCursor != null && mCursor.moveToFirst()) {
                        FileInfo FileInfo = new FileInfo();
                        FileInfo.setFileType(FileType.Video);
                        FileInfo.setF_id(mCursor.getInt(0));
                        FileInfo.setPath(mCursor.getString(1));
                        FileInfo.setSize(mCursor.getLong(2));
                        FileInfo.setName(mCursor.getString(3));
                        FileInfo.setAddTime(new Date(mCursor.getLong(4) * 1000L));
                        FileInfo.setChangeTime(new Date(mCursor.getLong(5) * 1000L));
                        FileInfoes.add(FileInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCursor != null) {
                        try {
                            mCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return FileInfoes;
    }

    /**
     * Counts every row with a count(*) projection, including rows the listing methods would purge
     * or skip. It returns 0 when the cursor is null or the query throws.
     */
    @Override
    public int getTotalNum() {
        Cursor mCursor = null;
        int totalNum = 0;
        try {
            String[] projection = new String[]{"count(*)"};
            mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            if (mCursor != null && mCursor.moveToFirst()) {
                totalNum = mCursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return totalNum;
    }

    /**
     * Same query, filtering, purging and thumbnail lookup as getAllFromLocal, but declared here
     * rather than overriding the base class.
     */
    @NonNull
    public List<FileInfo> getAllFromLocalForShare() {
        List<FileInfo> LocalVideoFiles = new ArrayList<>();
        Cursor mCursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED};
            String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC ";
            mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    orderBy);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    FileInfo FileInfo = new FileInfo();
                    FileInfo.setFileType(FileType.Video);
                    FileInfo.setF_id(mCursor.getInt(0));
                    FileInfo.setPath(mCursor.getString(1));
                    FileInfo.setSize(mCursor.getLong(2));
                    FileInfo.setName(mCursor.getString(3));
                    FileInfo.setAddTime(new Date(mCursor.getLong(4) * 1000L));
                    File file = new File(FileInfo.getPath());
                    if (file.exists()) {
                        FileInfo.setChangeTime(new Date(file.lastModified()));
                    } else {
                        FileInfo.setChangeTime(new Date(mCursor.getLong(5) * 1000L));
                    }

                    // Rows in Constants.HAME_SHARE are removed from disk and store here too, so
                    // this listing also shrinks the store.
                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("kbauer", " 不要获取/hame/share里面的文件 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (!file.exists()) {
                        Log.i("kbauer", " video 删除数据库中该记录 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (file.length() == 0) {
                        file.delete();
                    } else {
                        if (FileInfo.getSize() == 0 && file.exists()) {
                            FileInfo.setSize(file.length());
                        }
                        String[] thumProjection = new String[]{MediaStore.Video.Thumbnails.DATA};
                        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                        String[] selectionArgs = new String[]{"" + FileInfo.getF_id()};
                        Cursor cursorThum = mContext.getContentResolver().query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumProjection,
                                selection,
                                selectionArgs,
                                null);
                        if (cursorThum != null && cursorThum.moveToFirst()) {
                            FileInfo.setThumUrl(cursorThum.getString(0));
                            Log.i("kbauer", " 视频缩略图 cursorThum.getString(0) = " + cursorThum.getString(0));
                            cursorThum.close();
                        }

                        if (cursorThum != null) {
                            cursorThum.close();
                        }
                        LocalVideoFiles.add(FileInfo);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return LocalVideoFiles;
    }

    /**
     * Lists the videos and deletes every one of them, with their thumbnails, using no listener.
     */
    @Override
    public boolean deleteAll() {
        boolean openGet = false;
        List<FileInfo> localVideoFiles = new ArrayList<>();
        int lastSize = -1;
        // retry until the listed files match the media store count, or a rescan lists the same number
        while (!openGet) {
            localVideoFiles.clear();
            localVideoFiles.addAll(getAllFromLocal());
            // getTotalNum runs after getAllFromLocal has purged stale rows. Example: with 10 rows,
            // one of them a zero-length file, the first pass lists 9 against a count of 10 and
            // loops; the second pass lists 9 again, matches lastSize and stops.
            if (localVideoFiles.size() == getTotalNum() || localVideoFiles.size() == lastSize) {
                openGet = true;
            } else {
                openGet = false;
            }
            // Keeping the previous size is what ends the loop when zero-length files keep listing
            // and count apart.
            lastSize = localVideoFiles.size();
        }

        if (openGet) {
            return deleteDataInfo(localVideoFiles, null);
        }


        return false;
    }

    /**
     * Lists the local videos and hands whatever ListUtils.getNeedDownloadFile picks from them
     * against hameFileInfoes to the bulk delete, forwarding the listener.
     */
    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> hameFileInfoes, DeleteLocalListener mListener) {
        List<FileInfo> localVideos = getAllFromLocal();
        List<FileInfo> needDeleteImage = ListUtils.getNeedDownloadFile(hameFileInfoes, localVideos);
        return deleteDataInfo(needDeleteImage, mListener);
    }

    /**
     * Returns one slice of the newest-first list with the same purge rules as getAllFromLocal, but
     * without thumbnail lookup. Filtering happens after the limit, so a slice can hold fewer than
     * pageSize entries even when more rows follow.
     */
    @Override
    public List<FileInfo> getListByPage(int page, int pageSize) {
        List<FileInfo> localVideoFiles = new ArrayList<>();
        Cursor mCursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED};
            String orderBy;
            // page is used directly as a row offset: page = 40, pageSize = 20 returns rows 41 to
            // 60. The clause rides on the sort-order argument because the query call has no
            // separate limit parameter.
            String limit = " LIMIT " + pageSize + " OFFSET " + page;
            orderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC " + limit;
            mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    orderBy);
            // getCount is checked as well, so an offset past the end simply yields an empty list.
            if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    FileInfo FileInfo = new FileInfo();
                    FileInfo.setFileType(FileType.Video);
                    FileInfo.setF_id(mCursor.getInt(0));
                    FileInfo.setPath(mCursor.getString(1));
                    FileInfo.setSize(mCursor.getLong(2));
                    FileInfo.setName(mCursor.getString(3));
                    FileInfo.setAddTime(new Date(mCursor.getLong(4) * 1000L));
                    File file = new File(FileInfo.getPath());
                    if (file.exists()) {
                        FileInfo.setChangeTime(new Date(file.lastModified()));
                    } else {
                        FileInfo.setChangeTime(new Date(mCursor.getLong(5) * 1000L));
                    }

                    // A row purged here still takes one of the pageSize slots counted by LIMIT.
                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("kbauer", " 不要获取/hame/share里面的文件 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (!file.exists()) {
                        Log.i("kbauer", " video 删除数据库中该记录 = " + FileInfo.getPath());
                        deleteDataInfo(FileInfo);
                    } else if (file.length() == 0) {
                        file.delete();
                    } else {
                        if (FileInfo.getSize() == 0 && file.exists()) {
                            FileInfo.setSize(file.length());
                        }
                        localVideoFiles.add(FileInfo);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return localVideoFiles;
    }

    /**
     * Returns true when thumbDir/name exists on disk. Otherwise, if store rows match the name and
     * size, it deletes rows whose DATA equals that destination path and still returns true. It
     * returns false when nothing matches or anything throws.
     */
    public boolean isExist(FileInfo ImageInfo, String thumbDir) {
        Cursor cursor = null;
        try {
            // With no directory given, Constants.ROOT_HAME + "video/" is used and created if
            // absent.
            if (thumbDir == null) {
                String localPath = Constants.ROOT_HAME + "video/";
                File saveFile = new File(localPath);
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }
                thumbDir = saveFile.getAbsolutePath();
            }

            // A null projection returns every column, so _ID can be found by name below.
            String[] projection = null;
            String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?  AND " + MediaStore.Video.Media.SIZE + " = ?";
            // The size is compared as text, so it must equal the stored _size value exactly.
            String[] selectionArgs = new String[]{ImageInfo.getName(), String.valueOf(ImageInfo.getSize())};
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            File destFile = new File(thumbDir, ImageInfo.getName());

            if (destFile.exists()) {
                return true;
            } else if (cursor != null && cursor.getCount() > 0) {
                log.w("kbauer", " video local delete exist files");
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        // Both _ID and DATA must match, so rows with the same name and size stored
                        // at another path are kept.
                        String deleteSelection = MediaStore.Video.Media._ID + " = ?  AND " + MediaStore.Video.Media.DATA + " = ? ";
                        String[] deleteSelectionArgs = new String[]{String.valueOf(id), destFile.getAbsolutePath()};
                        mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deleteSelection, deleteSelectionArgs);

                    } while (cursor.moveToNext());
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        return true;
    }

    /**
     * Records a download entry with LocalDownloadDao for a video already present in the public
     * Movies directory under the same name. The entry's path is the Movies path, not the incoming
     * one. It returns false when that directory is unavailable, the file is absent, no DAO
     * instance exists or anything throws.
     */
    @Override
    public boolean saveData2LocalDb(FileInfo fileInfo) {
        try {
            File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (file1 == null) {
                return false;
            }
            File destFile = new File(file1, fileInfo.getName());
            if (!destFile.exists()) {
                return false;
            }
            FileInfo hameFileInfo = new FileInfo();
            hameFileInfo.setF_id(fileInfo.getF_id());
            hameFileInfo.setName(fileInfo.getName());
            // The type is stored as the FileType code taken from the incoming info.
            hameFileInfo.setType(fileInfo.getFileType().getCode());
            hameFileInfo.setSize(fileInfo.getSize());
            hameFileInfo.setPath(destFile.getAbsolutePath());
            hameFileInfo.setChangeTime(fileInfo.getChangeTime());
            hameFileInfo.setIsDirectory(destFile.isDirectory());
            LocalDownloadDao dao = LocalDownloadDao.getInstance();
            if (dao != null) {
                return dao.add(hameFileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves sourcePath to savePath/name: it copies in 1 KB chunks, then deletes the source. When
     * sourcePath does not exist, no input stream is opened, and the close below throws, so the
     * method returns false.
     */
    public boolean saveToSharePath(FileInfo save, String sourcePath, String savePath) {
        InputStream inInput = null;
        OutputStream outOutput = null;
        try {
            byte[] bt = new byte[1024];
            File sourceFile = new File(sourcePath);
            if (sourceFile.exists()) {
                inInput = new FileInputStream(sourceFile.getAbsolutePath());
            }
            File file = new File(savePath, save.getName());
            outOutput = new FileOutputStream(file);
            int count;
            while (inInput != null && (count = inInput.read(bt)) != -1) {
                outOutput.write(bt, 0, count);
            }
            inInput.close();
            outOutput.close();
            sourceFile.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts a store row for a file in the public Movies directory and streams the bytes from
     * imageInfo's path into the URI the insert returns. It returns false for a zero size, an
     * unavailable directory or any exception. The source file is left in place.
     */
    @Override
    public boolean saveData(FileInfo imageInfo, Collection<FileInfo> fileInfoes) {
        File saveFile = null;
        boolean result;
        InputStream in = null;
        OutputStream out = null;
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (file == null) {
            return false;
        }
        if (imageInfo.getSize() == 0) {
            return false;
        }
        // DATA records the Movies path under the file's own name; the bytes are written through
        // the content URI, not to this File.
        saveFile = new File(file, imageInfo.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, imageInfo.getName());
        values.put(MediaStore.Video.Media.DATA, saveFile.getAbsolutePath());
        if (imageInfo.getAddTime() != null) {
            // Milliseconds are turned into the seconds MediaStore stores, with integer division:
            // 1500 ms becomes 1.
            values.put(MediaStore.Video.Media.DATE_ADDED, imageInfo.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Video.Media.DATE_ADDED, new Date().getTime() / 1000);
        }

        if (imageInfo.getChangeTime() != null) {
            values.put(MediaStore.Video.Media.DATE_MODIFIED, imageInfo.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Video.Media.DATE_MODIFIED, new Date().getTime() / 1000);
        }
        values.put(MediaStore.Video.Media.SIZE, imageInfo.getSize());
        // The MIME type is derived from the file name.
        values.put(MediaStore.Video.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(imageInfo.getName()));
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The inner finally closes both streams even when the copy fails; the outer catch then
            // turns the failure into false.
            try {
                in = new FileInputStream(imageInfo.getPath());
                byte[] buffer = new byte[1024];
                out = resolver.openOutputStream(insertUri);
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                result = true;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            // The Photo and Video branches both write the shared MediaColumns _size column. The
            // update applies only when isExist reports true and the insert produced a URI.
            if (isExist(imageInfo, file.getAbsolutePath())) {
                ContentValues update = new ContentValues();
                if (imageInfo.getFileType() == FileType.Photo) {
                    update.put(MediaStore.Images.Media.SIZE, imageInfo.getSize());
                } else if (imageInfo.getFileType() == FileType.Video) {
                    update.put(MediaStore.Video.Media.SIZE, imageInfo.getSize());
                }
                if (insertUri != null) {
                    resolver.update(insertUri, update, null, null);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts a store row under thumbDir (the public Movies directory when null) and copies
     * filePath into it. It writes through the content URI, or straight to thumbDir/name when the
     * insert returns null. filePath is deleted on success and on failure alike.
     */
    @Override
    public boolean saveData(FileInfo imageInfo, String filePath, String thumbDir) {
        File saveFile = null;
        boolean result;
        InputStream in = null;
        OutputStream out = null;
        if (thumbDir == null) {
            // Unlike the other saveData, a null Movies directory is not checked here.
            thumbDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
        File file = new File(thumbDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A zero size is rejected after the directory has already been created.
        if (imageInfo.getSize() == 0) {
            return false;
        }
        saveFile = new File(file, imageInfo.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, imageInfo.getName());
        values.put(MediaStore.Video.Media.DATA, saveFile.getAbsolutePath());
        if (imageInfo.getAddTime() != null) {
            values.put(MediaStore.Video.Media.DATE_ADDED, imageInfo.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Video.Media.DATE_ADDED, new Date().getTime() / 1000);
        }

        if (imageInfo.getChangeTime() != null) {
            values.put(MediaStore.Video.Media.DATE_MODIFIED, imageInfo.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Video.Media.DATE_MODIFIED, new Date().getTime() / 1000);
        }

        values.put(MediaStore.Video.Media.SIZE, imageInfo.getSize());
        values.put(MediaStore.Video.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(imageInfo.getName()));
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            // With no row inserted, the bytes still land on disk at the path DATA would have
            // named.
            if (insertUri == null) {
                saveFile = new File(file, imageInfo.getName());
                out = new FileOutputStream(saveFile);
            } else {
                out = resolver.openOutputStream(insertUri);
            }
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            result = true;
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // When the file was written directly, isExist finds it; the size update is then
            // skipped because insertUri is null.
            if (isExist(imageInfo, thumbDir)) {
                ContentValues update = new ContentValues();
                if (imageInfo.getFileType() == FileType.Photo) {
                    update.put(MediaStore.Images.Media.SIZE, imageInfo.getSize());
                } else if (imageInfo.getFileType() == FileType.Video) {
                    update.put(MediaStore.Video.Media.SIZE, imageInfo.getSize());
                }
                if (insertUri != null) {
                    resolver.update(insertUri, update, null, null);
                }
            }
            // Removing the source makes this a move: a retry cannot read from filePath afterwards.
            File sourceFile = new File(filePath);
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // The source is removed on failure too, so a caller cannot retry from filePath after
            // an exception.
            File sourceFile = new File(filePath);
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }
        return false;
    }

    /**
     * Deletes the file on disk, its store row, its thumbnail rows and the thumbnail file named by
     * thumUrl. It returns true whether or not anything matched, and false only for null input or
     * an exception.
     */
    @Override
    public boolean deleteDataInfo(FileInfo ImageInfo) {
        if (ImageInfo != null) {
            try {
                ContentResolver cr = mContext.getContentResolver();
                File file = new File(ImageInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
                // Only the thumbnail row count is captured here, and it is used only in the log
                // line.
                int delete = 0;
                // An f_id of 0 selects by path instead of _ID; the thumbnail delete below still
                // uses VIDEO_ID = 0.
                if (ImageInfo.getF_id() == 0) {
                    String where = MediaStore.Video.Media.DATA + " =? ";
                    String[] selectionArgs = new String[]{String.valueOf(ImageInfo.getPath())};
                    cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                } else {
                    String where = MediaStore.Video.Media._ID + " = ? ";
                    String[] selectionArgs = new String[]{String.valueOf(ImageInfo.getF_id())};
                    cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                }
                delete = cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ",
                        new String[]{"" + ImageInfo.getF_id()});
                if (!TextUtils.isEmpty(ImageInfo.getThumUrl())) {
                    File startFile = new File(ImageInfo.getThumUrl());
                    if (startFile.exists()) {
                        startFile.delete();
                        Log.i("kbauer", " 删除 缓存缩略图 delete = " + delete);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Applies the single-item steps to each entry and reports progress after each one. A null
     * collection returns true. An empty one reports nothing and returns true. An exception stops
     * the loop and returns false, with earlier items already deleted.
     */
    @Override
    public boolean deleteDataInfo(Collection<FileInfo> ImageInfoes, DeleteLocalListener mListener) {
        if (ImageInfoes != null) {
            DefaultProgress progress = new DefaultProgress();
            try {
                ContentResolver cr = mContext.getContentResolver();
                progress.setTotalCount(ImageInfoes.size());
                int count = 0;
                Iterator<FileInfo> iterator = ImageInfoes.iterator();
                while (iterator.hasNext()) {
                    FileInfo ImageInfo = iterator.next();
                    // The inherited flag is checked before each item; a cancel clears it and
                    // returns true, leaving later items untouched and unreported.
                    if (isCanceled) {
                        isCanceled = false;
                        return true;
                    } else {
                        File file = new File(ImageInfo.getPath());
                        Log.i("tholm_video", "file-------->" + file.getAbsolutePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        // Here any f_id of 0 or more selects by _ID, so an f_id of 0 never falls
                        // back to the path as it does in the single-item version. Only negative
                        // ids use the path.
                        if (ImageInfo.getF_id() >= 0) {
                            String where = MediaStore.Video.Media._ID + " = ? ";
                            String[] selectionArgs = new String[]{String.valueOf(ImageInfo.getF_id())};
                            cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                        } else if (!TextUtils.isEmpty(ImageInfo.getPath())) {
                            String where = MediaStore.Video.Media.DATA + " = ? ";
                            String[] selectionArgs = new String[]{String.valueOf(ImageInfo.getPath())};
                            cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                        }
                        cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ",
                                new String[]{"" + ImageInfo.getF_id()});
                        if (!TextUtils.isEmpty(ImageInfo.getThumUrl())) {
                            File startFile = new File(ImageInfo.getThumUrl());
                            if (startFile.exists()) {
                                startFile.delete();
                            }
                        }
                    }

                    count++;
                    progress.setFinishCount(count);
                    // The percentage is computed in floating point: 3 of 4 done gives 75.0. The
                    // total is at least 1 inside the loop, so there is no division by zero.
                    progress.setProgressPercent(progress.getFinishCount() * 100.0
                            / progress.getTotalCount());
                    // The message appends a done/total count to the localized text, such as "3/4".
                    progress.setMessage(mContext.getString(R.string.delete_file_loading) + " "
                            + progress.getFinishCount() + "/" + progress.getTotalCount());
                    if (null != mListener) {
                        mListener.onProgress(progress);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;

    }

    /**
     * Removes only store rows by _ID; files on disk and thumbnail rows are untouched. A null
     * collection returns true. An exception stops the loop and returns false, with earlier ids
     * already deleted.
     */
    @Override
    public boolean deleteDataInfoById(Collection<Long> ids) {
        if(ids != null){
        try {
            ContentResolver cr = mContext.getContentResolver();
            Iterator<Long> iterator = ids.iterator();
            while (iterator.hasNext()) {
                Long next = iterator.next();
                String where = MediaStore.Video.Media._ID + " = ? ";
                String[] selectionArgs = new String[]{String.valueOf(next)};
                cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        }else{
            return true;
        }
        return false;
    }


}
