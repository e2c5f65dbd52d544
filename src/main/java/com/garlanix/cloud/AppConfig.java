/*
 * Keeps the app's settings in Android SharedPreferences and holds a static table that says which
 * features each app type supports. Each getter opens one named preference file in private mode and
 * returns the stored value, or a fixed default (usually an empty string, false or 0) when the key
 * is absent. Most setters write one or two keys and then call commit(). Getters and setters work
 * in pairs through a shared file and key string, so a value is only seen by code that reads the
 * same file and key. Several files also hold keys chosen by the caller, such as SSIDs, device
 * serials and update keys, and these share a namespace with the fixed keys stored in the same
 * file.
 */
package com.garlanix.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

/**
 * Static-only holder: nothing in the class keeps per-instance state, and every preference accessor
 * needs a Context to reach the files.
 */
public class AppConfig {
	/**
	 * Names of the preference files the accessors open; they are not final, so assigning a new
	 * name at runtime sends every later read and write for that group to a different file.
	 */
	public static String LOCAL_CONFIG = "config";
	public static String LOGIN_CONFIG = "login_cfg";
	public static String USER_CONFIG = "user_cfg";
	public static String PASS_CONFIG = "pass_cfg";
	public static String DATA_NUMNBER_CONFIG = "data_number_cfg";
	public static String SYNC_CONFIG = "sync_cfg";
	public static String TMP_CONFIG = "tmp_cfg";
	private static final String FIRST_RUN = "mFirst";
	/**
	 * Used both as preference keys in LOCAL_CONFIG and as the map keys in the result of
	 * getADSLAccount.
	 */
	public static final String ADSL_USERNAME = "adslusername";
	public static final String ADSL_PASSWORD = "adslpassword";
	/**
	 * Flag values held in the support tables; the checks compare only against NOT, so any value
	 * other than NOT counts as supported.
	 */
	public static final int NOT = 0;
	public static final int YES = 1;
	public static final String FW_VERSION_NAME = "hameOS_Could_20151023105817.bin";
	public static final String FW_VERSION = "20151023105817";
	public static boolean LOG_SWITCH = true;
	/**
	 * Column indices into each row of mFuncSupportConfig, 0 to 7 to match its eight columns; any
	 * other index passed to getIsSupport(int) throws ArrayIndexOutOfBoundsException.
	 */
	public static final int CLOUD_DISK = 0;
	public static final int ROUTER_CONTROL = 1;
	public static final int MUSIC_PLAY = 2;
	public static final int VIDEO_PLAY = 3;
	public static final int APP_CENTER = 4;
	public static final int ONLINE = 5;
	public static final int ADV_CHECK = 6;
	public static final int OPEN_FILE = 7;

	//第三方功能，按应用类型
	public static int[] mThirdPartyFuncSupportConfig = {
		YES,
		YES,
		YES,
		YES,
 	};
	/**
	 * Rows are app types and columns are the feature indices above; getIsSupport(int) reads row 0.
	 * Example: getIsSupport(ONLINE) reads mFuncSupportConfig[0][5], which is NOT, so it returns
	 * false.
	 */
	public static int[][] mFuncSupportConfig = {
		  {
			//云盘
			YES,//CLOUD_DISK 
			YES,//ROUTER_CONTROL
			YES,//MUSIC_PLAY
			YES,//VIDEO_PLAY
			YES,//APP_CENTER 
			NOT,//ONLINE
			YES,//ADV_CHECK
			YES,//OPEN_FILE
		},
		{
			//云管家
			YES,//CLOUD_DISK 
			YES,//ROUTER_CONTROL
			YES,//MUSIC_PLAY
			YES,//VIDEO_PLAY
			YES,//APP_CENTER 
			NOT,//ONLINE
			NOT,//ADV_CHECK
			YES,//OPEN_FILE
		},
		{
			//音乐云盘
			NOT,//CLOUD_DISK 
			NOT,//ROUTER_CONTROL
			NOT,//MUSIC_PLAY
			NOT,//VIDEO_PLAY
			YES,//APP_CENTER 
			NOT,//ONLINE
			NOT,//ADV_CHECK
			NOT,//OPEN_FILE
		},
		{
			//视频云盘
			YES,//CLOUD_DISK 
			YES,//ROUTER_CONTROL
			YES,//MUSIC_PLAY
			YES,//VIDEO_PLAY
			YES,//APP_CENTER 
			NOT,//ONLINE
			NOT,//ADV_CHECK
			YES,//OPEN_FILE
		}
	};


	/**
	 * Reads entry 0 of mThirdPartyFuncSupportConfig and returns false only when that entry equals
	 * NOT.
	 */
	public static boolean getIsSupport() {
		int appType = 0;
		if(mThirdPartyFuncSupportConfig[appType] == NOT) {
			return false;
		}
		return true;
	} 
	/**
	 * Example: getIsSupport(ADV_CHECK) reads mFuncSupportConfig[0][6], which is YES, so it returns
	 * true; with the table as it stands, ONLINE is the only index that gives false.
	 */
	public static boolean getIsSupport(int type) {
		int appType = 0;
		if(mFuncSupportConfig[appType][type] == NOT) {
			return false;
		}
		return true;
	}  

	/**
	 * @category   加载是否是默认的广告图片
	 * @param context
	 * @return
	 */
	public static boolean isLoadDefaultAdvImages(Context context){
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Returns the negation of the stored flag, so it returns true when nothing has been saved
		// yet.
		boolean cloudVersion = !mSharedPrefreences.getBoolean("adv_is_downed",
				false);
		return cloudVersion;
	}
	
	/**
	 * @category   设置是否是默认的广告图片
	 * @param context
	 * @param isDetfault
	 */
	@SuppressLint("CommitPrefEdits")
	public static void setIsLoadDefaultAdvImages(Context context,
			boolean isDetfault){
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		// The argument is stored unchanged under adv_is_downed, and isLoadDefaultAdvImages negates
		// it on read: passing true here makes that getter return false.
		et.putBoolean("adv_is_downed", isDetfault);
		// commit() writes to disk synchronously on the calling thread before it returns, unlike
		// apply().
		et.commit();
	}

	public static String getCfgCloudVersion(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Returns an empty string until setCfgCloudVersion has stored a version.
		String cloudVersion = mSharedPrefreences.getString("cloud_version", "");
		return cloudVersion;
	}

	public static Long getCfgCloudUpdateFileSize(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// getLong returns a primitive that is boxed into a Long here, so the result is never null;
		// it is 0 when no size is stored.
		Long mCloudUpdateFileSize = mSharedPrefreences.getLong("cloud_updatefile_size", 0);
		return mCloudUpdateFileSize;
	}
	public static void setCfgCloudUpdateFileSize(Context context,long cloudUpdateFileSize) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putLong("cloud_updatefile_size", cloudUpdateFileSize);
		et.commit();
	}

	/**
	 * @category   设置云管家版本号
	 * @param context
	 * @param version
	 */
	public static void setCfgCloudVersion(Context context, String version) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putString("cloud_version", version);
		et.commit();
	}

	/**
	 * @category   设置最新的广告图片版本
	 * @param context
	 * @param ver
	 */
	public static void setNewAdvImagesVersion(Context context, String ver) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Writes to the same "adv_version" key that getNewAdvImagesVersion reads, and replaces any
		// earlier value.
		Editor et = mSharedPrefreences.edit();
		et.putString("adv_version", ver);
		et.commit();
	}
	/**
	 * @category   获取最新的广告图片版本
	 * @param context
	 * @return
	 */
	public static String getNewAdvImagesVersion(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		String cloudVersion = mSharedPrefreences.getString("adv_version", "");
		return cloudVersion;
	}

	public static boolean isFirstRun(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences(LOCAL_CONFIG, 0);
		// Mode 0 is the same as Context.MODE_PRIVATE. The default of true means a fresh install
		// reports a first run until setAlreadyRun is called.
		return preferences.getBoolean("mFirst", true);
	}

	public static void setAlreadyRun(Context context) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(LOCAL_CONFIG, 0).edit();
		// After this commit, isFirstRun returns false until the LOCAL_CONFIG file is cleared.
		editor.putBoolean("mFirst", false);
		editor.commit();
	}

	/**
	 * 设置ADSL的账号和密码
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void setADSLAccount(Context context, String username,
			String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString(ADSL_USERNAME, username);
		editor.putString(ADSL_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 获取ADSL的账号和密码
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> getADSLAccount(Context context) {
		// The map always has both ADSL keys; a value is an empty string when nothing was stored
		// for it.
		HashMap<String, String> account = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(LOCAL_CONFIG,
				Context.MODE_PRIVATE);
		String username = sp.getString(ADSL_USERNAME, "");
		String password = sp.getString(ADSL_PASSWORD, "");
		account.put(ADSL_USERNAME, username);
		account.put(ADSL_PASSWORD, password);
		return account;
	}

	/**
	 * @category   获取是否需要检查更新
	 * @param context
	 * @return
	 */
	public static boolean getIsCheckUpdate(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Defaults to false, whereas getUpdateStatus defaults to true.
		boolean cloudVersion = mSharedPrefreences.getBoolean("is_check_update",
				false);
		return cloudVersion;
	}

	/**
	 * @category   设置是否需要检查更新
	 * @param context
	 * @param flag
	 */
	public static void setIsCheckUpdate(Context context, boolean flag) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putBoolean("is_check_update", flag);
		et.commit();
	}

	public static String getCfgDeviceVersion(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Returns an empty string when no device version has been stored.
		String deviceVersion = mSharedPrefreences.getString("device_version",
				"");
		return deviceVersion;
	}


	/**
	 * 获取WIFI名字对应的密码
	 * @param context
	 * @return
	 */
	public static String checkPasswordForSSID(Context context, String ssid) {

		// The SSID itself is the key in LOGIN_CONFIG, so each network name maps to one password;
		// an SSID that was never saved gives an empty string.
		String hashCode = ssid;
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOGIN_CONFIG, Context.MODE_PRIVATE);
		String pass = mSharedPrefreences.getString(hashCode, "");

		return pass;
	}

	/**
	 * 根据wifiSSid保存当前wifi对应的password
	 * @param context
	 */
	public static void savePassForSSID(Context context, String ssid,
			String password) {

		String hashCode = ssid;
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOGIN_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		// Saving again for the same SSID overwrites the earlier password.
		et.putString(hashCode, password);
		et.commit();
	}

	/**
	 * @category   设置选择的接近wifi的ssid和密码
	 * @param context
	 * @param ssid wifi名字
	 * @param password wifi密码
	 */
	public static void setWifiAccount(Context context, String ssid,
			String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE).edit();
		// The SSID is the key in LOCAL_CONFIG, the same file that holds fixed keys such as
		// "cloud_version". An SSID spelled the same as one of those keys overwrites it. This pair
		// is separate from savePassForSSID and checkPasswordForSSID, which use LOGIN_CONFIG, so
		// neither pair sees the other's values.
		editor.putString(ssid, password);
		editor.commit();
	}

	/**
	 * @category  获取ssid 对应的密码
	 * @param context
	 * @param ssid ssid
	 * @return
	 */
	public static String getWifiPassword(Context context, String ssid) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Reads the key that setWifiAccount wrote; it returns an empty string for an unknown SSID.
		String password = mSharedPrefreences.getString(ssid, "");
		return password;
	}

	/**
	 * @category   添加云盘Id ssid
	 * @param context
	 * @param ssid
	 */
	public static void setDefaultDiskSSID(Context context, String ssid) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putString("default_disk_ssid", ssid);
		et.commit();
	}

	/**
	 * @category   获取默认云盘的SSID
	 * @param context
	 * @return
	 */
	public static String getDefaultDiskSSID(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Returns an empty string until setDefaultDiskSSID has stored a value.
		String ssid = mSharedPrefreences.getString("default_disk_ssid", "");
		return ssid;
	}

	/**
	 * 获取添加云盘的状态
	 * @param context
	 * @return
	 */
	public static int getGuideState(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// The default of -1 stands for "no state stored yet", which a caller can tell apart from
		// any value that setGuideState saved.
		int dbVersion = mSharedPrefreences.getInt("bridgeState", -1);
		return dbVersion;
	}

	/**
	 * 保存添加云盘的状态
	 * @param context
	 * @param bridgeState
	 */
	public static void setGuideState(Context context, int bridgeState) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putInt("bridgeState", bridgeState);
		et.commit();
	}

	/**
	 * @category   设置用户的账号密码
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void setUserAccount(Context context, String username,
			String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				USER_CONFIG, Context.MODE_PRIVATE).edit();
		// "user" and "pass" are fixed keys in USER_CONFIG, and getUserAccount reads them back.
		editor.putString("user", username);
		editor.putString("pass", password);
		editor.commit();
	}

	/**
	 * @category   获取用户的账号密码
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> getUserAccount(Context context) {
		// The returned map always has the keys "user" and "pass", with empty strings when nothing
		// is stored.
		HashMap<String, String> account = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(USER_CONFIG,
				Context.MODE_PRIVATE);
		String username = sp.getString("user", "");
		String password = sp.getString("pass", "");
		account.put("user", username);
		account.put("pass", password);
		return account;
	}

	/**
	 * @category   获取设备已经登录用户的密码
	 * @param context
	 * @param serial
	 * @return
	 */
	public static String getUserPassForDevice(Context context, String serial) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				USER_CONFIG, Context.MODE_PRIVATE);
		// The device serial is the key in USER_CONFIG, so a serial spelled "user" or "pass" would
		// read the account fields written by setUserAccount.
		String pass = mSharedPrefreences.getString(serial, "");
		return pass;
	}

	/**
	 * @category   设置设备已经登录用户的密码
	 * @param context
	 * @param serial
	 * @param password
	 */
	public static void setUserPassForDevice(Context context, String serial,
			String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				USER_CONFIG, Context.MODE_PRIVATE).edit();
		// Each serial keeps one password; writing again for the same serial replaces it.
		editor.putString(serial, password);
		editor.commit();
	}

	/**
	 * @category  设置WIFI连接密码
	 * @param context
	 * @param password
	 */
	public static void setWifiPass(Context context, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PASS_CONFIG, Context.MODE_PRIVATE).edit();
		// PASS_CONFIG holds a single "pass" value; it is kept apart from the per-SSID passwords in
		// LOGIN_CONFIG and LOCAL_CONFIG.
		editor.putString("pass", password);
		editor.commit();
	}

	/**
	 * @category   获取WIFI连接密码
	 * @param context
	 * @return
	 */
	public static String getWifiPass(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				PASS_CONFIG, Context.MODE_PRIVATE);
		String pass = mSharedPrefreences.getString("pass", "");
		return pass;
	}

	/**
	 * @category   设置当前APP使用的语言
	 * @param context
	 * @param lauguage
	 */
	public static void setAppLanguage(Context context, String lauguage) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		et.putString("lauguage", lauguage);
		et.commit();
	}

	/**
	 * @category   获取当前APP使用的语言
	 * @param context
	 * @return
	 */
	public static String getAppLanguage(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Returns an empty string when no language has been set; the key text must match the one
		// setAppLanguage uses.
		String lauguage = mSharedPrefreences.getString("lauguage", "");
		return lauguage;
	}

	/**
	 * @category   设置是否更新
	 * @param context
	 * @param update
	 */
	public static void setUpdateStatus(Context context, boolean update) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE).edit();
		editor.putBoolean("update", update);
		editor.commit();
	}

	/**
	 * @category   获取是否更新
	 * @param context
	 * @return
	 */
	public static boolean getUpdateStatus(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		// Defaults to true, so the app reports an update state before setUpdateStatus has been
		// called.
		boolean updateInfo = mSharedPrefreences.getBoolean("update", true);
		return updateInfo;
	}

	/**
	 * @return void    返回类型
	 * @category   设置记录表记录的数量
	 * @param context
	 * @param total
	 */
	public static void setLocalDataNumber(Context context, int total) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				DATA_NUMNBER_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		// DATA_NUMNBER_CONFIG holds only this "total" count, and each call overwrites it.
		et.putInt("total", total);
		et.commit();
	}

	/**
	 * @return int    返回类型
	 * @category   获取存储记录表的记录数量
	 * @param context
	 */
	public static int getLocalDataNumber(Context context) {

		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				DATA_NUMNBER_CONFIG, Context.MODE_PRIVATE);

		// Returns 0 when no count has been stored.
		return mSharedPrefreences.getInt("total", 0);
	}

	/**
	 * @return String    返回类型
	 * @category   获取同步的时间戳
	 * @param context
	 */
	public static String getSyncTime(Context context) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				SYNC_CONFIG, Context.MODE_PRIVATE);
		// The timestamp is kept as a string exactly as the caller passed it, and is empty when
		// none has been stored.
		String syncTime = mSharedPrefreences.getString("sync_time", "");
		return syncTime;
	}
	
	/**
	 * @return void    返回类型
	 * @category   存储同步的时间戳
	 * @param context
	 * @param syncTime
	 */

	public static void setSyncTime(Context context, String syncTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SYNC_CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString("sync_time", syncTime);
		editor.commit();
	}

	/**
	 * @return String    返回类型
	 * @category   获取添加云盘的过程中保存的数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getKey(Context context, String key) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				TMP_CONFIG, Context.MODE_PRIVATE);
		// Reads caller-named keys from TMP_CONFIG and returns an empty string when a key is absent
		// or has been cleared.
		String ssid = mSharedPrefreences.getString(key, "");
		return ssid;
	}

	/**
	 * @return void    返回类型
	 * @category   存储添加云盘过程中的数据
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setKey(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				TMP_CONFIG, Context.MODE_PRIVATE).edit();
		// TMP_CONFIG holds any key the caller chooses; clearTmpKey later removes all of them
		// together.
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * @return void    返回类型
	 * @category   清空添加云盘过程中所有的数据。
	 * @param context
	 */

	public static void clearTmpKey(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				TMP_CONFIG, Context.MODE_PRIVATE).edit();
		// clear() followed by commit() deletes every key in TMP_CONFIG and leaves the other files
		// untouched; after this, getKey returns an empty string for any key.
		editor.clear().commit();
	}

	/** 
	 * @Title: setUpdateInfo 
	 * @Description: 存储更新信息
	 * @param context
	 * @param updateKey
	 * @param updateValue
	 * @return void    返回类型 
	 */
	public static void setUpdateInfo(Context context, String updateKey,
			String updateValue) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		// The key is chosen by the caller and written to LOCAL_CONFIG, the same file and method of
		// writing that setAppUpdateInfo uses, so either getter reads a value stored through either
		// setter. If the key equals a boolean key such as "update", reading it back as a string
		// throws ClassCastException.
		et.putString(updateKey, updateValue);
		et.commit();
	}
	
	/** 
	 * @Title: getUpdateInfo 
	 * @Description:  获取更新信息
	 * @param context
	 * @param updateKey
	 * @return String    返回类型 
	 */
	public static String getUpdateInfo(Context context, String updateKey) {

		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);

		// Returns an empty string when the key is absent.
		return mSharedPrefreences.getString(updateKey, "");
	}

	/** 
	 * @Title: setAppUpdateInfo 
	 * @Description: 存储APP更新的最新Version信息
	 * @param context
	 * @param updateKey
	 * @param updateValue
	 * @return void    返回类型 
	 */
	public static void setAppUpdateInfo(Context context, String updateKey,
			String updateValue) {
		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);
		Editor et = mSharedPrefreences.edit();
		// Same write as setUpdateInfo: a caller-chosen key in LOCAL_CONFIG that replaces any
		// earlier value under that key.
		et.putString(updateKey, updateValue);
		et.commit();
	}
	
	/** 
	 * @Title: getAppUpdateInfo 
	 * @Description: 获取App最新Version信息
	 * @param context
	 * @param updateKey
	 * @return String    返回类型 
	 */
	public static String getAppUpdateInfo(Context context, String updateKey) {

		SharedPreferences mSharedPrefreences = context.getSharedPreferences(
				LOCAL_CONFIG, Context.MODE_PRIVATE);

		// Returns an empty string when no version has been stored under updateKey.
		return mSharedPrefreences.getString(updateKey, "");
	}
	
}
