/*
 * Reads, pages, inserts and deletes text messages in the device's SMS content provider, turning
 * each row into an SMSInfo. Deletes run one row at a time through a delete with an _id selection.
 * deleteExceptDataInfo and deleteAll first read the whole store with getAllFromLocal, then pass a
 * list to the progress-reporting delete. saveData calls isInserted to look for a row with the same
 * address, body and date before it writes. mContext and log are inherited from LocalDataInfoDao,
 * and the read methods log or print exceptions and return whatever rows they collected.
 */
package com.garlanix.cloud.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.NonNull;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.utils.DateUtils;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LocalSmsDao extends LocalDataInfoDao<SMSInfo> {

    public static final int PAGE_SIZE = 60;


    public LocalSmsDao(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean deleteDataInfo(SMSInfo dataInfo) {
        return false;
    }

    @Override
    public boolean deleteDataInfo(Collection<SMSInfo> dataInfos, DeleteLocalListener deleteListener) {
        if (dataInfos != null) {

            // One progress object is reused for every row, so a listener that keeps the reference
            // sees it change as later rows finish.
            DefaultProgress progress = new DefaultProgress();
            try {
                progress.setTotalCount(dataInfos.size());
                Uri uri = Uri.parse("content://sms/");
                ContentResolver contentresolver = mContext.getContentResolver();
                int finished = 0;
                for (SMSInfo smsInfo : dataInfos) {
                    // The count of deleted rows is not checked, so an id that no longer exists
                    // still counts as finished.
                    contentresolver.delete(uri, " _id = ? ", new String[]{String.valueOf(smsInfo.getId())});
                    finished++;
                    progress.setFinishCount(finished);
                    // With an empty collection the loop body never runs, so this division by a
                    // zero total never happens. Example: 3 of 4 done gives 3 * 100.0 / 4 = 75.0.
                    progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                    // The message is the localized loading text followed by finished/total, for
                    // example "... 3/4".
                    progress.setMessage(mContext.getString(R.string.delete_sms_loading) + " "
                            + progress.getFinishCount() + "/" + progress.getTotalCount());
                    // The listener is optional, and deleteAll passes null here.
                    if(null != deleteListener) {
                        deleteListener.onProgress(progress);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean deleteDataInfoById(Collection<Long> ids) {
        if (ids != null) {
            try {
                Uri uri = Uri.parse("content://sms/");
                ContentResolver contentresolver = mContext.getContentResolver();
                for (Long id : ids) {
                    contentresolver.delete(uri, " _id = ? ", new String[]{String.valueOf(id)});
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<SMSInfo> dataInfos, DeleteLocalListener deleteListener) {
        // Reads every local message, asks ListUtils.getNeedDownloadSms for a list built from the
        // given messages and the local ones, and deletes exactly that list with progress
        // reporting.
        List<SMSInfo> dataInfoList = getAllFromLocal();
        List<SMSInfo> needDelSMSList = ListUtils.getNeedDownloadSms(dataInfos, dataInfoList);
        return deleteDataInfo(needDelSMSList, deleteListener);
    }

    @NonNull
    @Override
    public List<SMSInfo> getAllFromLocal() {
        Cursor cursor = null;
        List<SMSInfo> smsInfoList = new ArrayList<>();
        try {
            // The column order fixes the cursor indexes read below: 0 _id, 1 address, 2 body, 3
            // date in milliseconds, 4 type.
            String[] projectionPhones = new String[]{"_id", "address", "body", "date", "type"};
            Uri uri = Uri.parse("content://sms/");
            // No selection or sort order is given, so every row comes back in the provider's
            // default order.
            cursor = mContext.getContentResolver().query(uri, projectionPhones, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SMSInfo smsInfo = new SMSInfo();
                        smsInfo.setId(cursor.getInt(0));
                        // A message with no address gets the phone "0" instead of null.
                        smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                        smsInfo.setMessage(cursor.getString(2));
                        smsInfo.setDate(new Date(cursor.getLong(3)));
                        smsInfo.setType(cursor.getInt(4));
                        smsInfoList.add(smsInfo);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // On failure the rows read so far are still returned, so a partial or empty list does
            // not signal an error to the caller.
            log.w("smsdao", " sms 获取本地所有短信 失败");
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
        return smsInfoList;
    }

    @NonNull
    @Override
    public List<SMSInfo> getDataByIds(Collection<Long> ids) {
        Cursor cursor = null;
        List<SMSInfo> smsInfos = new ArrayList<>();
        if (ids != null && ids.size() > 0) {
            for (Long id : ids) {
                try {
                    // The type column is not requested here, so these SMSInfo objects never have
                    // setType called.
                    String[] projectionPhones = new String[]{"_id", "address", "body", "date"};
                    Uri uri = Uri.parse("content://sms/");
                    cursor = mContext.getContentResolver().query(uri, projectionPhones, " _id = ? ",
                            new String[]{String.valueOf(id)}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            SMSInfo smsInfo = new SMSInfo();
                            smsInfo.setId(cursor.getInt(0));
                            smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                            smsInfo.setMessage(cursor.getString(2));
                            smsInfo.setDate(new Date(cursor.getLong(3)));
                            smsInfos.add(smsInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor variable is reused for each id, so it is closed in this
                    // per-iteration finally before the next query replaces it.
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return smsInfos;
    }


    @Override
    public List<SMSInfo> getListByPage(int startId, int pageSize) {
        Cursor cursor = null;
        List<SMSInfo> smsInfoList = new ArrayList<>();
        try {
            String[] projectionPhones = new String[]{"_id", "address", "body", "date", "type"};
            Uri uri = Uri.parse("content://sms/");
            // The LIMIT and OFFSET clauses are appended to the sort order string because query has
            // no separate parameters for them. Example: startId 120 and pageSize 60 give " date
            // DESC  LIMIT 60 OFFSET 120", rows 121 to 180 counted from the newest.
            String limit = " LIMIT " + pageSize + " OFFSET " + startId;
            cursor = mContext.getContentResolver().query(uri, projectionPhones, null,
                  null,  " date DESC " + limit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            SMSInfo smsInfo = new SMSInfo();
                            smsInfo.setId(cursor.getInt(0));
                            smsInfo.setPhone(cursor.getString(1) == null ? "0" : cursor.getString(1));
                            smsInfo.setMessage(cursor.getString(2));
                            smsInfo.setDate(new Date(cursor.getLong(3)));
                            smsInfo.setType(cursor.getInt(4));

                            // 通过address关联查询对应的名字
                            Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    smsInfo.getPhone());
                            // PhoneLookup matches the address against contact phone numbers, so
                            // the first matching contact's display name is taken.
                            Cursor nameCursor = mContext.getContentResolver().query(personUri, new String[]{"display_name"},
                                    null, null, null);
                            if (nameCursor != null && nameCursor.getCount() != 0) {
                                nameCursor.moveToFirst();
                                String name = nameCursor.getString(nameCursor.getColumnIndex("display_name"));
                                smsInfo.setPerson(name);
                                log.i("smsdao", "  短信 smsInfo name = " + name + " type = " + smsInfo.getType());
                            } else {
                                // With no matching contact, person falls back to the phone number,
                                // which is "0" for an address-less message.
                                smsInfo.setPerson(smsInfo.getPhone());
                            }
                            if(null != nameCursor) {
                                nameCursor.close();
                            }

                            smsInfoList.add(smsInfo);
                        } while (cursor.moveToNext());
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
        return smsInfoList;
    }

    @Override
    public boolean saveData2LocalDb(SMSInfo smsInfo) {
        return false;
    }

    @Override
    public boolean saveData(SMSInfo smsInfo, String phone, String msg) {
        return false;
    }

    @Override
    public boolean saveData(SMSInfo smsInfo, Collection<SMSInfo> dataInfos) {
        // Inserts the message unless an identical row already exists. A duplicate still returns
        // true, so true means the message is present afterwards, not that a row was added.
        if (smsInfo != null) {
            try {
                Uri uri = Uri.parse("content://sms/");
                if (null == uri) {
                    return false;
                }
                ContentResolver resolver = mContext.getContentResolver();
                if (!isInserted(smsInfo)) {
                    ContentValues values = new ContentValues();
                    long create = 0;
                    // An unparseable or missing time leaves the date at 0 milliseconds. isInserted
                    // derives its date the same way, so the duplicate check compares the same
                    // value that would be written.
                    Date date = DateUtils.parseDate(smsInfo.getTime(), "");
                    if (date != null) {
                        create = date.getTime();
                    }
                    if (Build.VERSION.SDK_INT >= 19) {
                        values.put(Telephony.Sms.ADDRESS, smsInfo.getPhone());
                        values.put(Telephony.Sms.DATE, create);
                        values.put(Telephony.Sms.BODY, smsInfo.getMessage());
                        values.put(Telephony.Sms.TYPE, smsInfo.getType());
                        // A null uri from insert means the provider refused the row, so false is
                        // returned.
                        if (resolver.insert(Telephony.Sms.CONTENT_URI, values) == null) {
                            return false;
                        }
                    } else {
                        values.put("address", smsInfo.getPhone());
                        values.put("date", create);
                        values.put("body", smsInfo.getMessage());
                        values.put("type", smsInfo.getType());
                        Uri retUri = resolver.insert(uri, values);
                        if (retUri == null) {
                            return false;
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions from isInserted also land here, because isInserted does not catch
                // them itself.
                log.w("smsdao", " failed sms "  + " smsInfo.toString = " + smsInfo.toString() + " e = " + e.toString());
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * 是否已经插入该条信息
     */
    private boolean isInserted(SMSInfo info) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/");
            ContentResolver resolver = mContext.getContentResolver();
            long create = 0;
            Date date = DateUtils.parseDate(info.getTime(), "");
            if (date != null) {
                create = date.getTime();
            }
            if (Build.VERSION.SDK_INT >= 19) {
                cursor = resolver.query(Telephony.Sms.CONTENT_URI, null,
                      "address = ? AND body = ? AND date = ? ", new String[]{info.getPhone(), info.getMessage(),
                                String.valueOf(create)}, null);
            } else {
                cursor = resolver.query(uri, null, "address = ? AND body = ? AND date = ?",
                        new String[]{info.getPhone(), info.getMessage(), String.valueOf(create)}, null);
            }
            if (null == cursor) {
                return false;
            }
            cursor.getColumnNames();
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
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
     * 获取短信总数量
     */
    @Override
    public int getTotalNum() {
        Cursor cursor = null;
        int totalNum = 0;
        try {
            String[] projectionPhones = new String[]{"count(*)"};
            Uri uri = Uri.parse("content://sms/");
            cursor = mContext.getContentResolver().query(uri,
                    projectionPhones, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    totalNum = cursor.getInt(0);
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
        return totalNum;
    }

    /**
     * 删除所有短信
     */
    @Override
    public boolean deleteAll() {
        boolean isOK = false;
        List<SMSInfo> infoList = new ArrayList<>();
        // Loops until one full read of the sms provider matches the row count from getTotalNum(),
        // for example after a message arrived between the two queries. If a read gives the same
        // number as the one before, for example when getAllFromLocal() fails and returns an empty
        // list while the count is non-zero, nothing is deleted and false is returned.
        int lastSize = -1;
        while (!isOK){
            List<SMSInfo> dataInfos = getAllFromLocal();
            // load a fresh snapshot to compare with the total
            infoList.clear();
            infoList.addAll(dataInfos);
            if(infoList.size() == getTotalNum()){
                isOK = true;
            } else if (infoList.size() == lastSize) {
                break;
            }
            // Example: a first pass reads 10 rows while the count is 11, so lastSize becomes 10. A
            // second pass that reads 11 with a count of 11 sets isOK, but reading 10 again would
            // stop the loop.
            lastSize = infoList.size();
        }

        if (isOK){
            // The listener is null here, so a full wipe reports no progress.
            return deleteDataInfo(infoList, null);
        }
        return false;
    }

}
