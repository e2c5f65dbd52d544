/*
 * Reacts to system broadcasts for a new photo or video. For either action it queries the media row
 * behind the intent's URI and copies its path, id, display name and size into a FileInfo. Only
 * photos are then posted on the default EventBus as a SimpleEvent; video rows are read but not
 * posted. For any other action the FileInfo keeps its defaults (null type, empty path) and is not
 * posted.
 */
package com.garlanix.cloud.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CameraReceiver extends BroadcastReceiver {
    /**
     * These match the platform's Camera.ACTION_NEW_PICTURE and ACTION_NEW_VIDEO broadcast actions.
     */
    public static final String HardWareNewPictureAction = "android.hardware.action.NEW_PICTURE";
    public static final String VideoAction = "android.hardware.action.NEW_VIDEO";

    @SuppressWarnings("unused")
	private static Map<String, String> cameraAction = new HashMap<String, String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileActionString = intent.getAction();
        Cursor cursor;
        // These defaults remain when the action is neither picture nor video.
        int mediaID = 0;
        String itemPath = "";
        FileType fileType = null;
        long size = 0;
        String name = "";

        if (fileActionString.equals(HardWareNewPictureAction)) {
            fileType = FileType.Photo;
            cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            // A null or empty cursor means the row is not available; nothing is posted then.
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            // Reads only the first row, using the MediaStore columns _data, _id, _display_name and
            // _size.
            itemPath = cursor.getString(cursor.getColumnIndex("_data"));
            mediaID = cursor.getInt(cursor.getColumnIndex("_id"));
            name = cursor.getString(cursor.getColumnIndex("_display_name"));
            size = cursor.getLong(cursor.getColumnIndex("_size"));
            cursor.close();
        } else if (fileActionString.equals(VideoAction)) {
            Log.i("denglin", " video stop please save files");

            fileType = FileType.Video;

            cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            itemPath = cursor.getString(cursor.getColumnIndex("_data"));
            mediaID = cursor.getInt(cursor.getColumnIndex("_id"));
            name = cursor.getString(cursor.getColumnIndex("_display_name"));
            size = cursor.getLong(cursor.getColumnIndex("_size"));
            cursor.close();
        }

        FileInfo info = new FileInfo();
        info.setFileType(fileType);
        info.setF_id(mediaID);
        info.setPath(itemPath);
        // The parent is taken from the path string; an empty path yields a null parent.
        info.setParent(new File(itemPath).getParent());
        info.setSize(size);
        info.setName(name);
        
        uploadData(context, info, fileType);
    }

    /**
     * Synchronized on this receiver instance, and only a Photo is posted; subscribers get it under
     * EventBus's own delivery rules.
     */
    private synchronized void uploadData(Context context, FileInfo fileInfo, FileType type) {
        if (type == FileType.Photo) {
            EventBus.getDefault().post(new SimpleEvent<FileInfo>(fileInfo));
        }
    }
}
