/*
 * Reads, searches, inserts, updates and deletes device contacts through the Android
 * ContactsContract provider, turning provider rows into ContactsInfo objects for the
 * LocalDataInfoDao base. Reads start from the Contacts table for id and name, then inflateData
 * fills the phone, email and website lists with a second query on the Data table keyed by contact
 * id. Writes go through saveData(entity, failData), which finds an existing contact by name, or by
 * phone numbers when the name is empty, then either appends missing data rows with updateContacts
 * or creates a new raw contact with insertContacts. getSearchResult sends digit-like filters to
 * phone-number matching and other text to display-name and sort-key matching with spelling help
 * from CharacterParser. Most read methods catch exceptions and close their main cursor in a
 * finally block, so a failing query gives an empty list, -1, 0 or an empty string.
 */
package com.garlanix.cloud.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.utils.CharacterParser;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no state of its own apart from TAG; every provider call goes through the inherited
 * mContext's ContentResolver, so each method reads the live contacts database at call time and
 * sees changes made by earlier calls.
 */
public class LocalContactsDao extends LocalDataInfoDao<ContactsInfo> {

    private static final String TAG = LocalContactsDao.class.getSimpleName();


    /**
     * The context is handed to the base class, and the methods read it back as mContext to reach
     * getContentResolver.
     */
    public LocalContactsDao(Context context) {
        super(context);
    }

    /**
     * Tries two prefix matches: the raw name against chStr, then the lower-cased sort key (or the
     * name's pinyin when there is no sort key) against CharacterParser.getEnStr(spell). keyword is
     * only checked for emptiness and takes no part in matching. For example, name "张三" with chStr
     * "张" builds "^张", which finds a match at the start, so the method returns true without
     * looking at the spelling.
     */
    public static boolean containsCh(ContactsInfo info, String keyword, String spell, String chStr) {

        // An empty name or keyword ends the check with false before any pattern is built.
        if (TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        Log.i("denglin", " chStr = " + chStr + " spell = " + spell + " spell2 = " + CharacterParser.getEnStr(spell));
        boolean isContain = false;
        // When chStr is empty the name check is skipped, so only the spelling match below decides
        // the result.
        if (!TextUtils.isEmpty(chStr)) {
            String name = info.getName();
            Pattern pattern = Pattern.compile("^" + chStr, Pattern.CASE_INSENSITIVE);
            isContain = pattern.matcher(name).find();
        }
        if (isContain) {
            return isContain;
        }
        // A null sort key becomes "", which makes the match below fall back to
        // CharacterParser.getPinYin of the name.
        String sorkKey;
        if (info.getSortKey() != null) {
            sorkKey = info.getSortKey().toLowerCase();
        } else {
            sorkKey = "";
        }
        // Anchored with ^ and case-insensitive, so the spelled text must appear at the start; if
        // getEnStr yields "zhang" and the sort key is "zhang san", find succeeds.
        Pattern pattern = Pattern.compile("^" + CharacterParser.getEnStr(spell), Pattern.CASE_INSENSITIVE);
        return pattern.matcher(TextUtils.isEmpty(sorkKey) ? CharacterParser.getPinYin(info.getName()) : sorkKey).find();

    }

    /**
     * Matches a Latin keyword as a case-insensitive prefix, first against a short form of the name
     * and then against the sort key converted by CharacterParser.getEnStr, falling back to the
     * name's pinyin when there is no sort key. The keyword is quoted, so characters such as "+" or
     * "." in it are matched literally rather than as regex syntax.
     */
    public static boolean containsEn(ContactsInfo info, String keyword) {

        if (TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        boolean isContain = false;
        String sorkKey;
        // The sort key is converted and lower-cased once here; a null sort key becomes "" so the
        // final match uses the pinyin of the name instead.
        if (info.getSortKey() != null) {
            sorkKey = CharacterParser.getEnStr(info.getSortKey()).toLowerCase();
        } else {
            sorkKey = "";
        }

        // Only keywords shorter than 5 characters are tried against the name's short form from
        // getSimpleCharsOfStringByTrim; a 2-letter keyword such as "zs" takes this path, while
        // "zhang" (5 letters) skips it and is tested only against the sort key.
        if (keyword.length() < 5) {
            String name = CharacterParser.getSimpleCharsOfStringByTrim(info.getName());
            Pattern pattern = Pattern.compile("^" + Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            isContain = pattern.matcher(name).find();
        }
        if (isContain) {
            return isContain;
        }
        Pattern pattern = Pattern.compile("^" + Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        return pattern.matcher(TextUtils.isEmpty(sorkKey) ? CharacterParser.getPinYin(info.getName()) : sorkKey).find();

    }

    /**
     * Removes all whitespace; "\\s*" already covers tab, CR and LF, so "Li \tSi\n" becomes "LiSi".
     * A null input returns "" rather than null, which callers can pass on without a null check.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * Runs one Contacts query per id, keeps only the first row, then calls inflateData to add
     * phone, email and website lists. Ids with no contact are skipped, so the result can be
     * shorter than the input, and it follows the collection's iteration order. A null or empty
     * collection returns an empty list without touching the provider; an exception for one id is
     * printed and the loop moves on to the next id.
     */
    @Override
    @NonNull
    public List<ContactsInfo> getDataByIds(Collection<Long> ids) {
        List<ContactsInfo> contactsInfos = new ArrayList<>();
        if (ids == null || ids.size() <= 0) {
            return contactsInfos;
        }
        // One cursor variable is reused across iterations; the finally block closes each cursor
        // before the next query replaces it.
        Cursor cursor = null;
        for (Long id : ids) {
            try {
                cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                        }, ContactsContract.Contacts._ID + " = ? ",
                        new String[]{
                                String.valueOf(id)
                        }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setId(cursor.getInt(0));
                    contactsInfo.setName(cursor.getString(1));
                    // inflateData issues a further Data query per contact, so n ids cost 2n
                    // provider queries.
                    inflateData(contactsInfo);
                    contactsInfos.add(contactsInfo);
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
        }
        return contactsInfos;
    }

    /**
     * Varargs convenience that wraps the array with Arrays.asList and delegates to the collection
     * version, keeping its empty and skip rules.
     */
    public List<ContactsInfo> getDataByIds(Long... ids) {
        return getDataByIds(Arrays.asList(ids));
    }

    /**
     * Looks up a contact id by exact display_name equality and returns the first matching row's
     * id. When several contacts share the name, the one returned depends on the provider's row
     * order. Returns -1 when nothing matches or the query fails, which saveData and deleteDataInfo
     * read as "not found".
     */
    public long getIdByName(ContactsInfo info) {

        Cursor cursor = null;
        long id = -1;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts._ID
                    }, "display_name = ?",
                    new String[]{
                            info.getName()
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
                log.i("denglin", " getIdByName id = " + id);
            } else {
                id = -1;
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

        return id;
    }


    /**
     * Walks the contacts selected by the display_name clause and, for each one, asks the Data
     * table whether any DATA1 value of that contact equals one of the info's phone numbers. The
     * first contact with at least one such Data row wins and its id is returned; -1 means no
     * contact matched or a query failed. saveData uses this path only when the entity has no name.
     */
    private long findId(ContactsInfo info) {
        Cursor cursor = null;
        try {
            String[] col = {Contacts._ID};//联系表id
            String where = "display_name = ? ";//通过name
            String[] selectionArgu = {""};
            String sortOrder = null;
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI,
                    col, where, selectionArgu, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long _id = cursor.getLong(0);
                    //数据表
                    String[] dataCol = {Data.MIMETYPE, Data.DATA1};
                    // getAllPhoneNumberList is the full list of numbers regardless of phone type,
                    // so a home or work number can identify the contact as well as a mobile one.
                    List<String> allPhonenumbers = info.getAllPhoneNumberList();
                    int size = allPhonenumbers.size();
                    String phoneSelection = null;
                    List<String> dataSelectionArgs = new ArrayList<>();
                    // The contact id goes first to line up with the first ? in the selection; the
                    // numbers follow in list order to fill the IN placeholders.
                    dataSelectionArgs.add(String.valueOf(_id));
                    if (size > 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("(");
                        // Builds one placeholder per number, comma-separated; with numbers
                        // ["111","222"] the clause becomes "(?,?)" and the arguments become [id,
                        // "111", "222"].
                        for (int i = 0; i < size; i++) {
                            builder.append("?");
                            dataSelectionArgs.add(allPhonenumbers.get(i));
                            if (i < (size - 1)) {
                                builder.append(",");
                            }
                        }
                        phoneSelection = builder.append(")").toString();
                    }
                    Cursor dataCursor = mContext.getContentResolver().query(Data.CONTENT_URI, dataCol, Data.CONTACT_ID + " = ?  AND " + Data.DATA1 + " IN " + phoneSelection, dataSelectionArgs.toArray(new String[dataSelectionArgs.size()]), null);
                    // Any returned row means this contact owns one of the numbers, so its id is
                    // returned at once and later contacts are not checked.
                    if (dataCursor != null && dataCursor.getCount() > 0) {
                        return _id;
                    }
                } while (cursor.moveToNext());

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
        return -1;
    }

    /**
     * Builds a single applyBatch: one raw contact insert, then a StructuredName row, one Phone row
     * per getPhoneList entry (stored as TYPE_MOBILE), one Email row per address (TYPE_HOME) and
     * one Website row per URL (TYPE_HOME). Every data row uses a back reference to the raw contact
     * insert, so the provider fills in the new raw contact id while applying the batch. Returns
     * true once applyBatch returns, false for a null input or any exception.
     */
    public boolean insertContacts(ContactsInfo officialInfo) {

        if (officialInfo != null) {
            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // 创建一个空的ContentProviderOperation集合
                // 创建一个新的联系人
                int rawContactInsertIndex = operations.size();
                // Null account type and name create a raw contact that belongs to no sync account.
                operations
                        .add(ContentProviderOperation
                                .newInsert(
                                        android.provider.ContactsContract.RawContacts.CONTENT_URI)
                                .withValue("account_type", null)
                                .withValue("account_name", null)
                                .withYieldAllowed(true).build());
                // 向新创建的联系人的基本数据表插入姓名
                operations
                        .add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        officialInfo.getName())
                                .withYieldAllowed(true).build());
                // 同一个联系人的电话
                for (String numberPhone : officialInfo.getPhoneList()) {
                    // Every number from getPhoneList is written with type TYPE_MOBILE, so any type
                    // information the caller's number had is not kept.
                    operations
                            .add(ContentProviderOperation
                                    .newInsert(
                                            ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(
                                            ContactsContract.Data.RAW_CONTACT_ID,
                                            rawContactInsertIndex)
                                    .withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                    .withValue(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            numberPhone)
                                    .withValue(
                                            ContactsContract.Contacts.Data.DATA2,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    .withValue(
                                            ContactsContract.Contacts.Data.DATA3, "")
                                    .withYieldAllowed(true).build());
                }
                // 同一个联系人的邮箱
                for (String email : officialInfo.getEmailList()) {
                    operations
                            .add(ContentProviderOperation
                                    .newInsert(
                                            ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(
                                            ContactsContract.Data.RAW_CONTACT_ID,
                                            rawContactInsertIndex)
                                    .withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                    .withValue(
                                            ContactsContract.CommonDataKinds.Email.DATA,
                                            email)
                                    .withValue(
                                            ContactsContract.CommonDataKinds.Email.TYPE,
                                            ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                                    .withValue(
                                            ContactsContract.Contacts.Data.DATA3, "")
                                    .withYieldAllowed(true).build());
                }
                // Website rows are written here too, so a contact saved through this path keeps
                // its URLs.
                for (String website : officialInfo.getWebsiteList()) {
                    operations
                            .add(ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME)
                                    .withValue(ContactsContract.Contacts.Data.DATA3, "")
                                    .withYieldAllowed(true).build());
                }
                // The inner catch handles RuntimeExceptions thrown by the provider while the batch
                // runs; the outer catch takes the checked RemoteException and
                // OperationApplicationException that applyBatch declares. Both report failure with
                // false.
                try {
                    ContentProviderResult[] results =
                            mContext.getContentResolver().applyBatch(
                                    android.provider.ContactsContract.AUTHORITY,
                                    operations);
                    log.i("morn", "insertContacts results = " + results.toString());
                    return true;
                } catch (RuntimeException e) {
                    log.i("morn", "insertContacts RuntimeException = " + e.getMessage());
                    return false;
                }
            } catch (Exception e) {
                log.i("morn", "insertContacts e = " + e.getMessage());
                return false;
            }

        }
        return false;
    }

    /**
     * Writes the same kind of contact as insertContacts but with separate insert calls instead of
     * one batch: a raw contact first, then name, phones and emails carrying the id parsed from the
     * returned Uri. Website rows are not written here. Because each insert is its own call, a
     * throw part-way leaves the rows already written in place while the method returns false.
     */
    public boolean insertContacts1(ContactsInfo officialInfo) {

        if (officialInfo != null) {
            try {
                ContentResolver resolver = mContext.getContentResolver();
                ContentValues values = new ContentValues();
                Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                //此处返回了一个RawContactId类型的Uri，如果不这样做就需要手动去查找，因为待会对数据操作都需要属于同一个RawContactId对应的数据，不能出错
                long authorId = ContentUris.parseId(rawContactUri);
                //插入名字信息
                values.put(ContactsContract.Data.RAW_CONTACT_ID, authorId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, officialInfo.getName());
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                //循环插入电话信息
                for (String numberPhone : officialInfo.getPhoneList()) {
                    // Clearing is needed because values is reused; without it keys from the
                    // previous row, such as the display name, would be written into each phone
                    // row.
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, authorId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, numberPhone);
                    values.put(ContactsContract.Contacts.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    values.put(ContactsContract.Contacts.Data.DATA3, "");
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                }
                //循环插入Email信息
                for (String email : officialInfo.getEmailList()) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, authorId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
                    // DATA2 is the type column for Email rows as well, so this sets the email type
                    // to home.
                    values.put(ContactsContract.Contacts.Data.DATA2, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                    values.put(ContactsContract.Contacts.Data.DATA3, "");
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                }
                return true;
            } catch (Exception e) {
                Log.i("morn", "", e);
                return false;
            }

        }
        return true;
    }

    /**
     * Reloads the stored contact by id, takes its first raw contact, and adds only the phone
     * numbers, emails and websites the stored contact lacks. It never deletes rows or changes the
     * name, so values removed on the caller's side stay on the device. For example, stored phones
     * ["111"] and incoming ["111","222"] give one insert for "222". If the id no longer resolves
     * to a contact, nothing is written but true is still returned.
     */
    public boolean updateContacts(ContactsInfo contactInfo) {
        if (contactInfo != null) {
            try {
                List<ContactsInfo> contactsInfos = getDataByIds(Long.valueOf(contactInfo.getId()));
                if (contactsInfos.size() > 0) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    ContactsInfo phoneContactsInfo = contactsInfos.get(0);
                    // When a contact aggregates several raw contacts, new rows attach to whichever
                    // one the provider returns first; getRawContactId does not catch exceptions,
                    // so a failed lookup lands in the catch below and yields false.
                    long rawContactId = getRawContactId(contactInfo.getId());
                    // The check runs against all stored numbers of every type, so a number already
                    // stored as a home phone is not added again as mobile. Matching is exact
                    // string equality, so "138 0000" and "1380000" count as different numbers.
                    List<String> contactsNumbers = phoneContactsInfo.getAllPhoneNumberList();
                    for (String numberPhone : contactInfo.getPhoneList()) {
                        if (!contactsNumbers.contains(numberPhone)) {
                            operations
                                    .add(ContentProviderOperation
                                            .newInsert(
                                                    ContactsContract.Data.CONTENT_URI)
                                            .withValue(
                                                    ContactsContract.Data.RAW_CONTACT_ID,
                                                    rawContactId)
                                            .withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                            .withValue(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                    numberPhone)
                                            .withValue(
                                                    ContactsContract.Contacts.Data.DATA2,
                                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                            .withValue(
                                                    ContactsContract.Contacts.Data.DATA3, "")
                                            .withYieldAllowed(true).build());
                        }
                    }
                    List<String> emailList = phoneContactsInfo.getEmailList();
                    for (String email : contactInfo.getEmailList()) {
                        if (!emailList.contains(email)) {
                            operations
                                    .add(ContentProviderOperation
                                            .newInsert(
                                                    ContactsContract.Data.CONTENT_URI)
                                            .withValue(
                                                    ContactsContract.Data.RAW_CONTACT_ID,
                                                    rawContactId)
                                            .withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                            .withValue(
                                                    ContactsContract.CommonDataKinds.Email.DATA,
                                                    email)
                                            .withValue(
                                                    ContactsContract.CommonDataKinds.Email.TYPE,
                                                    ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                                            .withValue(
                                                    ContactsContract.Contacts.Data.DATA3, "")
                                            .withYieldAllowed(true).build());
                        }
                    }
                    List<String> websiteList = phoneContactsInfo.getWebsiteList();
                    for (String website : contactInfo.getWebsiteList()) {
                        if (!websiteList.contains(website)) {
                            operations.add(ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME)
                                    .withValue(ContactsContract.Contacts.Data.DATA3, "")
                                    .withYieldAllowed(true).build());
                        }
                    }

                    ContentProviderResult[] results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    if (results != null) {
                        for (ContentProviderResult resulet : results) {
                        }
                    }

                }
                return true;
            } catch (Exception e) {
                log.w("updateContacts", " e = " + e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Returns the id of the first raw contact whose CONTACT_ID matches, or -1 when there is none.
     * No exceptions are caught here; they reach the caller, and the finally block still closes the
     * cursor.
     */
    private long getRawContactId(long contactId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID}, RawContacts.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Searches phone rows whose number contains the filter and returns one ContactsInfo per phone
     * row, each with a single-number phone list and its sort key. An empty filter runs no query
     * and returns an empty list. Rows with an empty number are dropped, and then any entry whose
     * name equals the entry just before it is removed.
     */
    public List<ContactsInfo> searchAllPhoneNumber(final String filter) {

        List<ContactsInfo> contactsInfoList = new ArrayList<>();
        List<String> localNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
            };

            // The filter is wrapped as "%filter%", so "13" matches any number with 13 anywhere in
            // it, not only at the start.
            if (!TextUtils.isEmpty(filter)) {
                // From JELLY_BEAN onward, data4 is the Phone table's normalized number column;
                // older releases search data1, the number as entered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, "data4 like ? ", new String[]{
                                    String.valueOf("%" + filter + "%")
                            }, null);
                } else {
                    cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, "data1 like ? ", new String[]{
                                    String.valueOf("%" + filter + "%")
                            }, null);
                }
            }
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    List phoneList = new ArrayList<String>();
                    ContactsInfo infos = new ContactsInfo();
                    infos.setName(cursor.getString(0));
                    infos.setId(cursor.getInt(1));
                    String phoneNum = cursor.getString(2);
                    infos.setSortKey(cursor.getString(3));
                    if (!TextUtils.isEmpty(phoneNum)) {
                        // A row joins the result only when it has a number, so contacts whose
                        // phone row is blank never appear.
                        localNames.add(infos.getName());
                        phoneList.add(phoneNum);
                        infos.setPhoneList(phoneList);
                        contactsInfoList.add(infos);
                    }
                } while (cursor.moveToNext());
                int size = contactsInfoList.size();
                if (size > 1) {
                    // drop entries whose name equals the previous one
                    for (int i = size - 1; i >= 1; i--) {
                        if (contactsInfoList.get(i).getName().equals(contactsInfoList.get(i - 1).getName())) {
                            contactsInfoList.remove(i);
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
        return contactsInfoList;
    }


    /**
     * Scans every Data row with no selection and, for each phone row whose number equals
     * phoneValue exactly, looks up that contact's display name. The scan does not stop at the
     * first hit, so with several matches the last one read wins. Returns "" when no row matches;
     * formatting counts, so "13800000000" does not match "138 0000 0000".
     */
    public String getNameByPhone(String phoneValue) {
        Cursor cursor = null;
        String resultsValue = "";
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                    null, null, null);

            if (null != cursor) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String mimetypeStr = cursor
                            .getString(1);
                    String phoneStr = cursor.getString(2);
                    // The mimetype test comes first, so phoneStr.equals runs only on phone rows.
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetypeStr) && phoneStr.equals(phoneValue)) {
                        String[] projection2 = {
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        };

                        // A second cursor is opened for each matching row and closed right after
                        // its name is read.
                        Cursor cursor2 = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                projection2, ContactsContract.Contacts._ID + " = ?", new String[]{
                                        String.valueOf(id)
                                }, null);
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            resultsValue = cursor2.getString(0);
                        }
                        if (cursor2 != null) {
                            cursor2.close();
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
        return resultsValue;
    }

    /**
     * Tries lookups in stages. A filter containing Chinese first searches DISPLAY_NAME with LIKE.
     * If that gives nothing and workPinText is in the CharacterParser.pystr list, it searches
     * SORT_KEY_PRIMARY for the upper-cased workPinText, then for the filter, and those rows are
     * mapped with a group letter at the end. Otherwise it searches the sort key for a spelled form
     * and filters the rows in Java, returning them without a group. getSearchResult passes
     * workPinText as the lower-cased pinyin of filter.
     */
    @NonNull
    public List<ContactsInfo> searchDisplayName(String filter, String workPinText) {
        Cursor cursor = null;
        List<ContactsInfo> contactsInfos = new ArrayList<>();
        try {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY
            };
            if (CharacterParser.isContainChinese(filter)) {
                cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        projection, ContactsContract.Contacts.DISPLAY_NAME + " like ? ", new String[]{
                                String.valueOf("%" + filter + "%")
                        }, null);
            }
            // The cursor is null whenever the filter has no Chinese, so non-Chinese filters always
            // reach the sort-key stages below.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // pystr is wrapped as a List only for the contains test; the lookup key is
                // lower-cased first, so "ZHANG" and "zhang" are treated the same.
                List list = Arrays.asList(CharacterParser.pystr);
                if (list.contains(workPinText.toLowerCase())) {
                    cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            projection, ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ? ", new String[]{
                                    String.valueOf("%" + workPinText.toUpperCase() + "%")
                            }, null);
                    // If the upper-cased spelling finds nothing, the raw filter text is tried
                    // against the sort key as a last step in this branch.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                projection, ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ? ", new String[]{
                                        String.valueOf("%" + filter + "%")
                                }, null);
                    }
                } else {
                    if (cursor == null || cursor.getCount() == 0) {
                        // spell is computed before the special-character check and steers both the
                        // LIKE pattern and the per-row spelling test below.
                        String spell = CharacterParser.getCharBySpell(workPinText).toUpperCase();
                        Log.i("denglin", "  chars= " + spell + " spell = " + workPinText);
                        // When StringUtils.containSpecialCharOrNot reports special characters in
                        // workPinText, the empty list is returned before any further query.
                        if (StringUtils.containSpecialCharOrNot(workPinText)) {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return contactsInfos;
                        }
                        // The LIKE pattern is the upper-cased spell, or the first character of
                        // workPinText when spell is empty; with workPinText "zs" and no spell it
                        // becomes "%Z%", so the query is broad and the loop below narrows it.
                        cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                projection, ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ? ", new String[]{
                                        String.valueOf("%" + (TextUtils.isEmpty(spell) ? workPinText.substring(0, 1).toUpperCase() : spell.toUpperCase()) + "%")
                                }, null);

                        if (cursor != null) {
                            Log.i("denglin", "  cursor.getCount = " + cursor.getCount());
                        }
                        if (cursor != null && cursor.moveToFirst()) {

                            do {
                                ContactsInfo contactsInfo = new ContactsInfo();
                                contactsInfo.setId(cursor.getInt(0));
                                contactsInfo.setName(cursor.getString(1));
                                String sorkKey = cursor.getString(3);
                                contactsInfo.setSortKey(sorkKey);
                                // Builds a letter string for the row from the sort key through
                                // CharacterParser.getFirstLetter, or from the name's short form
                                // when there is no sort key, and keeps the row if it contains
                                // workPinText: a string "zsf" contains "zs", so that row is kept.
                                String firstLetter = !TextUtils.isEmpty(sorkKey) ? CharacterParser.getFirstLetter(sorkKey).toLowerCase() : CharacterParser.getSimpleCharsOfStringByTrim(contactsInfo.getName());
                                if (firstLetter.contains(workPinText)) {
                                    contactsInfos.add(contactsInfo);
                                } else if (!TextUtils.isEmpty(spell)) {
                                    List<String> chStrs;
                                    if (TextUtils.isEmpty(sorkKey)) {
                                        chStrs = CharacterParser.getPinYins(contactsInfo.getName());
                                    } else {
                                        chStrs = CharacterParser.getEnStrs(sorkKey);
                                    }
                                    Log.i("denglin", " chStrs = " + chStrs);
                                    if (chStrs != null && CharacterParser.isContainSpell(chStrs, workPinText.toLowerCase(), spell.toLowerCase())) {
                                        contactsInfos.add(contactsInfo);
                                    }
                                }

                            } while (cursor.moveToNext());
                        }
                        // Rows kept in this branch return with no group set, unlike rows mapped by
                        // the loop below.
                        return contactsInfos;
                    }
                }
            }
            // Mapping shared by the Chinese-name and pystr branches: each row gets id, name, a
            // sort key that falls back to the name's pinyin, and a group letter.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int hasPhoneNumber = cursor.getInt(2);
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setId(cursor.getInt(0));
                    contactsInfo.setName(cursor.getString(1));
                    String sorkKey = cursor.getString(3);
                    if (TextUtils.isEmpty(sorkKey)) {
                        sorkKey = CharacterParser.getPinYin(contactsInfo.getName());
                    }
                    contactsInfo.setSortKey(sorkKey);

                    // The group is the first sort-key character in upper case when it is a Latin
                    // letter, else "#"; "li si" gives "L", while "3com" gives "#".
                    String str = sorkKey.substring(0, 1).toUpperCase();
                    if (str.matches("[A-Z]")) {
                        contactsInfo.setGroup(str.toUpperCase());//如果sortString是英文字母的就直接把他显示出来，不是就显示#。
                    } else {
                        contactsInfo.setGroup("#");
                    }
                    contactsInfos.add(contactsInfo);
                } while (cursor.moveToNext());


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
        return contactsInfos;
    }

    /**
     * Routes the filter by its shape: text that StringUtils.inputOnlyNumber accepts, or that
     * starts with "+", "*" or "#", goes to the phone-number search, so "+86" and "138" search
     * numbers; anything else, such as "zhang", goes to searchDisplayName with the filter's
     * lower-cased pinyin. The passed contact list plays no part in the result.
     */
    public List<ContactsInfo> getSearchResult(String filter, List<ContactsInfo> contacsDatas) {

        List<ContactsInfo> filterDataList = new ArrayList<>();

        if (StringUtils.inputOnlyNumber(filter) || filter.startsWith("+") || filter.startsWith("*") || filter.startsWith("#")) {
            filterDataList = searchAllPhoneNumber(filter);

        } else {
            filterDataList = searchDisplayName(filter, CharacterParser.getPinYin(filter).toLowerCase());
        }
        return filterDataList;
    }

    /**
     * Fills the contact's five lists from one Data query on its contact id. Phone rows of
     * TYPE_MOBILE go to the phone list and other phone types to the tel list; every phone also
     * goes to the all-numbers list that updateContacts and findId compare against. Email and
     * website rows take their value from data1. The lists are replaced only when the cursor is
     * non-null and the loop finishes; on an exception the contact keeps whatever lists it had
     * before.
     */
    public void inflateData(ContactsInfo contactsInfo) {

        Cursor cursor = null;
        try {

            //遍历某个联系人的所有信息
            String[] projection = { //遍历的出来的字段
                    ContactsContract.Data.MIMETYPE,//文件类型
                    ContactsContract.CommonDataKinds.Phone.NUMBER,//电话号码
                    ContactsContract.CommonDataKinds.Phone.TYPE,//电话类型
                    ContactsContract.CommonDataKinds.Email.DATA//邮箱
            };
            // Phone.NUMBER and Email.DATA both name the data1 column, so columns 1 and 3 carry the
            // same value; the type in column 2 is data2 and means something only for phone rows.
            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactsInfo.getId())},
                    null);

            List<String> allPhones = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            List<String> tels = new ArrayList<>();
            List<String> emails = new ArrayList<>();
            List<String> websites = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String mime = cursor.getString(0); //文件类型
                    String data1 = cursor.getString(1);
                    int type = cursor.getInt(2);
                    String number = cursor.getString(3);
                    // Example: a mobile "111", a home "222" and an email "a@b" give all numbers
                    // [111, 222], phones [111], tels [222] and emails [a@b].
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                        if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == type) {
                            phones.add(number);
                        } else {
                            tels.add(number);
                        }
                        allPhones.add(number);

                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                        emails.add(data1);
                    } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                        websites.add(data1);
                    }

                }
                contactsInfo.setAllPhoneNumberList(allPhones);
                contactsInfo.setPhoneList(phones);
                contactsInfo.setTelList(tels);
                contactsInfo.setEmailList(emails);
                contactsInfo.setWebsiteList(websites);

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

    }

    /**
     * Returns the number of whichever phone row the provider lists first for the contact, "" when
     * it has none or the query fails; with several numbers the choice depends on provider order,
     * not on phone type.
     */
    public String getSimplerPhoneNumberById(long id) {
        String value = "";
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
            };
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{
                            String.valueOf(id)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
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

        return value;
    }

    /**
     * Reads the _COUNT column of the first Contacts row and returns it; 0 when the cursor is empty
     * or the query fails. deleteAll compares this value against the size of getAllFromLocal.
     */
    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int num = 0;
        try {
            String[] col = {ContactsContract.Contacts._COUNT};//"_count" 联系表所有项目的总数据
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, col, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                num = cursor.getInt(0);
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
     * Returns false for every input and writes nothing.
     */
    @Override
    public boolean saveData2LocalDb(ContactsInfo entity) {
        return false;
    }

    /**
     * Returns false for every input and ignores both paths.
     */
    @Override
    public boolean saveData(ContactsInfo entity, String path, String uploadFilePath) {
        return false;
    }

    /**
     * Decides between update and insert for one contact: with no name it matches on phone numbers
     * through findId, otherwise on the whitespace-stripped name through getIdByName. A found
     * contact has missing rows appended by updateContacts; a new one is created by insertContacts.
     * Failures on either path add the entity to failData, which must be a mutable collection. The
     * return value is false in every case, so outcomes are visible only through failData.
     */
    @Override
    public boolean saveData(ContactsInfo entity, Collection<ContactsInfo> failData) {
        if (entity != null) {
            String name = entity.getName();
            long findId;
            if (name == null || name.length() == 0) {
                findId = findId(entity);
            } else {
                // The entity's name is rewritten in place, so "Li Si" is looked up as "LiSi" and,
                // when no match exists, inserted as "LiSi".
                entity.setName(replaceBlank(entity.getName()));
                findId = getIdByName(entity);
            }

            // Both lookups use -1 for "not found", so any id of 0 or more takes the update path.
            if (findId >= 0) {
                log.w("denglin", "姓名已存在" + entity.getName() + " set id = " + findId);
                // The found id is stored on the entity so updateContacts reloads and extends that
                // contact rather than the entity's earlier id.
                entity.setId(findId);
                boolean isUpdate = updateContacts(entity);
                if (!isUpdate) {
                    log.w("ContactDownload", " isUpdate faild " + entity.getName());
                    failData.add(entity);
                }
            } else {
                boolean isSuccess = insertContacts(entity);
                if (!isSuccess) {
                    log.w("ContactDownload", " isInsert faild " + entity.getName());
                    failData.add(entity);
                }
            }

        }

        return false;
    }

    @Override
    public boolean deleteDataInfo(ContactsInfo deleteArrayList) {
        return false;
    }


    /**
     * Deletes contacts by id, one batch per id: raw contacts with that CONTACT_ID first, then Data
     * rows with that CONTACT_ID. Each id is committed separately, so if a later batch throws,
     * earlier deletions stay and the method returns false. A null or empty collection returns
     * true.
     */
    @Override
    public boolean deleteDataInfoById(Collection<Long> deleteArrayList) {
        if (deleteArrayList != null) {
            try {
                for (Long id : deleteArrayList) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts.CONTACT_ID + "= ? ", new String[]{
                            String.valueOf(id)
                    }).build());
                    // 通过CONTACT_ID删除Data表中DATA1,DATA2,DATA3,DATA4,DATA5,DATA6,DATA7为写入的数据
                    ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(Data.CONTACT_ID + "= ? ", new String[]{
                            String.valueOf(id)
                    }).build());
                    mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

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
     * Deletes each contact in its own batch and reports progress after each successful batch. An
     * id of 0 is resolved by name first. A RuntimeException for one contact is logged and skipped
     * without counting it, so the finish count counts successes: with 4 contacts where the third
     * fails, the listener sees 1/4, 2/4, then 3/4 after the fourth. Returns true once the loop
     * ends, false for a null collection or a checked exception, which stops the loop. The listener
     * may be null.
     */
    @Override
    public boolean deleteDataInfo(Collection<ContactsInfo> deleteArrayList, DeleteLocalListener deleteLocalListener) {

        if (deleteArrayList != null) {
            DefaultProgress progress = new DefaultProgress();
            try {

                progress.setTotalCount(deleteArrayList.size());
                long id;
                int index = 0;
                for (ContactsInfo deleteInfo : deleteArrayList) {
                    // An id of 0 is treated as unknown and replaced by a name lookup; if that
                    // returns -1, the delete selects CONTACT_ID = -1.
                    if (deleteInfo.getId() == 0) {
                        id = getIdByName(deleteInfo);
                    } else {
                        id = deleteInfo.getId();
                    }

                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts.CONTACT_ID + " = ? ", new String[]{
                            String.valueOf(id)
                    }).withYieldAllowed(true).build());
                    // 通过CONTACT_ID删除Data表中DATA1,DATA2,DATA3,DATA4,DATA5,DATA6,DATA7为写入的数据
                    ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(Data.CONTACT_ID + " = ? ", new String[]{
                            String.valueOf(id)
                    }).withYieldAllowed(true).build());
                    try {
                        mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        index += 1;

                        progress.setFinishCount(index);
                        // Multiplying by 100.0 keeps the division in floating point, so 1 of 3
                        // gives 33.33 rather than 0; the total is the collection size, which is at
                        // least 1 whenever this loop body runs.
                        progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                        progress.setMessage(mContext.getString(R.string.delete_contacts_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
                        if (deleteLocalListener != null) {
                            deleteLocalListener.onProgress(progress);
                        }
                    } catch (RuntimeException runtimeException) {
                        log.i("denglin", " 删除联系人 失败 RuntimeException = " + runtimeException.getMessage());
                    }
                }
                return true;
            } catch (Exception e) {
                log.i("denglin", " 删除联系人 失败 e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Reads every local contact, asks ListUtils.getNeedDownloadContacts which of them to remove
     * given exceptData, and hands that list to deleteDataInfo with the same listener, so its
     * return value and progress rules apply.
     */
    @Override
    public boolean deleteExceptDataInfo(Collection<ContactsInfo> exceptData, DeleteLocalListener deleteLocalListener) {
        List<ContactsInfo> needDeletes = new ArrayList<>();
        List<ContactsInfo> all = getAllFromLocal();
        needDeletes = ListUtils.getNeedDownloadContacts(exceptData, all);
        return deleteDataInfo(needDeletes, deleteLocalListener);
    }


    @Override
    public boolean deleteAll() {

        List<ContactsInfo> queryContactsInfos = new ArrayList<>();
        boolean isAll = false;
        // Each pass replaces the list with a fresh read. The loop ends once the read size
        // reaches getTotalNum(). With 10 contacts, the first pass gives 10 and exits.
        while (!isAll) {
            queryContactsInfos = getAllFromLocal();
            if (queryContactsInfos.size() >= getTotalNum()) {
                isAll = true;
            } else {
                isAll = false;
            }

        }
        if (isAll) {
            // Deletes the list from the final read; the null listener means no progress callbacks,
            // and entries carry ids from the Contacts table, so no name lookups are needed.
            return deleteDataInfo(queryContactsInfos, null);
        }
        return false;
    }

    /**
     * Returns one page of contacts sorted by display name, each filled by inflateData. Paging is
     * done by appending LIMIT and OFFSET to the sort order: offset 20 and limit 10 give
     * "display_name ASC  LIMIT 10 OFFSET 20", which are rows 21 to 30 of the sorted list.
     */
    @Override
    @NonNull
    public List<ContactsInfo> getListByPage(int offset, int limit) {


        Cursor cursor = null;
        List<ContactsInfo> contactsInfos = new ArrayList<>();
        try {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };
            String sort = " LIMIT " + limit + " OFFSET " + offset;
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC " + sort);

            // The count check returns an empty list for a page past the end, for example offset
            // 100 when only 80 contacts exist.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setId(cursor.getInt(0));
                    contactsInfo.setName(cursor.getString(1));
                    inflateData(contactsInfo);
                    contactsInfos.add(contactsInfo);
                } while (cursor.moveToNext());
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
        return contactsInfos;
    }


    /**
     * Loads every contact in the provider's default order and fills each with inflateData, which
     * costs one extra Data query per contact. If the main query fails part-way, the contacts read
     * so far are returned and a warning is logged.
     */
    @Override
    @NonNull
    public List<ContactsInfo> getAllFromLocal() {

        List<ContactsInfo> tempList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setId(cursor.getInt(0));
                    contactsInfo.setName(cursor.getString(1));
                    inflateData(contactsInfo);
                    tempList.add(contactsInfo);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            log.w("getAllFromLocal", " contact 获取本地所有联系人 失败");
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
        return tempList;
    }

    /**
     * Lighter listing for index views: each contact gets id, name, a sort key and a group letter,
     * but inflateData is not called, so the phone, email and website lists are left as
     * ContactsInfo sets them by default.
     */
    @NonNull
    @Override
    public List<ContactsInfo> getAllDisplayName() {

        List<ContactsInfo> tempList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
            };
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int hasPhone = cursor.getInt(2);
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.setId(cursor.getInt(0));
                    contactsInfo.setName(cursor.getString(1));
                    String sortKey = cursor.getString(3);
                    // The pinyin of the name replaces the sort key whenever
                    // CharacterParser.getEnStr gives nothing from it, including when the sort key
                    // is null.
                    if (TextUtils.isEmpty(CharacterParser.getEnStr(sortKey))) {
                        sortKey = CharacterParser.getPinYin(contactsInfo.getName());
                    }
                    contactsInfo.setSortKey(sortKey);

                    //获取sortKey的首字符
                    String str = sortKey.substring(0, 1).toUpperCase();
                    if (str.matches("[A-Z]")) {
                        contactsInfo.setGroup(str.toUpperCase());//如果sortString是英文字母的就直接把他显示出来，不是就显示#。
                    } else {
                        contactsInfo.setGroup("#");
                    }
                    tempList.add(contactsInfo);
                } while (cursor.moveToNext());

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
        return tempList;
    }

    /**
     * Holds two spelling strings that start as "" rather than null. It is an inner, non-static
     * class, so creating one needs an enclosing LocalContactsDao instance; the fields are public
     * and also have getters and setters.
     */
    public class SortToken {
        public String simpleSpell = "";
        public String wholeSpell = "";

        public String getSimpleSpell() {
            return simpleSpell;
        }

        public String getWholeSpell() {
            return wholeSpell;
        }

        public void setSimpleSpell(String simpleSpell) {
            this.simpleSpell = simpleSpell;
        }

        public void setWholeSpell(String wholeSpell) {
            this.wholeSpell = wholeSpell;
        }
    }
}
