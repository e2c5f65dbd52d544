/*
 * Lists, counts, deletes and saves images recorded in the MediaStore external images table,
 * turning each row into a FileInfo marked FileType.Photo. The listing methods read id, path, size,
 * add and modify times and display name, newest-modified first. While reading, they also change
 * storage: a row whose file is missing, or whose file sits directly in Constants.HAME_SHARE, is
 * deleted, and a zero-length file is removed from disk. Deletion removes the file first and then
 * the row, by id or by path. The save methods insert a row, stream the bytes into it and then call
 * isExist to patch the size, with isInsideDir checking every target name first.
 */
package com.garlanix.cloud.provider;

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
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Reaches the ContentResolver through mContext. The isCanceled flag and the log object it uses are
 * not declared here, so they come from LocalDataInfoDao.
 */
public class LocalPhotoDao extends LocalDataInfoDao<FileInfo> {

    public LocalPhotoDao(Context context) {
        super(context);
    }

    @Override
    public boolean deleteAll() {
        // Deletes only when a full listing has been confirmed against the store's own count. If
        // the two never agree, it returns false without deleting anything.
        List<FileInfo> allImgInfos = new ArrayList<FileInfo>();
        boolean isGetAll = false;
        int lastTotal;
        // Starts at -1, which no real count can equal, so the first pass can never end the loop on
        // the "count unchanged" test.
        int total = -1;
        // keep reading until the collected list matches the MediaStore image count,
        // or until that count stops changing between reads
        do {
            // Trace: pass 1 has lastTotal -1, reads 10 rows and gets a count of 12, so it loops.
            // Pass 2 has lastTotal 12; the first pass pruned two rows, so it reads 10 with a count
            // of 10, matches and stops. If the count stays 12 while the list stays at 10, the loop
            // ends with isGetAll false.
            lastTotal = total;
            allImgInfos.clear();
            // getAllFromLocal prunes missing and share-folder rows as it reads. Rereading
            // therefore lets the count shrink toward the list size on the next pass.
            allImgInfos.addAll(getAllFromLocal());
            total = getTotalNum();
            if (allImgInfos.size() == total) {
                isGetAll = true;
            }
        } while (!isGetAll && total != lastTotal);
        if (isGetAll) {
            // Passes a null listener, so the bulk delete runs without reporting progress.
            return deleteDataInfo(allImgInfos, null);
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteDataInfo(FileInfo info) {
        try {
            if (info != null) {
                ContentResolver resolver = mContext.getContentResolver();
                // A null path makes the File constructor throw NullPointerException. The catch
                // below turns that into false.
                File file = new File(info.getPath());
                if (file.exists())
                    file.delete();

                // An id of 0 is taken to mean the row is not known by id, so the row is matched by
                // its DATA path instead.
                if (info.getF_id() == 0) {
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ",
                            new String[]{String.valueOf(info.getPath())});

                } else {
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ",
                            new String[]{String.valueOf(info.getF_id())});
                }

                // Returns true whether or not a file or row was actually removed; only an
                // exception gives false.
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteDataInfo(Collection<FileInfo> infos, DeleteLocalListener listener) {
        try {
            if (infos != null) {
                // The progress object is rebuilt on each call. Its total is the size of the
                // collection, so the percentage reaches 100 only if no item is skipped by
                // cancellation.
                DefaultProgress progress = new DefaultProgress();
                ContentResolver resolver = mContext.getContentResolver();
                progress.setTotalCount(infos.size());

                int i = 0;
                for (FileInfo info : infos) {
                    // The shared cancel flag is reset before returning, so the next bulk delete
                    // starts uncancelled. Items not yet reached stay on disk and in the store, and
                    // the call still reports true.
                    if (isCanceled) {
                        isCanceled = false;
                        return true;
                    }
                    File file = new File(info.getPath());
                    if (file.exists())
                        file.delete();

                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    // Any non-negative id, including 0, deletes by _ID. Only a negative id falls
                    // back to matching the DATA path, and then only when the path is not empty.
                    if (info.getF_id() >= 0) {
                        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ",
                                new String[]{String.valueOf(info.getF_id())});

                    } else {
                        if (!TextUtils.isEmpty(info.getPath())) {
                            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ? ",
                                    new String[]{String.valueOf(info.getPath())});
                        }
                    }
                    resolver.applyBatch(ContactsContract.AUTHORITY, operations);

                    i++;
                    progress.setFinishCount(i);
                    // Percent is finished over total as a double. For example, 3 of 8 gives 37.5.
                    progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                    // Produces the localized delete_file_loading text followed by a count such as
                    // "3/8".
                    progress.setMessage(mContext.getString(R.string.delete_file_loading) + " " + progress.getFinishCount()
                            + "/" + progress.getTotalCount());
                    if (listener != null) {
                        listener.onProgress(progress);
                    }

                }
            }
            // A null collection counts as success and deletes nothing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteDataInfoById(Collection<Long> infos) {
        try {
            // Runs one delete per id, without touching files on disk. A null collection returns
            // true.
            if (infos != null) {
                ContentResolver resolver = mContext.getContentResolver();
                for (Long id : infos) {
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ",
                            new String[]{String.valueOf(id)});
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> needDownLoadFiles, DeleteLocalListener listener) {
        // Takes a fresh local listing, which also prunes stale rows.
        List<FileInfo> deleteFiles = getAllFromLocal();
        // The list produced by ListUtils.getNeedDownloadFile, from the files to keep and the local
        // listing, is what gets deleted below.
        List<FileInfo> result = ListUtils.getNeedDownloadFile(needDownLoadFiles, deleteFiles);
        return deleteDataInfo(result, listener);
    }

    @NonNull
    @Override
    public List<FileInfo> getAllFromLocal() {
        Cursor cursor = null;
        List<FileInfo> infos = new ArrayList<FileInfo>();
        try {

            // The column order here fixes the cursor indexes 0 to 5 read below. Reordering this
            // array requires changing every getInt, getString and getLong call that follows.
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};
            // Sorting by DATE_MODIFIED DESC returns the newest-modified images first.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    info.setF_id(cursor.getInt(0));
                    info.setPath(cursor.getString(1));
                    info.setSize(cursor.getLong(2));
                    // MediaStore stores DATE_ADDED in seconds, and Date wants milliseconds. For
                    // example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
                    info.setAddTime(new Date(cursor.getLong(3) * 1000));
                    info.setName(cursor.getString(5));
                    info.setFileType(FileType.Photo);

                    // The on-disk lastModified time is preferred. The DATE_MODIFIED column is only
                    // used when the file no longer exists.
                    File file = new File(info.getPath());
                    if (file.exists()) {
                        info.setChangeTime(new Date(file.lastModified()));
                    } else {
                        info.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    }
                    // Only files whose parent is exactly Constants.HAME_SHARE match; files in its
                    // subfolders do not. deleteDataInfo also deletes the file itself, so a listing
                    // removes such images from disk, not just from the index. A path with no
                    // parent makes getParent return null, and the resulting exception ends the
                    // whole scan.
                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("denglin", " getAllFromLocal no need /hame/share file = " + info.getPath());
                        deleteDataInfo(info);
                    } else {
                        // A row whose file is gone is deleted, by id or by path depending on f_id,
                        // and is left out of the result.
                        if (!file.exists()) {
                            log.w("denglin", "getAllFromLocal  photo delete  = " + info.getPath());
                            deleteDataInfo(info);
                        } else {
                            // An empty file is removed from disk but its row is kept. The next
                            // listing sees the file missing and deletes the row then.
                            if (file.length() == 0) {
                                log.w("denglin", "getAllFromLocal  photo delete file.length() == 0 " + info.getPath());
                                file.delete();
                            } else {
                                // Falls back to the real file length when the SIZE column reported
                                // 0.
                                if (info.getSize() == 0 && file.exists()) {
                                    info.setSize(file.length());
                                }

                                String idStringId = "" + info.getF_id();
                                infos.add(info);

                            }
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception ends the scan early, and the rows gathered so far are still returned.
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
        // Never null: an empty list means no usable rows, no cursor, or an early failure.
        return infos;
    }

    /**
     * Applies the same filtering and pruning as the no-argument getAllFromLocal, but can stop
     * partway through when HMIAdapter reports cancellation.
     */
    @NonNull
    public List<FileInfo> getAllFromLocal(DefaultProgress progress, CommandListener<TransferDataListResult<FileInfo>> listener,
                                          int resId) {
        Cursor cursor = null;
        List<FileInfo> infos = new ArrayList<FileInfo>();
        try {

            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    info.setF_id(cursor.getInt(0));
                    info.setPath(cursor.getString(1));
                    info.setSize(cursor.getLong(2));
                    info.setAddTime(new Date(cursor.getLong(3) * 1000));
                    info.setName(cursor.getString(5));
                    info.setFileType(FileType.Photo);

                    File file = new File(info.getPath());
                    if (file.exists()) {
                        info.setChangeTime(new Date(file.lastModified()));
                    } else {
                        info.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    }
                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("denglin", " getAllFromLocal no need /hame/share file = " + info.getPath());
                        deleteDataInfo(info);
                    } else {
                        if (!file.exists()) {
                            log.w("denglin", "getAllFromLocal  photo delete  = " + info.getPath());
                            deleteDataInfo(info);
                        } else {
                            if (file.length() == 0) {
                                log.w("denglin", "getAllFromLocal  photo delete file.length() == 0 " + info.getPath());
                                file.delete();
                            } else {

                                if (info.getSize() == 0 && file.exists()) {
                                    info.setSize(file.length());
                                }

                                infos.add(info);
                                // Cancellation is checked only after an item has been added, so
                                // that item stays in the result. Rows that are pruned or skipped
                                // do not trigger the check.
                                if (!HMIAdapter.getInstance().isCanceled()) {
                                } else {
                                    break;
                                }
                            }
                        }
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
        return infos;
    }

    @NonNull
    public List<FileInfo> getAllFromLocalForShare() {
        Cursor cursor = null;
        List<FileInfo> infos = new ArrayList<FileInfo>();
        try {

            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    info.setF_id(cursor.getInt(0));
                    info.setPath(cursor.getString(1));
                    info.setSize(cursor.getLong(2));
                    info.setAddTime(new Date(cursor.getLong(3) * 1000));
                    info.setName(cursor.getString(5));
                    info.setFileType(FileType.Photo);

                    File file = new File(info.getPath());
                    if (file.exists()) {
                        info.setChangeTime(new Date(file.lastModified()));
                    } else {
                        info.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    }
                    if (file.getParent().equals(Constants.HAME_SHARE)) {

                        log.w("denglin", "photo getAll no need /hame/share file = " + info.getPath());
                        deleteDataInfo(info);
                    } else {
                        if (!file.exists()) {
                            log.w("denglin", " photo getAll !file.exists() = " + info.getPath());
                            deleteDataInfo(info);
                        } else {
                            if (file.length() == 0) {
                                log.w("denglin", " photo getAll delete dataBase data = " + info.getPath());
                                file.delete();
                            } else {

                                if (info.getSize() == 0 && file.exists()) {
                                    info.setSize(file.length());
                                }
                                infos.add(info);

                            }
                        }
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
        return infos;
    }

    @NonNull
    @Override
    public List<FileInfo> getDataByIds(Collection<Long> infos) {
        List<FileInfo> localInfos = new ArrayList<FileInfo>();
        if (infos != null && infos.size() > 0) {
            // One cursor variable is reused: each id gets its own query, and that query is closed
            // in the finally block before the next id is tried.
            Cursor cursor = null;
            for (Long info : infos) {
                try {
                    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                            MediaStore.Images.Media.DISPLAY_NAME};
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Media._ID + " = ? ", new String[]{String.valueOf(info)},
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                    // An id with no matching row is skipped silently, so the result can be shorter
                    // than the input and keeps the input's order.
                    if (null != cursor && cursor.moveToFirst()) {
                        FileInfo data = new FileInfo();
                        data.setF_id(cursor.getInt(0));
                        data.setPath(cursor.getString(1));
                        data.setSize(cursor.getLong(2));
                        data.setAddTime(new Date(cursor.getLong(3) * 1000));
                        // Unlike the listing methods, the change time comes only from the column.
                        // No rows are pruned and no files are checked here.
                        data.setChangeTime(new Date(cursor.getLong(4) * 1000));
                        data.setName(cursor.getString(5));
                        data.setFileType(FileType.Photo);
                        // The file length is used only when SIZE is 0 and the file still exists.
                        if (data.getSize() == 0) {
                            File file = new File(data.getPath());
                            if (file.exists())
                                data.setSize(file.length());
                        }
                        localInfos.add(data);
                    }
                } catch (Exception e) {
                    // A failure on one id skips only that id; the loop goes on with the rest.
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

            }
        }
        return localInfos;
    }

    @Override
    public List<FileInfo> getListByPage(int startPage, int pageSize) {
        Cursor cursor = null;
        List<FileInfo> infos = new ArrayList<FileInfo>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};

            // Appended to the sort order so the provider adds it to its query. startPage is used
            // directly as a row offset, not a page number: startPage 20 with pageSize 10 gives
            // rows 21 to 30 in newest-first order.
            String limit = " LIMIT " + pageSize + " OFFSET " + startPage;

            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC " + limit);
            // Pruned rows are not replaced by later ones, so a page can hold fewer than pageSize
            // items.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    info.setF_id(cursor.getInt(0));
                    info.setPath(cursor.getString(1));
                    info.setSize(cursor.getLong(2));
                    info.setAddTime(new Date(cursor.getLong(3) * 1000));
                    info.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    info.setName(cursor.getString(5));
                    info.setFileType(FileType.Photo);
                    File file = new File(info.getPath());
                    // Overwrites the change time set from the column when the file exists,
                    // matching the other listing methods.
                    if (file.exists()) {
                        info.setChangeTime(new Date(file.lastModified()));
                    } else {
                        info.setChangeTime(new Date(cursor.getLong(4) * 1000));
                    }

                    if (file.getParent().equals(Constants.HAME_SHARE)) {
                        log.w("denglin", " /hame/share no not need = " + info.getPath());
                        deleteDataInfo(info);
                    } else {
                        if (!file.exists()) {
                            Log.i("denglin", " photo delete database data = " + info.getPath());
                            deleteDataInfo(info);
                        } else {
                            if (file.length() == 0) {
                                file.delete();
                            } else {
                                if (info.getSize() == 0 && file.exists()) {
                                    info.setSize(file.length());
                                }
                                String idStringId = "" + info.getF_id();
                                String whereThumb = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
                                // Runs one extra query per kept image, matching thumbnails on
                                // IMAGE_ID. The DATA path of the first match becomes the thumbnail
                                // URL; with no match, the URL stays unset.
                                Cursor cursorThum = mContext.getContentResolver().query(
                                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Images.Thumbnails.DATA}, whereThumb, new String[]{idStringId},
                                        null);

                                if (null != cursorThum && cursorThum.moveToFirst()) {
                                    info.setThumUrl(cursorThum.getString(0));
                                    Log.i("denglin", " photo cursorThum.getString(0) = " + cursorThum.getString(0));
                                    cursorThum.close();
                                }
                                if (cursorThum != null) {
                                    cursorThum.close();
                                }
                                // Added only after the thumbnail lookup, so a failure in that
                                // query ends the page early without this item.
                                infos.add(info);


                            }
                        }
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
        return infos;
    }

    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int num = 0;
        try {
            // A count(*) projection lets the provider count the rows without returning them.
            String[] projection = new String[]{"count(*)"};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                // This count includes stale rows that a later listing would prune, so it can be
                // larger than that listing's size.
                num = cursor.getInt(0);
            }
        } catch (Exception e) {
            // On failure or with no cursor the result stays 0, which looks the same as an empty
            // store.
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
        return num;
    }

    /**
     * Reports true when the named file exists under path. It also reports true when the file is
     * absent but rows with the same display name and size exist; in that case it first deletes any
     * of those rows whose DATA equals the expected path.
     */
    public boolean isExist(FileInfo mdisk, String path) {
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media._ID};
        try {
            if (path == null) {
                // A null path falls back to the "picture/" folder under Constants.ROOT_HAME, which
                // is created if missing.
                path = Constants.ROOT_HAME + "picture/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getAbsolutePath();
            }
            // Matches on name and size only, so images with the same name and byte count in other
            // folders also count as matches here.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.DISPLAY_NAME + " = ?  AND " + MediaStore.Images.Media.SIZE + " = ?",
                    new String[]{mdisk.getName(), String.valueOf(mdisk.getSize())}, null);
            File picFile = new File(path, mdisk.getName());

            if (picFile.exists()) {

                return true;
            } else {
                if (cursor != null && cursor.getCount() > 0) {
                    log.w("denglin", " photo local delete exist files");
                    if (cursor.moveToFirst()) {

                        do {
                            int colnum = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cursor.getInt(colnum);
                            ContentResolver resolver = mContext.getContentResolver();
                            // The extra DATA condition limits deletion to rows pointing at this
                            // exact missing file. Same-named rows elsewhere are left alone, but
                            // they still make the method return true.
                            resolver.delete(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media._ID + " = ?  AND " + MediaStore.Images.Media.DATA + " = ? ",
                                    new String[]{String.valueOf(id), picFile.getAbsolutePath()});
                        } while (cursor.moveToNext());
                    }
                    return true;
                }
                // Gives false only when the file is absent and no row has the same name and size.
                return false;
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
        return false;
    }

    @Override
    public boolean saveData(FileInfo info, String fromPath, String toPath) {
        // Without a target folder, the public Pictures directory is used.
        if (toPath == null) {
            File externalStoragePublicDirectory = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            toPath = externalStoragePublicDirectory.getAbsolutePath();
        }
        ContentResolver resolver = null;
        InputStream in = null;
        OutputStream out = null;
        Uri uri = null;
        File pathFile = new File(toPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // Zero-size input is refused after the folder is created. In that case, and when the name
        // check fails, fromPath is left untouched.
        if (info.getSize() == 0) {
            return false;
        }
        File fileTest = new File(toPath, info.getName());
        // Rejects a name whose canonical form escapes toPath, such as "../x.jpg", before any row
        // is inserted.
        if (!isInsideDir(pathFile, fileTest)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, info.getName());
        // DATA is set to the intended absolute path so the row points at the file being written.
        values.put(MediaStore.Images.Media.DATA, fileTest.getAbsolutePath());
        if (info.getAddTime() != null) {
            // Times are stored in seconds, matching how the listing methods read them back. A
            // missing time falls back to now.
            values.put(MediaStore.Images.Media.DATE_ADDED, info.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime() / 1000);
        }
        if (info.getChangeTime() != null) {
            values.put(MediaStore.Images.Media.DATE_MODIFIED, info.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime() / 1000);
        }
        values.put(MediaStore.Images.Media.SIZE, info.getSize());
        resolver = mContext.getContentResolver();
        try {
            // The row is inserted before the bytes are copied.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                in = new FileInputStream(fromPath);
                byte[] buffer = new byte[1024];
                int len = 0;
                // When insert returns no uri, the bytes go straight to the target file instead of
                // through the provider.
                if (uri == null) {
                    out = new FileOutputStream(fileTest);
                } else {
                    out = resolver.openOutputStream(uri);
                }
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            // After copying, isExist confirms a file or matching row and the stored size is
            // rewritten from info. The key is chosen by file type, and the update is applied only
            // when insert returned a uri.
            if (isExist(info, toPath)) {

                ContentValues valuess = new ContentValues();
                if (info.getFileType() == FileType.Photo) {
                    valuess.put(MediaStore.Images.Media.SIZE, info.getSize());
                } else if (info.getFileType() == FileType.Video) {
                    valuess.put(MediaStore.Video.Media.SIZE, info.getSize());
                }
                if (uri != null) {
                    resolver.update(uri, valuess, null, null);
                }
            }
            // The source at fromPath is consumed: it is deleted here after success and also in the
            // catch below after failure.
            File file = new File(fromPath);
            if (file.exists()) {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            File file = new File(fromPath);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }

    }

    @Override
    public boolean saveData(FileInfo info, Collection<FileInfo> infos) {
        // The target is always the public Pictures directory, and bytes are read from
        // info.getPath().
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (file == null)
            return false;
        if (info.getSize() == 0) {
            return false;
        }
        // Despite its name, dir is the target file itself. It is checked to stay inside the
        // Pictures directory.
        File dir = new File(file, info.getName());
        if (!isInsideDir(file, dir)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, info.getName());
        values.put(MediaStore.Images.Media.DATA, dir.getAbsolutePath());
        if (info.getAddTime() != null) {
            values.put(MediaStore.Images.Media.DATE_ADDED, info.getAddTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime() / 1000);
        }
        if (info.getChangeTime() != null) {
            values.put(MediaStore.Images.Media.DATE_MODIFIED, info.getChangeTime().getTime() / 1000);
        } else {
            values.put(MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime() / 1000);
        }
        values.put(MediaStore.Images.Media.SIZE, info.getSize());
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(info.getPath());
                int len = 0;
                byte[] buffer = new byte[1024];
                // Unlike the other saveData overload, this one always writes through the provider
                // uri and has no direct-file fallback.
                out = resolver.openOutputStream(uri);
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            // Size reconciliation works as in the other overload. The source file is not deleted
            // in either outcome.
            if (isExist(info, file.getAbsolutePath())) {
                ContentValues valuess = new ContentValues();
                if (info.getFileType() == FileType.Photo) {
                    valuess.put(MediaStore.Images.Media.SIZE, info.getSize());
                } else if (info.getFileType() == FileType.Video) {
                    valuess.put(MediaStore.Video.Media.SIZE, info.getSize());
                }
                if (uri != null) {
                    resolver.update(uri, valuess, null, null);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean saveData2LocalDb(FileInfo info) {
        // Always reports false and stores nothing.
        return false;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // Adding the separator stops sibling folders from matching by prefix. With base
            // "/a/pic/", "/a/pictures/x" is rejected while "/a/pic/x" is accepted.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Copies fromPath to toPath under dire's name and deletes the source only after the copy loop
     * finishes.
     */
    public boolean saveToSharePath(FileInfo dire,String fromPath,String toPath){
        InputStream in = null;
        OutputStream out = null;
        try{
            byte[] buffer = new byte[1024];
            int len = 0;
            File fileIn = new File(fromPath);
            if(fileIn.exists()){
                in = new FileInputStream(fileIn.getAbsolutePath());
            }
            File file = new File(toPath, dire.getName());
            // The name check runs before the output stream is opened, so a rejected name creates
            // no file. The already-open input is closed first.
            if (!isInsideDir(new File(toPath), file)) {
                if (in != null)
                    in.close();
                return false;
            }
            // FileOutputStream truncates any existing file with the same name, so an earlier copy
            // is overwritten.
            out = new FileOutputStream(file);
            while (in!=null && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // The source is removed only on this success path; any exception leaves it in place
            // and returns false.
            fileIn.delete();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
