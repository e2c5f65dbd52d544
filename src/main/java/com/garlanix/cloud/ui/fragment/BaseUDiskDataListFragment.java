/*
 * Lists the files of one directory on a device disk in a multi-select list and runs file
 * operations on them as device commands. Each operation builds a DeviceCommand through an
 * onCreate…Command factory and attaches a CommandListener that drives the loading dialog, toasts
 * and the list adapter. It then passes the command to the DeviceManger and keeps the returned
 * CommandTask in a field, so a second start is ignored while the first is still running.
 * Navigation state lives in the hosting MyUdiskListActivity and is reached through getter and
 * setter pairs: directory id, path, visited ids and paths, the decrypt and upload lists, and the
 * select-all flag. List pages are fetched by offset, and a short page ends paging.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.api.MusicEvent;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.CreateUDiskDirCommand;
import com.garlanix.cloud.device.command.DecryptFilesCommand;
import com.garlanix.cloud.device.command.DeleteAllCommand;
import com.garlanix.cloud.device.command.DeleteMediaFileCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadFileDirCommand;
import com.garlanix.cloud.device.command.EncryptFilesCommand;
import com.garlanix.cloud.device.command.GetUdiskFileCommand;
import com.garlanix.cloud.device.command.ShareCloudFilesCommand;
import com.garlanix.cloud.device.command.SyncFileDirCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.ui.activity.BaseTabActivity;
import com.garlanix.cloud.ui.activity.LocalDiskActivity;
import com.garlanix.cloud.ui.activity.MusicPlayActivity;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.cloud.utils.ImageUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for disk-listing fragments: subclasses supply getFileType() and may override the
 * showCreateFolderBt hook, which does nothing here. The generic arguments fix the row type to
 * FileInfo and the list result to GetFileListResult.
 */
public abstract class BaseUDiskDataListFragment extends BaseCloudDataListFragment<FileInfo, GetFileListResult, Void, Void, Void> {

	/**
	 * Handle of the running or last list load; loadData returns early while it is not done, and
	 * onDestroy cancels it if unfinished.
	 */
	private CommandTask<GetFileListResult> mGetFileListTask;
	private CommandTask<Void> mCreateFolderTask;
	/**
	 * Decrypt handles, checked by decryptAllFiles and decryptFiles so that a repeated tap does not
	 * start a second command.
	 */
	private CommandTask<Void> mDecryptAllTask;
	private CommandTask<Void> mDecryptTask;
	/**
	 * Upload handles; besides the start guards, the cancel dialog in startUploadCancel cancels
	 * them and sets them to null.
	 */
	private CommandTask<Void> mUploadTask;
	private CommandTask<Void> mUploadAllTask;
	/**
	 * Holds the stop-upload confirmation dialog last built by startUploadCancel.
	 */
	private MaterialDialog mProgressDialog;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive MusicEvent posts; onDestroy pairs it with
		// unregister.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initData() {
		// Posting to the swipe layout runs the block after the view is attached, so
		// setRefreshing(true) shows the spinner for the first load.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				// For the AllFile type the fragment always opens at the activity's root directory
				// with path "/", replacing whatever directory the activity held; other types keep
				// the activity's current directory.
				if (getFileType().equals(FileType.AllFile)) {
					setDirId(getRootDirectory());
					setPath("/");
				}

				// Visited directory ids and paths are stored once each; an id or path already in
				// the list is not added again.
				if (!getDirMap().contains(getDirId())) {
					getDirMap().add(getDirId());
				}

				if (!getPathList().contains(getPath())) {
					getPathList().add(getPath());
				}
				loadData(0);
			}
		});
	}
	/**
	 * Builds the request for one page of a directory: offset and lastName together position the
	 * page, a null lastName is sent as an empty string, and the category is fixed to
	 * "all_disk_file".
	 */
	protected DeviceCommand<GetFileListResult> onCreateGetUdiskFileCommand(String dirId, int offset, String lastName) {
		GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(getActivity(), 0, getFileType());
		getUdiskFileCommand.setDirId(dirId);
		getUdiskFileCommand.setCategory("all_disk_file");
		getUdiskFileCommand.setOffset(offset);
		getUdiskFileCommand.setLastName(lastName == null ? "" : lastName);
		return getUdiskFileCommand;
	}

	@Override
	protected DeviceCommand<GetFileListResult> onCreateGetListCommand(BackupInfo backupInfo, int offset) {
		// Returns null; listing in this class goes through onCreateGetUdiskFileCommand, which
		// loadData calls.
		return null;
	}

	@Override
	protected DeviceCommand<Void> onCreateDownloadCommand(BackupInfo backupInfo, Collection<FileInfo> selectList, boolean isShare) {
		// The loop only warns: at the first directory it toasts and stops scanning, yet the
		// command below is still built from the whole selection.
		for (FileInfo info : selectList) {
			if (info.isDirectory()) {
				ToastUtils.show(getActivity(), R.string.directory_error);
				break;
			}
		}
		// The isShare flag both picks the local target folder through getRootShareLocalDir and is
		// passed on to the command.
		DownloadFileDirCommand downloadFileDirCommand = new DownloadFileDirCommand(getActivity());
		downloadFileDirCommand.setFileInfoList(selectList);
		downloadFileDirCommand.setFileType(getFileType());
		downloadFileDirCommand.setLocalDir(getRootShareLocalDir(isShare));
		downloadFileDirCommand.setShared(isShare);
		return downloadFileDirCommand;
	}

	@Override
	protected DeviceCommand<Void> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
		// Returns null; the select-all download in this class is handed to LocalDiskActivity by
		// downloadFiles instead.
		return null;
	}

	@Override
	protected DeviceCommand<Collection<FileInfo>> onCreateDownloadShareAllCommand(Collection<FileInfo> unSelectList) {
		// Share-all is described by exclusion: the command gets the current directory and the rows
		// the user unticked, with the same "all_disk_file" category as the list request.
		ShareCloudFilesCommand downloadFileCommand = new ShareCloudFilesCommand(getActivity());
		downloadFileCommand.setFileType(getFileType());
		downloadFileCommand.setUnSelectList(unSelectList);
		downloadFileCommand.setLocalDir(getRootShareLocalDir(true));
		downloadFileCommand.setDirId(getDirId());
		downloadFileCommand.setCategory("all_disk_file");
		downloadFileCommand.setFrom(from);
		return downloadFileCommand;
	}


	@Override
	protected DeviceCommand<Void> onCreateDeleteCommand(BackupInfo backupInfo, Collection<FileInfo> selectList) {
		// Deletes exactly the chosen rows, while the delete-all variant below sends the current
		// directory plus the unticked rows.
		DeleteMediaFileCommand deleteMediaFileCommand = new DeleteMediaFileCommand(getActivity(), 0);
		deleteMediaFileCommand.setDeleteList(selectList);
		return deleteMediaFileCommand;
	}

	@Override
	protected DeviceCommand<Void> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
		DeleteAllCommand deleteAllCommand = new DeleteAllCommand(getActivity(), 0);
		deleteAllCommand.setUnSelectFileList(unSelectList);
		deleteAllCommand.setBackupInfo(backupInfo);
		deleteAllCommand.setFileType(getFileType());
		deleteAllCommand.setStrDir(getDirId());
		return deleteAllCommand;
	}

	@Override
	protected DeviceCommand<Void> onCreateEncryptCommand(Collection<FileInfo> selectList, String password, String from) {
		// Encrypts the chosen rows; the all variant below sends the unticked rows and the current
		// directory id instead of a selection.
		EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), password);
		encryptFilesCommand.setSelectList(selectList);
		encryptFilesCommand.setFrom(from);
		encryptFilesCommand.setFileType(getFileType());
		return encryptFilesCommand;
	}

	@Override
	protected DeviceCommand<Void> onCreateEncryptAllCommand(Collection<FileInfo> unSelectList, String password, String from) {
		EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), password);
		encryptFilesCommand.setUnSelectList(unSelectList);
		encryptFilesCommand.setFrom(from);
		encryptFilesCommand.setFileType(getFileType());
		encryptFilesCommand.setDirId(getDirId());
		return encryptFilesCommand;
	}

	public DeviceCommand<Void> onCreateDecryptCommand(Collection<FileInfo> selectList, String pass, String dirId) {
		// The decrypt commands receive the current directory id through setIdStr; only the list
		// setter differs between the two variants.
		DecryptFilesCommand decryptFilesCommand = new DecryptFilesCommand(getActivity(), pass);
		decryptFilesCommand.setSelectList(selectList);
		decryptFilesCommand.setIdStr(dirId);
		return decryptFilesCommand;
	}

	public DeviceCommand<Void> onCreateDecryptAllCommand(Collection<FileInfo> unSelectList, String pass, String dirId) {
		DecryptFilesCommand decryptFilesCommand = new DecryptFilesCommand(getActivity(), pass);
		decryptFilesCommand.setUnSelectList(unSelectList);
		decryptFilesCommand.setIdStr(dirId);
		return decryptFilesCommand;
	}

	public DeviceCommand<Void> onCreateFolderCommand(String name, String strId) {
		// The command constructor takes the parent id before the name, the reverse of this
		// method's parameter order.
		CreateUDiskDirCommand createUDiskDirCommand = new CreateUDiskDirCommand(getActivity(), strId, name);
		return createUDiskDirCommand;
	}

	/**
	 * Uploads go into the current directory, and their type comes from the activity's file type
	 * via getUploadFileType, not from this fragment's getFileType().
	 */
	private DeviceCommand<Void> onCreateUpload2UdiskCommand(Collection<FileInfo> upLoadDataList) {
		SyncFileDirCommand syncFileDirCommand = new SyncFileDirCommand(getActivity());
		syncFileDirCommand.setFileInfoList(upLoadDataList);
		syncFileDirCommand.setTargetDir(getDirId());
		syncFileDirCommand.setType(getUploadFileType());
		return syncFileDirCommand;
	}

	/**
	 * Select-all upload: the command receives the rows to leave out rather than the rows to send.
	 */
	private DeviceCommand<Void> onCreateUploadAll2UdiskCommand(Collection<FileInfo> unSelectList) {
		SyncFileDirCommand syncFileDirCommand = new SyncFileDirCommand(getActivity());
		syncFileDirCommand.setUnSelectList(unSelectList);
		syncFileDirCommand.setTargetDir(getDirId());
		syncFileDirCommand.setType(getUploadFileType());
		return syncFileDirCommand;
	}


	/**
	 * Synchronized, and returns early while the previous load is running, so a page request made
	 * during a refresh is dropped rather than queued; it also returns without doing anything when
	 * no connected device manager exists.
	 */
	@Override
	synchronized protected void loadData(final int offset) {
		if (mGetFileListTask != null && !mGetFileListTask.isDone()) {
			return;
		}

		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;
		}

		// Directory id and lastName are read from the activity at call time, so the page belongs
		// to whatever directory is current when the load starts.
		DeviceCommand<GetFileListResult> getUdiskFileCommand = onCreateGetUdiskFileCommand(getDirId(), offset, getLastName());
		getUdiskFileCommand.setCommandListener(new CommandListener<GetFileListResult>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(final GetFileListResult result) {
				if (result != null) {
					// totalCount keeps the server's total for the whole directory; setSelectNumStr
					// uses it for the title when every page is counted as selected.
					totalCount = result.getDiskFileTotalNum();
				}

				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				// a page shorter than 20 entries means there is nothing more to load
				if (result == null) {
					// A null result also ends paging, so no further page is requested after a
					// failed parse.
					isLoadedDone = true;
				} else if (result.getResult().isEmpty() || result.getResult().size() < 20) {
					isLoadedDone = true;
				}
				// Offset 0 replaces the adapter rows, which refreshes and directory changes rely
				// on; a positive offset appends the page and posts it with the file type as a
				// SimpleEvent. A negative offset leaves the adapter untouched.
				if (offset == 0) {
					mMultiChoiceAdapter.setData(result == null ? null : result.getResult());
				} else if (offset > 0) {
					mMultiChoiceAdapter.addData(result == null ? null : result.getResult());
					EventBus.getDefault().post(new SimpleEvent<FileInfo>(result == null ? null : result.getResult(), getFileType()));
				}

				if (mMultiChoiceAdapter.getDataList().isEmpty()) {

				}
				// Keeps newly loaded rows consistent with edit mode: status 2 (select all) ticks
				// them and status 1 unticks them. Example: with select-all active and 20 rows
				// shown, loading the next 20 marks those as selected too.
				if (mIsOnEdit) {
					if (mEditStatus == 2) {
						mMultiChoiceAdapter.setSelectedAll(true, mEditStatus, false);
					} else if (mEditStatus == 1) {
						mMultiChoiceAdapter.setSelectedAll(false, mEditStatus, false);
					}
				}
			}

			@Override
			public void onProgress(CommandProgress progress) {
			}

			@Override
			public void onError(Exception e) {

				// The failure toast appears only when the spinner was visible, so a failed later
				// page fails silently.
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
					ToastUtils.show(getActivity(), getString(R.string.refresh_failed));
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete() {
			}
		});

		// Storing the handle arms the busy check at the top of this method.
		mGetFileListTask = deviceManger.executeCommand(getUdiskFileCommand);
	}

	/**
	 * Returns a new list holding only the entries of the given type, in their original order; an
	 * empty input gives an empty list.
	 */
	private List<FileInfo> getSplitDataList(List<FileInfo> result, FileType fileType) {
		List<FileInfo> dataList = new ArrayList<>();
		for (FileInfo fileInfo : result) {
			if (fileInfo.getFileType().equals(fileType)) {
				dataList.add(fileInfo);
			}
		}
		return dataList;
	}

	/**
	 * Each getter below returns null, or false, and each setter does nothing when the host is not
	 * MyUdiskListActivity; callers such as initData dereference the results directly, so they rely
	 * on that host.
	 */
	protected Collection<FileInfo> getUnSelectList() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getUnSelectList();
		}
		return null;
	}

	protected void setUnSelectList(Collection<FileInfo> unSelectList) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setUnSelectList(unSelectList);
		}
	}

	protected Collection<FileInfo> getDecryptList() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getDecryptList();
		}
		return null;
	}

	protected void setDecryptList(Collection<FileInfo> decryptList) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setDecryptList(decryptList);
		}
	}

	protected Collection<FileInfo> getUploadList() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getUploadList();
		}
		return null;
	}

	protected void setUploadList(Collection<FileInfo> uploadList) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setUploadList(uploadList);
		}
	}

	/**
	 * Current directory id; onBackPressed compares it with getRootDirectory() to decide whether
	 * back leaves the screen.
	 */
	protected String getDirId() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getDirId();
		}
		return null;
	}

	protected void setDirId(String dirId) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setDirId(dirId);
		}
	}

	protected String getPath() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getPath();
		}
		return null;
	}

	protected void setPath(String path) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setPath(path);
		}
	}

	/**
	 * Visited directory ids; initData and onUdiskItemClick add to the returned list in place and
	 * onBackPressed clears it.
	 */
	protected LinkedList<String> getDirMap() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getDirMap();
		}
		return null;
	}

	protected void setDirMap(LinkedList<String> dirMap) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setDirMap(dirMap);
		}
	}

	/**
	 * Visited paths, appended alongside the directory ids; setParentName checks it for emptiness.
	 */
	protected LinkedList<String> getPathList() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getPathList();
		}
		return null;
	}

	protected void setPathList(LinkedList<String> dirMap) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setPathList(dirMap);
		}
	}

	/**
	 * Name passed to the list request together with the offset to locate the next page.
	 */
	protected String getLastName() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getLastName();
		}
		return null;
	}

	protected void setLastName(String lastName) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setLastName(lastName);
		}
	}

	protected String getRootDirectory() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getRootDirectory();
		}
		return null;
	}

	protected String getParentPath() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getParentPath();
		}
		return null;
	}

	protected String getParentName() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getParentName();
		}
		return null;
	}

	/**
	 * Select-all flag kept by the activity; decryptAllFiles reports it in the result intent and
	 * both upload flows reset it to false.
	 */
	protected boolean isAll() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).isAll();
		}
		return false;
	}

	protected void setIsAll(boolean isAll) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setIsAll(isAll);
		}
	}

	/**
	 * This is the activity's file type, which can differ from this fragment's getFileType(); it
	 * becomes the type of the upload commands.
	 */
	protected FileType getUploadFileType() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			return ((MyUdiskListActivity) activity).getFileType();
		}
		return null;
	}

	protected void setUploadFileType(FileType fileType) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).setFileType(fileType);
		}
	}

	/**
	 * A directory row opens that directory: the id and a one-level path "/"+name are stored, the
	 * offset and end-of-list flag reset, and page 0 replaces the list. Example: opening "Docs"
	 * inside another folder sets the path to "/Docs".
	 */
	protected void onUdiskItemClick(FileInfo info) {
		if (info.getFileType().equals(FileType.Directory)) {
			setDirId(info.getId());
			setPath("/" + info.getName());

			if (!getDirMap().contains(getDirId())) {
				getDirMap().add(getDirId());
			}

			if (!getPathList().contains(getPath())) {
				getPathList().add(getPath());
			}
			mOffset = 0;
			isLoadedDone = false;
			loadData(mOffset);

		} else {
			Log.i("UDiskFragment", " getFileType = " + getFileType() + " info.getFileType = " + info.getFileType());
			// The music test comes first, so a file not typed Music that ImageUtils.isCloudMusic
			// recognises by URL and name still opens in the music player.
			if (info.getFileType() == FileType.Music || ImageUtils.isCloudMusic(info.getCloudUrl(), info.getName())) {
				MusicPlayActivity.launch(getActivity(), info, "from_udisk");
			} else if (info.getFileType() == FileType.Photo) {
				// The photo viewer receives only the photos among the loaded rows, and the index
				// is taken in that filtered list. Example: rows [video, photo A, photo B]; tapping
				// B gives list [A, B] and index 1.
				List<FileInfo> dataList = new ArrayList<FileInfo>();
				for (FileInfo fileInfo : mMultiChoiceAdapter.getDataList()) {
					if (fileInfo.getFileType() == FileType.Photo) {
						dataList.add(fileInfo);
					}
				}
				PhotoDetailActivity.launch(getActivity(), dataList, dataList.indexOf(info), null, from, dataList.size(), getFileType().getCode());
			} else if (info.getFileType() == FileType.Video) {
				VideoViewActivity.launch(getActivity(), info, from);
			} else {
				// Any remaining type is opened through FileUtils.openCloudFile with the device
				// manager.
				FileUtils.openCloudFile(getActivity(), info, getDeviceManger());
			}
		}
	}

	protected void createFolder() {
		// Only onConfirm acts; dismissing the name dialog creates nothing.
		showInputFileNameDialog(getString(R.string.create_new_folder), getString(R.string.input_folder_name), new InuputCallBack() {
			@Override
			public void onConfirm(String name) {
				startCreateFolder(name);
			}

			@Override
			public void onEncrypt(String pass) {
			}

			@Override
			public void onModifyPass(String orgPass, String newPass) {

			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Returns early while an earlier create is still running, or when there is no device manager;
	 * the connection state is not checked here.
	 */
	private void startCreateFolder(String name) {
		if (mCreateFolderTask != null && !mCreateFolderTask.isDone()) {
			return;
		}

		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null) {
			return;
		}

		// The folder is created inside the directory current at this moment.
		DeviceCommand<Void> createFolderCommand = onCreateFolderCommand(name, getDirId());
		createFolderCommand.setCommandListener(new CommandListener<Void>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Void result) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), R.string.create_folder_success);
				mOffset = 0;
				// Reloading page 0 replaces the rows, so the new folder appears in the list.
				loadData(mOffset);
			}

			@Override
			public void onProgress(CommandProgress decryptProgress) {
			}

			@Override
			public void onError(Exception e) {
				// The toast text joins the fixed failure string with a message that
				// ExceptionString derives from the cause's localized message.
				ToastUtils.show(getActivity(), getString(R.string.create_folder_failed) + ExceptionString.getErrorMessage(getActivity(), e.getCause().getLocalizedMessage()));
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
				if (mActionMode != null) {
					mActionMode.finish();
				}
			}

			@Override
			public void onComplete() {
			}
		});
		mCreateFolderTask = deviceManger.executeCommand(createFolderCommand);
	}

	/**
	 * When the stored control password is empty the user is asked for one, and decryptAllFiles
	 * runs only on confirm; cancelling does nothing. Otherwise the stored password is used without
	 * a prompt.
	 */
	protected void decryptAll() {
		final DeviceManger deviceManger = getDeviceManger();
		String password = deviceManger.getControlPass();

		if (password.isEmpty() || !password.equals(deviceManger.getControlPass())) {
			showComfirmPassDialog(getString(R.string.encrypt_input_pass), getString(R.string.encrypt_encrypt_file_content), new InuputCallBack() {
				@Override
				public void onConfirm(String pass) {
					decryptAllFiles(pass);
				}

				@Override
				public void onEncrypt(String pass) {
				}

				@Override
				public void onModifyPass(String orgPass, String newPass) {

				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			decryptAllFiles(password);
		}
	}

	/**
	 * Same password handling as decryptAll, but it leads to decryptFiles, which works on the
	 * chosen rows.
	 */
	protected void decrypt() {
		final DeviceManger deviceManger = getDeviceManger();
		String password = deviceManger.getControlPass();

		if (password.isEmpty() || !password.equals(deviceManger.getControlPass())) {
			showComfirmPassDialog(getString(R.string.encrypt_input_pass), getString(R.string.encrypt_encrypt_file_content), new InuputCallBack() {
				@Override
				public void onConfirm(String pass) {
					decryptFiles(pass);
				}

				@Override
				public void onEncrypt(String pass) {
				}

				@Override
				public void onModifyPass(String orgPass, String newPass) {

				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			decryptFiles(password);
		}
	}

	/**
	 * Needs a connected device and a non-empty decrypt list, although the command itself is built
	 * from the unticked rows and the current directory.
	 */
	protected void decryptAllFiles(String pass) {
		if (mDecryptAllTask != null && !mDecryptAllTask.isDone()) {
			return;
		}

		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;

		}

		if (getDecryptList().isEmpty()) {
			return;
		}

		DeviceCommand<Void> decryptFileCommand = onCreateDecryptAllCommand(getUnSelectList(), pass, getDirId());
		decryptFileCommand.setCommandListener(new CommandListener<Void>() {

			@Override
			public void onStart() {
				showLoadingDialog(R.string.decrypt_file_loading, false);
			}

			@Override
			public void onResult(Void result) {
				// On success the decrypted rows are appended to the adapter before the list is
				// cleared, and the fragment then reports back and closes the activity.
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), R.string.decrypt_file_success);
				if (getDecryptList() != null) {
					List<FileInfo> list = new ArrayList<FileInfo>();
					list.addAll(getDecryptList());
					mMultiChoiceAdapter.addData(list);
					setDecryptList(null);
				}
				mOffset = 0;
				showCreateFolderBt(false);

				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					Intent intent = new Intent();
					intent.putExtra("result", true);
					intent.putExtra("isAll", isAll());
					// Result code 2 with "result" and "isAll" extras lets the caller that opened
					// this screen tell success from failure and whether select-all was used.
					activity.setResult(2, intent);
					((MyUdiskListActivity) activity).finish();

				}
			}

			@Override
			public void onProgress(CommandProgress decryptProgress) {
				if (decryptProgress != null) {
					updateLoadingDialog(decryptProgress.getMessage(), (int) decryptProgress.getProgressPercent());
				}
			}

			@Override
			public void onError(Exception e) {
				// Failure also clears the decrypt list and closes the screen, but reports "result"
				// as false.
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), getString(R.string.decrypt_file_failed) + ExceptionString.getErrorMessage(getActivity(), e.getCause().getLocalizedMessage()));

				if (getDecryptList() != null) {
					setDecryptList(null);
				}
				showCreateFolderBt(false);

				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					Intent intent = new Intent();
					intent.putExtra("result", false);
					intent.putExtra("isAll", isAll());
					activity.setResult(2, intent);
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onCancel() {
				// Cancel keeps the screen open: it closes the dialog, leaves edit mode, clears the
				// decrypt list and restores the toolbar title for "from_udisk".
				dismissLoadingDialog();
				if (mActionMode != null) {
					mActionMode.finish();
				}

				if (getDecryptList() != null) {
					setDecryptList(null);
				}
				showCreateFolderBt(false);
				Activity activity = getActivity();
				if (activity instanceof BaseTabActivity) {
					((BaseTabActivity) activity).setToolBarTitle("from_udisk", false);
				}
			}

			@Override
			public void onComplete() {
			}
		});
		mDecryptAllTask = deviceManger.executeCommand(decryptFileCommand);
	}

	/**
	 * Same flow as decryptAllFiles, except the command receives the decrypt list itself and the
	 * result intent carries no "isAll" extra.
	 */
	protected void decryptFiles(String pass) {
		if (mDecryptTask != null && !mDecryptTask.isDone()) {
			return;
		}

		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;

		}

		if (getDecryptList().isEmpty()) {
			return;
		}

		DeviceCommand<Void> decryptFileCommand = onCreateDecryptCommand(getDecryptList(), pass, getDirId());
		decryptFileCommand.setCommandListener(new CommandListener<Void>() {

			@Override
			public void onStart() {
				showLoadingDialog(R.string.decrypt_file_loading, false);
			}

			@Override
			public void onResult(Void result) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), R.string.decrypt_file_success);
				if (getDecryptList() != null) {
					List<FileInfo> list = new ArrayList<FileInfo>();
					list.addAll(getDecryptList());
					mMultiChoiceAdapter.addData(list);
					setDecryptList(null);
				}
				mOffset = 0;
				showCreateFolderBt(false);

				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					Intent intent = new Intent();
					intent.putExtra("result", true);
					activity.setResult(2, intent);
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onProgress(CommandProgress decryptProgress) {
				if (decryptProgress != null) {
					updateLoadingDialog(decryptProgress.getMessage(), (int) decryptProgress.getProgressPercent());
				}
			}

			@Override
			public void onError(Exception e) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), getString(R.string.decrypt_file_failed) + ExceptionString.getErrorMessage(getActivity(), e.getCause().getLocalizedMessage()));

				if (getDecryptList() != null) {
					setDecryptList(null);
				}
				showCreateFolderBt(false);
				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					Intent intent = new Intent();
					intent.putExtra("result", false);
					activity.setResult(2, intent);
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
				if (mActionMode != null) {
					mActionMode.finish();
				}

				if (getDecryptList() != null) {
					setDecryptList(null);
				}
				showCreateFolderBt(false);
				Activity activity = getActivity();
				if (activity instanceof BaseTabActivity) {
					((BaseTabActivity) activity).setToolBarTitle("from_udisk", false);
				}
			}

			@Override
			public void onComplete() {
			}
		});
		mDecryptTask = deviceManger.executeCommand(decryptFileCommand);
	}


	/**
	 * Needs a connected device and a non-empty upload list; a second call while an upload runs is
	 * ignored.
	 */
	protected void startUpload() {

		if (mUploadTask != null && !mUploadTask.isDone()) {
			return;
		}

		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;

		}

		if (getUploadList().isEmpty()) {
			return;
		}

		final DeviceCommand<Void> uploadCommand = onCreateUpload2UdiskCommand(getUploadList());

		uploadCommand.setCommandListener(new CommandListener<Void>() {

			@Override
			public void onStart() {
				// The cancel flag is reset before the dialog opens, since the stop dialog in
				// startUploadCancel sets it on the same command.
				uploadCommand.setCanceled(false);
				showLoadingDialog(R.string.dialog_upload_loading, false);
			}

			@Override
			public void onResult(Void result) {
				// Success clears the upload list and the select-all flag, reloads page 0 and, when
				// the host is a BaseTabActivity, closes it.
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), R.string.upload_success);

				if (getUploadList() != null) {
					setUploadList(null);
				}
				setIsAll(false);
				mOffset = 0;
				loadData(mOffset);
				showCreateFolderBt(false);

				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					((MyUdiskListActivity) activity).finish();
				}
			}


			@Override
			public void onProgress(final CommandProgress decryptProgress) {
				if (decryptProgress != null) {
					// Each progress update rebinds the dialog's cancel button; tapping it only
					// opens the stop confirmation, and the upload continues until the user
					// confirms there.
					updateLoadingDialog(decryptProgress.getMessage(), (int) decryptProgress.getProgressPercent(), new HameDialogClick() {
						@Override
						public void onCancel(View v) {
							Log.i("UDiskFragment", " decryptProgress = " + String.valueOf(decryptProgress));
							startUploadCancel(uploadCommand, deviceManger);

						}

						@Override
						public void onPositive(View v) {

						}
					});
				}
			}

			@Override
			public void onError(Exception e) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), getString(R.string.upload_failed) + ExceptionString.getErrorMessage(getActivity(), e.getCause().getLocalizedMessage()));
				if (getUploadList() != null) {
					setUploadList(null);
				}
				setIsAll(false);
				showCreateFolderBt(false);
				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
			}

			@Override
			public void onComplete() {
			}
		});
		mUploadTask = deviceManger.executeCommand(uploadCommand);

	}

	/**
	 * Builds the stop-upload confirmation on the base class's activity field; only the positive
	 * button acts, and the other callbacks just run the default behaviour.
	 */
	private void startUploadCancel(final DeviceCommand<Void> uploadCommand, final DeviceManger deviceManger) {
		mProgressDialog = new MaterialDialog.Builder(activity)
				.content(R.string.sync_stop)
				.positiveText(R.string.positive)
				.positiveColorRes(R.color.main_background)
				.negativeText(R.string.cancel)
				.positiveColorRes(R.color.main_background)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// The listener check makes a second confirmation do nothing, because the
						// first one sets the listener to null below.
						if (uploadCommand.getCommandListener() != null && (mUploadTask != null || mUploadAllTask != null)) {
							// Order matters: the command is marked cancelled and both task handles
							// are cancelled and nulled, which reopens the start guards. The
							// listener is detached so that no further callbacks reach this
							// fragment, and then the manager is asked to cancel before the screen
							// closes.
							uploadCommand.setCanceled(true);
							if (mUploadTask != null) {
								mUploadTask.cancel();
								mUploadTask = null;
							}
							if (mUploadAllTask != null) {
								mUploadAllTask.cancel();
								mUploadAllTask = null;
							}
							uploadCommand.setCommandListener(null);
							deviceManger.cancelTask();
							Activity activity = getActivity();
							if (activity != null && activity instanceof BaseTabActivity) {
								((MyUdiskListActivity) activity).finish();
							}
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}

					@Override
					public void onNeutral(MaterialDialog dialog) {
						super.onNeutral(dialog);
					}

					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
					}
				})
				.show();
	}

	/**
	 * Unlike startUpload there is no empty check; the command is built from the adapter's unticked
	 * rows, so every other item in the directory is uploaded.
	 */
	protected void startUploadAll() {
		if (mUploadAllTask != null && !mUploadAllTask.isDone()) {
			return;
		}

		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;

		}

		final DeviceCommand<Void> uploadAllCommand = onCreateUploadAll2UdiskCommand(mMultiChoiceAdapter.getCanceledList());

		uploadAllCommand.setCommandListener(new CommandListener<Void>() {

			@Override
			public void onStart() {
				uploadAllCommand.setCanceled(false);
				showLoadingDialog(R.string.dialog_upload_loading, false);
			}

			@Override
			public void onResult(Void result) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), R.string.upload_success);

				if (getUploadList() != null) {
					setUploadList(null);
				}
				mOffset = 0;
				loadData(mOffset);
				setIsAll(false);
				showCreateFolderBt(false);

				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onProgress(final CommandProgress uploadProgress) {
				if (uploadProgress != null) {
					updateLoadingDialog(uploadProgress.getMessage(), (int) uploadProgress.getProgressPercent(), new HameDialogClick() {
						@Override
						public void onCancel(View v) {
							Log.i("UDiskFragment", " uploadProgress = " + String.valueOf(uploadProgress));
							startUploadCancel(uploadAllCommand, deviceManger);
						}

						@Override
						public void onPositive(View v) {

						}
					});
				}
			}

			@Override
			public void onError(Exception e) {
				dismissLoadingDialog();
				ToastUtils.show(getActivity(), getString(R.string.upload_failed) + ExceptionString.getErrorMessage(getActivity(), e.getCause().getLocalizedMessage()));
				if (getUploadList() != null) {
					setUploadList(null);
				}
				setIsAll(false);
				showCreateFolderBt(false);
				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseTabActivity) {
					((MyUdiskListActivity) activity).finish();
				}
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
			}

			@Override
			public void onComplete() {
			}
		});
		mUploadAllTask = deviceManger.executeCommand(uploadAllCommand);
	}

	@Override
	protected void download() {
		// Nothing selected gives a toast; otherwise a confirmation dialog decides the download
		// mode.
		final Collection<FileInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
		if (selectedList.size() == 0) {
			ToastUtils.show(getActivity(), R.string.please_select_file);
		} else {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_record).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In select-all mode the exclusion-based download is used only while pages
					// remain unloaded. Example: 45 items with 40 loaded sends isAll true with the
					// unticked rows; once all 45 are loaded the explicit selection already covers
					// everything.
					if (mEditStatus == 2) {
						if (isLoadedDone) {
							downloadFiles(selectedList, false);
						} else {

							downloadFiles(selectedList, true);
						}
					} else {
						downloadFiles(selectedList, false);

					}

				}
			}).setNegativeButton(R.string.cancel, null).show();
		}

	}

	/**
	 * Without a connected device it toasts and stops; otherwise directories are removed from the
	 * passed collection itself, which here is the adapter's selected list.
	 */
	protected void downloadFiles(final Collection<FileInfo> selectedList, boolean isAll) {
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			ToastUtils.show(getActivity(), R.string.not_cloud_disk);
		} else {
			int size = selectedList.size();
			List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
			fileInfoList.addAll(selectedList);
			// Walking a copy backwards lets rows be removed from the original by value without
			// disturbing the walk. Example: [fileA, dirB, fileC] becomes [fileA, fileC].
			for (int i = size - 1; i >= 0; i--) {
				if (fileInfoList.get(i).isDirectory()) {
					selectedList.remove(fileInfoList.get(i));
				}
			}

			// If only directories were chosen, nothing is downloaded and edit mode ends.
			if (selectedList.isEmpty()) {
				ToastUtils.show(getActivity(), R.string.directory_error);
				onEditModeChanged(false, false);
				if (mActionMode != null) {
					mActionMode.finish();
				}
			} else {
				if (!isAll) {
					LocalDiskActivity.launch(getActivity(), selectedList, getFileType(), isAll);
				} else {
					// The select-all branch also passes the unticked rows and the directory id, so
					// LocalDiskActivity can work out the items that are not loaded.
					LocalDiskActivity.launch(getActivity(), selectedList, mMultiChoiceAdapter.getCanceledList(), getFileType(), isAll, getDirId());
				}
			}

		}
	}

	/**
	 * Hook that does nothing here; the success, error and cancel handlers call it with false.
	 */
	protected void showCreateFolderBt(boolean isVisible) {

	}

	@Override
	public boolean onBackPressed() {
		// The return value tells the caller whether back was handled: leaving edit mode and moving
		// up one level consume it, while at the root the visited-id list is cleared and false lets
		// the host handle back.
		boolean consumed = true;
		if (mActionMode != null) {
			mActionMode.finish();// 退出编辑模式
			mActionMode = null;
			onEditModeChanged(false, true);
		} else {
			if (getDirId().equals(getRootDirectory())) {// 根目录
				getDirMap().clear();
				consumed = false;
			} else {
				// The parent path is stored as the new directory id, then page 0 of that directory
				// is loaded; the stored path itself is not changed here.
				setDirId(getParentPath());// 上一级的path与dirId
				setParentName();
				mOffset = 0;
				loadData(mOffset);
			}
		}

		return consumed;
	}

	/**
	 * Does nothing when the path list is missing or empty; otherwise it only reads and logs the
	 * activity's parent name.
	 */
	protected void setParentName() {
		if (getPathList() == null || getPathList().isEmpty()) {
			return;
		} else {
			String path = getParentName();
			Log.i("UDiskFragment", "getParentName = " + path);
		}

	}

	@Override
	protected void setSelectNumStr(int num, boolean isAllBtClick) {// 设置实际选择的数量
		// Updates the action-mode title and the select-all menu label; status 2 counts against the
		// directory total, other statuses count the rows actually ticked.
		if (mActionMode != null) {
			if (isAllBtClick) {
				if (mEditAllStatus) {// 只有点击全选按钮进来才处理
					if (mEditStatus == 2) {
						mActionMode.setTitle(getString(R.string.select_num, totalCount));
					}
				} else {
					// A select-all button press that turns selection off clears the adapter
					// selection and forces the count to 0 before the checks below.
					if (mEditStatus == 1) {
						mActionMode.setTitle(getString(R.string.select_num, 0));
						mMultiChoiceAdapter.getSelectedList().clear();
						num = 0;
						mMultiChoiceAdapter.notifyDataSetChanged();
					}
				}
			}

			// A count reaching the number of loaded rows is treated as all selected, so the menu
			// offers cancel-all and mEditAllStatus becomes true.
			if (num >= mMultiChoiceAdapter.getDataList().size()) {// 读取数据，如果读取数据大于数据量，就表示全选
				Log.i("UDiskFragment", "onSelectedChanged num = " + num + " menuItem = " + menuItem);
				if (menuItem != null) {
					menuItem.setTitle(R.string.opt_cancel_all);
				}
				mEditAllStatus = true;
				if (mEditStatus == 2) {
					mActionMode.setTitle(getString(R.string.select_num, totalCount));
				} else {
					mActionMode.setTitle(getString(R.string.select_num, num));
				}
			} else {
				if (menuItem != null) {
					menuItem.setTitle(R.string.opt_all);
				}
				mEditAllStatus = false;
				Log.i("UDiskFragment", "onSelectedChanged num = " + num);
				if (mEditStatus == 2) {
					// Example: totalCount 45 with 3 rows unticked shows 42 selected, counting rows
					// not yet loaded.
					mActionMode.setTitle(getString(R.string.select_num, totalCount - mMultiChoiceAdapter.getCanceledList().size()));
				} else {
					mActionMode.setTitle(getString(R.string.select_num, num));
				}
			}

		}
	}

	@Override
	public void refreshData(Collection<FileInfo> selectList) {
		// Delegates to the host activity, which handles refreshing with the given selection.
		Activity activity = getActivity();
		if (activity != null && activity instanceof MyUdiskListActivity) {
			((MyUdiskListActivity) activity).refreshData(selectList);
		}
	}

	/**
	 * Ignores the argument and reloads page 0; the busy guard in loadData can drop the call while
	 * another load is running.
	 */
	public void refresh(Collection<FileInfo> selectList) {
		loadData(0);
	}

	@Override
	protected void startEncrypt() {
		// Without a stored encryption password, directories are removed from the selection and the
		// user enters a password. A stored password equal to the device's control password
		// encrypts at once, directories included; any other stored password does nothing.
		final Collection<FileInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
		if (selectedList.size() == 0) {
			ToastUtils.show(getActivity(), R.string.please_select_file);
		} else {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger == null || !deviceManger.isConnected()) {
				ToastUtils.show(getActivity(), R.string.not_cloud_disk);
			} else {
				String password = getEncryptPass();
				if (password == null || password.isEmpty()) {
					int size = selectedList.size();
					List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
					fileInfoList.addAll(selectedList);
					for (int i = size - 1; i >= 0; i--) {
						if (fileInfoList.get(i).isDirectory()) {
							selectedList.remove(fileInfoList.get(i));
						}
					}

					if (selectedList.isEmpty()) {
						ToastUtils.show(getActivity(), R.string.directory_error);
						onEditModeChanged(false, false);
						if (mActionMode != null) {
							mActionMode.finish();
						}
					} else {
						showInputPassDialog(getString(R.string.encrypt_input_pass), getString(R.string.encrypt_input_pass_content), new InuputCallBack() {
							@Override
							public void onConfirm(String pass) {
								encryptFiles(selectedList, pass);
							}

							@Override
							public void onEncrypt(String pass) {
							}

							@Override
							public void onModifyPass(String orgPass, String newPass) {

							}

							@Override
							public void onCancel() {
							}
						});
					}


				} else if (password.equals(deviceManger.getControlPass())) {
					encryptFiles(selectedList, password);
				}
			}
		}
	}

	@Override
	protected void startEncryptAll() {
		// The unticked rows are read before directories are stripped from the selection and are
		// passed with it to encryptAllFiles.
		final Collection<FileInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
		final Collection<FileInfo> unSelectedList = mMultiChoiceAdapter.getCanceledList();
		if (selectedList.size() == 0) {
			ToastUtils.show(getActivity(), R.string.please_select_file);
		} else {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger == null || !deviceManger.isConnected()) {
				ToastUtils.show(getActivity(), R.string.not_cloud_disk);
			} else {
				String password = getEncryptPass();
				if (password == null || password.isEmpty()) {
					int size = selectedList.size();
					List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
					fileInfoList.addAll(selectedList);
					for (int i = size - 1; i >= 0; i--) {
						if (fileInfoList.get(i).isDirectory()) {
							selectedList.remove(fileInfoList.get(i));
						}
					}

					if (selectedList.isEmpty()) {
						ToastUtils.show(getActivity(), R.string.directory_error);
						onEditModeChanged(false, false);
						if (mActionMode != null) {
							mActionMode.finish();
						}
					} else {
						showInputPassDialog(getString(R.string.encrypt_input_pass), getString(R.string.encrypt_input_pass_content), new InuputCallBack() {
							@Override
							public void onConfirm(String pass) {
								encryptAllFiles(selectedList, unSelectedList, pass);
							}

							@Override
							public void onEncrypt(String pass) {
							}

							@Override
							public void onModifyPass(String orgPass, String newPass) {

							}

							@Override
							public void onCancel() {
							}
						});
					}


				} else if (password.equals(deviceManger.getControlPass())) {
					encryptAllFiles(selectedList, unSelectedList, password);
				}
			}
		}
	}


	/**
	 * Removes the row named in a MusicEvent, such as a track deleted from the player screen;
	 * delivery on the main thread lets the adapter be changed directly.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(MusicEvent event) {
		if (event != null && event.getData() != null) {
			Log.i("UDiskFragment", " 播放界面 删除音乐 ");
			mMultiChoiceAdapter.removeData(event.getData());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Only an unfinished list load is cancelled here; decrypt, upload and folder tasks keep
		// running after the fragment is destroyed.
		super.onDestroy();
		if (mGetFileListTask != null && !mGetFileListTask.isDone()) {
			mGetFileListTask.cancel();
		}
		EventBus.getDefault().unregister(this);
	}
}
