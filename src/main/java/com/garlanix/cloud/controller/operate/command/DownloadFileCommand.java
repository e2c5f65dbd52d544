/*
 * Downloads files from a connected disk device into the app's cache directory, one file after
 * another, and records each downloaded file in the local photo, video or download store. Callers
 * set either an explicit file list or isAll, with an optional type, dirId and excluded files, plus
 * a local directory, and then call exec. exec can page the device's full listing, drops zero-size
 * and directory entries, skips files that already exist locally, and otherwise downloads each file
 * with up to three attempts through the HMIAdapter singleton. One TransferCallBack feeds a shared
 * DefaultProgress, and listeners are told about progress, each completed file and errors through
 * handler posts.
 */
package com.garlanix.cloud.controller.operate.command;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadFileCommand extends DeviceCommand<TransferDataListResult<FileInfo>> {

	/**
	 * Files to download; in isAll mode exec replaces this list with the device listing, and exec
	 * removes entries with zero size and directories from it before downloading.
	 */
	private List<FileInfo> fileInfoList = new ArrayList<>();
	/**
	 * Passed to every paged listing request in getUdiskFileList, so it only matters when isAll is
	 * set.
	 */
	private String dirId;

	/**
	 * Also copied into the result; in isAll mode a null value lists FileType.AllFile.
	 */
	private FileType fileType;
	/**
	 * Passed to the DAO existence checks and to saveData, and used to build the path handed to the
	 * media scanner.
	 */
	private String localDir;

	/**
	 * Checked before each file and in every transfer callback; setCanceled also forwards the flag
	 * to the adapter singleton.
	 */
	private boolean isCanceled = false;
	private boolean isShared = false;
	/**
	 * Files to leave out when isAll is set; the setter copies into this list, so later changes to
	 * the caller's collection have no effect.
	 */
	private List<FileInfo> unSelectList = new ArrayList<>();
	private boolean isAll = false;

	private LocalPhotoDao mLocalPhotoProvider;
	private LocalVideoDao mLocalVideoProvider;
	private LocalDownloadDao mLocalFileProvider;

	public DownloadFileCommand(Context context) {
		super(context);
		this.mLocalPhotoProvider = new LocalPhotoDao(context);
		this.mLocalVideoProvider = new LocalVideoDao(context);
		this.mLocalFileProvider = new LocalDownloadDao(context);
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	/**
	 * Clears the list and then copies, so repeated calls replace the list rather than append to
	 * it.
	 */
	public void setFileInfoList(Collection<FileInfo> list) {
		fileInfoList.clear();
		fileInfoList.addAll(list);
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Pages through the device listing, using the number of entries collected so far as the
	 * offset; for example, pages of 100 and then 30 entries use offsets 0, 100 and 130. The loop
	 * stops on a null result or an empty getResult() list.
	 */
	private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType fileType) throws Exception {
		GetFileListResult result;
		GetDiskFileListCommand cmd = new GetDiskFileListCommand(mContext, fileType);

		List<FileInfo> list = new ArrayList<>();
		do {
			cmd.setOffset(list.size());
			cmd.setDirId(dirId);
			result = cmd.exec(deviceManger);
			if (result != null) {
				list.addAll(result.getFileInfoList());
			}
		} while (result != null && result.getResult().size() > 0);

		return list;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	@Override
	public TransferDataListResult<FileInfo> exec(final DeviceManger deviceManger) throws Exception {
		// Shared by the callback and the per-file loop, so byte totals from skipped files and from
		// downloaded files add into the same counters.
		final DefaultProgress progress = new DefaultProgress();
		final HMIAdapter adapter = HMIAdapter.getInstance();

		TransferDataListResult<FileInfo> result = new TransferDataListResult<>();
		List<FileInfo> successList = new ArrayList<>();
		List<FileInfo> failedList = new ArrayList<>();
		List<FileInfo> invalidList = new ArrayList<>();

		// A single callback instance serves every file, so its fields carry over from one download
		// to the next.
		final TransferCallBack callback = new TransferCallBack() {
			long lastSendTime;
			long fileFinishSize = 0;
			long lastFileSize = 0;

			@Override
			public void alreadyTransfer(boolean bln, long value) {
				if (bln) {
					Log.i("mhartley", "alreadyTransfer " + bln + " / " + value);

					postComplete();

					progress.addFinishSize(value);
				}
			}

			@Override
			public void onTransfer(long fileSize, long transferSize) {

				// After a cancel, progress is no longer updated or posted.
				if (isCanceled || adapter.isCanceled()) {
					return;
				}

				Log.i("mhartley", "onDownload " + fileSize + " / " + transferSize);

				// A change in fileSize is treated as the start of a new file, which resets the
				// partial byte count for that file.
				if (lastFileSize == 0 || lastFileSize != fileSize) {
					lastFileSize = fileSize;
					fileFinishSize = 0;
				}
				fileFinishSize = transferSize;

				// Once the file is complete, its full size moves into the cumulative total and the
				// partial count is reset, so finishSize does not count it twice.
				if (transferSize >= fileSize) {
					progress.addFinishSize(fileSize);
					fileFinishSize = 0;
				} else {
					fileFinishSize = (transferSize);
				}

				double allProgressPercent;
				double progressPercent;

				// Example: with totalSize 1000, 400 bytes finished and a 600-byte file at 150,
				// finishSize is 550, so the overall progress is 55% and the file progress is 25%.
				long finishSize = fileFinishSize + progress.getFinishSize();

				double percent = transferSize * 100.0 / fileSize;
				progressPercent = percent;
				progress.setProgressPercent(progressPercent);

				allProgressPercent = finishSize * 100.0 / progress.getTotalSize();
				progress.setAllProgressPercent(allProgressPercent);


				long curTime = SystemClock.elapsedRealtime();
				// Throttles posts to at most one per 50 ms of elapsed realtime.
				if (lastSendTime == 0 || curTime - lastSendTime > 50) {
					postProgressMessage(progress);
					lastSendTime = curTime;
				}

			}
		};

		try {
			// Replaces fileInfoList with the full device listing minus the excluded files; when
			// the device has no files, exec returns null instead of a result.
			if (isAll) {
				progress.setMessage(mContext.getString(R.string.download_file_loading) + " ...");
				progress.setFinishCount(0);
				postProgressMessage(progress);

				FileType currentType = fileType == null ? FileType.AllFile : fileType;

				List<FileInfo> tempList = getUdiskFileList(deviceManger, currentType);
				List<FileInfo> tempResultList = new ArrayList<>();
				if (tempList.isEmpty()) {
					fileInfoList = new ArrayList<>();
					return null;
				} else if (this.unSelectList != null && !this.unSelectList.isEmpty()) {
					// Iterates in reverse so that remove(i) does not shift entries not yet
					// visited.
					tempResultList = ListUtils.getUDiskNeededFile(unSelectList, tempList);
					for (int i = tempResultList.size() - 1; i >= 0; i--) {
						if (tempResultList.get(i).isDirectory()) {
							tempResultList.remove(i);
						}
					}
					fileInfoList = tempResultList;
				} else {
					fileInfoList = tempList;
				}
			}

			if (fileInfoList != null && !fileInfoList.isEmpty()) {
				int totalCount = fileInfoList.size();
				long totalSize = 0;

				// Also iterates in reverse for safe removal; invalid entries count toward neither
				// totalCount nor totalSize. For example, sizes 10, 0 and 5 give a count of 2 and a
				// size of 15.
				for (int i = fileInfoList.size() - 1; i >= 0; i--) {
					if (fileInfoList.get(i).getSize() == 0 || fileInfoList.get(i).isDirectory()) {
						totalCount--;
						FileInfo invalidFile = fileInfoList.remove(i);
						if (!invalidList.contains(invalidFile)) {
							invalidList.add(invalidFile);
						}
					} else {
						totalSize = totalSize + fileInfoList.get(i).getSize();
					}
				}

				progress.setTotalCount(totalCount);
				progress.setTotalSize(totalSize);
				progress.setFinishSize(0);


				result.setTotal(totalCount);
				result.setFileType(fileType);

				int finishCount = 0;
				int existCount = 0;

				for (FileInfo file : fileInfoList) {
					// Remembered so the DeviceException handler can delete this file's partial
					// download.
					curFileInfo = file;

					// Stops the batch between files; the lists gathered so far are still returned.
					if (isCanceled || adapter.isCanceled()) {
						adapter.releaseTransferCallBack();
						postCancel();
						break;
					}

					finishCount++;
					boolean exist = false;
					progress.setFinishCount(finishCount);

					FileType type = file.getFileType();

					// Photos and videos are checked through their DAOs; other files count as
					// present when localDir holds a file with the same name and byte length.
					switch (type) {
						case Video:
							exist = mLocalVideoProvider.isExist(file, localDir);
							break;
						case Photo:
							exist = mLocalPhotoProvider.isExist(file, localDir);
							break;
						default:
							File tempFile = new File(localDir, file.getName());
							if (tempFile.exists() && tempFile.length() == file.getSize()) {
								exist = true;
								if (!successList.contains(file)) {
									successList.add(file);
								}
							}
							break;
					}

					int retryCount = 0;

					progress.setMessage(mContext.getString(R.string.download_file_loading) + " (" + progress.getFinishCount() + "/" + progress.getTotalCount() + ")" + "  " + file.getName());

					// Allows up to three download attempts; an existing file or a successful
					// download leaves the loop at once.
					while (retryCount < 3) {
						if (exist) {
							if (!successList.contains(file)) {
								successList.add(file);
							}
							existCount++;
							result.setExist(existCount);
							progress.addFinishSize(file.getSize());
							// Recomputed here because the transfer callback never runs for a file
							// that is skipped.
							double allProgressPercent = progress.getFinishSize() * 100.0 / progress.getTotalSize();
							progress.setAllProgressPercent(allProgressPercent);
							postProgressMessage(progress, true);

							log.w("mhartley", "文件已存在  " + file.getName() + progress.getFinishSize() * 100.0 / progress.getTotalSize());

							break;
						} else {
							// The download goes into the cache directory, preferring external
							// cache; saveData then receives both this path and localDir.
							File dir = mContext.getExternalCacheDir();
							if (dir == null) {
								dir = mContext.getCacheDir();
							}

							// Names that resolve outside the cache directory, such as "../x", are
							// marked failed with no retry.
							File localFile = resolveInDir(dir, file.getName());
							if (localFile == null) {
								if (!failedList.contains(file)) {
									failedList.add(file);
								}
								break;
							}
							// Removes any leftover file of the same name before downloading.
							if (localFile.exists()) {
								localFile.delete();
							}

							// The thrown exception is caught by the DeviceException handler below
							// and ends the whole batch.
							if (!isHasLocalSpace(file.getSize())) {// 本地空间不足//-63
								result.setLocalMemOut(true);
								postDataError(result);
								throw new DeviceException("-63");
							}

							if (adapter.downFileToPhone(file.getId(), localFile.getAbsolutePath(), callback)) {
								if (FileType.Photo == file.getFileType()) {
									// 图片插入媒体库
									if (Build.VERSION.SDK_INT < 19) {
										boolean isExist = mLocalPhotoProvider.saveData(file, localFile.getAbsolutePath(), localDir);
										log.w("mhartley", " 图片下载后保存到媒体库" + isExist);
									} else {
										boolean isSave = mLocalPhotoProvider.saveData(file, localFile.getAbsolutePath(), localDir);
										if (!isSave) {
											String path = localDir;
											if (path == null || path.isEmpty()) {
												path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
											}
											final File fi = new File(path, file.getName());
											final String filePath = fi.getAbsolutePath();
											MediaScannerConnection.scanFile(mContext, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(String path, Uri uri) {
													log.w("mhartley", "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
												}
											});

										}
									}
								} else if (FileType.Video == file.getFileType()) {
									// 视频插入媒体库
									if (Build.VERSION.SDK_INT < 19) {
										boolean isExist = mLocalVideoProvider.saveData(file, localFile.getAbsolutePath(), localDir);
										log.w("mhartley", " 视频下载后保存到媒体库" + isExist);
									} else {
										boolean isSave = mLocalVideoProvider.saveData(file, localFile.getAbsolutePath(), localDir);
										if (!isSave) {
											String path = localDir;
											if (path == null || path.isEmpty()) {
												path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
											}
											final File fi = new File(path, file.getName());
											final String filePath = fi.getAbsolutePath();

											MediaScannerConnection.scanFile(mContext, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(String path, Uri uri) {
													log.w("mhartley", " file 存在 = " + fi.exists() + "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
												}
											});
										}
									}
								} else {

									// The saveData result is ignored here; on API 19 and above the
									// path localDir/name is scanned.
									mLocalFileProvider.saveData(file, localFile.getAbsolutePath(), localDir);
									String path = localDir;
									if (Build.VERSION.SDK_INT >= 19) {
										final File fi = new File(path, file.getName());
										MediaScannerConnection.scanFile(mContext, new String[]{fi.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(String path, Uri uri) {
												log.w("mhartley", " file 存在 = " + fi.exists() + "未连接U盘 扫描位置 path = " + path + "  uri = " + uri);
											}
										});
									}
								}
								if (!successList.contains(file)) {
									successList.add(file);
								}
								// An earlier failed attempt may have added this file to
								// failedList, so a later success removes it.
								failedList.remove(file);
								postDataComplete(file);
								break;
							} else {
								if (!failedList.contains(file)) {
									failedList.add(file);
								}
								retryCount++;
							}
						}
					}

				}

				result.setSuccessList(successList);
			}

		} catch (DeviceException e) {
			log.w("mhartley", "文件下载出现异常  " + e.getLocalizedMessage());
			result.setException(true);

			// The directory is picked by mount state here, which can differ from the null check
			// used when downloading.
			File dir = mContext.getExternalCacheDir();
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				dir = mContext.getCacheDir();
			}
			if (curFileInfo != null) {
				File temp = resolveInDir(dir, curFileInfo.getName());
				if (temp != null && temp.exists()) {
					temp.delete();
				}
			}

			postDataError(result);
			throw new DeviceException(e);
		} finally {
			// Runs on every exit, including the early null return and a cancel.
			adapter.releaseTransferCallBack();
		}

		result.setFailedList(failedList);
		result.setSuccessList(successList);
		result.setInvalidList(invalidList);

		return result;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	private FileInfo curFileInfo;

	/**
	 * Sets both this command's flag and the adapter's, so the callback and the per-file loop both
	 * see the cancel.
	 */
	@Override
	public void setCanceled(boolean isCanceled) {

		this.isCanceled = isCanceled;
		HMIAdapter.getInstance().setCanceled(this.isCanceled);
	}

	public void setUnSelectList(Collection<FileInfo> unSelectList) {
		this.unSelectList.clear();
		this.unSelectList.addAll(unSelectList);

	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	/**
	 * Accepts the file only if its canonical path lies strictly under the directory's canonical
	 * path; a null dir is resolved against the working directory. An IOException yields null. For
	 * example, dir /cache with "a.jpg" gives /cache/a.jpg, while "../a.jpg" is rejected.
	 */
	private static File resolveInDir(File dir, String name) {
		File f = new File(dir, name);
		try {
			String base = (dir == null ? new File("") : dir).getCanonicalPath();
			if (f.getCanonicalPath().startsWith(base + File.separator)) {
				return f;
			}
		} catch (IOException e) {
			// fall through
		}
		return null;
	}

	/**
	 * Requires free space above twice the file size plus 52,428,800; a 100,000,000-byte file needs
	 * more than 252,428,800 available. Missing disk info counts as no space.
	 */
	private boolean isHasLocalSpace(long size) {
		LocalDiskInfo info = HMIAdapter.getInstance().getLocalDiskInfo();
		if (info != null) {
			return info.getAvailable() > 2 * size + 50 * 1024 * 1024;
		} else {
			return false;
		}
	}

	/**
	 * Casts the generic listener and posts through sHandler, so onDataComplete runs on that
	 * handler's thread; nothing is posted without a listener.
	 */
	public void postDataComplete(final FileInfo fileInfo) {
		final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
		if (listener != null) {
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onDataComplete(fileInfo);
				}
			});
		}
	}

	/**
	 * Used both before the -63 throw and in the exception handler, posting the partly filled
	 * result to onError.
	 */
	public void postDataError(final TransferDataListResult<FileInfo> fileInfoList) {
		final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
		if (listener != null) {
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onError(fileInfoList);
				}
			});
		}
	}

}
