/*
 * Stores photo and video records in one SQLite table, data_table, reached through the DBHelper
 * built in the constructor. It provides batch and single inserts, updates and deletes keyed by
 * url, row queries, and not-synced counters. Photos are written with type "1" and videos with type
 * "2". A sync_status of 0 marks a row not yet synced: the not-synced queries filter on it and
 * updateForSync changes it. Every method except destroy runs inside synchronized(dbHelper), and
 * most close the database before returning, so calls from several threads on one instance run one
 * at a time.
 */
package com.garlanix.cloud.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.VideoInfo;

import java.util.ArrayList;

/**
 * 通过创建数据库来管理数据
 */
public class DataDBHelper {

    //数据库中表的名称
    private static final String TABLENAME = "data_table";
    private static final String TAG = "db_helper";
    /**
     * Holds the database connection and is also the lock object the methods synchronize on, so
     * reads and writes through this instance never overlap.
     */
    private final DBHelper dbHelper;

    private static DataDBHelper mInstance = null;
    public DataDBHelper(Context context) {
        dbHelper = new DBHelper(context, TABLENAME);
    }

    /**
     * Returns true when data_table has at least one row; count(*) yields exactly one row, so the
     * loop reads it once. Any exception, such as the table not existing yet, is only logged and
     * leaves the result false.
     */
    public boolean isExist() {
        boolean bExist = false;
        String sql = "select count(*) as c from data_table";
        synchronized (dbHelper) {
            try {
                SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
                Cursor cursor = sqlite.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int cnt = cursor.getInt(0);
                    if (cnt > 0) {
                        bExist = true;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return bExist;
    }

    /**
     * Writes all the photos in one transaction. If an exception is thrown,
     * setTransactionSuccessful is skipped and endTransaction rolls every row back; the exception
     * is only printed, so the caller is not told. insert reports a failed row by returning -1
     * rather than throwing, and that value is not checked. An empty list commits an empty
     * transaction.
     */
    public void insertPhotoForBatch(ArrayList<PhotoInfo> photoList) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            sqlite.beginTransaction();  //手动设置开始事务
            try {
                ContentValues cv = null;
                for (PhotoInfo photo : photoList) {
                    cv = new ContentValues();
                    cv.put("name", photo.displayName);
                    // Type "1" is what queryPhoto and the counters select on to tell photo rows
                    // from video rows.
                    cv.put("type", "1");
                    cv.put("size", photo.size);
                    cv.put("url", photo.url);
                    // Photos carry no duration, so an empty string fills the column.
                    cv.put("duration", "");
                    cv.put("date", photo.date);
                    //status 0: not synced
                    cv.put("sync_status", photo.sync_status + "");
                    cv.put("sync_time", photo.sync_time);
                    sqlite.insert(TABLENAME, null, cv);//执行插入操作
                }
                // Placed after the loop so that the success mark is set only once every row has
                // been inserted.
                sqlite.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqlite.endTransaction();        //处理完成
            }
            // Closed once the transaction has ended; the next call reopens it through
            // getWritableDatabase.
            sqlite.close();
        }
    }

    /**
     * Same all-or-nothing transaction as insertPhotoForBatch, but writes type "2" and the video
     * duration converted to text.
     */
    public void insertVideoForBatch(ArrayList<VideoInfo> videoList) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            sqlite.beginTransaction();  //手动设置开始事务
            try {
                ContentValues cv = null;
                for (VideoInfo video : videoList) {
                    cv = new ContentValues();
                    cv.put("name", video.name);
                    cv.put("type", "2");
                    cv.put("size", video.size);
                    cv.put("url", video.url);
                    cv.put("duration", video.duration + "");
                    cv.put("date", video.date);
                    //status 0: not synced
                    cv.put("sync_status", video.sync_status + "");
                    cv.put("sync_time", video.sync_time);
                    sqlite.insert(TABLENAME, null, cv);//执行插入操作
                }
                sqlite.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqlite.endTransaction();        //处理完成
            }
            sqlite.close();
        }
    }

    /**
     * Inserts one photo row with bound arguments and no explicit transaction, so it commits at
     * once. Nothing is caught here, so a failure reaches the caller as an exception.
     */
    public void insertPhoto(PhotoInfo photo) {
        synchronized (dbHelper) {
            String sql = "insert into " + TABLENAME + "(name, type, size, url, duration, date, sync_status, sync_time) values(?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            sqlite.execSQL(sql, new String[]{photo.displayName, "1", photo.size, photo.url, "", photo.date, photo.sync_status + "", photo.sync_time});
            sqlite.close();
        }
    }

    /**
     * Video counterpart of insertPhoto; it stores type "2" and the duration as text.
     */
    public void insertVideo(VideoInfo video) {
        synchronized (dbHelper) {
            String sql = "insert into " + TABLENAME + "(name, type, size, url, duration, date, sync_status, sync_time) values(?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            sqlite.execSQL(sql, new String[]{video.name, "2", video.size, video.url, video.duration + "", video.date, video.sync_status + "", video.sync_time});
            sqlite.close();
        }
    }

    /**
     * Removes every row whose url equals the argument, photo or video alike. If nothing matches,
     * the table is unchanged.
     */
    public void delete(String url) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            //sql中的参数（？） 将被 第二个数组的值所代替
            String sql = "delete from " + TABLENAME + " where url=?";
            sqlite.execSQL(sql, new String[]{url});
            sqlite.close();
        }
    }

    /**
     * Rewrites name, size, date and the sync fields of each row whose url equals photo.url. The
     * type and url stay as they were, and a url with no match changes nothing.
     */
    public void updatePhoto(PhotoInfo photo) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            String sql = "update " + TABLENAME + " set name=?, size=?, date=?, sync_status=?, sync_time=? where url=?";
            sqlite.execSQL(sql, new String[]{photo.displayName, photo.size, photo.date, photo.sync_status + "", photo.sync_time, photo.url});
            sqlite.close();
        }
    }

    /**
     * Same as updatePhoto, but also rewrites duration.
     */
    public void updateVideo(VideoInfo video) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            String sql = "update " + TABLENAME + " set name=?, size=?, duration=?, date=?, sync_status=?, sync_time=? where url=?";
            sqlite.execSQL(sql, new String[]{video.name, video.size, video.duration + "", video.date, video.sync_status + "", video.sync_time, video.url});
            sqlite.close();
        }
    }

    /**
     * Touches only the sync fields of rows with this url. For example, status 1 with a time string
     * takes the row out of every sync_status=0 query and counter.
     */
    public void updateForSync(String url, int status, String time) {
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getWritableDatabase();
            String sql = "update " + TABLENAME + " set sync_status=?, sync_time=? where url=?";
            sqlite.execSQL(sql, new String[]{status + "", time, url});
            sqlite.close();
        }
    }

    //查询出所有图片的集合
    public ArrayList<PhotoInfo> queryPhoto() {
        // The leading space is required because this clause is appended directly after the table
        // name.
        return queryPhoto(" where type=1");
    }

    //查询出所有未备份的照片
    public ArrayList<PhotoInfo> queryNotSyncPhoneList() {
        return queryPhoto(" where sync_status=0 and type=1");
    }

    /**
     * Appends where verbatim, without escaping, to "select * from data_table", so it must start
     * with a space. An empty string returns every row, including video rows, each read as a
     * PhotoInfo. Columns are read by position, not by name.
     */
    public ArrayList<PhotoInfo> queryPhoto(String where) {
        //同步锁，不能同时进行写和读
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            ArrayList<PhotoInfo> content = new ArrayList<>();
            Cursor cursor = sqlite.rawQuery("select * from " + TABLENAME + where, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PhotoInfo photo = new PhotoInfo();
                //注意：数据库下标从0开始
                photo.id = cursor.getString(0);
                photo.displayName = cursor.getString(1);
                // Going by the insert column order, index 2 holds type and index 5 holds duration;
                // both are skipped for photos, which is why the reads jump from 1 to 3 and from 4
                // to 6.
                photo.size = cursor.getString(3);
                photo.url = cursor.getString(4);
                photo.date = cursor.getString(6);
                photo.sync_status = cursor.getInt(7);
                photo.sync_time = cursor.getString(8);
                content.add(photo);
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The database is closed after every query, so each call reopens it.
            sqlite.close();
            return content;
        }
    }

    //查询出所有视频
    public ArrayList<VideoInfo> queryVideo() {
        return queryVideo(" where type=2");
    }

    //查询出所有未备份视频的集合
    public ArrayList<VideoInfo> queryNotSyncVideoList() {
        return queryVideo(" where sync_status=0 and type=2");
    }

    /**
     * Same contract as queryPhoto(String), but it builds VideoInfo objects and also reads index 5
     * as the duration.
     */
    public ArrayList<VideoInfo> queryVideo(String where) {
        //同步锁，不能同时进行写和读
        synchronized (dbHelper) {
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            ArrayList<VideoInfo> content = new ArrayList<>();
            Cursor cursor = sqlite.rawQuery("select * from " + TABLENAME + where, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VideoInfo video = new VideoInfo();
                video.id = cursor.getString(0);
                video.name = cursor.getString(1);
                video.size = cursor.getString(3);
                video.url = cursor.getString(4);
                // The insert methods store duration as text, and getLong converts it back to a
                // number here.
                video.duration = cursor.getLong(5);
                video.date = cursor.getString(6);
                video.sync_status = cursor.getInt(7);
                video.sync_time = cursor.getString(8);
                content.add(video);
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlite.close();
            return content;
        }
    }

    /**
     * Adds up the size column, cast to integer, over not-synced rows of one type (1 for photos, 2
     * for videos). For example, two not-synced photos with sizes "100" and "250" give 350. The
     * aggregate returns a single row, so the loop reads it once.
     */
    public long queryNotSyncTotalSize(int type) {
        synchronized (dbHelper) {
            long sum = 0;
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            Cursor cursor = sqlite.rawQuery("select SUM(cast(size as integer)) AS sum from " + TABLENAME + " where sync_status=0 and type=" + type, null);
            while (cursor.moveToNext()) {
                sum = cursor.getLong(cursor.getColumnIndex("sum"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlite.close();
            return sum;
        }
    }

    /**
     * Counts not-synced rows of the given type; with type=2, only videos are counted.
     */
    public int queryNotSyncCount(int type) {
        synchronized (dbHelper) {
            int count = 0;
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            Cursor cursor = sqlite.rawQuery("select count(*) AS cnt from " + TABLENAME + " where sync_status=0 and type=" + type, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlite.close();
            return count;
        }
    }

    /**
     * Counts not-synced rows of every type together.
     */
    public int queryTotalNotSyncCount() {
        synchronized (dbHelper) {
            int count = 0;
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            Cursor cursor = sqlite.rawQuery("select count(*) AS cnt from " + TABLENAME + " where sync_status=0", null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlite.close();
            return count;
        }
    }

    /**
     * Like the other queries, this one locks on dbHelper.
     */
    public int queryTotalCount() {
        synchronized (dbHelper) {
            int count = 0;
            SQLiteDatabase sqlite = dbHelper.getReadableDatabase();
            // Counts every row, whatever its type or sync status.
            Cursor cursor = sqlite.rawQuery("select count(*) AS cnt from " + TABLENAME, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlite.close();
            return count;
        }
    }

    /**
     * Closes the database held by dbHelper without entering the lock the other methods use.
     */
    public void destroy() {
        dbHelper.close();
    }
}
