/*
 * Reads, searches, adds, updates and deletes entries in the Android contacts provider through the
 * ContentResolver of the Context given to the constructor. Reads go through the Contacts table,
 * then run a second query on the Data table for each contact id; each row's mimetype decides
 * whether its data1 value is a name, a phone number or an email. Several numbers or emails are
 * joined with ";" into one ContactInfo field. Writes are built as ContentProviderOperation lists
 * and applied with applyBatch, and getContactIdByNameAndNumber decides whether a contact is new,
 * partly present or already complete. The loaders share mContactIdMap and each one rebuilds it;
 * startQuerayContacts sets mIsQuery, and the load clears it and tells the observer when one is
 * set.
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.observer.ContactsQueryObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ContactsManager {

	private static final String TAG = "syncdev";
	private static final String COLUMN_RAW_CONTACT_ID = "raw_contact_id";
	private static final String COLUMN_CONTACT_ID = "contact_id";
	/**
	 * Data rows keep their main value in data1 and a type code in data2, so the number, name and
	 * email column names are the same string and only the mimetype tells the rows apart.
	 */
	private static final String COLUMN_NUMBER = "data1";
	private static final String COLUMN_MIMETYPE = "mimetype";
	private static final String COLUMN_NAME = "data1";
	private static final String COLUMN_EMAIL = "data1";
	private static final String COLUMN_EMAIL_TYPE = "data2";
	private static final String COLUMN_NUMBER_TYPE = "data2";
	/**
	 * These mimetype strings are compared against Data.MIMETYPE values on reads and written into
	 * that column on inserts and updates.
	 */
	private static final String MIMETYPE_STRING_NAME = "vnd.android.cursor.item/name";
	private static final String MIMETYPE_STRING_PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String MIMETYPE_STRING_EMAIL = "vnd.android.cursor.item/email_v2";
	/**
	 * Keyed by integer contact id and replaced with a new map by each loader; a contact id that is
	 * already present is not added to a result list a second time.
	 */
	private Map<Integer, ContactInfo> mContactIdMap = null;
	private AsyncQueryHandler mAsyncQuery;
	private AsyncQueryHandler mAsyncQueryName;
	/**
	 * Appended to with one id for each row that NoNumberContactAsyncQueryHandler receives.
	 */
	private ArrayList<String> mContactIDList = new ArrayList<String>();
	/**
	 * True from startQuerayContacts until a finished load clears it; getIsQuery reads it.
	 */
	private boolean mIsQuery = false;
	private ContentResolver contentResolver;
	private Context mContext;
	private ContactsQueryObserver mObserver = null;

	/**
	 * 异步查询联系人
	 */
	@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
	private class ContactAsyncQueryHandler extends AsyncQueryHandler {
		public ContactAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		// Columns are read by position (1 name, 2 number, 3 sort key, 4 contact id, 5 photo id, 6
		// lookup key), so the projection of the query that feeds this handler decides which value
		// lands in each field.
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
			if (cursor != null && cursor.getCount() > 0) {
				// A fresh map for each result, so ids from an earlier query do not suppress rows
				// in this one.
				mContactIdMap = new HashMap<Integer, ContactInfo>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// Data-table results can repeat a contact id once for each data row; only the
					// first row for each id becomes a ContactInfo.
					if (mContactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// 创建联系人对象

						ContactInfo contact = new ContactInfo();
						// 有电话号码字段，但是没有名字。就使用电话号码当联系人每个；
						if (!number.equals("") && (name == null || name.equals(""))) {
							// For example, a null or empty name with number "555" gives
							// displayName "555".
							name = number;
						}
						contact.displayName = name;
						contact.phoneNumber = number;
						contact.sortKey = sortKey;
						contact.contactId = contactId + "";
						contact.photoId = photoId;
						contact.lookUpKey = lookUpKey;
						contactList.add(contact);
						mContactIdMap.put(contactId, contact);
					}
				}
			}
			// The cursor is closed, the flag is cleared and the observer is told even when the
			// result had no rows.
			if (cursor != null) {
				cursor.close();
			}
			mIsQuery = false;
			if (mObserver != null) {
				mObserver.onQueryComplete();
			}
		}
	}

	/**
	 * 查询数据库无号码异步查询对象
	 */
	private class NoNumberContactAsyncQueryHandler extends AsyncQueryHandler {

		@SuppressLint("HandlerLeak")
		public NoNumberContactAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Index 1 is "_id" because startQueryNoNumberContact projects display_name first and _id
		 * second.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					mContactIDList.add(cursor.getString(1));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * The Context is kept for the paged queries and its resolver is kept for every other query and
	 * batch.
	 */
	public ContactsManager(Context context) {
		contentResolver = context.getContentResolver();
		mContext = context;
	}

	public void setObserver(ContactsQueryObserver observer) {
		mObserver = observer;
	}

	public ContactsQueryObserver getObserver() {
		return mObserver;
	}

	/**
	 * Loads all contacts on a background thread through getContactList, which clears the query
	 * flag and notifies the observer when done.
	 */
	public void startQuerayContacts() {
		// Set before the background thread starts, so getIsQuery returns true as soon as this
		// returns.
		mIsQuery = true;
		getContactList();
	}

	/**
	 * Always returns a ContactInfo whose displayName is the argument and whose contactId comes
	 * from getContactID; "0" means no match, and phone and email are then left as ContactInfo sets
	 * them.
	 */
	public ContactInfo searchContact(String name) {
		Log.w(TAG, "**search start**");
		ContactInfo contact = new ContactInfo();
		contact.displayName = name;
		Log.d(TAG, "search name: " + contact.displayName);
		String id = getContactID(contact.displayName);
		contact.contactId = id;
		if (!id.equals("0")) { // 存在
			Log.d(TAG, "find id: " + id);
			String[] projection_phone = new String[] { Phone.NUMBER, Phone.TYPE };
			String selection_phone = Phone.CONTACT_ID + "='" + id + "'";
			Cursor phone_cursor = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection_phone, selection_phone, null, null);
			// When a contact has several numbers, each row overwrites the last, so the final row's
			// number and type are kept.
			while (phone_cursor.moveToNext()) {
				contact.phoneNumber = phone_cursor.getString(phone_cursor
						.getColumnIndex(Phone.NUMBER));
				contact.numberType = phone_cursor.getString(phone_cursor
						.getColumnIndex(Phone.TYPE));
				Log.d(TAG, "find number: " + contact.phoneNumber);
				Log.d(TAG, "find numberType: " + contact.numberType);
			}
			phone_cursor.close();

			String[] projection_email = new String[] { Email.ADDRESS,
					Email.TYPE };
			String selection_email = Email.CONTACT_ID + "='" + id + "'";
			Cursor email_cursor = contentResolver.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					projection_email, selection_email, null, null);
			// As with phone rows, only the last email row and its type remain in the result.
			while (email_cursor.moveToNext()) {
				contact.email = email_cursor.getString(email_cursor
						.getColumnIndex(Email.ADDRESS));
				contact.emailType = email_cursor.getString(email_cursor
						.getColumnIndex(Email.TYPE));
				Log.d(TAG, "find email: " + contact.email);
				Log.d(TAG, "find emailType: " + contact.emailType);
			}
			if (email_cursor != null) {
				email_cursor.close();
			}
		} else { // 不存在
			Log.d(TAG, contact.displayName + " not exist. exit.");
		}

		Log.w(TAG, "**search end**");
		return contact;
	}

	/**
	 * Spaces around the name are removed before matching, so " Ann Lee " is searched as "Ann Lee".
	 * Returns the first matching contact id, or "0" when nothing matches.
	 */
	public String getContactID(String name) {

		// 去掉名字前后的空格再查询
		name = name.trim();
		String id = "0";
		// 查询联系人数据
		String[] projection_id = new String[] { Contacts._ID };

		// Exact equality on DISPLAY_NAME, so case and inner spacing must match the stored name.
		String selection_id = Contacts.DISPLAY_NAME + "= ? ";
		String[] args_id = new String[] { name };
		String order_id = null;

		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI,
				projection_id, selection_id, args_id, order_id);

		// With no sort order the provider picks the row order, so the id returned for a name
		// shared by several contacts is whichever row comes first.
		if (cursor != null && cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	/**
	 * Looks up the first raw contact that belongs to the given contact id; if the query finds
	 * none, the contact id string itself is returned as the raw id.
	 */
	private String getRawContactId(String contactId) {
		String rawId = contactId;
		Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (cursor != null && cursor.moveToFirst()) {
			rawId = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return rawId;
	}

	/**
	 * 批量写入通讯录
	 * 
	 * @param context
	 * @param contactList
	 * @param handler
	 * @throws RemoteException
	 * @throws OperationApplicationException
	 */
	public void BatchAddContact(Context context, List<ContactInfo> contactList,
			Handler handler) throws RemoteException,
			OperationApplicationException {
		// Each contact gets its own batch and applyBatch call, so a failure throws out of the loop
		// after earlier contacts have already been written, and the handler gets what=4101 once
		// for each contact processed.
		for (ContactInfo contact : contactList) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The list was just created, so this is always 0: the index where the new-contact
			// branch puts its RawContacts insert.
			int rawContactInsertIndex = ops.size();
			String id = getContactIdByNameAndNumber(contact);
			// "-2" means the name, number and email were all found, so nothing is queued, but the
			// empty batch is still applied and the message is still sent.
			if (id.equals("-2")) {
				// 全部存在已存在的通讯录
			} else {
				AppContext.writeLog(TAG, "姓名存在" + "\tid=-2 "
						+ "contact.displayName" + contact.displayName
						+ contact.phoneNumber);
				// id存在，不存在具体数据
				if (Integer.valueOf(id) >= 0) {
					String rawId = getRawContactId(id);
					if (contact.phoneNumber != null
							&& !contact.phoneNumber.trim().equals("")) {
						// Every ";"-separated part is inserted, so "111;222" adds two mobile-type
						// phone rows.
						String[] numArr = contact.phoneNumber.split(";");
						for (String strNum : numArr) {
							// withYieldAllowed lets the provider yield its transaction between
							// operations, which keeps long batches from blocking other writers.
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValue(
											COLUMN_RAW_CONTACT_ID,
											Integer.valueOf(rawId))
									.withValue(COLUMN_MIMETYPE,
											MIMETYPE_STRING_PHONE)
									.withValue(COLUMN_NUMBER, strNum)
									.withValue(COLUMN_NUMBER_TYPE,
											Phone.TYPE_MOBILE)
									.withValue(Phone.LABEL, "")
									.withYieldAllowed(true).build());
						}
					}
					if (contact.email != null && !contact.email.equals("")) {
						String[] emailArr = contact.email.split(";");
						for (String emailStr : emailArr) {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValue(
											COLUMN_RAW_CONTACT_ID,
											Integer.valueOf(rawId))
									.withValue(COLUMN_MIMETYPE,
											MIMETYPE_STRING_EMAIL)
									.withValue(COLUMN_EMAIL, emailStr)
									.withValue(Email.TYPE, Email.TYPE_HOME)
									.withValue(Email.LABEL, "")
									.withYieldAllowed(true).build());
						}
					}
				} else {
					// id不存在，写入具体数据
					ops.add(ContentProviderOperation
							.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE, null)
							.withValue(RawContacts.ACCOUNT_NAME, null)
							.withYieldAllowed(true).build());
					AppContext.writeLog(TAG, "姓名bu存在" + "\tid= -1 "
							+ "contact.displayName" + contact.displayName
							+ contact.phoneNumber);
					// Every Data insert in this branch uses a back reference to index 0, so the
					// provider fills in the _id of the RawContacts row created earlier in the same
					// batch.
					if (contact.displayName != null
							&& !contact.displayName.trim().equals("")) {
						ops.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(COLUMN_RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(COLUMN_MIMETYPE,
										MIMETYPE_STRING_NAME)
								.withValue(COLUMN_NAME, contact.displayName)
								.withYieldAllowed(true).build());
					}
					if (contact.phoneNumber != null
							&& !contact.phoneNumber.trim().equals("")) {
						String[] numArr = contact.phoneNumber.split(";");
						for (String strNum : numArr) {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											COLUMN_RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(COLUMN_MIMETYPE,
											MIMETYPE_STRING_PHONE)
									.withValue(COLUMN_NUMBER, strNum)
									.withValue(COLUMN_NUMBER_TYPE,
											Phone.TYPE_MOBILE)
									.withValue(Phone.LABEL, "")
									.withYieldAllowed(true).build());
						}
					}
					// 写入邮箱号
					if (contact.email != null && !contact.email.equals("")) {
						String[] emailArr = contact.email.split(";");
						for (String strEmail : emailArr) {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											COLUMN_RAW_CONTACT_ID,
											rawContactInsertIndex)
									.withValue(COLUMN_MIMETYPE,
											MIMETYPE_STRING_EMAIL)
									.withValue(COLUMN_EMAIL, strEmail)
									.withValue(Email.TYPE, Email.TYPE_HOME)
									.withValue(Email.LABEL, "")
									.withYieldAllowed(true).build());
						}
					}
				}
			}
			// Provider errors propagate as the declared RemoteException or
			// OperationApplicationException and stop the remaining contacts.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
					ops);
			handler.sendEmptyMessage(4101);
		}
	}

	/**
	 * Works on one contact and sends what=4101 whether it inserted, skipped or failed; it calls
	 * trim on displayName, phoneNumber and email, so each of them must be non-null.
	 */
	public void addContact(ContactInfo contact, Handler mMsgHandler) {
		Log.w(TAG, "**add start**");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String id = getContactIdByNameAndNumber(contact);
		// Any result other than "-1" ("-2" or an existing id) means the display name is already in
		// use, so nothing is written.
		if (!id.equals("-1")) { // 联系人已存在
			Log.e(TAG, "contact already exist. exit.");
		} else if (contact.displayName.trim().equals("")) {
			Log.e(TAG, "contact name is empty. exit.");
		} else { // 添加联系人
			// 联系人的name、phone、email需要分别添加
			// name
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			// Back reference 0 points at the RawContacts insert at the front of ops, so the name,
			// phone and email rows all join that new raw contact.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(COLUMN_RAW_CONTACT_ID, 0)
					.withValue(COLUMN_MIMETYPE, MIMETYPE_STRING_NAME)
					.withValue(COLUMN_NAME, contact.displayName).build());
			Log.e(TAG, "add name: " + contact.displayName);
			// phone
			if (!contact.phoneNumber.trim().equals("")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(COLUMN_RAW_CONTACT_ID, 0)
						.withValue(COLUMN_MIMETYPE, MIMETYPE_STRING_PHONE)
						.withValue(COLUMN_NUMBER, contact.phoneNumber)
						.withValue(COLUMN_NUMBER_TYPE, contact.numberType)
						.build());
				Log.e(TAG, "add number: " + contact.phoneNumber);
			}
			// email
			if (!contact.email.trim().equals("")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(COLUMN_RAW_CONTACT_ID, 0)
						.withValue(COLUMN_MIMETYPE, MIMETYPE_STRING_EMAIL)
						.withValue(COLUMN_EMAIL, contact.email)
						.withValue(COLUMN_EMAIL_TYPE, contact.emailType)
						.build());
				Log.e(TAG, "add email: " + contact.email);
			}

			// Failures are only logged; the caller learns nothing beyond the message sent below.
			try {
				contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
				Log.e(TAG, "add contact success.");
			} catch (Exception e) {
				Log.e(TAG, "add contact failed.");
				Log.e(TAG, e.getMessage());
			}
		}

		Log.w(TAG, "**add end**");
		mMsgHandler.sendEmptyMessage(4101); // 联系人添加完毕
	}

	/**
	 * Deletes by contact.contactId directly, with no lookup by name; on success the handler gets
	 * what=4102, and on failure it gets what=4103 with the contact as obj.
	 */
	public void deleteContact(ContactInfo contact, Handler mHandler) {
		Log.w(TAG, "**delete start**");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String id = contact.contactId;
		// Raw contacts are removed first, then any Data rows whose contact_id still matches, both
		// in one batch.
		ops.add(ContentProviderOperation
				.newDelete(RawContacts.CONTENT_URI)
				.withSelection(COLUMN_CONTACT_ID + "=" + id, null).build());
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(COLUMN_CONTACT_ID + "=" + id, null).build());
		Log.d(TAG, "delete contact: " + contact.displayName);

		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			mHandler.sendEmptyMessage(4102);
			Log.d(TAG, "delete contact success");
		} catch (Exception e) {
			Log.d(TAG, "delete contact failed");
			// Message.obtain reuses a pooled Message instead of allocating one.
			Message msg = Message.obtain();
			msg.what = 4103;
			msg.obj = contact;
			mHandler.sendMessage(msg);
			Log.e(TAG, e.getMessage());
		}

		Log.w(TAG, "**delete end**");
	}

	/**
	 * Finds the id by display name through getContactID, so it acts on the first contact with that
	 * name. If nothing matches, the selections become contact_id=0.
	 */
	public boolean deleteContact(ContactInfo contact) {
		Log.w(TAG, "**delete start**");

		boolean flag = false;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String id = getContactID(contact.displayName);
		ops.add(ContentProviderOperation
				.newDelete(RawContacts.CONTENT_URI)
				.withSelection(COLUMN_CONTACT_ID + "=" + id, null).build());
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(COLUMN_CONTACT_ID + "=" + id, null).build());
		Log.d(TAG, "delete contact: " + contact.displayName);

		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			Log.d(TAG, "delete contact success");
			// True only means applyBatch did not throw, not that any rows were removed.
			flag = true;
		} catch (Exception e) {
			Log.d(TAG, "delete contact failed");
			Log.e(TAG, e.getMessage());
			Log.w(TAG, "**delete end**");

		}
		return flag;
	}

	/**
	 * The update goes ahead only when the old name resolves to an id, the new name is not blank,
	 * and getContactID finds no contact with the new name. Because of that last check, passing the
	 * unchanged name in contactNew stops the update.
	 */
	public void updateContact(ContactInfo contactOld, ContactInfo contactNew) {
		Log.w(TAG, "**update start**");
		String id = getContactID(contactOld.displayName);
		if (id.equals("0")) { // 联系人不存在
			Log.d(TAG, contactOld.displayName + " not exist.");
		} else if (contactNew.displayName.trim().equals("")) {
			Log.d(TAG, "contact name is empty. exit.");
		} else if (!getContactID(contactNew.displayName).equals("0")) { // 新名字已存在
			Log.d(TAG, "new contact name already exist. exit.");
		} else { // 更新信息
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// 更新姓名
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							COLUMN_CONTACT_ID + "=? AND " + COLUMN_MIMETYPE
									+ "=?",
							new String[] { id, MIMETYPE_STRING_NAME })
					.withValue(COLUMN_NAME, contactNew.displayName).build());
			Log.d(TAG, "update name: " + contactNew.displayName);
			// 更新电话号码
			if (!contactNew.phoneNumber.trim().equals("")) {
				ops.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								COLUMN_CONTACT_ID + "=? AND " + COLUMN_MIMETYPE
										+ "=?",
								new String[] { id, MIMETYPE_STRING_PHONE })
						.withValue(COLUMN_NUMBER, contactNew.phoneNumber)
						.withValue(COLUMN_NUMBER_TYPE, Integer.valueOf(contactNew.phoneType))
						.build());
				Log.d(TAG, "update number: " + contactNew.phoneNumber);
			}
			// 更新邮箱号
			if (!contactNew.email.trim().equals("")) {
				ops.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								COLUMN_CONTACT_ID + "=? AND " + COLUMN_MIMETYPE
										+ "=?",
								new String[] { id, MIMETYPE_STRING_EMAIL })
						.withValue(COLUMN_EMAIL, contactNew.email)
						.withValue(COLUMN_EMAIL_TYPE, contactNew.emailType)
						.build());
				Log.d(TAG, "update email: " + contactNew.email);
			}

			try {
				contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
				Log.d(TAG, "update success");
			} catch (Exception e) {
				Log.d(TAG, "update failed");
				Log.e(TAG, e.getMessage());
			}
		}
		Log.w(TAG, "**update end**");
	}

	/**
	 * The query runs asynchronously; rows arrive in whichever handler mAsyncQueryName holds, and
	 * an empty sort order leaves row order to the provider.
	 */
	private void startQueryNoNumberContact() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { "display_name", "_id" };
		mAsyncQueryName.startQuery(0, null, uri, projection, null, null, "");
	}

	/**
	 * Sorted by the primary sort key with localized collation; the result goes to whichever
	 * handler mAsyncQuery holds.
	 */
	private void startQuery() {

		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = { ContactsContract.Data._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.SORT_KEY_PRIMARY,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.LOOKUP_KEY };
		mAsyncQuery
				.startQuery(
						0,
						null,
						uri,
						projection,
						null,
						null,
						ContactsContract.Contacts.SORT_KEY_PRIMARY
								+ " COLLATE LOCALIZED asc");
		
	}

	public boolean getIsQuery() {
		return mIsQuery;
	}

	/**
	 * Filled by the thread that getContactList starts, and cleared on the caller's thread at the
	 * start of each call.
	 */
	private ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();

	/**
	 * Loads every contact on a new thread: one Contacts query, then one Data query for each
	 * contact. Only contacts with at least one non-empty number are stored. If an exception is
	 * caught, it is logged, the observer is not called and mIsQuery stays true.
	 */
	public void getContactList() {
		list.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 遍历所有联系人数据,存储到一个Map集合中
				mContactIdMap = new HashMap<Integer, ContactInfo>();
				try {
					Cursor cursor;
					cursor = contentResolver.query(
							ContactsContract.Contacts.CONTENT_URI, null, null,
							null, null);
					if (cursor.moveToFirst()) {
						do {
							String contactID = cursor.getString(cursor
									.getColumnIndex(Contacts._ID));
							String[] projection = { COLUMN_MIMETYPE,
									COLUMN_NUMBER };
							// 过滤条件
							String selection = COLUMN_CONTACT_ID + "=?";

							Cursor c = contentResolver.query(Data.CONTENT_URI,
									projection, selection,
									new String[] { contactID }, null);

							ContactInfo info = new ContactInfo();
							info.contactId = contactID;
							String str_name = "";
							String str_number = "";
							String str_email = "";
							if (c.moveToFirst()) {
								do {
									String mimeType = c.getString(0);
									String data = c.getString(1);
									if (MIMETYPE_STRING_NAME.equals(mimeType)) {
										// Name rows are concatenated, so a contact with two name
										// rows gets both values joined with no separator.
										str_name += data;
									} else if (MIMETYPE_STRING_PHONE
											.equals(mimeType)) {
										if (data == null || data.equals("")) {
											// 无操作
										} else {
											// Each number gets a trailing ";", e.g. "111" and
											// "222" build "111;222;", and the substring below cuts
											// it to "111;222".
											str_number += data + ";";
										}
									} else if (MIMETYPE_STRING_EMAIL
											.equals(mimeType)) {
										if (data == null || data.equals("")) {
											// 无操作
										} else {
											str_email += data + ";";
										}
									}
								} while (c.moveToNext());
								if (!str_number.equals("")) { // 通讯录有电话号码
									info.phoneNumber = str_number.substring(0,
											str_number.length() - 1);
									if (str_name.equals("")) {
										// With no name row, the first number becomes the name,
										// e.g. "111" for "111;222".
										info.displayName = str_number
												.split(";")[0];
									} else {
										info.displayName = str_name;
									}
									if (!str_email.equals("")) {
										info.email = str_email.substring(0,
												str_email.length() - 1);
									}else{
										AppContext.writeLog(TAG, " info.emailStr = null");
									}
									// Only the first occurrence of an id goes into list, while put
									// always keeps the latest ContactInfo for it in the map.
									if (!mContactIdMap.containsKey(Integer.valueOf(contactID))) {
										list.add(info);
									}
									mContactIdMap.put(Integer.valueOf(contactID),
											info);
								} else {
									AppContext.writeLog(TAG, " info.phoneStr = null ");
								}
							}
							if (c != null) {
								c.close();
							}
						} while (cursor.moveToNext());
					}
					if (cursor != null) {
						cursor.close();
					}
					// The flag is cleared only when an observer is set; with none, getIsQuery
					// keeps returning true after the load.
					if (mObserver != null) {
						mIsQuery = false;
						mObserver.onQueryComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppContext.writeLog(TAG, " Exception = " + e.toString());
				}
			}
		}).start();
	}

	/**
	 * Runs synchronously on the caller's thread and returns up to size contacts, skipping offset
	 * rows in display-name order; offset 20 and size 10 return rows 21 to 30. Contacts without
	 * numbers are kept, with phoneNumber "".
	 */
	public ArrayList<ContactInfo> getContactListByPage(int offset, int size) {
		// 开始加载联系人
		mContactIdMap = new HashMap<Integer, ContactInfo>();
		ArrayList<ContactInfo> pageContactInfoList = new ArrayList<ContactInfo>();
		pageContactInfoList.clear();
		try {
			// 分页查询
			String limitStr = " LIMIT " + size + " OFFSET " + offset;
			Log.e(TAG, "limitStr = " + limitStr);
			String[] proj = { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME };
			Cursor cursor;
			cursor = mContext
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							proj,
							null,
							null,
							ContactsContract.Contacts.DISPLAY_NAME
									+ " ASC " + limitStr);

			if (cursor.moveToFirst()) {
				do {
					String contactID = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					String[] projection = { COLUMN_MIMETYPE, COLUMN_NUMBER };
					// 过滤条件
					String selection = COLUMN_CONTACT_ID + "=?";

					Cursor c = contentResolver.query(Data.CONTENT_URI,
							projection, selection, new String[] { contactID },
							null);
					ContactInfo info = new ContactInfo();
					info.contactId = contactID;
					String str_number = "";
					String str_email = "";
					// The name comes from the Contacts row, so Data name rows are ignored below.
					String str_name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (c.moveToFirst()) {
						do {
							String mimeType = c.getString(0);
							String data = c.getString(1);
							if (MIMETYPE_STRING_NAME.equals(mimeType)) {
								// 名字取自联系人表
							} else if (MIMETYPE_STRING_PHONE.equals(mimeType)) {
								if (data == null || data.equals("")) {
									// 无操作
								} else {
									str_number += data + ";";
								}
							} else if (MIMETYPE_STRING_EMAIL.equals(mimeType)) {
								if (data == null || data.equals("")) {
									// 无操作
								} else {
									str_email += data + ";";
								}
							}
						} while (c.moveToNext());
						if (!str_number.equals("")) { // 通讯录有电话号码
							info.phoneNumber = str_number.substring(0,
									str_number.length() - 1);
						} else {
							info.phoneNumber = "";
						}
						// An empty display name falls back to the first number, or stays "" when
						// there is no number.
						if (str_name.equals("")) {
							info.displayName = str_number.split(";")[0];
						} else {
							info.displayName = str_name;
						}

						if (!str_email.equals("")) {
							info.email = str_email.substring(0,
									str_email.length() - 1);
						} else {
							info.email = "";
						}
					}
					// The id is added even when its Data query returned no rows, so such a contact
					// appears with only contactId set.
					if (!mContactIdMap.containsKey(Integer.valueOf(contactID))) {
						pageContactInfoList.add(info);
					}
					mContactIdMap.put(Integer.valueOf(contactID), info);
					if (c != null) {
						c.close();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.writeLog(TAG, " Exception = " + e.toString());
		}
		return pageContactInfoList;
	}

	/**
	 * Same paging as getContactListByPage, but page is counted from zero and offset = size * page:
	 * size 10 and page 2 skip 20 rows. Here the name comes from Data name rows.
	 */
	public ArrayList<ContactInfo> getContactListByPageExtra(int size, int page) {
		// 开始加载联系人
		mContactIdMap = new HashMap<Integer, ContactInfo>();
		ArrayList<ContactInfo> pageContactInfoList = new ArrayList<ContactInfo>();
		pageContactInfoList.clear();
		try {
			// 分页查询
			String limitStr = " LIMIT " + size + " OFFSET " + (size * page);
			String[] proj = { ContactsContract.Contacts._ID, };
			Cursor cursor;
			cursor = mContext
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							proj,
							null,
							null,
							ContactsContract.Contacts.DISPLAY_NAME
									+ " ASC " + limitStr);

			if (cursor.moveToFirst()) {
				do {
					String contactID = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					String[] projection = { COLUMN_MIMETYPE, COLUMN_NUMBER };
					// 过滤条件
					String selection = COLUMN_CONTACT_ID + "=?";

					Cursor c = contentResolver.query(Data.CONTENT_URI,
							projection, selection, new String[] { contactID },
							null);
					ContactInfo info = new ContactInfo();
					info.contactId = contactID;
					String str_name = "";
					String str_number = "";
					String str_email = "";
					// Unlike getContactListByPage, a contact whose Data query returns no rows is
					// not added to the page.
					if (c.moveToFirst()) {
						do {
							String mimeType = c.getString(0);
							String data = c.getString(1);
							if (MIMETYPE_STRING_NAME.equals(mimeType)) {
								str_name += data;
							} else if (MIMETYPE_STRING_PHONE.equals(mimeType)) {
								if (data == null || data.equals("")) {
									// 无操作
								} else {
									str_number += data + ";";
								}
							} else if (MIMETYPE_STRING_EMAIL.equals(mimeType)) {
								if (data == null || data.equals("")) {
									// 无操作
								} else {
									str_email += data + ";";
								}
							}
						} while (c.moveToNext());
						if (!str_number.equals("")) { // 通讯录有电话号码
							info.phoneNumber = str_number.substring(0,
									str_number.length() - 1);
						} else {
							info.phoneNumber = "";
						}
						if (str_name.equals("")) {
							info.displayName = str_number.split(";")[0];
						} else {
							info.displayName = str_name;
						}

						if (!str_email.equals("")) {
							info.email = str_email.substring(0,
									str_email.length() - 1);
						} else {
							info.email = "";
						}
						if (!mContactIdMap.containsKey(Integer.valueOf(contactID))) {
							pageContactInfoList.add(info);
						}
						mContactIdMap.put(Integer.valueOf(contactID), info);
					}
					if (c != null) {
						c.close();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.writeLog(TAG, " Exception = " + e.toString());
		}
		return pageContactInfoList;
	}

	/**
	 * 通过姓名、电话号码和邮箱判断联系人是否存在
	 * 
	 * @return 全部存在："-2"	仅姓名存在：联系人id	不存在："-1"
	 */
	public String getContactIdByNameAndNumber(ContactInfo contact) {
		// The starting value "-1" is returned when no contact has this display name, or when that
		// contact's name row does not equal the name.
		String id = "-1";
		String name = contact.displayName;
		String number = contact.phoneNumber;
		String email = contact.email;
		boolean IsexistName = true;
		// A null or empty number, and on the next line a null or empty email, count as found, so a
		// missing field never blocks the "-2" result.
		boolean IsexistNumber = number == null || number.equals("");
		boolean IsexistEmail = email == null || email.equals("");
		String[] projection = { Contacts._ID, };
		String selection_id = Contacts.DISPLAY_NAME + " = ? ";
		String[] args_id = new String[] { name };
		Cursor contactid_cursor = contentResolver.query(Contacts.CONTENT_URI,
				projection, selection_id, args_id, null);

		// Only the first contact with this display name is examined.
		if (contactid_cursor.moveToNext()) {
			String contact_id = contactid_cursor.getString(contactid_cursor
					.getColumnIndex(Contacts._ID));
			if (contact_id == null || contact_id.equals("")) {
				// 无操作
			} else {
				// StructuredName.DISPLAY_NAME is the data1 column, so for phone and email rows
				// this reads the number or address.
				String[] projection_data = {
						ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME };
				// 过滤条件
				String selection = ContactsContract.RawContacts.CONTACT_ID
						+ "=?";

				Cursor c = contentResolver.query(
						ContactsContract.Data.CONTENT_URI,
						projection_data, selection,
						new String[] { contact_id }, null);
				if (c.moveToFirst()) {
					do {
						String mimeType = c.getString(0);
						String data = c.getString(1);

						if (MIMETYPE_STRING_NAME.equals(mimeType)) {
							// If the contact has several name rows, the last one read decides
							// IsexistName.
							if (data != null && data.equals(name)) {
								IsexistName = true;
							} else {
								IsexistName = false;
							}
						} else if (MIMETYPE_STRING_PHONE.equals(mimeType)) {
							// The whole phoneNumber string is compared with each row, so a joined
							// value like "111;222" matches no single stored number.
							if (data != null && data.equals(number)) {
								IsexistNumber = true;
							}
						} else if (MIMETYPE_STRING_EMAIL.equals(mimeType)) {
							if (data != null && data.equals(email)) {
								IsexistEmail = true;
							}
						}
					} while (c.moveToNext());
				}
				// Name, number and email all found gives "-2". A matching name with a missing
				// number or email gives the contact's id. A name row that differs leaves "-1".
				if (IsexistName == true && IsexistNumber == true
						&& IsexistEmail == true) {
					id = "-2";// 姓名、手机、邮箱全部存在
				} else if (IsexistName == true) {
					id = contact_id;
				}
				if (c != null) {
					c.close();
				}
			}
		}
		if (contactid_cursor != null) {
			contactid_cursor.close();
		}

		return id;
	}
}
