/*
 * Wraps a shared WifiDiskManager and turns its results into app-level calls. Integer result codes
 * become a DeviceException on failure, and JSON string replies are parsed into model objects with
 * one shared Gson. Every transfer method registers its TransferCallBack on the manager before
 * starting, so the callback in effect is the one from the most recent call until
 * releaseTransferCallBack clears it. A ServiceConnection keeps the bound DeviceManger and reports
 * connect or disconnect state to an optional BinderCallBack. One instance per process is created
 * on first use through a holder class, and the class also measures the phone's own external
 * storage.
 */
package com.garlanix.cloud.disk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.controller.setting.adapter.GetWlanDataResult;
import com.garlanix.cloud.controller.share.GetShareListResult;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileDetailInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetContactListResult;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.GetSmsListResult;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.cloud.utils.StorageUtils;
import com.garlanix.disk.lib.TransferCallBack;
import com.garlanix.disk.lib.WifiDiskManager;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class HMIAdapter {

	private HMLog log = new HMLog("HMIAdapter");
	private WifiDiskManager wifiDiskManager;
	private static volatile HMIAdapter instance = null;
	/**
	 * Both cancel flags write through to the same manager setCanceled, so the manager sees
	 * whichever was set last; the two fields only keep separate values for their getters.
	 */
	private boolean isCanceled = false;
	private boolean isExCanceled = false;
	/**
	 * Receives device state from onServiceConnected; it may be null, and every use checks for
	 * that.
	 */
	private BinderCallBack binderCallBack;
	/**
	 * Assigned only after setSvrIpPort returns 0, so it holds the last device that was initialised
	 * successfully.
	 */
	private DeviceInfo mDeviceInfo;
	/**
	 * Set from the service binder or from setDeviceManger, and cleared when the service
	 * disconnects.
	 */
	private DeviceManger mDeviceManger;
	private ServiceConnection mDeviceServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return a DeviceManger binder; any other
			// binder type throws ClassCastException here.
			mDeviceManger = (DeviceManger) service;
			if (mDeviceManger != null) {
				Log.w("dev_b_device", "onServiceConnected mDeviceManger = " + mDeviceManger + mDeviceManger.isConnected());
				// The field is read once, so the null check and the call below use the same object
				// even if setBinderCallBack runs meanwhile.
				BinderCallBack binderCallBack = HMIAdapter.this.binderCallBack;
				if (mDeviceManger.isConnected()) {
					if (binderCallBack != null) {
						// A connected state carries the manager's current device info, while the
						// disconnected branch below passes null.
						binderCallBack.onDeviceStateChanged(DeviceState.Connected, mDeviceManger.getDeviceInfo());
					}
				} else {
					if (binderCallBack != null) {
						binderCallBack.onDeviceStateChanged(DeviceState.Disconnected, null);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only drops the reference; no state change is reported to binderCallBack on this
			// path.
			mDeviceManger = null;
		}
	};
	/**
	 * Shared by every parser in this class, so date fields in all JSON replies must use this
	 * pattern to parse.
	 */
	private Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * The manager is fetched once here, and every later call goes through this reference.
	 */
	private HMIAdapter() {
		wifiDiskManager = WifiDiskManager.getInstance();
	}

	public static HMIAdapter getInstance() {
		// The holder class is initialised on first access, so the single instance is built lazily
		// and thread-safely by the JVM.
		return HMIAdapterHolder.sInstance;
	}

	public void setLogFile(String logTag) {
		if (wifiDiskManager != null) {
			// The phone model is passed along with the tag, and the result code is only logged,
			// never checked.
			int resCode = wifiDiskManager.setLibsLogFile(logTag, PhoneUtils.getDeviceModel());
			log.i("dev_b", " setLibsLogFile resCode = " + resCode);
		}
	}

	/**
	 * 查找设备信息
	 */
	public DeviceInfo searchUdiskInfo() throws DeviceException {
		// An empty reply means no device was found and yields null rather than an exception, while
		// malformed JSON is wrapped in DeviceException.
		String jsonStr = wifiDiskManager.searchUdiskInfo(2);
		log.w("searchUdiskInfo", "searchUdiskInfo jsonStr  =" + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		} else {
			try {
				DeviceInfo deviceInfo = mGson.fromJson(jsonStr, DeviceInfo.class);
				return deviceInfo;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	/**
	 * 初始化服务器ip、端口
	 */
	public int init(DeviceInfo deviceInfo) throws DeviceException {
		// A null deviceInfo fails here with NullPointerException before anything is stored.
		int resCode = wifiDiskManager.setSvrIpPort(deviceInfo.getHost(), deviceInfo.getPort(), deviceInfo.getNumber());
		log.i("dev_a", " setSvrIpPort resCode = " + resCode);
		if (resCode != 0) {
			// The failing code travels as the exception's message string, and mDeviceInfo keeps
			// its previous value.
			throw new DeviceException(resCode + "");
		} else {
			this.mDeviceInfo = deviceInfo;
		}
		return resCode;
	}

	/**
	 * Builds a 128x128 thumbnail for video or photo entries and uploads its bytes. Any other file
	 * type leaves the bitmap null and returns -1 without calling the library. The caller's list
	 * collects entries whose upload fails so they can be handled afterwards.
	 */
	public int uploadFileThumToUdisk(List<FileInfo> exFailFileLists, FileInfo mFileListInfo, String parentDirId) {
		int resCode = -1;
		try {
			Bitmap mBitmap = null;
			if (mFileListInfo.getFileType() == FileType.Video) {
				// The stored thumbnail URL is tried first; the decoder falls back to the video
				// itself only when that gives nothing.
				if (!TextUtils.isEmpty(mFileListInfo.getThumUrl())) {
					mBitmap = BitmapUtils.getImageThumbnail(mFileListInfo.getThumUrl(), 128, 128);
				}
				if (mBitmap == null) {
					mBitmap = BitmapUtils.createVideoThumbnails(mFileListInfo.getPath());
				}
			} else if (mFileListInfo.getFileType() == FileType.Photo) {
				if (!TextUtils.isEmpty(mFileListInfo.getThumUrl())) {
					mBitmap = BitmapUtils.getImageThumbnail(mFileListInfo.getThumUrl(), 128, 128);
				}
				if (mBitmap == null) {
					mBitmap = BitmapUtils.getImageThumbnail(mFileListInfo.getPath(), 128, 128);
				}
				// Rotation is applied after either source is decoded, so the uploaded thumbnail
				// matches the photo's recorded orientation.
				int degrees = mFileListInfo.getDegree();
				if (degrees != 0) {
					mBitmap = BitmapUtils.rotateBitmapByDegree(mBitmap, degrees);
				}
			}
			if (mBitmap != null) {
				// The bytes are encoded before recycle(), because a recycled bitmap has no pixels
				// left to encode.
				byte[] content = BitmapUtils.transform2ByteArray(mBitmap);
				mBitmap.recycle();
				log.w("dev_a", "bitmap size = " + content.length);
				resCode = wifiDiskManager.uploadFileThumToUdisk(mFileListInfo.getName(), parentDirId, mFileListInfo.getSize(), content, content.length);
				// Negative codes except -1007 add the entry to exFailFileLists; -1007 and
				// non-negative codes are returned without listing it.
				if (resCode < 0 && resCode != -1007) {
					exFailFileLists.add(mFileListInfo);
				}
			}
		} catch (Exception e) {
			// The list add is the last step in the try, so an entry whose processing throws is
			// never added and the method returns -1.
			resCode = -1;
			log.w("dev_a", "uploadFileThumToUdisk e = " + e.getMessage());
		}
		return resCode;
	}

	/**
	 * Uploads caller-supplied bytes under the fixed parent id "$0$2". It returns -1 without
	 * calling the library when the file is missing or content is null.
	 */
	public int uploadFileThumToUdisk(File mFileListInfo, byte[] content) {
		int resCode = -1;
		if (mFileListInfo.exists() && content != null) {
			try {
				resCode = wifiDiskManager.uploadFileThumToUdisk(mFileListInfo.getName(), "$0$2", mFileListInfo.length(), content, content.length);
			} catch (Exception e) {
				resCode = -1;
				log.w("dev_a", "uploadFileThumToUdisk resCode = " + e.getMessage());
			}
		}

		return resCode;
	}

	public int closeVideoSaveAnd(String key) throws DeviceException {
		int resCode = wifiDiskManager.closeVideoSaveAnd(key);
		// Unlike most methods here, any non-zero code, positive ones included, is treated as
		// failure.
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public int openVideoSaveAnd(String key) throws DeviceException {
		int resCode = wifiDiskManager.openVideoSaveAnd(key);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * Returns the library's code unchecked, so the caller must interpret it.
	 */
	public int checkVideoSaveAnd(int hasFuntype) {
		int resCode = wifiDiskManager.checkVideoSaveAnd(hasFuntype);
		return resCode;
	}

	public int isSaveVideoAndOk() {
		int resCode = wifiDiskManager.isSaveVideoAndOk();
		return resCode;
	}
	
	public boolean downloadEncryptFiles() throws DeviceException{

		return false;
	}

	/**
	 * 文件下载（加密功能）
	 */
	public int downloadEncryptFiles(String fileId, String fileSaveName, TransferCallBack callBack) throws DeviceException {
		// Both values are required; an empty one throws -65 before the manager is touched.
		if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileSaveName)) {
			throw new DeviceException(-65);
		}
		// Registered before the transfer starts so progress reaches this callback. It stays
		// registered after return until another transfer replaces it or releaseTransferCallBack
		// runs.
		wifiDiskManager.setTransferCallBack(callBack);
		int resCode = wifiDiskManager.downloadEncryptFiles(fileId, fileSaveName);
		// -1006 and non-negative codes are returned to the caller; only other negative codes
		// throw.
		if (resCode < 0 && resCode != -1006) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * Returns an empty string when the local file is missing. Otherwise it uploads through
	 * uploadFileToUdisk with overwrite 0 and lets its exceptions propagate.
	 */
	public String uploadCameraAndVideo(FileInfo mFileListInfo, String parentDirId, TransferCallBack callBack) throws DeviceException {
		String thumbName = "";
		File file = new File(mFileListInfo.getPath());
		if (file.exists()) {
			thumbName = uploadFileToUdisk(parentDirId, mFileListInfo, 0, callBack);
		}
		return thumbName;
	}

	/**
	 * 删除设备上的文件
	 */
	public int removeFile(String fileId) throws DeviceException {
		int resCode = wifiDiskManager.removeFile(fileId);
		log.i("dev_a", " removeFile resCode = " + resCode);
		// Zero and positive codes count as success and are returned.
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}
	/**
	 * 文件下载到手机
	 */
	public boolean downFileToPhone(String fileId, String fileSaveName, TransferCallBack callBack) throws DeviceException {
		// When either argument is empty, any existing file at fileSaveName is deleted and false is
		// returned without a transfer.
		if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileSaveName)) {
			File file = new File(fileSaveName);
			if (file.exists()) {
				file.delete();
			}
			return false;
		}
		wifiDiskManager.setTransferCallBack(callBack);
		int resCode = wifiDiskManager.downFileToPhone(fileId, fileSaveName);
		// Failures come back as false rather than as exceptions, and only exactly 0 counts as
		// success.
		return resCode == 0;
	}

	/**
	 * 文件下载到手机
	 */
	public boolean downFileToShare(String fileId, String fileSaveName, TransferCallBack callBack) throws DeviceException {
		if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileSaveName)) {
			throw new DeviceException(-65);
		}
		wifiDiskManager.setTransferCallBack(callBack);
		int resCode = wifiDiskManager.downFileToPhone(fileId, fileSaveName);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
		return true;
	}

	public void initSmsUpload() throws DeviceException {
		// Forwards without checking any result.
		wifiDiskManager.initSmsUpload();
	}

	public int insertSmsUdisk(int index, String address, String body, String date, int read) throws DeviceException {
		int resCode = wifiDiskManager.insertSmsUdisk(index, address, body, date, read);
		if (resCode < 0) {
			// All arguments are logged before the negative code is thrown.
			log.w("insertSmsUdisk","insertSmsUdisk error type = "+index+" phone = "+address+"name = "+body+ " msg = "+date+ " mtime = "+read);
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public int closeSmsUdisk() throws DeviceException {
		int resCode = wifiDiskManager.closeSmsUdisk();
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public void initUploadContacts() throws DeviceException {
		// Any Exception from the library is logged and dropped, so callers get no failure signal
		// from this method.
		try {
			wifiDiskManager.openPbcnUploadInit();
		} catch (Exception e) {
			log.w("dev_a", "initUploadContacts DeviceException ");

		}
	}

	public int closePbcnUdisk() throws DeviceException {
		int resCode = wifiDiskManager.closePbcnUdisk();
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public CloudDiskInfo getCloudDiskInfo() throws DeviceException {
		// An empty reply throws with "-64" as the message string, and a JSON parse error is
		// wrapped instead.
		String jsonStr = wifiDiskManager.getUdiskSizeInfo();
		log.i("getCloudDiskInfo", "jsonStr = " + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				CloudDiskInfo cloudDiskInfo = mGson.fromJson(jsonStr, CloudDiskInfo.class);
				return cloudDiskInfo;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	public GetWlanDataResult getWifiList() throws DeviceException {
		if (wifiDiskManager != null) {
			String jsonStr = wifiDiskManager.getWifiList();
			log.i("dev_a", "getWifiList json = " + jsonStr);
			if (TextUtils.isEmpty(jsonStr)) {
				throw new DeviceException("-64");
			} else {
				try {
					GetWlanDataResult result = mGson.fromJson(jsonStr, GetWlanDataResult.class);
					// Called inside the try so a null parse result, for example a JSON literal
					// null, raises an exception here that becomes a DeviceException instead of
					// returning null.
					result.getList();
					return result;
				} catch (Exception e) {
					throw new DeviceException(e);
				}
			}
		} else {
			return null;
		}
	}

	public BridgedWifiInfo getUdiskBridgeWifiInfo() throws DeviceException {
		if (wifiDiskManager != null) {
			String jsonStr = wifiDiskManager.getUdiskBridgeWifiInfo();
			log.i("dev_a", "getUdiskBridgeWifiInfo json = " + jsonStr);
			if (TextUtils.isEmpty(jsonStr)) {
				throw new DeviceException("-64");
			} else {
				try {
					BridgedWifiInfo mBridgedWifiInfo = mGson.fromJson(jsonStr, BridgedWifiInfo.class);
					return mBridgedWifiInfo;
				} catch (Exception e) {
					throw new DeviceException(e);
				}
			}
		} else {
			return null;
		}
	}

	public int setWiFiConnect(String ssid, String bssid, int isReset, String password, String sharedKey) throws DeviceException {
		int resCode = -1;
		if (wifiDiskManager != null) {
			// Every negative code is reported as "-64", so the library's own code is lost. The
			// method returns -1 when no manager is present.
			resCode = wifiDiskManager.setWiFiConnect(ssid, bssid, isReset, password, sharedKey);
			if (resCode < 0) {
				throw new DeviceException("-64");
			}
		}
		return resCode;
	}

	public FileDetailInfo getFileListByName(String parentDirId, String fileName) throws DeviceException {
		String jsonStr = wifiDiskManager.getFileListByName(parentDirId, fileName);
		android.util.Log.i("dev_a", "getFileListByName = " + jsonStr);
		// Empty replies throw "-64" and parse failures are wrapped, following the same pattern as
		// the other JSON readers.
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				FileDetailInfo mFileDetailInfo = mGson.fromJson(jsonStr, FileDetailInfo.class);
				return mFileDetailInfo;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	public List<SMSInfo> getSMSListUdisk(String number, String name, String text, int offset, int count) throws DeviceException {
		String jsonStr = wifiDiskManager.getSMSListUdisk(number, name, text, offset, count);
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				log.i("dev_a", " getSMSListUdisk json = " + jsonStr);
				GetSmsListResult mGetSmsResult = mGson.fromJson(jsonStr, GetSmsListResult.class);
				// A reply without a list makes size() below throw, which the catch turns into a
				// DeviceException.
				List<SMSInfo> smsInfoList = mGetSmsResult.getSmsList();
				log.i("dev_a", " getSMSListUdisk smsList = " + smsInfoList.size());
				return smsInfoList;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	/**
	 * 获取联系人
	 */
	public List<ContactsInfo> getContactInfoList(String keyWord, String group, int offset, int limit) throws DeviceException {
		// Search keyword, group, offset and limit are forwarded unchanged, and the JSON reply is
		// unwrapped to its contact list.
		String jsonStr = wifiDiskManager.getContactDetailList(keyWord, group, offset, limit);
		log.i("dev_a", "getContactDetailList = " + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				GetContactListResult resultInfo = mGson.fromJson(jsonStr, GetContactListResult.class);
				List<ContactsInfo> infoList = resultInfo.getContactList();
				return infoList;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	/**
	 * 插入联系人
	 */
	public int insertPbcnUdisk(String nickName, String phone, String email, String name, String locations, String phoneGroupName) throws DeviceException {
		int resCode = wifiDiskManager.insertPbcnUdisk(nickName, phone, email, name, locations, phoneGroupName);
		DeviceManger deviceManger = mDeviceManger;
		if (deviceManger != null) {
			deviceManger.getDeviceInfo();
		}
		log.i("dev_a", "insertPbcnUdisk code = " + resCode);
		// Only negative codes throw; the library's code itself is carried in the exception.
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 上传文件到设备
	 */
	public String uploadFileToUdisk(String parentDirId, FileInfo mFileListInfo, int overwrite, TransferCallBack callBack) throws DeviceException {
		String thumbName = null;
		File file = new File(mFileListInfo.getPath());
		// Returns an empty string, without calling the library, when the local file is missing or
		// no callback is given.
		if (!file.exists() || callBack == null) {
			return "";
		}
		wifiDiskManager.setTransferCallBack(callBack);
		thumbName = wifiDiskManager.uploadFileToUdisk(parentDirId, file.getAbsolutePath(), file.getName() == null ? "" : file.getName(), file.length());
		log.w("ldev_a", " uploadFileToUdisk thumbName= " + thumbName);
		// Only the exact reply "-1013" throws. Any other string, including other negative codes,
		// is returned to the caller as the thumbnail name.
		if (!TextUtils.isEmpty(thumbName)) {
			if (thumbName.equals("-1013")) {
				log.w("ldev_a", " uploadFileToUdisk WIRELESS_ERROR_MEM_ERROR = " + thumbName);
				throw new DeviceException(-1013);
			}
		}
		return thumbName;
	}

	/**
	 * 文件夹创建
	 */
	public int createUdiskDir(String fullName, String dirName) throws DeviceException {
		int resCode = wifiDiskManager.createUdiskDir(fullName, dirName);
		log.i("dev_a", "createUdiskDir ret = " + resCode);
		// Every negative code is reported as -65, whatever the library returned.
		if (resCode < 0) {
			throw new DeviceException(-65);
		}
		return resCode;
	}

	/**
	 * 文件夹/文件重命名
	 */
	public void renameUdiskFile(String id, String newName) throws DeviceException {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(newName)) {
			throw new DeviceException(-65);
		}
		int resCode = wifiDiskManager.renameUdiskFile(id, newName);
		if (resCode < 0) {
			// Any negative rename result is reported as -64.
			throw new DeviceException(-64);
		}
	}

	public int copyUdiskFile(String id, String newName, TransferCallBack callBack) throws DeviceException {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(newName)) {
			throw new DeviceException(-65);
		}
		wifiDiskManager.setTransferCallBack(callBack);
		int resCode = wifiDiskManager.udiskFileCopy(id, newName);
		log.i("dev_a", "copyUdiskFile ret = " + resCode);
		// -1007 and -1013 are returned to the caller; other negative codes become -64.
		if (resCode != -1007 && resCode != -1013 && resCode < 0) {
			throw new DeviceException(-64);
		}
		return resCode;
	}

	public void moveUdiskFile(String id, String newName) throws DeviceException {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(newName)) {
			throw new DeviceException(-65);
		}
		int resCode = wifiDiskManager.moveUdiskFile(id, newName);
		// -1007 is tolerated here as in copyUdiskFile; other negative codes become -64.
		if (resCode != -1007 && resCode < 0) {
			throw new DeviceException(-64);
		}
	}

	/**
	 * 修改设备密码
	 */
	public int modifyUdiskPassword(String oldPwdMd5, String pwdMd5) throws DeviceException {
		// Both values are forwarded unchanged, so the caller must already supply them in the form
		// the device expects.
		int resCode = wifiDiskManager.modifyUdiskPassword(oldPwdMd5, pwdMd5);
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 获取局域网routePasswd
	 */
	public String getRoutePasswd() throws DeviceException {
		String phpUrl = wifiDiskManager.getRoutePasswd();
		// An empty or null reply throws, with that same empty or null string as the exception
		// message.
		if (TextUtils.isEmpty(phpUrl)) {
			throw new DeviceException(phpUrl);
		}
		return phpUrl;
	}

	/**
	 * 设置局域网routePasswd
	 */
	public int setRoutePasswd(String routePasswd) throws DeviceException {
		int resCode = wifiDiskManager.setRoutePasswd(routePasswd);
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 设置局域网routename
	 */
	public int setRouteName(String routename) throws DeviceException {
		int resCode = wifiDiskManager.setRouteName(routename);
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 校验设备密码
	 */
	public int checkPassword(String pwdMd5) throws DeviceException {
		int resCode = wifiDiskManager.checkPassword(pwdMd5);
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 硬件重启
	 */
	public int reboot() throws DeviceException {
		int resCode = wifiDiskManager.reboot();
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public int setPowerInfo(int powerOffTime) throws DeviceException {
		// The off time is forwarded unchanged, and negative codes throw with the library's code.
		log.i("dev_a", "setPowerInfo shutTime  = " + powerOffTime);
		int resCode = wifiDiskManager.setPowerInfo(powerOffTime);
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	public int getPowerInfo() throws DeviceException {
		// Non-negative results are the value itself and are returned; negative ones throw.
		int resCode = wifiDiskManager.getPowerInfo();
		if (resCode < 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 获取文件列表
	 */

	public GetFileListResult getFileListByDir(Context context, String parentDirId, int pageNo, int pageSize, int sort, String nameFilter, Collection<FileInfo> mFileCacheInfoList) throws DeviceException {
		// Paging in the root is shifted by the cached special entries: each "$0$7" adds 2 and each
		// "$0$5" adds 1. For example, pageNo 1 with both cached becomes 4. A cache holding the
		// same id twice adds twice.
		if (pageNo > 0 && parentDirId.equals("$0") && mFileCacheInfoList != null) {
			for (FileInfo mFileCacheInfo : mFileCacheInfoList) {
				if (mFileCacheInfo.getId().equals(new String("$0$7"))) {
					pageNo += 2;
				}
				if (mFileCacheInfo.getId().equals(new String("$0$5"))) {
					pageNo += 1;
				}
			}
		}
		String jsonStr = wifiDiskManager.getFileListByDir(parentDirId, pageNo, pageSize, sort, nameFilter);
		log.i("dev_a", "getFileListByDir = " + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				GetFileListResult result = mGson.fromJson(jsonStr, GetFileListResult.class);
				log.w("dev_a", "GetFileListResult total = " + result.getDiskFileTotalNum());
				List<FileInfo> list = result.getFileInfoList();
				if (list != null && !list.isEmpty()) {
					if (parentDirId.equals("$0")) {
						// For a non-empty root listing the reported total is reduced by 3; for
						// example, 10 becomes 7.
						result.setTotal(result.getTotal() - 3);
					}
					// Walks from the end so list.remove(i) never shifts an element that has not
					// been visited yet.
					for (int i = list.size() - 1; i >= 0; i--) {
						FileInfo mFileDetailInfo = list.get(i);
						// Every returned entry is tagged with the directory it was listed from.
						mFileDetailInfo.setParent(parentDirId);
						// Entries with a type above 0x007F are removed, except "$0$5", which is
						// kept as type 1 with a localized name.
						if (mFileDetailInfo.getType() > 0x007F) {
							if (mFileDetailInfo.getId().equals(new String("$0$5"))) {
								list.get(i).setType(1);
								list.get(i).setName(context.getString(R.string.encrypt_directory));
							} else {
								list.remove(i);
							}
						}
						// The fixed root ids "$0$1", "$0$2" and "$0$7" get localized display names
						// in place of the device's names.
						if (mFileDetailInfo.getId().equals(new String("$0$1"))) {
							list.get(i).setName(context.getString(R.string.my_pic));
							continue;
						}
						if (mFileDetailInfo.getId().equals(new String("$0$2"))) {
							list.get(i).setName(context.getString(R.string.my_video));
							continue;
						}
						if (mFileDetailInfo.getId().equals(new String("$0$7"))) {
							list.get(i).setName(context.getString(R.string.my_music));
							continue;
						}
					}
				}
				return result;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	/**
	 * Uses the same library listing call but parses it as a share result, with no paging shift,
	 * filtering or renaming.
	 */
	public GetShareListResult getShareFileListByDir(Context context, String parentDirId, int pageNo, int pageSize, int sort, String nameFilter, Collection<FileInfo> mFileCacheInfoList)
			throws DeviceException {
		String jsonStr = wifiDiskManager.getFileListByDir(parentDirId, pageNo, pageSize, sort, nameFilter);
		log.i("dev_a", "getShareFileListByDir = " + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			throw new DeviceException("-64");
		} else {
			try {
				GetShareListResult result = mGson.fromJson(jsonStr, GetShareListResult.class);
				// As in getWifiList, a null parse result fails here and is reported as a
				// DeviceException.
				result.getShareDataList();
				return result;
			} catch (Exception e) {
				throw new DeviceException(e);
			}
		}
	}

	/**
	 * 加密
	 */
	public int encryptionFileUdisk(String fileId, String fileSaveName) throws DeviceException {
		int resCode = wifiDiskManager.encryptionFileUdisk(fileId, fileSaveName);
		if (resCode < 0) {
			log.w("dev_a", "encryptionFileUdisk fileId = " + fileId + " code = " + resCode);
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 解密
	 * 
	 * @throws DeviceException
	 * 
	 */
	public int decryptionFileUdisk(String fileId, String fileSaveName) throws DeviceException {
		int resCode = wifiDiskManager.decryptionFileUdisk(fileId, fileSaveName);
		// -1006 is returned instead of thrown, matching downloadEncryptFiles.
		if (resCode < 0 && resCode != -1006) {
			log.w("dev_a", "decryptionFileUdisk fileId = " + fileId + " code = " + resCode);
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 停止所有传输
	 */

	public void setExCanceled(boolean isCanceled) {
		this.isExCanceled = isCanceled;
		if (wifiDiskManager != null) {
			wifiDiskManager.setCanceled(isExCanceled);
		}
	}

	public boolean isExCanceled() {
		return isExCanceled;
	}

	/**
	 * 停止所有传输
	 */

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		if (wifiDiskManager != null) {
			wifiDiskManager.setCanceled(isCanceled);
		}
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void releaseTransferCallBack() {
		// Clears the callback left registered by the transfer methods so it receives no further
		// events.
		wifiDiskManager.setTransferCallBack(null);
	}

	/**
	 * 支持升级固件
	 * 
	 * @param file
	 * @param version
	 * @throws DeviceException
	 */
	public void upgradeFirmware(File file, String version, UpgradeFirmwareListener listener) throws DeviceException {
		// The listener is registered only while the upgrade call runs. The finally block removes
		// it even when a non-zero code throws or the library raises an exception.
		wifiDiskManager.setUpgradeFirmwareListener(listener);
		try {
			int resCode = wifiDiskManager.upgradeFirmware(file.getAbsolutePath(), version);
			if (resCode != 0) {
				// The failing code travels as the exception's message string.
				throw new DeviceException(resCode + "");
			}
		} finally {
			wifiDiskManager.setUpgradeFirmwareListener(null);
		}

	}

	public DeviceManger getDeviceManger() {
		return mDeviceManger;
	}

	/**
	 * Replaces whatever manager the service connection stored, and the next connect or disconnect
	 * event overwrites it again.
	 */
	public void setDeviceManger(DeviceManger deviceManger) {
		this.mDeviceManger = deviceManger;
	}

	public void setBinderCallBack(BinderCallBack binderCallBack) {
		this.binderCallBack = binderCallBack;
	}

	public BinderCallBack getBinderCallBack() {
		return binderCallBack;
	}

	/**
	 * The caller binds with this connection, and unbindService later releases it.
	 */
	public ServiceConnection getDeviceServiceConnection() {
		return mDeviceServiceConnection;
	}

	public void unbindService() {
		if (mDeviceServiceConnection != null) {
			// Android throws IllegalArgumentException when this connection is not currently bound.
			CloudApplication.getContext().unbindService(mDeviceServiceConnection);
		}
	}

	private static class HMIAdapterHolder {
		private final static HMIAdapter sInstance = new HMIAdapter();
	}

	/**
	 * Reports the phone's external storage in bytes. All sizes stay 0 when the storage is not
	 * mounted, while the device model is filled in either way.
	 */
	public LocalDiskInfo getLocalDiskInfo() {
		String state = Environment.getExternalStorageState();
		long diskTotalSize = 0L;
		long diskUseableSize = 0L;
		long diskUsedSize = 0L;
		String deviceName = PhoneUtils.getDeviceModel();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// The block values are stored in longs before multiplying, so the products do not
			// overflow int.
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// For example, 4096-byte blocks with 1000000 blocks and 250000 available give
			// 4096000000 total, 1024000000 available and 3072000000 used.
			diskTotalSize = blockSize * blockCount;
			log.w("dev_a", "total size  = " + StorageUtils.translateSize(diskTotalSize));
			diskUseableSize = blockSize * availCount;
			log.w("dev_a", "available size  = " + StorageUtils.translateSize(diskUseableSize));
			diskUsedSize = diskTotalSize - diskUseableSize;
			log.w("dev_a", "used size  = " + StorageUtils.translateSize(diskUsedSize));
		}
		LocalDiskInfo localDiskInfo = new LocalDiskInfo();
		localDiskInfo.setTotal(diskTotalSize);
		localDiskInfo.setAvailable(diskUseableSize);
		localDiskInfo.setUsed(diskUsedSize);
		localDiskInfo.setDeviceName(deviceName);
		return localDiskInfo;
	}
}
