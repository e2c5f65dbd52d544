/*
 * Stands in for the platform SMS provider under the "sms" authority, backed by one in-memory
 * table. Queries and updates go straight to the table. insert and delete first ask writer whether
 * this app is allowed to write. Tests change the default messages package through Robolectric's
 * telephony shadow, which makes those writes return null or 0 without touching the table.
 */
package com.garlanix.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;

/**
 * The phone's SMS store for tests: content://sms/ over an in-memory table. As on Android, only
 * the default SMS app writes to it, when the phone has one.
 */
public class PhoneSms extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneSms.class, "sms");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // read defaults to 1, so an inserted message counts as read unless the values set it.
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored; every query reads the whole sms table, filtered only by selection.
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private boolean writer() {
        String sms = Telephony.Sms.getDefaultSmsPackage(getContext());
        // True when no default messages package is set or when it is this app's own package, false
        // when another package is the default.
        return sms == null || sms.equals(getContext().getPackageName());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!writer()) {
            // A refused write leaves the table unchanged and returns null instead of throwing.
            return null;
        }
        return ContentUris.withAppendedId(Uri.parse("content://sms/"), db.insert("sms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!writer()) {
            return 0;
        }
        if (uri.getPathSegments().size() > 0) {
            return db.delete("sms", "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        return db.delete("sms", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
