/*
 * A ContentProvider registered for the contacts authority that keeps raw contacts and data rows in
 * an in-memory SQLite database and answers queries through SQL views built over them. Tests seed
 * and snapshot the phone with add and all, while the app under test reaches the same tables
 * through the ordinary resolver. view maps a Uri path to a table, a view or a subquery, and where
 * adds the row id from the path. query, insert, delete and update all compose their SQL from those
 * two helpers.
 */
package com.garlanix.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for tests, as Android's contacts provider keeps them: raw contacts, their
 * data rows (name, numbers, e-mails...), and the contacts, phones, data and phone lookup views over
 * them, each raw contact being its own contact. Inserts, deletes and batches go to the tables.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Created in onCreate and held by this provider instance, so each install starts with empty
     * tables.
     */
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Adds a contact with a name and numbers, as the phone's contacts app would.
     */
    public static long add(String name, String... numbers) {
        // The raw contact is inserted first, because its id links the data rows; the null account
        // type keeps the values non-empty, since the insert passes no null-column hack.
        ContentValues values = new ContentValues();
        values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        // insert returns a raw_contacts Uri ending in the new id, and parseId reads that trailing
        // number.
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // DISPLAY_NAME is the data1 column, which the contacts view reads as the name.
        values.put(StructuredName.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // With no numbers given, the contact has a name row only.
        for (String number : numbers) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    /**
     * Each contact's name and its numbers, "name: n1 n2", in name order.
     */
    public static List<String> all() {
        // Contacts are ordered by display_name and numbers by data1, the number itself, so the
        // snapshot doesn't depend on ids; a contact without numbers reads "Name:".
        List<String> all = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, null, null, "display_name")) {
            while (cursor.moveToNext()) {
                StringBuilder entry = new StringBuilder(cursor.getString(1)).append(":");
                try (Cursor phones = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                        new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " = ?", new String[]{cursor.getString(0)}, "data1")) {
                    while (phones.moveToNext()) {
                        entry.append(" ").append(phones.getString(0));
                    }
                }
                all.add(entry.toString());
            }
        }
        return all;
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database that exists in memory only.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        // Builds ", data1 TEXT, ..., data14 TEXT, data15 BLOB", matching ContactsContract's DATA1
        // to DATA15 column names.
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + columns + ")");
        // Deleting a raw contact also deletes its data rows, so no numbers are left behind for
        // all() or the views.
        db.execSQL("CREATE TRIGGER raw_gone AFTER DELETE ON raw_contacts BEGIN"
                + " DELETE FROM data WHERE raw_contact_id = old._id; END");
        // Subquery for the first name row of a raw contact, reused for every name and sort column;
        // it is null when the contact has no name row.
        String name = "(SELECT data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
        // 1 when the raw contact has at least one phone row, 0 otherwise.
        String hasPhone = "EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "')";
        // One contact per raw contact: _id, lookup and name_raw_contact_id all take the raw id,
        // and rows marked deleted are hidden.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + name + " AS display_name, "
                + name + " AS display_name_alt, " + name + " AS sort_key, " + name + " AS sort_key_alt, "
                + hasPhone + " AS has_phone_number, r._id AS lookup, r._id AS name_raw_contact_id, NULL AS photo_id,"
                + " 0 AS starred, 0 AS times_contacted FROM raw_contacts r WHERE r.deleted = 0");
        // Each data row joined to its raw contact, with the contact's id, name and
        // has_phone_number added.
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r._id AS contact_id, " + name + " AS display_name, "
                + name + " AS sort_key, " + hasPhone + " AS has_phone_number, r.account_type AS account_type"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.deleted = 0");
        return true;
    }

    /**
     * The view a path reads: contacts, raw_contacts, data, or data/phones and data/emails.
     */
    private static String view(Uri uri) {
        // The first segment picks the source. data/phones and data/emails narrow data_view by
        // mimetype. phone_lookup/<number> selects the contacts that have a phone row exactly equal
        // to the number, escaped as an SQL literal. Any other first segment, such as contacts or
        // raw_contacts, is used as a table name as it stands.
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            return path.size() > 1 && path.get(1).equals("phones") ? "(SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')"
                    : path.size() > 1 && path.get(1).equals("emails") ? "(SELECT * FROM data_view WHERE mimetype = '"
                    + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')" : "data_view";
        }
        if (path.get(0).equals("phone_lookup")) {
            return "(SELECT * FROM contacts WHERE _id IN (SELECT contact_id FROM data_view WHERE mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "' AND data1 = " + DatabaseUtils.sqlEscapeString(path.get(1)) + "))";
        }
        return path.get(0);
    }

    private static String where(Uri uri, String selection) {
        // Adds "_id = n" when the path has more than one segment and the last is all digits, so
        // raw_contacts/7 gives "_id = 7", ANDed with any selection. phone_lookup is excluded so
        // that a numeric phone number is never taken for an id.
        String id = uri.getPathSegments().size() > 1 && !uri.getPathSegments().get(0).equals("phone_lookup") && uri.getLastPathSegment().matches("\\d+") ? "_id = " + uri.getLastPathSegment() : null;
        return id == null ? selection : selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; projection != null && i < projection.length; i++) {
            // A "_count" column becomes COUNT(*) AS _count; other names pass through unchanged, so
            // they must exist in the chosen view.
            columns.append(i > 0 ? ", " : "").append(projection[i].equals("_count") ? "COUNT(*) AS _count" : projection[i]);
        }
        String sql = "SELECT " + (projection == null ? "*" : columns) + " FROM " + view(uri)
                + (where(uri, selection) == null ? "" : " WHERE " + where(uri, selection))
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        // The selection args bind to the ? placeholders in order; the id from the path is written
        // into the SQL and adds no placeholder.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each new raw contact is its own contact: contact_id is set to the new _id right after
        // the insert.
        if (view(uri).equals("raw_contacts")) {
            long id = db.insert("raw_contacts", null, values);
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        // Any path other than raw_contacts inserts into the data table; the values are copied, so
        // the caller's ContentValues stay unchanged.
        ContentValues row = new ContentValues(values);
        // a name given in parts is shown as the parts joined, as Android does
        if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype")) && row.getAsString("data1") == null) {
            String given = row.getAsString("data2");
            String family = row.getAsString("data3");
            // Given name "Ann" with no family name gives data1 "Ann"; if both parts are missing,
            // data1 becomes an empty string.
            row.put("data1", ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim());
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting through raw_contacts or contacts removes raw_contacts rows, and the trigger
        // takes their data rows with them. For contacts the condition is evaluated against the
        // view, so view columns such as display_name can be used in it.
        if (view(uri).equals("raw_contacts") || view(uri).equals("contacts")) {
            String where = where(uri, selection);
            if (view(uri).equals("contacts")) {
                return db.delete("raw_contacts", "_id IN (SELECT _id FROM contacts" + (where == null ? ")" : " WHERE " + where + ")"), selectionArgs);
            }
            return db.delete("raw_contacts", where, selectionArgs);
        }
        String where = where(uri, selection);
        // Other paths delete the data rows whose ids are selected through the matching view, so a
        // delete on phones or emails only touches rows of that mimetype.
        return db.delete("data", "_id IN (SELECT _id FROM " + view(uri) + (where == null ? ")" : " WHERE " + where + ")"), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        if (view(uri).equals("raw_contacts")) {
            return db.update("raw_contacts", values, where, selectionArgs);
        }
        // Data updates also select ids through the view, so the selection may use view columns
        // such as contact_id.
        return db.update("data", values, "_id IN (SELECT _id FROM " + view(uri) + (where == null ? ")" : " WHERE " + where + ")"), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
