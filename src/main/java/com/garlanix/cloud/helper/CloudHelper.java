/*
 * Wraps HMI server calls for the cloud disk. Each list method calls HMI and parses the JSON reply
 * into a list of beans stored in a ResultInfo. The ResultInfo's code starts at -1 and is replaced
 * by a count from the reply. Exceptions are swallowed, so these methods return a ResultInfo rather
 * than throwing. Photo and video lists also build download URLs from the current disk and create
 * local target folders. Other helpers forward password and name changes, open HTTP connections,
 * and write SMS records into the device SMS store after a duplicate check.
 */
package com.garlanix.cloud.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.HistoryInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.bean.YearInfo;
import com.garlanix.cloud.observer.DialogClickObserver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudHelper {

	/**
	 * Single shared observer slot; setBackHistoryObserver replaces any earlier observer.
	 */
	public static DialogClickObserver mDialogClickObserver;
	
	public static final String TAG = "cloud_helper";

	/**
	 * 获取基本信息
	 */
	public static ResultInfo getAllHistoryListInfo(int page, int size, String search){
		// On a null reply or a parse error, code stays -1, or keeps the "num" value if parsing
		// fails after it was read. The object is always an empty or partly filled HistoryInfo.
		ResultInfo ri = new ResultInfo();
		ri.code = -1;
		HistoryInfo historyInfo = new HistoryInfo();
		ri.object = historyInfo;
		try {
			JSONObject root = null;
			String ret = HMI.getAllPhoneListInfo(page, size, search);
			if(ret != null) {
				root = new JSONObject(ret);
			}
			if (root != null) {
				ri.code = root.optInt("num", 0);
				if (ri.code > 0) {
					JSONArray list = root.optJSONArray("user_list");
					if (list != null) {
						int len = list.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = list.getJSONObject(i);
							PhoneInfo phoneInfo = new PhoneInfo();
							phoneInfo.name = item.optString("name", "");
							phoneInfo.mac = item.optString("mac", "");
							phoneInfo.lastTime = item.optString("date", "");
							// The phone's year is taken from this parsed date; it decides which
							// YearInfo group the phone joins.
							phoneInfo.dateTime = StringUtil.StrToDate(phoneInfo.lastTime);
							Calendar date = Calendar.getInstance();
							date.setTime(phoneInfo.dateTime);
							phoneInfo.grade = item.optInt("grade", 0);
							phoneInfo.moid = item.optInt("mo_id", 0);

							JSONArray list1 = item.optJSONArray("list");
							int len1 = list1.length();
							for (int j = 0; j < len1; j++) {
								JSONObject item1 = list1.getJSONObject(j);
								String type = item1.optString("type", "");
								// Only the four known type strings fill counters; any other entry
								// is ignored and its counts stay at their defaults.
								if (type.equals("pbcnt")) {
									phoneInfo.contacts.type = type;
									phoneInfo.contacts.number = item1.optInt("num", 0);
									phoneInfo.contacts.size = item1.optInt("size", 0);
								} else if (type.equals("smscnt")) {
									phoneInfo.sms.type = type;
									phoneInfo.sms.number = item1.optInt("num", 0);
									phoneInfo.sms.size = item1.optInt("size", 0);
								} else if (type.equals("pic")) {
									phoneInfo.photo.type = type;
									phoneInfo.photo.number = item1.optInt("num", 0);
									phoneInfo.photo.size = item1.optInt("size", 0);
								} else if (type.equals("video")) {
									phoneInfo.video.type = type;
									phoneInfo.video.number = item1.optInt("num", 0);
									phoneInfo.video.size = item1.optInt("size", 0);
								}
							}
							
							int year = date.get(Calendar.YEAR);
							YearInfo yearInfo = historyInfo.getIsHaveYear(year);
							// A year entry is created even when the phone below is left out, so a
							// year can appear with an empty phone list.
							if(yearInfo == null){
								yearInfo = new YearInfo();
								yearInfo.year = year;
								historyInfo.yearList.add(yearInfo);
							}
							// Phones with no contacts, SMS, photos or videos are not listed.
							if ((phoneInfo.contacts.number + phoneInfo.sms.number
									+ phoneInfo.photo.number + phoneInfo.video.number) > 0) {
								yearInfo.phoneList.add(phoneInfo);
							}
						}
						// Years sort ascending and phones within each year sort oldest first. For
						// example, phones dated 2021, 2019 and 2019 give years [2019, 2021], with
						// the two 2019 phones ordered by time.
						Collections.sort(historyInfo.yearList, new CompratorLastTime());
						for (int i  = 0; i < historyInfo.yearList.size(); i++) {
							Collections.sort(historyInfo.yearList.get(i).phoneList, new CompratorPhoneInfo());
						}
					}
				}
				
			}
		} catch (Exception e) {
		}
		return ri;
	}

	/**
	 * Orders YearInfo by year, ascending, by the sign of the difference.
	 */
	static class CompratorLastTime implements Comparator<YearInfo> {
		@Override
		public int compare(YearInfo f1, YearInfo f2) {
			long diff = f1.year - f2.year;
			if (diff > 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public boolean equals(Object o) {
			return true;
		}
	}

	/**
	 * Orders PhoneInfo by parsed date, ascending. The millisecond difference is kept as a long and
	 * reduced to -1, 0 or 1, so large gaps do not overflow an int result.
	 */
	static class CompratorPhoneInfo implements Comparator<PhoneInfo> {
		@Override
		public int compare(PhoneInfo f1, PhoneInfo f2) {
			long diff = f1.dateTime.getTime() - f2.dateTime.getTime();
			if (diff > 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public boolean equals(Object o) {
			return true;
		}
	}

	/**
	 * The result code travels in arg1 and the payload in obj. The message is sent to the given
	 * handler's queue, so the caller needs a non-null handler.
	 */
	public static void sendMessage(Handler handler, int what, int code, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * Returns -1 if HMI throws; the two methods below return 0 in the same case.
	 */
	public static int setRouterPassword(String pwd) {
		try {
			return HMI.setRouterPassword(pwd);
		} catch (Exception e) {
		}
		return -1;
	}

	public static int modifyAccessPassword(String pwd1, String pwd2) {
		try {
			return HMI.modifyPassword(pwd1, pwd2);
		} catch (Exception e) {

		}
		return 0;
	}

	public static int setRouterName(String name) {
		try {
			return HMI.setRouterName(name);
		} catch (Exception e) {

		}
		return 0;
	}

	public static ResultInfo getContactListForPhone(int moid, int page, int size, String search_key) {
		ResultInfo ri = new ResultInfo();
		ri.code = -1;
		ArrayList<ContactInfo> cil = new ArrayList<ContactInfo>();
		ri.object = cil;
		try {
			String ret;
			// The search key "check" is a flag rather than a search term. It makes the server
			// query run with no key, and every returned contact comes back pre-selected.
			boolean blIsCheck = false;
			String searchKey = search_key;
			if (searchKey != null && searchKey.equals("check")) {
				blIsCheck = true;
				searchKey = null;
			}
			ret = HMI.getContactsListForMoId(moid, page, size, 0, searchKey);
			AppContext.writeLog(TAG, "ret:" + ret);
			if (ret != null && !ret.equals("")) {
				JSONObject root;
				root = new JSONObject(ret);
				if (root != null) {
					// The reply's "page" only gates parsing. When it is positive, code becomes the
					// number of items in this page: for example, page 3 with 10 entries gives code
					// 10. A page of 0 leaves code 0 and an empty list.
					ri.code = root.optInt("page", 0);
					if (ri.code > 0) {
						JSONArray list = root.optJSONArray("list");
						int len = list.length();
						ri.code = len;
						for (int i = 0; i < len; i++) {
							JSONObject item = list.optJSONObject(i);
							ContactInfo ci = new ContactInfo();
							ci.look_mo_id = "" + moid;
							ci.contactId = "" + item.optInt("pb_id", 0);
							ci.displayName = item.optString("name", "");
							if(ci.displayName.endsWith(".")){
								Log.e("dev_tag_d", "contact.displayName = "+ci.displayName);
							}
							// Names are stored with all whitespace removed, so "Ann  Lee" becomes
							// "AnnLee".
							ci.displayName = replaceBlank(ci.displayName);
							ci.phoneNumber = item.optString("phonenumber", "");
							ci.from = 1;
							ci.selected = blIsCheck;
							cil.add(ci);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return ri;
	}
	/**
	 * Returns "" for null input. Each whitespace character is removed; the empty matches of \s*
	 * replace nothing, so "a b\tc\n" becomes "abc".
	 */
	public static String replaceBlank(String str) {  
        String dest = "";  
        if (str!=null) {  
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
            Matcher m = p.matcher(str);  
            dest = m.replaceAll("");  
        }  
       
        return dest;  
    } 

	public static ResultInfo getSMSListForPhone(int moid, int page, int size, boolean blIsCheck) {
		ResultInfo ri = new ResultInfo();
		ri.code = -1;
		ArrayList<SMSInfo> sms = new ArrayList<SMSInfo>();
		ri.object = sms;
		try {
			String ret;
			ret = HMI.getSMSListForPhone(moid, null, page, size); 
			AppContext.writeLog("dev_tag", "strJson = "+ret);
			if (ret != null && !ret.equals("")) {
				JSONObject root;
				root = new JSONObject(ret);
				if (root != null) {
					// code is the reply's "num", not the list length; entries are parsed only when
					// it is positive.
					ri.code = root.optInt("num", 0);
					if (ri.code > 0) {
						JSONArray list = root.optJSONArray("list");
						int len = list.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = list.optJSONObject(i);
							SMSInfo smsInfo = new SMSInfo();
							smsInfo.look_mo_id = "" + moid;
							smsInfo.contactId = item.optLong("s_id", 0);
							smsInfo.dateTime = item.optString("date", "");
							smsInfo.number = item.optString("phone", "");
							smsInfo.content = item.optString("msg", "");
							smsInfo.content = smsInfo.content.replaceAll("\\\n", "\n");
							smsInfo.content = smsInfo.content.replaceAll("\\\t", "\t");
							smsInfo.content = smsInfo.content.replaceAll("\\\r", "\r");
							smsInfo.selected = blIsCheck;
							smsInfo.from = 1;
							sms.add(smsInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// Unlike the other list methods, parse failures here are logged, but the partly filled
			// result is still returned.
			AppContext.writeLog("dev_tag", e.toString());
		}
		return ri;
	}
	public static ResultInfo getPhotoListForPhone(int moid, int page, int size) {
		ResultInfo ri = new ResultInfo();
		ri.code = -1;
		ArrayList<PhotoInfo> pi = new ArrayList<PhotoInfo>();
		ri.object = pi;
		try {
			String ret;
			// File type 1 requests photos and 2 requests videos in the method below; the second
			// argument and the page and size are passed through unchanged.
			ret = HMI.getFileDetailList(1, 0, page, size, moid);
			if (ret != null && !ret.equals("")) {
				JSONObject root;
				root = new JSONObject(ret);
				if (root != null) {
					ri.code = root.optInt("num", 0);
					if (ri.code > 0) {
						JSONArray list = root.optJSONArray("list");
						int len = list.length();
						Log.e("dev_tag", "len  ==== "+len);
						DiskInfo disk = AppContext.mDiskHelper.getCurDisk();
						for (int i = 0; i < len; i++) {
							JSONObject item = list.optJSONObject(i);
							PhotoInfo picInfo = new PhotoInfo();
							picInfo.id = "" + item.optInt("f_id", 0);
							picInfo.look_mo_id = String.valueOf(moid);
							picInfo.size = "" + item.optLong("size", 0);
							picInfo.url = String.format("http://%1$s:%2$d/could?cmd=down&mo_id=%3$d&id=%4$s", disk.url, disk.port, moid,
									picInfo.id);
							picInfo.fileName = item.optString("name", "");
							// Dates are kept as millisecond values in text; strModifyTime is
							// parsed back into a long below to build grouping keys.
							picInfo.date = ""+StringUtil.getStringToDateTime(item.optString(
									"addTime", ""));
							picInfo.strModifyTime = ""+StringUtil.getStringToDateTime(item.optString("changeTime",
									""));
							picInfo.from = 1;
							picInfo.mParentPath = item.optString("dir", "");
							// A folder that does not lie under external storage or the extra SD
							// card is replaced by the download folder's Pictures directory. Either
							// way, the folder is created when it is missing, before the item is
							// listed.
							if (!isInStorage(picInfo.mParentPath)) {
								picInfo.mParentPath = Const.FILE_DOWNLOAD_FOLDER + "Pictures";
								File fileTarget = new File(picInfo.mParentPath);
								if (!fileTarget.exists()) {
									fileTarget.mkdirs();
								}
							} else {
								File file = new File(picInfo.mParentPath);
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							Calendar date = Calendar.getInstance();
							// Grouping keys are built without zero padding, and Calendar.MONTH
							// counts from 0. A change time on 5 March 2021 therefore gives year
							// "2021", month "2021-3" and day "2021-3-5".
							date.setTimeInMillis(Long.valueOf(picInfo.strModifyTime));
							picInfo.year = String.valueOf(date.get(Calendar.YEAR));
							picInfo.month = picInfo.year + "-"
									+ String.valueOf((date.get(Calendar.MONTH) + 1));
							picInfo.day = picInfo.month + "-"
									+ String.valueOf(date.get(Calendar.DAY_OF_MONTH));
							pi.add(picInfo);
						}
					} else {
						Log.d(TAG, "adfadf");
					}
				}
			}
		} catch (Exception e) {
		}
		return ri;
	}

	public static ResultInfo getVideoListForPhone(int moid, int page, int size) {
		ResultInfo ri = new ResultInfo();
		ri.code = -1;
		ArrayList<VideoInfo> vi = new ArrayList<VideoInfo>();
		ri.object = vi;
		try {
			String ret;
			ret = HMI.getFileDetailList(2, 0, page, size, moid);
			if (ret != null && !ret.equals("")) {
				JSONObject root;
				root = new JSONObject(ret);
				if (root != null) {
					ri.code = root.optInt("num", 0);
					if (ri.code > 0) {
						JSONArray list = root.optJSONArray("list");
						int len = list.length();
						DiskInfo disk = AppContext.mDiskHelper.getCurDisk();
						for (int i = 0; i < len; i++) {
							JSONObject item = list.optJSONObject(i);
							VideoInfo picInfo = new VideoInfo();
							picInfo.id = "" + item.optInt("f_id", 0);
							picInfo.size = "" + item.optLong("size", 0);
							picInfo.name = item.optString("name", "");
							picInfo.look_mo_id = String.valueOf(moid);
							picInfo.url = String.format("http://%1$s:%2$d/could?cmd=down&mo_id=%3$d&id=%4$s", disk.url, disk.port, moid,
									picInfo.id);
							picInfo.date = ""+StringUtil.getStringToDateTime(item.optString("addTime", ""));
							picInfo.modifyTime = ""+StringUtil.getStringToDateTime(item.optString("changeTime", ""));
							picInfo.from = 1;
							picInfo.mParentPath = item.optString("dir", "");
							// Same folder rule as for photos, falling back to the download
							// folder's Video directory.
							if (!isInStorage(picInfo.mParentPath)) {
								AppContext.writeLog("dev_tag333", " video.mParentPath 22="+picInfo.mParentPath+"video.name = "+picInfo.name+
										"  video.size = "+picInfo.size);
								picInfo.mParentPath = Const.FILE_DOWNLOAD_FOLDER + "Video";
								File fileTarget = new File(picInfo.mParentPath);
								if (!fileTarget.exists()) {
									fileTarget.mkdirs();
								}
							} else {
								AppContext.writeLog("dev_tag333", " video.mParentPath 11="+picInfo.mParentPath+"video.name = "+picInfo.name+
										"  video.size = "+picInfo.size);
								File file = new File(picInfo.mParentPath);
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							Calendar date = Calendar.getInstance();
							// Year, month and day keys follow the same unpadded format as for
							// photos, taken from the change time.
							date.setTimeInMillis(Long.valueOf(picInfo.modifyTime));
							picInfo.year = String.valueOf(date.get(Calendar.YEAR));
							picInfo.month = picInfo.year + "-"
									+ String.valueOf((date.get(Calendar.MONTH) + 1));
							picInfo.day = picInfo.month + "-"
									+ String.valueOf(date.get(Calendar.DAY_OF_MONTH));
							vi.add(picInfo);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return ri;
	}

	public static void setBackHistoryObserver(DialogClickObserver observer){
		mDialogClickObserver = observer;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a path such as "/sdcard/../data" is
	 * judged by where it really points. Any IOException counts as outside storage.
	 */
	private static boolean isInStorage(String path) {
		try {
			String canonical = new File(path).getCanonicalPath();
			if (isInside(canonical, Environment.getExternalStorageDirectory())) {
				return true;
			}
			String extra = PhoneHelper.getExtraSdCardPath();
			return extra != null && isInside(canonical, new File(extra));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Matches the base itself or anything below it. The trailing separator keeps a sibling such as
	 * "/storage/emulated/0x" from matching "/storage/emulated/0".
	 */
	private static boolean isInside(String canonical, File base) throws IOException {
		String basePath = base.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return canonical.equals(basePath) || canonical.startsWith(prefix);
	}

	/**
	 * Returns null when there is no active network or the URL cannot be opened. Otherwise it
	 * returns an unconnected connection with 60-second connect and read timeouts, which the caller
	 * passes to connect and later to disconnect.
	 */
	public static HttpURLConnection openUrl(Context context, String Url) {
		HttpURLConnection huc = null;
		try {
			URL url = new URL(Url);
			NetworkInfo netInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (netInfo != null) {
				// On mobile data the system default proxy is used as an HTTP proxy when one is set.
				if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					final String host = Proxy.getDefaultHost();
					final int port = Proxy.getDefaultPort();
					if (host != null && port != -1) {
						InetSocketAddress proxyAddr = new InetSocketAddress(
								host, port);
						java.net.Proxy.Type type = java.net.Proxy.Type.HTTP;
						java.net.Proxy proxy = new java.net.Proxy(type, proxyAddr);
						huc = (HttpURLConnection) url.openConnection(proxy);
					} else {
						huc = (HttpURLConnection) url.openConnection();
					}
				} else {
					huc = (HttpURLConnection) url.openConnection();
				}
				huc.setConnectTimeout(60000);
				huc.setReadTimeout(60000);
				huc.setDoInput(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return huc;
	}

	/**
	 * Returns the HTTP response code, or -1 for a null connection or an I/O failure.
	 */
	public static int connect(HttpURLConnection huc) {
		int cc = -1;
		try {
			if (huc != null) {
				huc.connect();
				cc = huc.getResponseCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cc;
	}

	public static void disconnect(HttpURLConnection huc) {
		if (huc != null)
			huc.disconnect();
	}

	/**
	 * Returns 0 if HMI throws.
	 */
	public static int modifyPhoneAccessPerm(int moid, String pwd1, String pwd2) {
		try {
			return HMI.modifyPasswordEx(moid, pwd1, pwd2);
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Both ids arrive as text; a value that is not an integer is caught and gives -1, as does any
	 * HMI failure.
	 */
	public static int deleteCloudFile(String mo_id, String id) {
		try {
			int moid = Integer.valueOf(mo_id);
			int file_id = Integer.valueOf(id);
			int ret = HMI.deleteFile(moid, file_id);
			Log.e("dev_tag", "deleteFile 返回 = "+ret +"  mo_id"+moid+"  id="+file_id);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}
	/**
	 * Returns 0 when the SMS was inserted or already existed; in both cases message 4101 carrying
	 * mSmsName goes to mMsgHandler. It returns -100 when the number is blank or the insert throws.
	 * The duplicate check runs before the blank-number check.
	 */
	public static int insertSms(SMSInfo smsInfo, Context mContext, Handler mMsgHandler, String mSmsName) {
		long time = StringUtil.getStringToDateTime(smsInfo.dateTime);
		String phoneNumber = smsInfo.number;
		String smsbody = smsInfo.content;
		int return_value = -100;

		ContentValues SMS_Values = new ContentValues();
		SMS_Values.put("address", phoneNumber);
		SMS_Values.put("date", time);
		SMS_Values.put("body", smsbody);
		SMS_Values.put("type", smsInfo.type);
		SMS_Values.put("read", smsInfo.read);
		SMS_Values.put("person", smsInfo.nameId);

		Message mMsg = Message.obtain();
		mMsg.what = 4101;
		mMsg.obj = mSmsName;

		// The duplicate check compares the SMS date text, address and body against every stored
		// message.
		String id = getSmsIdByData(SMS_Values, smsInfo.dateTime, mContext, mMsgHandler);
		if (!id.equals("0")) {
			// the same sms already exist.
			Log.e("dev_tag", "sms already exist. exit.");
			return_value = 0;
			mMsgHandler.sendMessage(mMsg);
		} else if (smsInfo.number.trim().equals("")) {
			Log.e("dev_tag", "sms name is empty. exit.");
			return_value = -100;
		} else {
			try {
				mContext.getContentResolver().insert(Uri.parse("content://sms"), SMS_Values);
				return_value = 0;
				mMsgHandler.sendMessage(mMsg);
			} catch (Exception ex) {
				return_value = -100;
			}
		}
		return return_value;
	}

	/**
	 * Returns "0" when no match is found and "already_exist" on a match. It scans every SMS on the
	 * device, and the cursor is closed when the scan ends.
	 */
	public static String getSmsIdByData(ContentValues values, String mDate, Context mContext, Handler mMsgHandler) {
		String the_id = "0";
		try {
			ContentResolver cr = mContext.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person", "body",
					"date", "type" };
			Uri uri = Uri.parse("content://sms/");// 注意格式
			Cursor cur = cr.query(uri, projection, null, null, "date desc");
			if (cur == null) {
				return the_id;
			}
			try {
			while (cur.moveToNext()) {
				int index_Id = cur.getColumnIndex("_id");
				int index_PhoneNum = cur.getColumnIndex("address");
				int index_case = cur.getColumnIndex("body");// 短信内容
				int index_Date = cur.getColumnIndex("date");

				int _id = cur.getInt(index_Id);
				String phoneNumber = cur.getString(index_PhoneNum);
				String smsbody = cur.getString(index_case);
				// Stored dates are epoch milliseconds. They are formatted to second precision so
				// they can match the text date, for example "2021-03-05 14:02:09". Two messages
				// within the same second, with the same address and body, count as the same.
				Date d = new Date(Long.parseLong(cur.getString(index_Date)));
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = formatter.format(d);
				Log.e("dev_tag", " date = " + date + " mDate =" + mDate);
				// 比对时间和内容
				if (date.equals(mDate) && values.get("address").equals(phoneNumber)
						&& values.get("body").equals(smsbody)) {
					the_id = "already_exist";
					break;
				}
			}
			} finally {
				cur.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return the_id;
	}

}
