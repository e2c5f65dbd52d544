/*
 * Stands in for the platform media provider in Robolectric tests. install registers it under the
 * "media" authority, so the app's resolver calls on the external images and video URIs land here.
 * onCreate builds in-memory tables: one per media kind and one for each kind's thumbnails. table
 * and where turn each URI into a table name and an optional _id filter, which query, update and
 * delete share. add inserts rows through the resolver, and openFile turns a row's _data path into
 * a real file descriptor, so tests can check the files after the app acts on rows.
 */
package com.garlanix.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's media store for tests: content://media/external/{images,video}/{media,thumbnails}
 * over in-memory tables; a row's file is the one its _data names.
 */
public class PhoneMedia extends ContentProvider {

    /**
     * Created in onCreate, so each installed instance starts with empty tables.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Robolectric attaches the provider and runs onCreate here, so install must come before
        // add or any query from the app.
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    /**
     * Lists a file of the phone in the table as the media scanner would, modified at the given
     * second.
     */
    public static File add(Uri table, File file, long modified) {
        // The file clock is in milliseconds but the media columns hold seconds: modified 1000 sets
        // the file to 1000000 ms and both date columns to 1000.
        file.setLastModified(modified * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Size is read from the file as it is now, so a zero-length file gives a row with _size 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, modified);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // Inserts through the resolver rather than db, so this only works after install. The
        // returned row URI is dropped and the caller gets back the same File.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this instance.
        db = SQLiteDatabase.create(null);
        // images and video share one column layout. Their names match path segment 1 of a URI,
        // which table returns unchanged for media URIs.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT, duration INTEGER)");
        }
        // Named kind + "_thumbnails" to match what table builds from a .../thumbnails URI.
        db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER)");
        db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER)");
        return true;
    }

    /**
     * Segment 1 is the kind and segment 2 picks media or thumbnails, e.g. external/images/media
     * gives "images" and external/video/thumbnails gives "video_thumbnails". The URI needs at
     * least three path segments.
     */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return "thumbnails".equals(uri.getPathSegments().get(2)) ? kind + "_thumbnails" : kind;
    }

    /**
     * A fourth segment marks an item URI such as .../images/media/7. Its id is ANDed onto the
     * selection, giving "(sel) AND _id = 7", or just "_id = 7" when selection is null.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() > 3) {
            String byId = "_id = " + ContentUris.parseId(uri);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the collection URI with the new row id appended, e.g. .../images/media/1 for the
        // first row.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so an item URI selects its one row; for a collection URI the first
        // row found is opened.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Creates missing parent folders so that a write mode can create the file at the row's
            // path.
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
