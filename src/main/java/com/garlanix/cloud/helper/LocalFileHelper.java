/*
 * Reads and deletes the phone's photos, videos and messages through content-provider queries, and
 * counts contacts, all through static calls. Paging works by cursor position over queries sorted
 * newest first, so a page stays stable only while the rows do not change. The only shared state is
 * one observer slot per kind, which the upDate methods notify. deleteLocalData first reads full
 * lists, then deletes item by item and reports progress to a Handler.
 */
package com.garlanix.cloud.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.observer.PhotosQueryObserver;
import com.garlanix.cloud.observer.SmsQueryObserver;
import com.garlanix.cloud.observer.VideosQueryObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 本地文件: the phone's photos, videos, messages and contacts as V1's screens read and delete them,
 * from the media store, the SMS provider and the contacts provider. A page of photos or videos
 * comes back in a ResultInfo: object the list, arg3 the bytes it holds (0 at the end).
 */
public class LocalFileHelper {

    /**
     * Root of the SMS provider, covering every box; used for counting, reading and deleting.
     */
    private static final Uri SMS = Uri.parse("content://sms/");

    /**
     * A single static slot: setting a new observer replaces the previous one, and while it is null
     * upDatePhotos does nothing.
     */
    private static PhotosQueryObserver sPhotosObserver;
    private static SmsQueryObserver sSmsObserver;
    private static VideosQueryObserver sVideosObserver;

    /**
     * Counts rows by running a full query. A null cursor and a missing read permission both give
     * 0, so callers cannot tell no data from no access.
     */
    private static int count(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (SecurityException e) {
            return 0;
        }
    }

    public static int getLocalPhotoCount(Context context) {
        return count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static int getLocalVideoCount(Context context) {
        return count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    public static int getLocalSMSCount(Context context) {
        return count(context, SMS);
    }

    public static int getLocalContactCount(Context context) {
        return count(context, ContactsContract.Contacts.CONTENT_URI);
    }

    private static void setDay(long time, String[] fields) {
        // Formatting with fixed spaces and then splitting gives zero-padded year, month and day
        // strings, for example "03" for the third month. Locale.US keeps the digits Western
        // whatever the device language is.
        String[] parts = new SimpleDateFormat("yyyy MM dd", Locale.US).format(new Date(time)).split(" ");
        // fields must have at least three slots; exactly the first three are overwritten.
        System.arraycopy(parts, 0, fields, 0, 3);
    }

    /**
     * Page page (from 0) of size photos, newest first.
     */
    public static ResultInfo getLocalPhotos(Context context, int size, int page) {
        ResultInfo result = new ResultInfo();
        ArrayList<PhotoInfo> list = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // Reads positions page*size up to (page+1)*size-1, so page 2 of size 20 reads rows 40
            // to 59. moveToPosition returns false past the last row, so a short last page ends
            // early and a page beyond the end comes back empty.
            for (int i = page * size; cursor != null && cursor.moveToPosition(i) && i < (page + 1) * size; i++) {
                PhotoInfo photo = new PhotoInfo();
                photo.id = cursor.getString(0);
                photo.url = cursor.getString(1);
                File file = new File(photo.url);
                // When the media store has no size, the file's own length is used, which is 0 for
                // a missing file.
                photo.size = "" + (cursor.isNull(2) ? file.length() : cursor.getLong(2));
                // DATE_MODIFIED is stored in seconds, while Date needs milliseconds.
                photo.modifyTime = cursor.getLong(3) * 1000;
                photo.date = "" + photo.modifyTime;
                photo.strModifyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(photo.modifyTime));
                photo.fileName = file.getName();
                // Falls back to the file name when the store has no display name.
                photo.displayName = cursor.getString(4) == null ? file.getName() : cursor.getString(4);
                photo.mParentPath = file.getParent();
                String[] day = new String[3];
                setDay(photo.modifyTime, day);
                photo.year = day[0];
                photo.month = day[1];
                photo.day = day[2];
                list.add(photo);
                // Running byte total for the page; size was just built from a number, so parsing
                // it cannot fail.
                result.arg3 += Long.parseLong(photo.size);
            }
        } catch (SecurityException e) {
            // no permission: no photos
        }
        result.object = list;
        return result;
    }

    /**
     * Page page (from 0) of size videos, newest first.
     */
    public static ResultInfo getLocalVideosByPage(Context context, int size, int page) {
        ResultInfo result = new ResultInfo();
        ArrayList<VideoInfo> list = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            for (int i = page * size; cursor != null && cursor.moveToPosition(i) && i < (page + 1) * size; i++) {
                VideoInfo video = new VideoInfo();
                video.id = cursor.getString(0);
                video.url = cursor.getString(1);
                File file = new File(video.url);
                // Uses the same size fallback as for photos.
                video.size = "" + (cursor.isNull(2) ? file.length() : cursor.getLong(2));
                // Converts seconds to milliseconds, as for photos.
                long time = cursor.getLong(3) * 1000;
                video.date = "" + time;
                video.modifyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
                // DURATION is kept as the media store gives it, in milliseconds.
                video.duration = cursor.getLong(4);
                video.name = file.getName();
                video.mParentPath = file.getParent();
                String[] day = new String[3];
                setDay(time, day);
                video.year = day[0];
                video.month = day[1];
                video.day = day[2];
                list.add(video);
                result.arg3 += Long.parseLong(video.size);
            }
        } catch (SecurityException e) {
            // no permission: no videos
        }
        result.object = list;
        return result;
    }

    /**
     * Returns the same result as getLocalVideosByPage under a separate name.
     */
    public static ResultInfo getLocalVideosByPageExtra(Context context, int size, int page) {
        return getLocalVideosByPage(context, size, page);
    }

    /**
     * size messages from the offset-th, newest first.
     */
    public static ArrayList<SMSInfo> getSmsInfos(Context context, int size, int offset) {
        ArrayList<SMSInfo> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(SMS, new String[]{"_id", "address", "body", "date", "type", "read"},
                null, null, "date DESC")) {
            // offset is a row index, not a page number, so offset 40 with size 20 reads rows 40 to
            // 59.
            for (int i = offset; cursor != null && cursor.moveToPosition(i) && i < offset + size; i++) {
                SMSInfo sms = new SMSInfo();
                sms.id = cursor.getInt(0);
                sms.number = cursor.getString(1);
                sms.content = cursor.getString(2);
                // The SMS date column is already in milliseconds, unlike the media store's
                // seconds.
                sms.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(cursor.getLong(3)));
                sms.type = cursor.getInt(4);
                sms.read = cursor.getInt(5);
                // name starts out as the address; no contact lookup happens here.
                sms.name = sms.number;
                list.add(sms);
            }
        } catch (SecurityException e) {
            // no permission: no messages
        }
        return list;
    }

    /**
     * Page page (from 0) of size messages.
     */
    public static ArrayList<SMSInfo> getSmsInfosExtra(Context context, int size, int page) {
        // Converts the page number to a row offset, so page 3 of size 10 starts at row 30.
        return getSmsInfos(context, size, page * size);
    }

    public static void deletePhoto(Context context, String path) {
        // Removes the media-store row that matches the path first, then the file; each step runs
        // even when the other finds nothing.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        deleteFile(path);
    }

    public static void deleteVideo(Context context, VideoInfo video) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[]{video.url});
        deleteFile(video.url);
    }

    public static void deleteFile(String path) {
        // The result of File.delete is ignored, so a missing or undeletable file passes silently.
        new File(path).delete();
    }

    /**
     * Deletes one message; the handler gets 4102 with it, or 4103 with it when that failed.
     */
    public static void deleteSMS(SMSInfo sms, Context context, Handler handler) {
        // delete returns the number of rows removed; 0 means no message had that id.
        int deleted = context.getContentResolver().delete(SMS, "_id = ?", new String[]{"" + sms.id});
        // The SMSInfo travels as msg.obj in both cases, so the handler knows which message the
        // result is for.
        handler.sendMessage(handler.obtainMessage(deleted > 0 ? 4102 : 4103, sms));
    }

    /**
     * Deletes the phone's messages, photos and videos as chosen: the handler gets 4101 with the
     * number of items, 4102 after each and 4103 when done.
     */
    public static void deleteLocalData(Context context, Handler handler, boolean sms, boolean photo, boolean video) {
        ContentResolver resolver = context.getContentResolver();
        // Every item is collected before any deletion, because deleting while paging by position
        // would shift the later rows and skip some of them.
        ArrayList<Runnable> steps = new ArrayList<>();
        if (sms) {
            // Integer.MAX_VALUE as the size, with offset 0, reads every message in one call.
            for (final SMSInfo info : getSmsInfos(context, Integer.MAX_VALUE, 0)) {
                steps.add(() -> resolver.delete(SMS, "_id = ?", new String[]{"" + info.id}));
            }
        }
        if (photo) {
            // One page of this size, starting at page 0, covers every photo; the cast matches the
            // ArrayList that getLocalPhotos stores in object.
            for (final Object info : (ArrayList<?>) getLocalPhotos(context, Integer.MAX_VALUE / 2, 0).object) {
                steps.add(() -> deletePhoto(context, ((PhotoInfo) info).url));
            }
        }
        if (video) {
            for (final Object info : (ArrayList<?>) getLocalVideosByPage(context, Integer.MAX_VALUE / 2, 0).object) {
                steps.add(() -> deleteVideo(context, (VideoInfo) info));
            }
        }
        // The total goes first, as msg.obj, so a progress display knows its maximum; for an empty
        // selection it is 0 and 4103 follows directly.
        handler.sendMessage(handler.obtainMessage(4101, steps.size()));
        for (Runnable step : steps) {
            step.run();
            // Sent after each step, whether or not that delete removed anything.
            handler.sendEmptyMessage(4102);
        }
        // Every step runs on the calling thread, so this arrives after all the 4102 messages.
        handler.sendEmptyMessage(4103);
    }

    /**
     * Tells the media store of a file written to the phone.
     */
    public static void folderScan(String path, Context context) {
        // Asks the media scanner to index the one file at path, so that it shows up in later
        // queries.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void setObserver(PhotosQueryObserver observer) {
        sPhotosObserver = observer;
    }

    public static void setSmsObserver(SmsQueryObserver observer) {
        sSmsObserver = observer;
    }

    public static void setVideosObserver(VideosQueryObserver observer) {
        sVideosObserver = observer;
    }

    /**
     * Called after the data changes; does nothing when no observer is set.
     */
    public static void upDatePhotos() {
        if (sPhotosObserver != null) {
            sPhotosObserver.onPhotoQueryComplete();
        }
    }

    public static void upDateSms() {
        if (sSmsObserver != null) {
            sSmsObserver.onQuerySMSComplete();
        }
    }

    public static void upDateVideos() {
        if (sVideosObserver != null) {
            sVideosObserver.onVideoQueryComplete();
        }
    }
}
