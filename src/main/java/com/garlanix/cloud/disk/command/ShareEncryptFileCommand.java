/*
 * Downloads encrypted files from the disk into a local share directory and returns entries whose
 * paths point at the local copies. The caller supplies either an explicit file list or isAll mode,
 * with an optional type, directory id and deselected files, and sets localDir before calling exec.
 * exec drops empty files and directories and sums their sizes for progress. For each file it
 * either reuses a same-size local copy or downloads into the cache and hands the file to a photo,
 * video or other store. One transfer callback turns byte counts into per-file and overall
 * percentages.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.display.command.DecryptFilesCommand;
import com.garlanix.cloud.controller.share.GetDiskShareListCommand;
import com.garlanix.cloud.controller.share.GetShareListResult;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareEncryptFileCommand extends DeviceCommand<List<FileInfo>> {
	/**
	 * Files to transfer. exec replaces this list in isAll mode and prunes empty files and
	 * directories from it in place before the loop.
	 */
	private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
	private List<FileInfo> unSelectList = new ArrayList<FileInfo>();
	/**
	 * Collects entries for files that were transferred or already present, with their paths set
	 * into localDir. The contains check prevents duplicates, and the list is not cleared between
	 * exec calls.
	 */
	private List<FileInfo> resultList = new ArrayList<FileInfo>();
	private String localDir;
	private boolean isCanceled = false;

	private boolean isShared = false;
	private String dirId;
	private boolean isAll = false;
	private FileType fileType;

	private LocalPhotoDao mLocalPhotoProvider;
	private LocalVideoDao mLocalVideoProvider;
	private LocalDownloadDao mLocalFileProvider;

	private String from;

	public ShareEncryptFileCommand(Context context) {
		super(context);
		mLocalPhotoProvider = new LocalPhotoDao(context);
		mLocalVideoProvider = new LocalVideoDao(context);
		mLocalFileProvider = new LocalDownloadDao(context);
	}

	@SuppressWarnings("unused")
    private void dcryptFiles(DeviceManger manger) {
		if (!TextUtils.isEmpty(from) && from.equals("from_security")) {
			final String controlPass = manger.getControlPass();
			if (!TextUtils.isEmpty(controlPass)) {
				new DecryptFilesCommand(getContext(), controlPass);
			}
		}
	}

	/**
	 * Pages through the disk's share list for one file type. Each request starts at the count
	 * gathered so far, and paging stops once a result is null or its getResult() list is empty.
	 * For example, if two calls each add 200 items, the offsets sent are 0, 200 and then 400.
	 */
	private List<FileInfo> getUdiskShareFileList(DeviceManger manger,
			FileType fileType) throws Exception {
		GetDiskShareListCommand command = new GetDiskShareListCommand(mContext,
				fileType);
		List<FileInfo> files = new ArrayList<FileInfo>();
		GetShareListResult result = new GetShareListResult();
		do {
			command.setOffset(files.size());
			command.setDirId(dirId);
			result = command.exec(manger);
			if (result != null) {
				files.addAll(result.getShareDataList());
			}
		} while (result != null && result.getResult().size() > 0);
		return files;
	}

	@Override
	public List<FileInfo> exec(DeviceManger manger) throws Exception {
		final DefaultProgress progress = new DefaultProgress();
		final HMIAdapter hmiAdapter = HMIAdapter.getInstance();

		// One callback serves every download in the loop, so its fields carry state for the file
		// currently in flight across calls.
		TransferCallBack downloadCallBack = new TransferCallBack() {
			long fileFinishSize = 0;
			// Total size of the tracked file. A different totalSize marks a new file and resets
			// fileFinishSize.
			long fileFlag = 0;
			long lastSendTime = 0;

			@Override
			public void onTransfer(long totalSize, long finishSize) {
				// Once cancelled, byte counts are ignored so no further progress is posted.
				if (isCanceled || hmiAdapter.isCanceled()) {
					return;
				}
				Log.i("rquill", "onDownload " + totalSize + " / " + finishSize);
				// 总大小
				if (fileFlag == 0 || fileFlag != totalSize) {
					fileFlag = totalSize;
					fileFinishSize = 0;
				}
				fileFinishSize = finishSize;
				// On completion, the whole file size moves into the finished total and the
				// in-flight count returns to 0, so the file is not counted twice. For example,
				// with 300 bytes done and a 100-byte file at 40, the overall figure is 340/total.
				// When that file reaches 100, the finished total becomes 400 and the in-flight
				// count 0.
				if (finishSize >= totalSize) {
					progress.addFinishSize(totalSize);
					fileFinishSize = 0;
				} else {
					fileFinishSize = finishSize;
				}

				long finishSizeAll = fileFinishSize
						+ progress.getFinishSize();
				progress.setProgressPercent(fileFinishSize * 100d / totalSize);
				progress.setAllProgressPercent(finishSizeAll * 100d
						/ progress.getTotalSize());
				long currentTime = SystemClock.elapsedRealtime();
				// Progress is posted on the first call and afterwards at most once per 50 ms of
				// elapsed realtime, which wall-clock changes do not affect.
				if (lastSendTime == 0 || currentTime - lastSendTime > 50) {
					postProgressMessage(progress);
					lastSendTime = currentTime;
				}
			}

			@Override
			public void alreadyTransfer(boolean alreadyTransfer, long fileSize) {
				// When the adapter reports the file as already transferred, completion is posted
				// and its size is counted as finished without any byte callbacks.
				if (alreadyTransfer) {
					Log.i("rquill", "alreadyTransfer " + alreadyTransfer
							+ " / " + fileSize);
					postComplete();
					progress.addFinishSize(fileSize);
				}
			}
		};
		try {
			// In isAll mode the list comes from the disk's share listing instead of the caller's
			// list; a set fileType narrows the listing, otherwise all files are requested.
			if (isAll) {
				progress.setFinishCount(0);
				postProgressMessage(progress);
				FileType all = FileType.AllFile;
				List<FileInfo> itemList = new ArrayList<FileInfo>();
				if (fileType != null) {
					all = fileType;
				}
				itemList = getUdiskShareFileList(manger, all);
				// An empty listing returns null rather than the result list.
				if (itemList.isEmpty()) {
					fileInfoList = new ArrayList<FileInfo>();
					return null;
				} else {
					if (unSelectList != null && !unSelectList.isEmpty()) {
						// The deselected files and the listing go to ListUtils.getUDiskShareFile.
						// Directories are then removed from its result, iterating backward so
						// removals do not shift indices not yet visited.
						List<FileInfo> filterFileList = ListUtils
								.getUDiskShareFile(unSelectList, itemList);
						for (int i = filterFileList.size() - 1; i >= 0; i--) {
							if (filterFileList.get(i).isDirectory()) {
								filterFileList.remove(i);
							}
						}
						fileInfoList = filterFileList;
					} else {
						fileInfoList = itemList;
					}
				}
			}
			if (fileInfoList != null && !fileInfoList.isEmpty()) {
				long totalSize = 0;
				int i = 0;
				int num = fileInfoList.size();
				// This backward pass drops zero-size files and directories and sums the rest. For
				// example, sizes 10, 0 and a directory leave num at 1 and totalSize at 10.
				for (int j = fileInfoList.size() - 1; j >= 0; j--) {
					if (fileInfoList.get(j).getSize() == 0
							|| fileInfoList.get(j).isDirectory()) {
						fileInfoList.remove(j);
						num--;
					} else {
						totalSize += fileInfoList.get(j).getSize();
					}
				}
				progress.setTotalCount(num);
				progress.setTotalSize(totalSize);
				progress.setFinishSize(0);
				for (FileInfo file : fileInfoList) {
					// Checked before each file. On cancel, the callback is released, cancellation
					// is posted and the loop stops, returning whatever resultList holds so far.
					if (isCanceled || hmiAdapter.isCanceled()) {
						hmiAdapter.releaseTransferCallBack();
						postCancel();
						break;
					}
					// This local fileType shadows the field and holds the file's own type, which
					// picks the store below.
					FileType fileType = file.getFileType();
					// The finish count is the 1-based position of the file about to be handled. i
					// also advances for skipped files, so the count keeps matching the position.
					progress.setFinishCount(i + 1);
					if (!isPlainFileName(file.getName())) {
						log.w("rquill", "分享文件名无效 " + file.getName());
						i++;
						continue;
					}
					File localFile = new File(localDir, file.getName());

					boolean isExist = false;
					// 判断本地是否已存在
					if (localFile.exists()) {
						if (localFile.length() == file.getSize()) {
							isExist = true;
						}
					}
					progress.setMessage(mContext
							.getString(R.string.share_buffring)
							+ " "
							+ file.getName());

					if (!isExist) {// 本地不存在
						// Downloads go to the external cache directory when one is available, else
						// to the internal cache. A cached file of the same name is deleted first.
						final File downloadFile = mContext.getExternalCacheDir() != null ? mContext
								.getExternalCacheDir() : mContext.getCacheDir();
						final File fileCache = new File(downloadFile,
								file.getName());

						if (fileCache.exists()) {
							fileCache.delete();
						}
						int result = hmiAdapter.downloadEncryptFiles(
								file.getId(), fileCache.getAbsolutePath(),
								downloadCallBack);

						// Only a result of 0 leads to saving. Photo and Video have their own
						// stores, and every other type, including null, goes to the download
						// store.
						if (result == 0) {
							boolean isSave = false;

							if (fileType == FileType.Photo) {
								isSave = mLocalPhotoProvider.saveToSharePath(
										file, fileCache.getAbsolutePath(),
										localDir);
								log.w("rquill", " 图片下载后保存" + isSave);

							} else if (fileType == FileType.Video) {
								isSave = mLocalVideoProvider.saveToSharePath(
										file, fileCache.getAbsolutePath(),
										localDir);
								log.w("rquill", " 视频下载后保存 " + isSave);

							} else {
								isSave = mLocalFileProvider.saveToSharePath(
										file, fileCache.getAbsolutePath(),
										localDir);
								log.w("rquill", " 其它文件下载后保存 " + isSave);
							}
							// The entry is added whatever isSave returned, and its path names the
							// file in localDir, not the cache copy.
							if (!resultList.contains(file)) {
								File saveLocalFile = new File(localDir,
										file.getName());
								FileInfo clone = (FileInfo) file.clone();
								clone.setPath(saveLocalFile.getAbsolutePath());
								resultList.add(clone);
							}
						} else {
							log.w("rquill", "分享文件下载失败");
						}
					} else {
						if (!resultList.contains(file)) {
							File saveLocalFile = new File(localDir,
									file.getName());
							FileInfo clone = (FileInfo) file.clone();
							clone.setPath(saveLocalFile.getAbsolutePath());
							resultList.add(clone);
						}
						// 本地已存在
						progress.addFinishSize(file.getSize());
						progress.setAllProgressPercent(progress.getFinishSize()
								* 100d / progress.getTotalSize());
						postProgressMessage(progress, true);
						log.w("rquill",
								"分享文件已存在  "
										+ file.getName()
										+ progress.getFinishSize() * 100d
										/ progress.getTotalSize());
					}
					i++;
				}

			}
		} finally {
			// Runs after the early return, after a cancel and on exceptions, so the adapter's
			// transfer callback is released on each of these exits.
			hmiAdapter.releaseTransferCallBack();
		}
		return resultList;
	}

	/**
	 * Rejects empty names, "." and "..", and any name containing a forward slash, a backslash or
	 * the platform separator. This keeps new File(localDir, name) inside localDir.
	 */
	private static boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	@Override
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		HMIAdapter.getInstance().setCanceled(this.isCanceled);
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	/**
	 * Copies into the command's own list, so later changes to the caller's list do not affect it;
	 * null leaves the list empty.
	 */
	public void setFileInfoList(List<FileInfo> list) {
		this.fileInfoList.clear();
		if (list != null) {
			this.fileInfoList.addAll(list);
		}
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	/**
	 * Copies into the command's own list, so later changes to the caller's list do not affect it;
	 * null leaves the list empty. The list is only read in isAll mode.
	 */
	public void setUnSelectList(Collection<FileInfo> list) {
		this.unSelectList.clear();
		if (list != null) {
			this.unSelectList.addAll(list);
		}
	}

}
