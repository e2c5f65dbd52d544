package com.garlanix.cloud.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.NonNull;

import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LocalSmsDao extends LocalDataInfoDao<SMSInfo> {
    public LocalSmsDao(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public List<SMSInfo> getAllFromLocal() {
        Cursor cursor = null;
        List<SMSInfo> list = new ArrayList<>();
        try {
            // This column order fixes the indices read below: 0 id, 1 address, 2 body, 3 date.
            // ContactsContract.Data._ID is the shared "_id" column name, which the SMS table also
            // uses.
            String[] projection = new String[] {
                    ContactsContract.Data._ID,
                    Telephony.Sms.ADDRESS,
                    Telephony.Sms.BODY,
                    Telephony.Sms.DATE,
            };

            Uri uri = Uri.parse("content://sms/");

            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);

            // When there are no rows or the query returns null, the loop is skipped and an empty
            // list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Get the field values

                    SMSInfo smsInfo = new SMSInfo();
                    smsInfo.setId(cursor.getInt(0));
                    // A missing address is stored as the string "0" rather than null.
                    smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                    smsInfo.setMessage(cursor.getString(2));
                    // The provider's DATE column holds milliseconds since the epoch, which is what
                    // Date expects.
                    smsInfo.setDate(new Date(cursor.getLong(3)));

                    list.add(smsInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure partway through keeps the rows already added, so the list may be partial
            // rather than empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @NonNull
    @Override
    public List<SMSInfo> getDataByIds(Collection<Long> dataInfoIds) {
        List<SMSInfo> list = new ArrayList<>();
        // A null or empty id collection returns an empty list without querying.
        if(dataInfoIds != null && dataInfoIds.size() > 0) {

            Cursor cursor = null;
            // One query runs per id. Ids with no matching row are skipped silently, so the result
            // can be shorter than the input and follows the input's order.
            for (Long id : dataInfoIds) {
                try {
                    String[] projection = new String[] {
                            ContactsContract.Data._ID,
                            Telephony.Sms.ADDRESS,
                            Telephony.Sms.BODY,
                            Telephony.Sms.DATE,
                    };

                    Uri uri = Uri.parse("content://sms/");

                    // The id is passed as a bound argument, so the selection string stays fixed.
                    cursor = mContext.getContentResolver().query(uri, projection, " _id = ? ", new String[]{String.valueOf(id)}, null);

                    // Only the first row is read, because each _id selects at most one message.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Get the field values

                        SMSInfo smsInfo = new SMSInfo();
                        smsInfo.setId(cursor.getInt(0));
                        smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                        smsInfo.setMessage(cursor.getString(2));
                        smsInfo.setDate(new Date(cursor.getLong(3)));

                        list.add(smsInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                            cursor = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<SMSInfo> dataInfoList) {
        // The device's full message list and the given list are handed to
        // ListUtils.getNeedDownloadSms, and whatever it returns is deleted through the bulk
        // deleteDataInfo.
        List<SMSInfo> totalList = getAllFromLocal();
        List<SMSInfo> selectList = new ArrayList<>();
        selectList = ListUtils.getNeedDownloadSms(dataInfoList, totalList);
        return this.deleteDataInfo(selectList);
    }

    @Override
    public boolean deleteDataInfo(SMSInfo info) {
        return false;
    }

    @Override
    public boolean deleteDataInfo(Collection<SMSInfo> dataInfoList) {
        // A null collection deletes nothing and still reports true.
        boolean result = true;
        if(dataInfoList != null) {
            try {
                int count = 0;
                Uri uri = Uri.parse("content://sms/");
                ContentResolver resolver = mContext.getContentResolver();
                for (SMSInfo temp : dataInfoList) {
                    count++;
                    // The number of rows removed is not checked, so an id that is no longer
                    // present still counts toward progress and toward a true result.
                    resolver.delete(uri, " _id = ? ", new String[]{String.valueOf(temp.getId())});
                    if (getDeleteCallBack() != null) {
                        // Progress always passes 0 first and the 1-based count second. For
                        // example, after the third delete the callback gets onProgress(0, 3).
                        getDeleteCallBack().onProgress(0, count);
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop. Messages already deleted stay deleted, and false is
                // returned.
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean deleteDataInfoById(Collection<Long> dataInfoIds) {
        // Same delete loop as above, keyed by raw ids and without progress callbacks. A null
        // collection returns true.
        boolean result = true;
        if(dataInfoIds != null) {
            try {
                Uri uri = Uri.parse("content://sms/");
                ContentResolver resolver = mContext.getContentResolver();
                for (Long temp : dataInfoIds) {
                    resolver.delete(uri, " _id = ? ", new String[]{String.valueOf(temp)});
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int totalNum = 0;
        try {
            // count(*) makes the provider return a single row whose first column is the total, so
            // no rows are read into objects.
            String[] projection = new String[] {
                    "count(*)"
            };

            Uri uri = Uri.parse("content://sms/");

            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                totalNum = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return totalNum;
    }

    @Override
    public boolean saveData2LocalDb(SMSInfo info) {
        return false;
    }

    @Override
    public boolean saveData(SMSInfo smsInfo, String dir) {
        return false;
    }

    @Override
    public boolean saveData(SMSInfo smsInfo, Collection<SMSInfo> failedList) {
        // A null message, or one that already exists, leaves the provider unchanged and still
        // returns true.
        boolean result = true;
        if(smsInfo != null) {
            try {
                Uri uri = Uri.parse("content://sms/");
                ContentResolver resolver = mContext.getContentResolver();

                if(!isInserted(smsInfo)) {
                    ContentValues values = new ContentValues();
                    if (Build.VERSION.SDK_INT >= 19) {
                        values.put(Telephony.Sms.ADDRESS, smsInfo.getPhone());
                        values.put(Telephony.Sms.DATE, smsInfo.getDate().getTime());
                        values.put(Telephony.Sms.BODY, smsInfo.getMessage());
                        // A null URI from insert means the provider did not create a row.
                        if (resolver.insert(Telephony.Sms.CONTENT_URI, values) == null) {
                            result = false;
                        }
                    } else {
                        values.put(Telephony.Sms.ADDRESS, smsInfo.getPhone());
                        values.put(Telephony.Sms.DATE, smsInfo.getDate().getTime());
                        values.put(Telephony.Sms.BODY, smsInfo.getMessage());
                        if (resolver.insert(uri, values) == null) {
                            result = false;
                        }
                    }
                }
            } catch (Exception e) {
                // This also catches exceptions thrown inside isInserted, such as a null date, so a
                // failed check counts as a failed save.
                result = false;
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public List<SMSInfo> getListByPage(int pageIndex, int pageSize) {
        Cursor cursor = null;
        List<SMSInfo> list = new ArrayList<>();
        try {
            String[] projection = new String[] {
                    ContactsContract.Data._ID,
                    Telephony.Sms.ADDRESS,
                    Telephony.Sms.BODY,
                    Telephony.Sms.DATE,
            };
            Uri uri = Uri.parse("content://sms/");

            // The LIMIT clause is appended to the sort order because query() has no limit
            // parameter. pageIndex is used directly as the row offset. For example, pageIndex 2
            // and pageSize 10 give rows 3 to 12 of the newest-first order, not the third page.
            String limit = " LIMIT " + pageSize + " OFFSET " + pageIndex;
            cursor = mContext.getContentResolver().query(uri, projection, null, null, Telephony.Sms.DATE + " DESC " + limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Get the field values
                    SMSInfo smsInfo = new SMSInfo();
                    smsInfo.setId(cursor.getInt(0));
                    smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                    smsInfo.setMessage(cursor.getString(2));
                    smsInfo.setDate(new Date(cursor.getLong(3)));

                    list.add(smsInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public boolean deleteAll() {
        boolean isAllDeleted = false;
        List<SMSInfo> deletedList = new ArrayList<>();
        // The snapshot is used only when the number of rows read equals count(*). Otherwise it
        // reads again, and stops without deleting once a read gives the same number as the last.
        int lastNum = -1;
        while (!isAllDeleted) {
            List<SMSInfo> list = getAllFromLocal();
            // The list is cleared before refilling so the snapshot holds only the latest read. For
            // example, reading 50 rows against a count of 52 sets lastNum to 50 and retries; a
            // second read of 50 breaks the loop and returns false, while a read of 52 against 52
            // deletes all 52.
            deletedList.clear();
            deletedList.addAll(list);
            int localNum = deletedList.size();
            int totalNum = getTotalNum();
            if(localNum == totalNum) {
                isAllDeleted = true;
            } else {
                isAllDeleted = false;
                if (localNum == lastNum) {
                    break;
                }
                lastNum = localNum;
            }
        }

        if(isAllDeleted) {
            // The rows deleted are exactly the ones from the last matching read. Messages that
            // arrive after that read are not included.
            return deleteDataInfo(deletedList);
        } else {
            return false;
        }
    }

    // Checks whether an identical message already exists in the SMS provider
    private boolean isInserted(SMSInfo smsInfo) {
        boolean isInserted = false;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/");
            ContentResolver resolver = mContext.getContentResolver();
            if (Build.VERSION.SDK_INT >= 19) {
                // A message counts as already present only when address, body and date in
                // milliseconds all match exactly. There is no catch here, so query errors reach
                // the caller.
                cursor = resolver.query(Telephony.Sms.CONTENT_URI, null, Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.BODY + " = ? AND " + Telephony.Sms.DATE + " = ?", new String[]{smsInfo.getPhone(), smsInfo.getMessage(), String.valueOf(smsInfo.getDate().getTime())}, null);
            } else {
                cursor = resolver.query(uri, null, Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.BODY + " = ? AND " + Telephony.Sms.DATE + " = ?", new String[]{smsInfo.getPhone(), smsInfo.getMessage(), String.valueOf(smsInfo.getDate().getTime())}, null);
            }

            if (cursor != null) {
                cursor.getColumnNames();
                int count = cursor.getCount();
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isInserted;
    }

}
