/*
 * Finds newer Android app and firmware packages, fetches them into Const.FILE_FOLDER and sets
 * update flags. The app entries come from a remote JSON manifest and the firmware entry comes from
 * a bundled asset. checkVersions runs checkVersionInfo on a background thread and stores the
 * result in the shared AppContext.mUpdateManager.mUpdateList. It then adds the entry sizes into
 * mTotalSize and saves each entry through AppConfig. download or downLoadSoftWare then walk that
 * same list and call downloadUpdateFile for each entry, reporting through UpdateObserver. The
 * static counters and mCheckRunning are shared by all instances and threads, so checkVersions must
 * fill the list before either download path runs.
 */
package com.garlanix.cloud.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.NetworkTool;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.UpdateInfo;
import com.garlanix.cloud.observer.UpdateObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateHelper {

	/**
	 * Keys under which AppConfig.setUpdateInfo stores "1" when a newer, fully downloaded package
	 * is ready and "0" when it no longer applies.
	 */
	public static final String UPDATE_APP = "update_app";
	public static final String UPDATE_FW = "update_fw";
	/**
	 * Default manifest location, used when the caller passes an empty URL and no system property
	 * override is set.
	 */
	public static final String UPDATE_URL = "http://www.vendor.example/ftp/update/CLOUD.TXT";

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static UpdateHelper mInstance;

	/**
	 * Set true by checkVersions and download, and never reset to false by this class; once true,
	 * checkVersions returns at once without notifying anyone.
	 */
	public static boolean mCheckRunning = false;

	/**
	 * Static, so every instance and thread shares one running total; constructing any UpdateHelper
	 * resets it to 0.
	 */
	public static long mLoadedSize = 0;// 已下载完成的空间大小

	/**
	 * Holds the sum of entry sizes from the most recent checkVersions run.
	 */
	public static long mTotalSize = 0;// 下载任务总大小

	public UpdateHelper(Context context) {
		init(context);
	}

	private void init(Context context) {
		initLoadedSize();
	}

	public static UpdateHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UpdateHelper(context);
		}
		return mInstance;
	}

	public long getLoadedSize() {
		return mLoadedSize;
	}

	public void initLoadedSize() {
		mLoadedSize = 0;
	}

	/**
	 * Adds a delta rather than replacing the value, e.g. calls with 256 then 100 leave 356; the
	 * lock is the instance, so only callers using this same instance are serialized.
	 */
	public void setLoadedSize(long size) {
		synchronized (this) {
			mLoadedSize += size;
		}
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long size) {
		mTotalSize = size;
	}

	/**
	 * 在后台线程中下载更新列表里尚未完整存在的文件
	 */
	public void downLoadSoftWare(final Context context, UpdateInfo info,
			final UpdateObserver observer) {
		// Works on a new thread so file checks and network reads stay off the caller's thread;
		// entries are handled one after another in list order.
		new Thread(new Runnable() {
			public void run() {
				UpdateInfo bean;
				for (int i = 0; i < AppContext.mUpdateManager.mUpdateList
						.size(); i++) {
					bean = AppContext.mUpdateManager.mUpdateList.get(i);
					boolean needDownload = true;
					File file = new File(bean.localUrl);
					// An existing file whose length differs from the manifest size is deleted and
					// fetched again; a matching length counts as finished and skips the download.
					if (file.exists()) {
						if (file.length() != bean.size) {
							file.delete();
						} else {
							bean.status = 5;
							needDownload = false;
						}
					}
					if (needDownload) {
						int netType = NetworkTool.getNetworkType(context);
						// Downloads only when NetworkTool.getNetworkType returns 2; for any other
						// value the entry is skipped with no observer callback.
						if (netType == 2) {
							downloadUpdateFile(context, bean, observer);
						}
					} else {
						// An already complete file is reported with its full size as the loaded
						// amount.
						observer.onUpdateLoad(bean.status, bean.size);
					}
				}
			}
		}).start();
	}

	/**
	 * Returns true only when the target file already exists, or when an ANDROID download receives
	 * exactly bean.size bytes; status is set to 4 while reading, 5 when reading finishes and 6 on
	 * failure.
	 */
	public boolean downloadUpdateFile(Context context, UpdateInfo bean,
			UpdateObserver observer) {
		boolean ret = false;
		try {
			int downFileSize = 0;
			// With no mounted external storage it returns false without touching status or the
			// observer.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!bean.localUrl.equals("")) {
					File file = new File(bean.localUrl);
					// An existing file returns true whatever its length; both callers delete
					// length mismatches before calling, so that check happens there.
					if (file.exists()) {
						bean.status = 5;
						return true;
					}
					// FW entries are copied from the bundled asset into the same fixed file name
					// that checkVersionInfo puts into bean.localUrl.
					if (bean.plat.equals("FW")) {
						InputStream is = context.getAssets().open(
								"hameOS_Could_20151023105817.bin");
						int written;
						String saveRootPath = Const.FILE_FOLDER + File.separator
								+ "hameOS_Could_20151023105817.bin";
						File dest = new File(saveRootPath);
						FileOutputStream fos = new FileOutputStream(dest);
						byte[] buffer = new byte[1024];
						int count = 0;
						bean.status = 4;
						while (true) {
							count++;
							// read fills up to the buffer length and returns -1 only at end of
							// stream, which ends the copy loop.
							int temp = is.read(buffer);// 最后不足1024返回，之前就返回1024
							if (temp != -1) { // 返回-1表示读完，就结束
								written = temp;
							} else {
								break;
							}
							fos.write(buffer, 0, written);
						}
						bean.status = 5;
						is.close();
						fos.close();
					}
				}

				// A separate if rather than else, so it is evaluated independently of the FW copy
				// above.
				if (bean.plat.equals("ANDROID")) {
					URL url = new URL(bean.url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					if (conn == null) {
						ret = false;
					} else {
						conn.setReadTimeout(10 * 1000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.connect();
						int code = conn.getResponseCode();

						// Any response other than 200 sets status 6 and reports 0 bytes to the
						// observer.
						if (code == HttpURLConnection.HTTP_OK) {
							bean.status = 4;
							// The server's content length is used only for the percentage; success
							// is judged against bean.size below.
							int fileSize = conn.getContentLength();
							InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(
									(bean.localUrl));
							byte[] buffer = new byte[256 * 1024];
							int written;
							while (true) {
								int temp = is.read(buffer);// 最后不足256 * 1024返回，之前就返回256 * 1024
								if (temp != -1) { // 返回-1表示读完，就结束
									written = temp;
								} else {
									bean.status = 5;
									break;
								}
								bean.status = 4;
								downFileSize += written;
								// Computed in double so large byte counts can't overflow int
								// multiplication, e.g. 524288 of 1048576 bytes gives 50.
								int progress = (int) (100.0 * downFileSize / fileSize);
								fos.write(buffer, 0, written);
								bean.progress = progress;
								// The observer gets the size of this chunk, not the running total,
								// so any listener must add the values up itself.
								observer.onUpdateLoad(bean.status, written);
							}
							fos.flush();
							fos.close();
							is.close();
							// The download counts as successful only when the byte count matches
							// the manifest size exactly; otherwise the written file stays on disk
							// and false is returned.
							if (downFileSize == bean.size) {
								ret = true;
							}
						} else {
							bean.status = 6;
							ret = false;
							observer.onUpdateLoad(bean.status, 0);
						}
					}
				}
			} else {
				ret = false;
			}
		} catch (Exception e) {
			bean.status = 6;
			observer.onUpdateLoad(bean.status, 0);
			Log.e("devlog", "downloadFile catch Exception:", e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Never returns null: any exception is logged and the entries collected so far are returned,
	 * possibly none.
	 */
	public static ArrayList<UpdateInfo> checkVersionInfo(Context context,
			String url, String fw_versionInfo) {
		String jsonStr;
		String filename;
		ArrayList<UpdateInfo> list = new ArrayList<UpdateInfo>();
		try {
			UpdateInfo bean;
			if (url.equals("")) {
				url = System.getProperty("garlanix.update.url", UPDATE_URL);
			}
			// Only gates the firmware entry; with no current cloud disk no FW entry is produced.
			DiskInfo diskInfo = AppContext.mDiskHelper.getCurCloudDisk();
			jsonStr = NetworkTool.getHttpContent(url);
			AppContext.writeLog("devlog", "checkVersionInfo jsonStr = "
					+ jsonStr);
			if (jsonStr != null && !jsonStr.equals("")) {
				// The response is encoded as UTF-8 bytes and those bytes are decoded as GBK before
				// parsing; note text is handled the same way.
				String strParams = new String(jsonStr.getBytes("UTF-8"), "GBK");
				JSONObject jsonobject = new JSONObject(strParams);
				int jsonver = jsonobject.optInt("jsonver", 0);
				// A missing or zero jsonver skips the whole updateinfo array.
				if (jsonver > 0) {
					JSONArray dataJson = jsonobject.getJSONArray("updateinfo");
					for (int i = 0; i < dataJson.length(); i++) {
						JSONObject param = dataJson.getJSONObject(i);
						String plat = param.optString("type", "");
						// IOS entries are ignored, and only ANDROID entries that checkAppVersion
						// reports as newer are kept, so any other type in the manifest is dropped.
						if (!plat.equals("IOS")) {
							bean = new UpdateInfo();
							bean.plat = param.optString("type", "");
							bean.url = param.optString("url", "");
							bean.note = new String(param.optString("note", "")
									.getBytes("UTF-8"), "GBK");
							bean.status = 0;
							bean.size = param.optLong("size", 0);
							// The manifest key is read exactly as "verstion".
							bean.version = param.optString("verstion", "");
							bean.oldFwVersion = fw_versionInfo + "";
							if (bean.plat.equals("ANDROID")
									&& StringUtil.checkAppVersion(context,
											bean.version)) {// 只下载比当前版本高的应用程序，否则不下载
								File file = new File(Const.FILE_FOLDER);
								if (!file.exists()) {
									file.mkdirs();
								}
								// For example, version "2.1" becomes "2.1.apk" inside
								// Const.FILE_FOLDER.
								filename = bean.version
										+ (bean.plat.equals("ANDROID") ? ".apk"
												: ".bin");
								AppContext.writeLog("devlog", "filename = "
										+ filename + "bean.size = " + bean.size);
								bean.localUrl = file + File.separator + filename;
								list.add(bean);
							}
						}
					}
				}
			}
			String[] arrayOfString;
			// Walks FW then ANDROID, so a qualifying firmware entry is appended after any manifest
			// app entries.
			int k = (arrayOfString = new String[] { "FW", "ANDROID" }).length;
			for (int m = 0; m < k; m++) {
				String s = arrayOfString[m];
				jsonStr = "";
				if (!jsonStr.equals("")) {
					String[] ret = jsonStr.split(";");
					bean = new UpdateInfo();
					bean.plat = s;
					bean.status = 0;
					bean.size = Long.parseLong(ret[1]);
					bean.version = ret[0];
					bean.oldFwVersion = fw_versionInfo + "";
					if (bean.plat.equals("ANDROID")
							&& StringUtil.checkAppVersion(context, bean.version)) {// 只下载比当前版本高的应用程序，否则不下载
						bean.localUrl = ret[2];
						list.add(bean);
					}
					if (bean.plat.equals("FW") && diskInfo != null) {
						try {
							InputStream is = context.getAssets().open(
									"hameOS_Could_20151023105817.bin");
							String versionName = "20151023105817";
							is.close();
							AppContext.writeLog("devlog", "获取本地固件信息 version = "
									+ versionName);
							long newVersion = Long.parseLong(versionName);
							if (newVersion > Long.parseLong(fw_versionInfo)) {
								AppConfig.setUpdateInfo(context, UPDATE_FW, "1"); // 如果有更新则将更新标志放在设置选项那里
								File file = new File(Const.FILE_FOLDER);
								if (!file.exists()) {
									file.mkdirs();
								}
								filename = "hameOS_Could_20151023105817.bin";
								AppContext.writeLog("devlog", "filename = "
										+ filename);
								bean.localUrl = file + File.separator
										+ filename;
								bean.version = versionName;
								list.add(bean);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} else {
					bean = new UpdateInfo();
					bean.plat = s;
					bean.oldFwVersion = fw_versionInfo + "";
					bean.status = 0;
					if (bean.plat.equals("FW") && diskInfo != null) {
						try {
							// Opening the asset confirms it is bundled; if it is missing, the
							// IOException skips the firmware entry.
							InputStream is = context.getAssets().open(
									"hameOS_Could_20151023105817.bin");
							String versionName = "20151023105817";
							is.close();
							long newVersion = Long.parseLong(versionName);
							// An empty firmware version skips the entry. checkVersions passes "0"
							// when nothing is stored, so any positive bundled version counts as
							// newer.
							if (!fw_versionInfo.equals("")
									&& newVersion > Long
											.parseLong(fw_versionInfo)) {
								AppConfig.setUpdateInfo(context, UPDATE_FW, "1"); // 如果有更新则将更新标志放在设置选项那里
								File file = new File(Const.FILE_FOLDER);
								if (!file.exists()) {
									file.mkdirs();
								}
								filename = "hameOS_Could_20151023105817.bin";
								AppContext.writeLog("devlog", "filename = "
										+ filename);
								bean.localUrl = file + File.separator
										+ filename;
								bean.version = versionName;

								// The size stays 0 for this entry, so it adds nothing to
								// mTotalSize.
								bean.size = 0;
								list.add(bean);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (Exception e) {
			Log.d("exception", e.toString());
		}
		return list;
	}

	public void checkVersions(final Context context,
			final UpdateObserver observer, final boolean showAlways,
			final int pos) {
		new Thread(new Runnable() {
			public void run() {
				// Checked inside the new thread, so a call made while the flag is set ends
				// silently without an observer callback.
				if (mCheckRunning)
					return;
				// Cleared before summing so totals from an earlier check don't carry over.
				mTotalSize = 0;
				AppConfig.setKey(context, "check_update", "1");
				String diskVersion = AppConfig.getKey(context,
						"firmware_version");
				// Falls back to "0" so the numeric firmware comparisons later get a parseable
				// value.
				if (diskVersion.equals("")) {
					diskVersion = "0";
				}
				AppContext.writeLog("devlog", "checkVersions diskVersion= "
						+ diskVersion);
				AppContext.writeLog("devlog", "开始检测时间= "
						+ StringUtil.time2String(System.currentTimeMillis()));
				// Replaces the shared list that download and downLoadSoftWare later iterate.
				AppContext.mUpdateManager.mUpdateList = checkVersionInfo(
						context, System.getProperty("garlanix.update.url", UPDATE_URL), diskVersion);
				int size = AppContext.mUpdateManager.mUpdateList.size();
				if (size > 0) {
					for (UpdateInfo bean : AppContext.mUpdateManager.mUpdateList) {
						AppContext.writeLog("devlog", "update.plat = "
								+ bean.plat + "需要更新" + "update.size = "
								+ bean.size);
						// Each platform's record is saved as "version;size;localUrl", e.g.
						// "2.1;1048576;" followed by the apk path.
						AppConfig.setUpdateInfo(context, bean.plat,
								bean.version + ";" + bean.size + ";"
										+ bean.localUrl);
						mTotalSize += bean.size;
						setTotalSize(mTotalSize);
					}

					if (observer != null) {
						// APP或者FW有更新时才弹出提示框
						AppContext.writeLog("devlog",
								"APP或者FW有更新时才弹出提示框");
						observer.onNotUpdate(size, showAlways);
						// Set only when an observer is present, so checks run without an observer
						// can be repeated.
						mCheckRunning = true;
					}
				} else {
					// With nothing to update the flag is set regardless of the observer, and
					// check_update goes back to "0".
					mCheckRunning = true;
					AppContext
							.writeLog(
									"devlog",
									"没有检测到新版本软件 list.size"
											+ AppContext.mUpdateManager.mUpdateList
													.size());
					AppConfig.setKey(context, "check_update", "0");
					if (observer != null) {
						observer.onNotUpdate(0, false);
					}
				}
				AppContext.writeLog("devlog", "检测结束时间= "
						+ StringUtil.time2String(System.currentTimeMillis()));
			}
		}).start();

	}

	/**
	 * Runs on the calling thread, and downloadUpdateFile opens HTTP connections, so Android
	 * forbids calling this from the main thread.
	 */
	public void download(final Context context, final UpdateObserver observer,
			final boolean showAlways, final int pos) {
		for (UpdateInfo update : AppContext.mUpdateManager.mUpdateList) {
			File file = new File(Const.FILE_FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Rebuilds localUrl as version plus .apk or .bin, overwriting the path
			// checkVersionInfo stored on the entry.
			String filename = update.version
					+ (update.plat.equals("ANDROID") ? ".apk" : ".bin");
			AppContext.writeLog("devlog", "filename = " + filename);
			update.localUrl = file + File.separator + filename;
			boolean needDownload = true;
			File file2 = new File(update.localUrl);
			if (file2.exists()) {
				if (file2.length() != update.size) {
					file2.delete();
				} else {
					update.status = 5;
					needDownload = false;
				}
			}
			if (needDownload) {
				boolean isDownFinish = downloadUpdateFile(context, update,
						observer);
				// After a successful fetch the entry is saved and, if still newer, flagged; a
				// prompt is shown only when the file length matches the manifest size.
				if (isDownFinish) {
					AppContext.writeLog("devlog", "update.plat = "
							+ update.plat + "下载成功");
					AppConfig.setUpdateInfo(context, update.plat,
							update.version + ";" + update.size + ";"
									+ update.localUrl);
					if (update.plat.equals("ANDROID")
							&& StringUtil.checkAppVersion(context,
									update.version)) {
						File file3 = new File(update.localUrl);
						if (file3.exists()
								&& file3.length() == update.size) {
							AppConfig.setUpdateInfo(context, UPDATE_APP, "1");
							AppContext.writeLog("devlog",
									"APP有更新则在设置选项那里提示一个标记");
							if (observer != null
									&& AppContext.mUpdateManager.mUpdateList.size() > 0) {
								// Prompts only when the first list entry is ANDROID. Because &&
								// binds tighter than ||, the condition amounts to showAlways ||
								// pos == 3.
								if (AppContext.mUpdateManager.mUpdateList
										.get(0).plat.equals("ANDROID")) {
									AppContext.writeLog("devlog",
											"APP有更新时才弹出提示框");
									if (showAlways || pos == 3
											&& !showAlways) {
										observer.onUpdate(AppContext.mUpdateManager.mUpdateList
												.get(0));
									}
									mCheckRunning = true;
								}
							}
						}
					} else if (update.plat.equals("FW")
							&& Long.parseLong(update.version) > Long
									.parseLong(update.oldFwVersion)) {// 如果当前固件版本比固件版本高,则将下载好的软件提升到用户提示更新
						File file4 = new File(update.localUrl);
						if (file4.exists()
								&& file4.length() == update.size) {
							AppConfig.setUpdateInfo(context, UPDATE_FW, "1");
							AppContext.writeLog("devlog",
									"FW有更新则在设置选项那里提示一个标记");
							// The firmware prompt needs showAlways false, pos 2 and a FW entry at
							// the head of the list.
							if (!showAlways && observer != null && pos == 2) {
								if (AppContext.mUpdateManager.mUpdateList
										.get(0).plat.equals("FW")) {
									AppContext.writeLog("devlog",
											"FW有更新时才弹出提示框");
									observer.onUpdate(AppContext.mUpdateManager.mUpdateList
											.get(0));
									mCheckRunning = true;
								}
							}
						}
					}
					// Clears the app flag when the installed app is no longer older, and with
					// showAlways tells the observer via onNotUpdate with count 3.
					if (update.plat.equals("ANDROID")
							&& !StringUtil.checkAppVersion(context,
									update.version)) {
						AppConfig.setUpdateInfo(context, UPDATE_APP, "0");
						if (observer != null && showAlways) {
							observer.onNotUpdate(3, showAlways);
						}
					} else if (update.plat.equals("FW")
							&& Long.parseLong(update.version) <= Long
									.parseLong(update.oldFwVersion)) {
						AppConfig.setUpdateInfo(context, UPDATE_FW, "0");
					}
				} else {
					File file5 = new File(update.localUrl);
					if (file5.exists() && file2.length() != update.size) {
						file5.delete();
					}
					// After a failed download, stale flags are cleared for packages no longer
					// newer than what is installed.
					if (update.plat.equals("ANDROID")
							&& !StringUtil.checkAppVersion(context,
									update.version)) {
						AppContext.writeLog("devlog", "APP已经更新过了");
						AppConfig.setUpdateInfo(context, UPDATE_APP, "0");
					} else if (update.plat.equals("FW")
							&& Long.parseLong(update.version) <= Long
									.parseLong(update.oldFwVersion)) {
						AppContext.writeLog("devlog", "FW已经更新过了");
						AppConfig.setUpdateInfo(context, UPDATE_FW, "0");
					}
				}
			} else {
				// An already complete file skips downloadUpdateFile; the record is saved and flags
				// are raised straight away.
				AppConfig.setUpdateInfo(context, update.plat, update.version
						+ ";" + update.size + ";" + update.localUrl);
				if (update.plat.equals("ANDROID")
						&& StringUtil.checkAppVersion(context,
								update.version)) {
					File file3 = new File(update.localUrl);
					// Unlike the fresh-download path, this needs at least two entries and prompts
					// with the entry at index 1.
					if (file3.exists() && file3.length() == update.size
							&& AppContext.mUpdateManager.mUpdateList.size() > 1) {// 如果有更新则将更新标志放在设置选项那里
						AppConfig.setUpdateInfo(context, UPDATE_APP, "1");
						AppContext.writeLog("devlog", "APP有更新则在设置选项那里提示一个标记1");
						if (observer != null) {
							if (AppContext.mUpdateManager.mUpdateList.get(1).plat.equals("ANDROID")) {
								AppContext.writeLog("devlog", "APP有更新时才弹出提示框");
								if (showAlways
										|| pos == 3
										&& !showAlways) {
									observer.onUpdate(AppContext.mUpdateManager.mUpdateList
											.get(1));
								}
								mCheckRunning = true;
							}
						}
					}
				} else if (update.plat.equals("FW")
						&& Long.parseLong(update.version) > Long
								.parseLong(update.oldFwVersion)) {// 如果当前固件版本比固件版本高,则将下载好的软件提升到用户提示更新
					File file4 = new File(update.localUrl);
					if (file4.exists() && file4.length() == update.size) {
						AppConfig.setUpdateInfo(context, UPDATE_FW, "1");
						AppContext.writeLog("devlog", "FW有更新则在设置选项那里提示一个标记1");
						if (!showAlways && observer != null && pos == 2) {
							// The firmware prompt here still uses the entry at index 0.
							if (AppContext.mUpdateManager.mUpdateList.get(0).plat.equals("FW")) {
								AppContext.writeLog("devlog", "FW有更新时才弹出提示框");
								observer.onUpdate(AppContext.mUpdateManager.mUpdateList
										.get(0));
								mCheckRunning = true;
							}
						}
					}
				}
			}
		}
	}

}
