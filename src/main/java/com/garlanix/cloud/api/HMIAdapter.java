/*
 * Wraps static calls on HMI in instance methods, turning nonzero integer results into
 * DeviceException and parsing JSON string results into model objects with one shared Gson. A
 * single instance is created lazily per process, and init must succeed first because it stores the
 * DeviceInfo whose host and port the list methods use to build cloud and thumbnail URLs. Several
 * per-item upload and download methods share the static tryCount. Each failure raises it, and each
 * success or setTryCount call resets it, and a method throws once it reaches TRY_COUNT.
 * downloadEcryptFile does not use HMI: it streams over HttpURLConnection into a temp file and
 * renames that file when it is complete.
 */
package com.garlanix.cloud.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.GetBackupResult;
import com.garlanix.cloud.model.results.GetContactListResult;
import com.garlanix.cloud.model.GetCloudSMSListResult;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.model.StatusInfo;
import com.garlanix.cloud.upgrade.FileDownloadManger;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.EmojiCharacterUtil;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.common.utils.StringUtils;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.List;

public class HMIAdapter {

	/**
	 * Holds the application context, taken in the constructor, so the long-lived singleton keeps
	 * no reference to the caller's Activity or Service.
	 */
	private Context mContext;
	/**
	 * Declared volatile so that the double-checked locking in getInstance never publishes a partly
	 * constructed object to another thread.
	 */
	private static volatile HMIAdapter instance;
	/**
	 * Assigned only as the last step of init, after every HMI call has returned 0. The
	 * URL-building list methods read its host and port, so a successful init is their
	 * precondition.
	 */
	private DeviceInfo mDeviceInfo;

	/**
	 * Failure threshold for the batch methods. Methods that take allCount throw on the first
	 * failure when allCount is at most this value. Otherwise they throw when tryCount reaches it.
	 */
	public static final int TRY_COUNT = 5;

	/**
	 * Static, so one count is shared by every upload and download method. Example with TRY_COUNT
	 * 5: four failures in a row leave it at 4 and each call returns normally. The fifth failure
	 * resets it to 0 and throws. Any success in between resets it to 0.
	 */
	private static int tryCount = 0;

	private Gson mGson;

	/**
	 * Double-checked locking. The context argument is used only by the call that actually creates
	 * the instance, and later calls ignore it.
	 */
	public static HMIAdapter getInstance(Context context) {
		if (instance == null) {
			synchronized (HMIAdapter.class) {
				if (instance == null) {
					instance = new HMIAdapter(context);
				}
			}
		}
		return instance;
	}

	private HMIAdapter(Context context) {
		mContext = context.getApplicationContext();
		// Date fields in the device's JSON replies are parsed with this pattern, for example
		// "2000-01-02 03:04:05".
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	/**
	 * Runs the setup steps in a fixed order: log file, server address, link, time sync, buffer
	 * size, then version. Each step must return 0. The first nonzero code is thrown as the message
	 * and stops the sequence, and mDeviceInfo then keeps its previous value.
	 */
	public void init(DeviceInfo deviceInfo) throws DeviceException {
		HMI.setLibsLogFile(Environment.getExternalStorageDirectory() + "/hamecloudlib123.txt");

		int resCode = HMI.setSvrIpPort(deviceInfo.getHost(), deviceInfo.getPort());
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}

		resCode = HMI.LinkDevice(PhoneUtils.getLocalMacAddress(mContext, false), PhoneUtils.getDeviceModel(),
				"1234567");
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}

		resCode = HMI.timeSynchronization();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}

		// 512 * 1024 = 524288, passed as the transfer buffer size.
		resCode = HMI.setTransBufferSize(512 * 1024);
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
		// The version string must parse as a long. A non-numeric or null value makes Long.valueOf
		// throw NumberFormatException, which is wrapped in DeviceException before mDeviceInfo is
		// set.
		String versionStr = HMI.getDiskVersion();
		try {
			long version = Long.valueOf(versionStr);
			deviceInfo.setVersion(version);
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		// Stored only after every earlier step has succeeded, so a failed init never leaves a
		// half-configured device in place.
		mDeviceInfo = deviceInfo;
	}

	/**
	 * 获取云盘满小类的数量信息
	 *
	 * @return {@link com.garlanix.cloud.model.CloudDiskInfo}
	 * @throws DeviceException
	 */
	public CloudDiskInfo getCloudDiskInfo() throws DeviceException {
		String jsonStr = HMI.getTypeList();
		// A null or empty reply is reported as DeviceException("-62"), the same code every
		// JSON-returning method here uses. A parse failure is wrapped separately below.
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			return mGson.fromJson(jsonStr, CloudDiskInfo.class);
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 获取指定页的文件信息
	 *
	 * @param dirId       目录编号
	 * @param offset      开始的位置
	 * @param pageSize    每页的个数
	 * @param fileType    文件的类型
	 * @return 文件列表结果，没有文件时为 null
	 */
	public GetFileListResult getUdiskFileInfoList(String dirId, int offset, int pageSize, FileType fileType,
			String lastName) throws DeviceException {
		// lastName is passed straight through to HMI together with the paging values and the file
		// type code.
		String jsonStr = HMI.getUDriverFilelistEx(dirId, offset, pageSize, fileType.getCode(), lastName);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetFileListResult result = mGson.fromJson(jsonStr, GetFileListResult.class);
			List<FileInfo> fileInfoList = result.getFileInfoList();
			// An empty or missing file list is returned as null rather than as an empty result, so
			// callers must check for null.
			if (fileInfoList == null || fileInfoList.isEmpty()) {
				result = null;
			} else {
				for (FileInfo temp : fileInfoList) {
					if (temp.getFileType() == FileType.Video) {
						String lastFormat = StringUtils.getNameFormat(temp.getName());
						temp.setCloudUrl(
								String.format("http://%1$s:%2$d/could%3$s?cmd=down&id=%4$s", mDeviceInfo.getHost(),
										mDeviceInfo.getPort(), lastFormat, temp.getId()));
					} else {
						temp.setCloudUrl(String.format("http://%1$s:%2$d/could?cmd=down&id=%3$s", mDeviceInfo.getHost(),
								mDeviceInfo.getPort(), temp.getId()));
					}
					// Cloud-disk items get moid 0. getFileList sets moid to the backup number
					// instead.
					temp.setMoid(0);
				}
			}
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 获取备份的手机信息列表
	 *
	 * @return {@link com.garlanix.cloud.model.BackupInfo}
	 * @throws DeviceException
	 */
	public List<BackupInfo> getBackupInfoList(int offset, int count) throws DeviceException {
		// Paging is by offset and count, with an empty string as the third argument. Only the list
		// inside the parsed result is returned, which can be null if the JSON lacks it.
		String jsonStr = HMI.getAllPhoneListInfo(offset, count, "");
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetBackupResult result = mGson.fromJson(jsonStr, GetBackupResult.class);
			return result.getBackupInfoList();
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 删除指定的备份手机列表
	 *
	 * @param info {@link com.garlanix.cloud.model.BackupInfo}
	 */
	public void deleteBackupInfo(BackupInfo info) throws DeviceException {
		// Deletes by the backup's moid. A nonzero code is thrown as the message.
		int resCode = HMI.deleteMobile(info.getMoId(), 1);
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 根据备份通讯录编号获取指定的备份通讯录列表
	 *
	 * @param moid        备份通讯录编号
	 * @param start_index 开始位置
	 * @param page_count  每页的个数
	 * @return 通讯录列表结果 {@link com.garlanix.cloud.model.GetContactListResult}
	 * @throws DeviceException
	 */
	public GetContactListResult getContactsList(int moid, int start_index, int page_count) throws DeviceException {
		// The last two arguments are fixed to 0 and null. The parsed result is returned as is,
		// even when its list is empty.
		String jsonStr = HMI.getContactsListForMoId(moid, start_index, page_count, 0, null);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetContactListResult result = mGson.fromJson(jsonStr, GetContactListResult.class);
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 删除单个备份的通讯录
	 *
	 * @param moid        备份通讯录的编号
	 * @param contactInfo 备份通讯录信息 {@link com.garlanix.cloud.model.ContactsInfo}
	 */
	public void deleteContactsInfo(int moid, ContactsInfo contactInfo) throws DeviceException {
		// The contact id is narrowed to int for the HMI call.
		int resCode = HMI.deleteOrModifyContacts(moid, (int) contactInfo.getId(), 1, "");
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 初始化把本机手机通讯录上传到小KAWiFi 的指定目录
	 */
	public void uploadContactsInfoInit() throws DeviceException {
		// Any nonzero code from the HMI initialisation call becomes a DeviceException.
		int resCode = HMI.initContacts();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	public void uploadContactsInfoRelease() throws DeviceException {
		int resCode = HMI.cleanContacts();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 把本机手机通讯录上传的小KAWiFi
	 *
	 * @param contactInfo 本机通讯录信息 {@link com.garlanix.cloud.model.ContactsInfo}
	 */
	public void uploadContactsInfo(ContactsInfo contactInfo, int allCount, Collection<ContactsInfo> errateCollection,
			Collection<ContactsInfo> successCollection) throws DeviceException {

		// Null fields are replaced by "" before each HMI call. type and mobile are always sent
		// empty.
		String name = contactInfo.getName();
		String number = contactInfo.getContent();
		String type = "";
		String email = contactInfo.getEmail();
		String website = contactInfo.getWebsite();
		String mobile = "";

		int temp = HMI.isAlreadyUploadedForContacts(name == null ? "" : name, number == null ? "" : number, type,
				email == null ? "" : email, website == null ? "" : website, mobile);
		// A 0 from the already-uploaded check counts as success, so no insert is made and the
		// counter is reset.
		if (temp == 0) {
			if (successCollection != null && !successCollection.contains(contactInfo)) {
				successCollection.add(contactInfo);
			}
			tryCount = 0;
		} else {
			// A contact without a name is inserted under its number, so it still has a non-empty
			// label when the number is set.
			if (name == null || name.equals("")) {
				name = number;
			}
			int resCode = HMI.insertContacts(name == null ? "" : name, number == null ? "" : number, type,
					email == null ? "" : email, website == null ? "" : website, mobile);
			// Only a negative insert code counts as failure here, while uploadSMSInfo fails on any
			// nonzero code. The item is added to errateCollection at most once.
			if (resCode < 0) {
				if (errateCollection != null && !errateCollection.contains(contactInfo)) {
					errateCollection.add(contactInfo);
				}
				// Small batches, where allCount is at most 5, fail fast on the first error. Larger
				// batches tolerate errors. Example: allCount 20 with five failed items in a row
				// and no success between them throws on the fifth, and the earlier four return
				// normally.
				if (allCount <= TRY_COUNT) {
					throw new DeviceException("" + resCode);
				} else {
					tryCount++;
					if (tryCount >= TRY_COUNT) {
						Log.i("HMIAdapter", " sync 超过3个失败 返回失败 = " + resCode);
						tryCount = 0;
						throw new DeviceException("" + resCode);
					}
				}
			} else {
				if (successCollection != null && !successCollection.contains(contactInfo)) {
					successCollection.add(contactInfo);
				}
				tryCount = 0;
			}
		}

	}

	/**
	 * 获取备份短信列表
	 *
	 * @param moid        号码备份的编号
	 * @param start_index 开始的位置
	 * @param page_count  每页的个数
	 * @return 短信列表结果 {@link com.garlanix.cloud.model.GetCloudSMSListResult}
	 * @throws DeviceException
	 */
	public GetCloudSMSListResult getSMSList(int moid, int start_index, int page_count) throws DeviceException {
		// Calls HMI with a null second argument and the paging values, and returns the parsed
		// result unchanged.
		String jsonStr = HMI.getSMSListForPhone(moid, null, start_index, page_count);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetCloudSMSListResult result = mGson.fromJson(jsonStr, GetCloudSMSListResult.class);
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 删除单个的号码备份的短信
	 *
	 * @param moid   号码备份的编号
	 * @param smsmid 号码备份的短信 {@link com.garlanix.cloud.model.SMSInfo}
	 */
	public void deleteSMSInfo(int moid, SMSInfo smsmid) throws DeviceException {
		// The SMS id is narrowed to int, and an empty string is passed as the last argument.
		int resCode = HMI.deleteSMS(moid, (int) smsmid.getId(), "");
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 初始化上传本机的短信过程
	 */
	public void uploadSMSInfoInit() throws DeviceException {
		int resCode = HMI.initSMS();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 上传单个本机的短信
	 *
	 * @param smsInfo 本机的短信信息 {@link com.garlanix.cloud.model.SMSInfo}
	 */
	public void uploadSMSInfo(SMSInfo smsInfo, int allCount, Collection<SMSInfo> errateCollection,
			Collection<SMSInfo> successCollection) throws DeviceException {
		String content = smsInfo.getMessage();
		// Non-empty message text is escaped by EmojiCharacterUtil before sending. Null content is
		// sent as "".
		if (content != null && !content.isEmpty()) {
			content = EmojiCharacterUtil.escape(content);
		}
		// The date is sent in whole seconds: getTime() / 1000, cast to int, so 12345 ms becomes
		// 12.
		int resCode = HMI.insertSMS(smsInfo.getPhone(), content == null ? "" : content,
				(int) (smsInfo.getDate().getTime() / 1000L));
		// Any nonzero code is a failure here. The allCount and tryCount rules are the same as in
		// uploadContactsInfo.
		if (resCode != 0) {
			if (errateCollection != null && !errateCollection.contains(smsInfo)) {
				errateCollection.add(smsInfo);
			}
			if (allCount <= TRY_COUNT) {
				throw new DeviceException("" + resCode);
			} else {
				tryCount++;
				if (tryCount >= TRY_COUNT) {
					Log.i("HMIAdapter", " sync 超过3个失败 返回失败 = " + resCode);
					tryCount = 0;
					throw new DeviceException("" + resCode);
				}
			}
		} else {
			if (successCollection != null && !successCollection.contains(smsInfo)) {
				successCollection.add(smsInfo);
			}
			tryCount = 0;
		}
	}

	public void uploadSMSInfoRelease() throws DeviceException {
		// Any nonzero code from this HMI release call becomes a DeviceException.
		int resCode = HMI.cleanSmsCnt();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 获取云盘的多媒体信息
	 *
	 * @param fileType    文件的类型
	 * @param dirId       目录编号
	 * @param start_index 开始的位置
	 * @param page_count  每页的个数
	 * @return 多媒体文件列表 {@link com.garlanix.cloud.model.GetFileListResult}，没有文件时为 null
	 * @throws DeviceException
	 */
	public GetFileListResult getMediaListResult(FileType fileType, String dirId, int start_index, int page_count)
			throws DeviceException {
		// Same query as getUdiskFileInfoList but with an empty lastName. Each item also gets a
		// thumbnail URL using cmd=thum.
		String jsonStr = HMI.getUDriverFilelistEx(dirId, start_index, page_count, fileType.getCode(), "");
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetFileListResult result = mGson.fromJson(jsonStr, GetFileListResult.class);
			List<FileInfo> fileInfoList = result.getFileInfoList();
			if (fileInfoList == null || fileInfoList.isEmpty()) {
				result = null;
			} else {
				for (FileInfo temp : fileInfoList) {
					if (temp.getFileType() == FileType.Video) {
						String lastFormat = StringUtils.getNameFormat(temp.getName());

						temp.setCloudUrl(
								String.format("http://%1$s:%2$d/could%3$s?cmd=down&id=%4$s", mDeviceInfo.getHost(),
										mDeviceInfo.getPort(), lastFormat, temp.getId()));
					} else {
						temp.setCloudUrl(String.format("http://%1$s:%2$d/could?cmd=down&id=%3$s", mDeviceInfo.getHost(),
								mDeviceInfo.getPort(), temp.getId()));
					}

					// 缩略图的url
					temp.setThumUrl(String.format("http://%1$s:%2$d/could?cmd=thum&id=%3$s", mDeviceInfo.getHost(),
							mDeviceInfo.getPort(), temp.getId()));
					// 备份编号（便于处理）
					temp.setMoid(0);
				}
			}
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 获取指定手机备份的文件信息
	 *
	 * @param fileType    备份类型
	 * @param moid        备份编号
	 * @param start_index 开始的位置
	 * @param page_count  每页的个数
	 * @return 返回备分文件信息列表 {@link com.garlanix.cloud.model.GetFileListResult}，没有文件时为 null
	 * @throws DeviceException
	 */
	public GetFileListResult getFileList(FileType fileType, int moid, int start_index, int page_count)
			throws DeviceException {
		// Lists the files of backup moid, passing 0 as the second argument. Every URL built below
		// carries mo_id, so download and thumbnail requests are scoped to that backup.
		String jsonStr = HMI.getFileListEx(fileType.getCode(), 0, start_index, page_count, moid);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetFileListResult result = mGson.fromJson(jsonStr, GetFileListResult.class);
			List<FileInfo> fileInfoList = result.getFileInfoList();
			if (fileInfoList == null || fileInfoList.isEmpty()) {
				result = null;
			} else {
				for (FileInfo temp : fileInfoList) {
					if (temp.getFileType() == FileType.Video) {
						String lastFormat = StringUtils.getNameFormat(temp.getName());
						temp.setCloudUrl(String.format("http://%1$s:%2$d/could%3$s?cmd=down&mo_id=%4$d&id=%5$s",
								mDeviceInfo.getHost(), mDeviceInfo.getPort(), lastFormat, moid, temp.getId()));
					} else {
						temp.setCloudUrl(String.format("http://%1$s:%2$d/could?cmd=down&mo_id=%3$d&id=%4$s",
								mDeviceInfo.getHost(), mDeviceInfo.getPort(), moid, temp.getId()));
					}

					// 缩略图的url
					temp.setThumUrl(String.format("http://%1$s:%2$d/could?cmd=thum&mo_id=%3$d&id=%4$s",
							mDeviceInfo.getHost(), mDeviceInfo.getPort(), moid, temp.getId()));
					// 备份编号（便于处理）
					temp.setMoid(moid);
				}
			}
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * 删除备份过的文件
	 *
	 * @param moid      备份过的编号
	 * @param cloudFile 设备文件信息 {@link FileInfo}
	 */
	public void deleteHistoryFileInfo(int moid, FileInfo cloudFile) throws DeviceException {
		// Deletes by getF_id(), not getId(), together with the backup's moid.
		int resCode = HMI.deleteFile(moid, cloudFile.getF_id());
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 删除云盘的多媒体文件
	 *
	 * @param cloudFile 云盘文件信息 {@link FileInfo}
	 */
	public void deleteMediaFileInfo(FileInfo cloudFile) throws DeviceException {
		// Cloud-disk files are deleted by their string id alone.
		int resCode = HMI.deleteUDriverFile(cloudFile.getId());
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	public void setFileUploadListener(FileUploadListener mListener){
		// Replaces the HMI upload listener. Passing null clears it, as uploadFileInfoRelease does.
		HMI.setFileUploadListener(mListener);
	}

	/**
	 * 初始化上传文件的到小KAWiFi 的设备的指定目录
	 */
	public void uploadFileInfoInit(FileUploadListener mListener) throws DeviceException {
		// The listener is registered before the init call, so it is in place for any callbacks
		// made during setup.
		HMI.setFileUploadListener(mListener);
		int resCode = HMI.initFileForUpload();
		if (resCode != 0) {
			// This method and several others below pass the int code directly to DeviceException
			// instead of a string.
			throw new DeviceException(resCode);
		}
	}

	/**
	 * Lets a caller set the shared failure counter directly, for example back to 0 before a new
	 * batch.
	 */
	public void setTryCount(int count){
		tryCount = count;
	}

	/**
	 * 上传单个文件到小KAWiFi的设备的指定目录
	 *
	 * @param localFile {@link com.garlanix.cloud.model.FileInfo}
	 */
	public void uploadFileInfo(FileInfo localFile, FileUploadListener mListener, Collection<FileInfo> errateCollection, Collection<FileInfo> successCollection) throws DeviceException {
		// A path that no longer exists is skipped silently: no HMI call, no counter change and no
		// collection update.
		File file = new File(localFile.getPath());
		if (file.exists()) {
			String fileName = file.getAbsolutePath();
			int resCode = HMI.upLoadFileEx(fileName, 1);
			// -18 is handled as success: the listener gets onAlreadyUpload(true, file size) and
			// the item goes into successCollection. That means mListener and successCollection
			// must be non-null.
			if(resCode == -18){
				mListener.onAlreadyUpload(true,file.length());
				tryCount = 0;
				successCollection.add(localFile);
			} else if (resCode != 0) {
				if (errateCollection != null && !errateCollection.contains(localFile)) {
					errateCollection.add(localFile);
				}
				// This method checks no allCount: every failure counts toward TRY_COUNT whatever
				// the batch size.
				tryCount++;
				Log.i("HMIAdapter", " sync photo code = " + resCode + localFile.getPath() + " " + " " + tryCount);
				if (tryCount >= TRY_COUNT) {
					Log.i("HMIAdapter", " sync 失败超过3个 = " + resCode);
					tryCount = 0;
					throw new DeviceException("" + resCode);
				}
			} else {
				successCollection.add(localFile);
				tryCount = 0;
				// After a successful upload of a video, a thumbnail is made and sent. Failing to
				// make or send the thumbnail is only logged and does not undo the success already
				// recorded.
				if (FileType.Video == localFile.getFileType()) {
					Bitmap bitmap = BitmapUtils.createVideoThumbnails(localFile.getPath());
					if (bitmap != null) {
						byte[] msg = BitmapUtils.transform2ByteArray(bitmap);
						// The bitmap is recycled as soon as its bytes are extracted, so its pixel
						// memory is freed before the network call.
						bitmap.recycle();
						// The change time is sent in seconds, as in uploadSMSInfo, along with the
						// moid, size and name.
						resCode = HMI.uploadVideoThumb(localFile.getMoid(), 0, localFile.getSize(),
								(int) (localFile.getChangeTime().getTime() / 1000), localFile.getName(), msg,
								msg.length);
						if (resCode != 0 && resCode != -18) {
							Log.i("HMIAdapter", " 一鍵備份視頻 縮略圖 code = " + resCode);
						}
					}
				}
			}
		}
	}

	public void uploadFileInfoRelease() throws DeviceException {
		// The listener is cleared before the HMI clear call, so it is removed even if that call
		// fails and throws.
		HMI.setFileUploadListener(null);
		int resCode = HMI.clearFileForUpload();
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 把手机端的多媒体文件上传到云盘
	 */
	public void uploadFile2Udisk(FileInfo localFile, FileUploadListener mListener) throws DeviceException {
		File file = new File(localFile.getPath());
		if (file.exists()) {
			// Starts at 99, so a file that is neither video nor photo skips the upload and is
			// thrown as DeviceException("99").
			int resCode = 99;
			if (FileType.Video == localFile.getFileType()) {
				// Videos and photos go to two different fixed target strings. Both go through
				// uploadUDriverFile.
				resCode = HMI.uploadUDriverFile("$0$2", file.getAbsolutePath());
			} else if (FileType.Photo == localFile.getFileType()) {
				resCode = HMI.uploadUDriverFile("$0$1", file.getAbsolutePath());
			}
			// -18 is reported through onAlreadyUpload and resets the counter. Unlike
			// uploadFileInfo, other failures throw at once here without counting.
			if (resCode == -18) {
				mListener.onAlreadyUpload(true, file.length());
				tryCount = 0;
			} else if (resCode != 0) {
				throw new DeviceException("" + resCode);
			} else {
				tryCount = 0;
				if (FileType.Video == localFile.getFileType()) {
					Bitmap bitmap = BitmapUtils.createVideoThumbnails(localFile.getPath());
					if (bitmap != null) {
						byte[] msg = BitmapUtils.transform2ByteArray(bitmap);
						bitmap.recycle();
						resCode = HMI.uploadUDriverVideoThumb(localFile.getName(), msg, msg.length);
						// Here a thumbnail failure other than -18 throws, while uploadFileInfo
						// only logs it.
						if (resCode != 0 && resCode != -18) {
							throw new DeviceException("" + resCode);
						}
					}
				}
			}
		}
	}

	/**
	 * 上传升级包
	 *
	 * @param upgradePackage 升级包文件
	 * @param miniOsVersion  miniOS 版本
	 */
	public void upgradeFirmware(File upgradePackage, String miniOsVersion, UpgradeFirmwareListener listener)
			throws DeviceException {
		// The listener is set only for the duration of this call. The finally block clears it
		// whether the upgrade returns, fails or throws.
		HMI.setUpgradeFirmwareListener(listener);
		try {
			int resCode = HMI.upgradeFirmwareV2(upgradePackage.getAbsolutePath(), miniOsVersion);
			if (resCode != 0) {
				throw new DeviceException("" + resCode);
			}
		} finally {
			HMI.setUpgradeFirmwareListener(null);
		}
	}

	/**
	 * 设备wifi名称
	 * 
	 * @throws DeviceException
	 */
	public void modifyWifiName(String wifiName) throws DeviceException {
		int resCode = HMI.setRouterName(wifiName);
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 修改wifi密码
	 * 
	 * @throws DeviceException
	 */
	public void modifyWifiPassword(String wifiPwd) throws DeviceException {
		int resCode = HMI.setRouterPassword(wifiPwd);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 清除设备缓存
	 * 
	 * @throws DeviceException
	 */
	public void clearDeviceCache() throws DeviceException {
		int resCode = HMI.cleanThumb();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	public void setFileDownloadListener(FileDownloadListener listener) {
		// Replaces the HMI download listener used by the download calls.
		HMI.setFileDownloadListener(listener);
	}

	/**
	 * 云盘多媒体文件本地下载
	 * 
	 * @param filePath
	 *            本地文件路径
	 * @param fileId
	 *            对应云盘中文件id
	 * @throws DeviceException
	 */
	public void downloadFileFromUdisk(String filePath, String fileId) throws DeviceException {
		// HMI takes the file id first and the local path second, the reverse of this method's
		// parameter order.
		int resCode = HMI.downloadUDriverFile(fileId, filePath);
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	public void downloadFile(int obid, FileInfo mediaInfo, String fileid, int allCount, Collection<FileInfo> errateCollection, Collection<FileInfo> successCollection)
			throws DeviceException {
		// fileid must be a decimal int string. Integer.parseInt throws NumberFormatException,
		// which this method does not wrap. Both collections are used without null checks.
		int resCode = HMI.downAllFileEx(mediaInfo.getPath(), Integer.parseInt(fileid), obid);
		// -18 counts as success, just as 0 does.
		if (resCode == -18) {
			if (!successCollection.contains(mediaInfo)) {
				successCollection.add(mediaInfo);
			}
			tryCount = 0;
		} else if (resCode != 0) {
			if (!errateCollection.contains(mediaInfo)) {
				errateCollection.add(mediaInfo);
			}
			// Same fail-fast rule for small batches as in uploadContactsInfo, with the counter
			// shared with the upload methods.
			if (allCount <= TRY_COUNT) {
				throw new DeviceException("" + resCode);
			} else {
				tryCount++;
				if (tryCount >= TRY_COUNT) {
					Log.i("HMIAdapter", " sync 超过3个失败 返回失败 = " + resCode);
					tryCount = 0;
					throw new DeviceException("" + resCode);
				}
			}
		} else {
			if (!successCollection.contains(mediaInfo)) {
				successCollection.add(mediaInfo);
			}
			tryCount = 0;
		}
	}

	/**
	 * 备份列表详情页面同步联系人方法
	 * 
	 * @param obId
	 *            备份编号
	 * @return 需要同步到手机的通讯录个数
	 * @throws DeviceException
	 */
	public int downloadAllContacts(int obId) throws DeviceException {
		// Loads the backup's contact list on the HMI side first. Each local contact is then
		// compared against it, and the count of contacts left to restore is read last, so the
		// order of these steps matters.
		int resCode = HMI.downContactList2Memory(obId);
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
		// 获取通讯录数据库
		LocalContactsDao localContactsProvider = new LocalContactsDao(mContext);
		List<ContactsInfo> contactsList = localContactsProvider.getAllFromLocal();
		for (ContactsInfo contactsInfo : contactsList) {
			String name = contactsInfo.getName();
			String number = contactsInfo.getPhone();
			String mobile = contactsInfo.getTel();
			String email = contactsInfo.getEmail();
			String website = contactsInfo.getWebsite();
			String other = "";
			// A failed comparison is only logged, and the loop goes on with the next local
			// contact.
			int comper = HMI.comperContact(obId, name, number, mobile, email, website, other);
			if (comper != 0) {
				Log.i("HMIAdapter", " 通讯录 匹配 失败" + contactsInfo.getName());
			}
		}
		int code = HMI.getRestoreContactListCount();
		// A count of 0 or less is thrown with the count as its message, so "nothing to restore"
		// reaches callers as an exception, never as a 0 return.
		if (code <= 0) {
			// 没有需要同步到手机的通讯录
			throw new DeviceException("" + code);
		}
		return code;
	}

	/**
	 * 匹配完后获取得到匹配后手机需要同步的通讯录数据
	 * 
	 * @throws DeviceException
	 */
	public GetContactListResult getContactsByNative(int start, int count) throws DeviceException {
		// Reads one page of the restore list prepared by downloadAllContacts. It must be called
		// after that method.
		String jsonStr = HMI.getRestoreContactList(start, count);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			GetContactListResult result = mGson.fromJson(jsonStr, GetContactListResult.class);
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}

	}

	/*****************************************************************************
	 * 
	 * 历史备份照片和视频加密解密
	 */

	/**
	 * 获取加密列表
	 */
	public GetFileListResult getEncryptFiles(int startIndex, int countPerPage, FileType fileType, String pass)
			throws DeviceException {
		// The password is forwarded with each list request. Empty replies and parse errors are
		// handled as in the other list methods.
		String jsonStr = HMI.GetEncryptionFileList(startIndex, countPerPage, fileType.getCode(), pass);
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}

		try {
			GetFileListResult result = mGson.fromJson(jsonStr, GetFileListResult.class);
			List<FileInfo> fileInfoList = result.getFileInfoList();
			if (fileInfoList == null || fileInfoList.isEmpty()) {
				result = null;
			} else {
				for (FileInfo temp : fileInfoList) {
					if (temp.getFileType() == FileType.Video) {
						String lastFormat = StringUtils.getNameFormat(temp.getName());
						// Encrypted items use cmd=crypt and getEncryptId() in their URLs instead
						// of cmd=down and getId(). No thumbnail URL is set.
						temp.setCloudUrl(
								String.format("http://%1$s:%2$d/could%3$s?cmd=crypt&id=%4$s", mDeviceInfo.getHost(),
										mDeviceInfo.getPort(), lastFormat, temp.getEncryptId()));
					} else {
						temp.setCloudUrl(String.format("http://%1$s:%2$d/could?cmd=crypt&id=%3$s", mDeviceInfo.getHost(),
								mDeviceInfo.getPort(), temp.getEncryptId()));
					}
					
					temp.setMoid(0);
				}
			}
			return result;

		} catch (Exception e) {
			throw new DeviceException(e);
		}

	}

	/**
	 * 检验已设定过的密码
	 */
	public void checkEncryptPassword(String password) throws DeviceException {

		// Any nonzero code from the password check is thrown as its message.
		int resCode = HMI.CheckFilePasswd(password);

		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 修改加密列表密码
	 */
	public void modifyGetEncryptControlPassword(String oldPassword, String newPassword) throws DeviceException {

		int resCode = HMI.ModifyEncryptionListPasswd(oldPassword, newPassword);

		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 加密云盘照片和视频
	 */
	public void encryptUdiskFiles(String fileId, String password, String type) throws DeviceException {

		int resCode;
		// Only the exact string "from_history" takes the branch that parses fileId as an int,
		// which throws NumberFormatException for a non-numeric id. Any other type, including one
		// differing only in case, goes to the cloud-disk call with the string id. A null type
		// throws NullPointerException.
		if (type.equals("from_history")) {// 历史备份文件加密；
			resCode = HMI.EncryptionFile(Integer.parseInt(fileId), password);
		} else {
			resCode = HMI.EncryptionUDriverFile(fileId, password);
		}

		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}

	/**
	 * 解密云盘照片和视频，参数 encryptId 服务器生成的id，password 密码
	 */
	public void decryptDiskFile(int encryptId, String password, String idStr) throws DeviceException {

		int resCode = HMI.DecryptionFile(encryptId, password, idStr);
		// -18 is accepted as a normal return, just as 0 is.
		if (resCode == -18) {
			return;
		} else if (resCode != 0) {
			throw new DeviceException(resCode);
		}

	}

	/**
	 * 解密列表当中的文件，参数 encryptIds 服务器生成的id，password 密码
	 * 
	 * @throws DeviceException
	 */
	public void decryptDiskFiles(String password, String idStr, int... encryptIds) throws DeviceException {
		// The ids array and the fixed value 1 are passed through unchanged. An empty varargs call
		// sends an empty array.
		int resCode = HMI.DecryptionFiles(encryptIds, 1, password, idStr);
		if (resCode == -18) {
			return;
		} else if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 删除解密列表当中的文件
	 */
	public void deleteDecryptFiles(int encryptFileId, String password) throws DeviceException {
		int resCode = HMI.DeleteEncryptionFile(encryptFileId, password);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 创建文件夹
	 * 
	 * @throws DeviceException
	 */
	public void makeUdiskFolder(String fileId, String path) throws DeviceException {
		// Every nonzero code from this and the following cloud-disk file operations is thrown as
		// an int-coded DeviceException.
		int resCode = HMI.makeUDriverDir(fileId, path);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 拷贝文件到指定文件夹
	 * 
	 * @throws DeviceException
	 */
	public void copyUdiskFile(String fileid, String filePath) throws DeviceException {
		int resCode = HMI.copyUDriverFile(fileid, filePath);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}

	/**
	 * 移动文件到指定文件夹
	 */
	public void removeUdiskFile(String fileid, String filePath) throws DeviceException {

		int resCode = HMI.removeUDriverFile(fileid, filePath);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}

	}

	/**
	 * 重命名文件名称
	 */
	public void renameUdiskFile(String fileid, String newFileName) throws DeviceException {
		int resCode = HMI.renameUDriverFile(fileid, newFileName);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}

	}

	/**
	 * 上传文件到云盘的指定目录，连续失败达到上限时抛出异常
	 */
	public void uploadFile2UdiskDir(String targetDir, FileInfo localFile, int allCount, FileUploadListener mListener)
			throws DeviceException {
		// Failures here count toward the shared tryCount without touching any collection. allCount
		// is not consulted, so the threshold applies to batches of every size.
		File file = new File(localFile.getPath());
		if (file.exists()) {
			String sourcePath = file.getAbsolutePath();
			int resCode = HMI.uploadUDriverFile(targetDir, sourcePath);
			if (resCode == -18) {
				mListener.onAlreadyUpload(true, file.length());
				tryCount = 0;
			} else if (resCode != 0) {
				tryCount++;
				if (tryCount >= TRY_COUNT) {
					Log.i("HMIAdapter", " sync 失败超过3个 = " + resCode);
					tryCount = 0;
					throw new DeviceException("" + resCode);
				}
			} else {
				tryCount = 0;
				if (FileType.Video == localFile.getFileType()) {
					Bitmap bitmap = BitmapUtils.createVideoThumbnails(localFile.getPath());
					if (bitmap != null) {
						byte[] msg = BitmapUtils.transform2ByteArray(bitmap);
						bitmap.recycle();
						resCode = HMI.uploadUDriverVideoThumb(localFile.getName(), msg, msg.length);
						if (resCode != 0 && resCode != -18) {
							throw new DeviceException("" + resCode);
						}
					}
				}
			}
		}
	}

	/**
	 * 上传文件到云盘的指定目录
	 */
	public void uploadFile2UdiskDir(String targetDir, FileInfo localFile, FileUploadListener mListener)
			throws DeviceException {
		// A one-shot version: any failure other than -18 throws at once, and tryCount is never
		// read or changed.
		File file = new File(localFile.getPath());
		if (file.exists()) {
			String sourcePath = file.getAbsolutePath();
			int resCode = HMI.uploadUDriverFile(targetDir, sourcePath);
			if (resCode == -18) {
				mListener.onAlreadyUpload(true, file.length());
			} else if (resCode != 0) {
				throw new DeviceException("" + resCode);
			} else {
				if (FileType.Video == localFile.getFileType()) {
					Bitmap bitmap = BitmapUtils.createVideoThumbnails(localFile.getPath());
					if (bitmap != null) {
						byte[] msg = BitmapUtils.transform2ByteArray(bitmap);
						bitmap.recycle();
						resCode = HMI.uploadUDriverVideoThumb(localFile.getName(), msg, msg.length);
						if (resCode != 0 && resCode != -18) {
							throw new DeviceException("" + resCode);
						}
					}
				}
			}
		}
	}

	public void downloadUdiskFile2LocalDir(String selectedDir, String destDir, int allCount) throws DeviceException {
		// Download failures use the same allCount and tryCount rules as downloadFile, but no
		// collections are involved.
		int resCode = HMI.downloadUDriverFile(selectedDir, destDir);
		if (resCode != 0) {
			if (allCount <= TRY_COUNT) {
				throw new DeviceException("" + resCode);
			} else {
				tryCount++;
				if (tryCount >= TRY_COUNT) {
					Log.i("HMIAdapter", " sync 超过3个失败 返回失败 = " + resCode);
					tryCount = 0;
					throw new DeviceException("" + resCode);
				}
			}
		} else {
			tryCount = 0;
		}
	}

	/**
	 * 下载加密的文件
	 */

	public boolean downloadEcryptFile(String url, String destDir, String fileName, boolean showProgress,
			FileDownloadListener mListener) throws DeviceException {
		// Becomes true only when the file size matches contentLength. A failed rename afterwards
		// throws, so a true return also means the final file is in place.
		boolean flag = false;
		FileDownloadManger mDownloadManager = FileDownloadManger.getInstance(mContext);
		// A null url returns false without touching the network or the file system.
		if (url != null) {
			InputStream inputStream = null;
			FileOutputStream fos = null;
			HttpURLConnection urlConnection = null;
			try {
				File file = null;
				long contentLength;
				// With a null destDir, both the temp file and the final file go in the app's cache
				// directory.
				if (destDir == null) {
					file = mContext.getCacheDir();
				} else {
					file = new File(destDir);
				}

				String strFile = fileName + ".temp";

				File upgradePackageFile = new File(file, strFile);

				// The expected size comes from FileDownloadManger before the transfer starts, and
				// is used for the range, the progress reports and the completeness check.
				contentLength = mDownloadManager.getContentLength(url);
			
				// Any leftover temp file is deleted, so readLen is always 0 and each download
				// restarts from the beginning. Example: contentLength 5000 gives the header
				// "bytes=0-5000".
				if (upgradePackageFile.exists()) {
					upgradePackageFile.delete();
					upgradePackageFile = new File(file, strFile);
				}
				long readLen = upgradePackageFile.length();
				long finishReadLen = readLen;
				URL httpUrl = new URL(url);

				urlConnection = (HttpURLConnection) httpUrl.openConnection();
				urlConnection.setConnectTimeout(20000);
				urlConnection.setReadTimeout(20000);

				String sRange = "bytes=" + readLen + "-" + contentLength;
				urlConnection.setRequestProperty("Range", sRange);

				int responseCode = urlConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					// The body is read from urlConnection, so it carries the Range header and
					// the timeouts set above.
					inputStream = urlConnection.getInputStream();
					// Opened in append mode, which starts from an empty file because of the
					// earlier delete.
					fos = new FileOutputStream(upgradePackageFile, true);

					byte[] buffer = new byte[1024];
					int readLength;
					int progress = 0;
					long updateTime = SystemClock.elapsedRealtime();
					while ((readLength = inputStream.read(buffer)) != -1) {

						fos.write(buffer, 0, readLength);
						finishReadLen += readLength;
						progress = (int) ((finishReadLen * 100) / contentLength);

						// With showProgress the listener gets the running total. Without it, each
						// call gets only the length of that chunk, so the listener has to add them
						// up.
						if (showProgress) {
							mListener.onDownload(contentLength, finishReadLen);
						} else {
							mListener.onDownload(contentLength, readLength);
						}
					}
					// One final report of contentLength out of contentLength is sent after the
					// loop, even when the sizes end up not matching.
					mListener.onDownload(contentLength, contentLength);
					long downLength = upgradePackageFile.length();
					// The size of the file on disk is the only completeness test. A mismatch
					// deletes the temp file and throws with both lengths in the message.
					if (contentLength == downLength) {
						flag = true;
					} else {
						if (upgradePackageFile.exists()) {
							upgradePackageFile.delete();
						}
						String sErr = "contentLength = " + contentLength + "  file length = " + downLength;
						throw new DeviceException(sErr);
					}
					// Uses the same directory as the temp file, which is the cache dir when
					// destDir is null.
					File dest = new File(file, fileName);
					// An existing file with the final name is deleted first so that renameTo can
					// take its place.
					if (dest.exists()) {
						dest.delete();
					}
					if (upgradePackageFile.renameTo(dest)) {
						// The renamed file is made readable by all users, not just the owner.
						dest.setReadable(true, false);
					} else {
						if (upgradePackageFile.exists()) {
							upgradePackageFile.delete();
						}
						throw new DeviceException("move file failed!");
					}

				} else {
					if (upgradePackageFile.exists()) {
						upgradePackageFile.delete();
					}
					throw new DeviceException("httpCode = " + responseCode);
				}
			} catch (Exception e) {
				// Every exception, including the DeviceExceptions thrown above, is rewrapped with
				// only its message, for example "e = httpCode = 404". The original exception type
				// and cause are not kept.
				throw new DeviceException("e = " + e.getMessage());
			} finally {
				// The input stream, the output stream and the connection are each released in
				// finally. Close errors are printed and not rethrown, so they never hide the
				// primary result.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return flag;
	}
	public StatusInfo getPowerStatus() throws DeviceException {
		// Read the same way as the other JSON queries: an empty reply becomes "-62", and parse
		// errors are wrapped.
		String jsonStr = HMI.GetPowerInfo();
		if (jsonStr == null || jsonStr.length() == 0) {
			throw new DeviceException("-62");
		}
		try {
			StatusInfo result = mGson.fromJson(jsonStr, StatusInfo.class);
			return result;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}
	
	/**
	 * 设置通用电源管理信息
	 * 
	 * @throws DeviceException
	 */
	public void setPowerStatus(int realPower, int powerAlwaysOpen, int powerTimerSet) throws DeviceException {
		// All three values are passed to HMI unchanged, and a nonzero code is thrown.
		int resCode = HMI.SetPowerInfo(realPower, powerAlwaysOpen, powerTimerSet);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}
	
	/**
	 * 设置取消上传标记
	 * 
	 * @param cancelUpload
	 *            false 表示可以继续上传， true 表示取消上传
	 */
	public void setCancelUpload(boolean cancelUpload) {
		// Only sets a flag inside HMI. This adapter never reads it.
		HMI.setIsCancelUpload(cancelUpload);
	}

	/**
	 * 设置取消下载标记
	 * 
	 * @param cancelDownload
	 *            false 表示可以继续下载， true 表示取消下载
	 */
	public void setCancelDownload(boolean cancelDownload) {
		HMI.setIsCancelDownload(cancelDownload);
	}

	public boolean getIsCancelDownload() {
		// Returns the flag set by setCancelDownload.
		return HMI.getIsCancelDownload();
	}

	public boolean getIsCancelUpload() {
		return HMI.getIsCancelUpload();
	}

	/**
	 * 得到5350的miniAndroid的版本信息
	 * 
	 * @throws Exception
	 */
	public String getMiniOs5350() throws Exception {
		// Any exception from HMI reaches the caller unwrapped, as the broad throws clause allows.
		return HMI.getMiniOSVerFor5350();
	}

	/**
	 * 得到7628的miniAndroid的版本信息
	 * 
	 * @throws Exception
	 */
	public String getMiniOs7628() throws Exception {
		return HMI.getMiniOSVerFor7628();
	}

	/**
	 * 开启视频即时保存功能
	 * 
	 * @throws DeviceException
	 */
	public int openVideoSaveAnd(String mac) throws DeviceException {
		// Because any nonzero code throws, a normal return always gives 0.
		int resCode = HMI.openVideoSaveAnd(mac);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 关闭视频即时保持功能
	 * 
	 * @throws DeviceException
	 */
	public int closeVideoSaveAnd(String mac) throws DeviceException {
		int resCode = HMI.closeVideoSaveAnd(mac);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 获取即时保存的状态信息，返回 0 或 1，其他值抛出异常
	 * 
	 * @throws DeviceException
	 */
	public int checkVideoSaveAnd(int command) throws DeviceException {
		int resCode = HMI.checkVideoSaveAnd(command);
		// Both 0 and 1 are valid states and are returned. Any other value throws with that code.
		if (resCode != 0 && resCode != 1) {
			throw new DeviceException(resCode);
		}
		return resCode;
	}

	/**
	 * 查询 JNI 视频播放状态，返回值大于 0 时抛出异常
	 * 
	 * @throws DeviceException
	 */
	public int isSaveVideoAndOk() throws DeviceException {
		
		int resCode = HMI.isSaveVideoAndOk();
		// Only a positive code throws. Zero and negative codes are returned to the caller.
		if(resCode>0){
			throw new DeviceException(resCode);
		}
		
		return resCode;
		
	}

	/**
	 * 删除加密信息
	 * 
	 * @throws DeviceException
	 */
	public void deleteEncryptionFileByExcept(String pass,int... cancelIds) throws DeviceException {
		// The fixed value 1 and the password follow the id array, the same pattern as
		// decryptDiskFiles.
		int resCode = HMI.deleteEncryptionFiles(cancelIds, 1, pass);
		if (resCode != 0) {
			throw new DeviceException(resCode);
		}
	}
	
	public void setFastChannel() throws DeviceException {
		// Any nonzero code from the HMI channel call is thrown as its message.
		int resCode = HMI.autoSetChannel();
		if (resCode != 0) {
			throw new DeviceException("" + resCode);
		}
	}
	
	
}
