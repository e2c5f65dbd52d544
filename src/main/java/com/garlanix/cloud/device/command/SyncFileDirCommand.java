/*
 * Uploads a batch of local photos, videos or other files into a target directory on the device and
 * reports progress as it goes. When no list was set, exec scans the matching local store and drops
 * the entries in unSelectList. It then sums the sizes of the usable files, uploads them one at a
 * time through the HMIAdapter, and refreshes the type list afterwards. One FileUploadListener is
 * registered by uploadFileInfoInit and released in finally, and it turns per-file byte callbacks
 * into throttled progress posts. Cancellation is held in both the isCanceled field and the
 * adapter's cancel flag, and either one stops the upload.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileUploadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalFileDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyncFileDirCommand extends DeviceCommand<Void> {

	private FileType fileType;
	/**
	 * When this is null or empty at exec time it is replaced by a scan of the local store; a list
	 * set by the caller is uploaded as given, without unSelectList filtering.
	 */
	private Collection<FileInfo> fileInfoList;
	private Collection<FileInfo> unSelectList;
	private String targetDir;
	private static final String TAG = SyncFileDirCommand.class.getSimpleName();
	private static final boolean DEBUG = false;
	private boolean isCanceled = false;

	public SyncFileDirCommand(Context context) {
		super(context);
	}

	public void setFileInfoList(Collection<FileInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}

	public void setUnSelectList(Collection<FileInfo> unSelectList) {
		this.unSelectList = unSelectList;
	}

	/**
	 * 取消本次同步
	 * 
	 * @param isCanceled
	 */
	@Override
	public void setCanceled(boolean isCanceled) {
		// Both flags are set because the listener and the upload loop each stop when either one is
		// true.
		this.isCanceled = isCanceled;
		HMIAdapter.getInstance(getContext()).setCancelUpload(this.isCanceled);
	}

	public void setType(FileType fileType) {
		this.fileType = fileType;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		final DefaultProgress progress = new DefaultProgress();
		final FileUploadListener fileUploadListener = new FileUploadListener() {

			// fileFlag holds the total size of the file being reported on; a callback with a
			// different total is taken as the start of a new file.
			long fileFinishSize = 0;
			long fileFlag = 0;
			long lastSendTime = 0;

			@Override
			public void onUpload(long fileTotalSize, long uploadSize) {
				if (!isCanceled
						&& !HMIAdapter.getInstance(getContext())
								.getIsCancelUpload()) {
					if (fileFlag == 0 || fileFlag != fileTotalSize) {
						fileFlag = fileTotalSize;
						fileFinishSize = 0;
					}
					// Adds the whole file size to the batch finish size once a callback reports
					// the file complete; the percent below is per file, e.g. 512 of 2048 bytes
					// gives 25.0.
					if (uploadSize >= fileTotalSize) {
						progress.addFinishSize(fileTotalSize);
					}
					fileFinishSize = uploadSize;
					progress.setProgressPercent(fileFinishSize * 100.0
							/ fileTotalSize);
					long now = SystemClock.elapsedRealtime();
					// Posts at most one message per 300 ms of elapsedRealtime; the first callback
					// always posts because lastSendTime starts at 0.
					if (lastSendTime == 0L || now - lastSendTime > 300L) {
						postProgressMessage(progress);
						lastSendTime = now;
					}
				}
			}

			@Override
			public void onAlreadyUpload(boolean isAlreadyUpload, long fileSize) {
				// A file the device already holds counts as finished at once: completion is posted
				// and its size added without any byte callbacks.
				if (isAlreadyUpload) {
					postComplete();
					progress.addFinishSize(fileSize);
				}
			}
		};

		HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
		try {
			// Must run before any upload so the adapter has the listener; the release in finally
			// runs even when an upload throws.
			hmiAdapter.uploadFileInfoInit(fileUploadListener);

			progress.setFileType(fileType);
			if (fileType == FileType.Photo) {
				progress.setFileType(FileType.Photo);
			} else if (fileType == FileType.Video) {
				progress.setFileType(FileType.Video);
			}
			progress.setFinishCount(0);
			
			if (fileInfoList == null || fileInfoList.isEmpty()) {
				
				progress.setMessage(mContext
						.getString(R.string.sync_file_loading) + " ......");
				progress.setProgressPercent(progress.getFinishCount() * 100.0
						/ progress.getTotalCount());
				postProgressMessage(progress);
				
				// getFileList calls equals on fileType, so setType must have been called before
				// exec when no list was supplied.
				List<FileInfo> fileList = getFileList();
				
				// 已经没有可以下载的资源了
				if (fileList.isEmpty()) {
					// Ending early here still releases the upload session in finally, but the type
					// list refresh is skipped.
					fileInfoList = new ArrayList<FileInfo>();
					return null;
				}
				
				// 过滤掉不需要下载的文件
				if (unSelectList == null || unSelectList.isEmpty()) {
					fileInfoList = fileList;
				} else {
					fileInfoList = ListUtils.getNeedDownloadFile(unSelectList, fileList);
				}
			}
			int fileTotalCount = fileInfoList.size();
			int fileFinishCount = 0;
			
			// 计算文件的总大小
			long totalSize = 0;
			// Only paths naming an existing, non-empty, non-directory file count; e.g. ten entries
			// with two missing paths give a total count of 8. The byte total uses the recorded
			// getSize, not the length on disk.
			for (FileInfo fileInfo : fileInfoList) {
				File file = new File(fileInfo.getPath());
				if (!file.exists() || file.length() == 0 || file.isDirectory()) {
					fileTotalCount--;
					continue;
				}
				totalSize += fileInfo.getSize();
			}

			progress.setTotalCount(fileTotalCount);
			progress.setTotalSize(totalSize);
			progress.setFinishSize(0);
			for (FileInfo fileInfo : fileInfoList) {
				// Checked before each file, so a cancel takes effect between files; the break
				// still reaches the type list refresh below.
				if (isCanceled || hmiAdapter.getIsCancelUpload()) {
					// Writes this command's own flag back to the adapter, so a cancel set only on
					// the adapter is cleared here.
					hmiAdapter.setCancelUpload(isCanceled);
					hmiAdapter.setFileUploadListener(null);
					postCancel();
					break;
				}
				
				// 过滤 空文件和文件夹
				File file = new File(fileInfo.getPath());
				if (!file.exists() || file.length() == 0 || file.isDirectory()) {
					Log.i("denglin", " 上传文件不存在  " + fileInfo.getPath() + fileInfo.getSize());
					continue;
				}

				// Aborts the whole batch when one file is at least as large as the disk's
				// available space; with no disk info no check is made.
				CloudDiskInfo cloudDiskInfo = deviceManger.getDeviceInfo().getCloudDiskInfo();
				// 云盘剩余空间不足
				if (cloudDiskInfo != null && fileInfo.getSize() >= cloudDiskInfo.getAvailable()) {
					throw new DeviceException("-99");
				}
				
				// Incremented before the message, so the third usable file shows 3/8 while it is
				// still uploading.
				fileFinishCount++;
				if (fileType == FileType.Photo) {
					progress.setMessage(mContext
							.getString(R.string.sync_photo_loading)
							+ " "
							+ fileFinishCount
							+ "/"
							+ fileTotalCount);
				} else if (fileType == FileType.Video) {
					progress.setMessage(mContext
							.getString(R.string.sync_video_loading)
							+ " "
							+ fileFinishCount
							+ "/"
							+ fileTotalCount);
				} else {
					progress.setMessage(mContext
							.getString(R.string.sync_file_loading)
							+ " "
							+ fileFinishCount
							+ "/"
							+ fileTotalCount);
				}
				postProgressMessage(progress);
				// Batches of five or fewer usable files use the overload without the count; larger
				// ones pass fileTotalCount to the adapter.
				if (fileTotalCount <= 5) {
					hmiAdapter.uploadFile2UdiskDir(targetDir, fileInfo,
							fileUploadListener);
				} else {
					hmiAdapter.uploadFile2UdiskDir(targetDir, fileInfo,
							fileTotalCount, fileUploadListener);
				}
			}
			// Runs after the loop, including after a cancel.
			GetTypeListCommand getTypeListCommand = new GetTypeListCommand(
					mContext);
			getTypeListCommand.exec(deviceManger);
		} finally {
			try {
				// Release failures are printed and swallowed so they never replace an exception
				// from the upload.
				hmiAdapter.uploadFileInfoRelease();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private List<FileInfo> getFileList() {
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		if (fileType.equals(FileType.Photo)) {
			LocalPhotoDao photoProvider = new LocalPhotoDao(mContext);

			fileInfoList = photoProvider.getAllFromLocal();
		} else if (fileType.equals(FileType.Video)) {
			LocalVideoDao localVideoProvider = new LocalVideoDao(mContext);
			fileInfoList = localVideoProvider.getAllFromLocal();
		} else {
			LocalFileDao localOtherProvider = new LocalFileDao(mContext);
			fileInfoList = localOtherProvider.getAllFromLocal();
		}
		return fileInfoList;
	}
}
