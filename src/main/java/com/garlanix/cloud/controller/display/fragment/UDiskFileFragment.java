/*
 * Lists a connected disk's files and moves between directories by id, keeping the visited ids in
 * dirMap so that the parent button can step back one level. Opening the "$0$5" directory needs a
 * control password. If DeviceManger has none cached, the user either passes a fingerprint check or
 * types a code, and EncryptpassConfirmCommand checks it on the device before that listing loads.
 * Inside "$0$5", download and share use the encrypted-file commands. Decrypt first opens
 * DisplayDelegateActivity and then continues in onActivityResult. Register and unregister calls in
 * onCreate and onDestroy tie the EventBus handlers to the fragment's lifetime.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.DisplayDelegateActivity;
import com.garlanix.cloud.controller.display.adapter.UdiskFileAdapter;
import com.garlanix.cloud.controller.display.command.DecryptFilesCommand;
import com.garlanix.cloud.controller.display.command.DownloadEncryptFilesCommand;
import com.garlanix.cloud.controller.display.events.LoadFileEvent;
import com.garlanix.cloud.controller.display.events.MoveToEncrypteDirEvent;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.setting.fingerprint.utils.FingerPrintUtils;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.CreateUDiskDirCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.ShareEncryptFileCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import static android.content.ContentValues.TAG;

public class UDiskFileFragment extends BaseDisplayCloudFragment {

	private UdiskFileAdapter mAdapter;
	/**
	 * Stack of visited directory ids, with the current or most recent one last. Ids are added only
	 * when absent, so returning to a directory does not duplicate it. Failed or cancelled attempts
	 * to enter "$0$5" restore dirId from the last entry.
	 */
	private LinkedList<String> dirMap = new LinkedList<>();
	/**
	 * Id of the directory being listed. At "$0" the parent button is hidden. onDestroy sets it to
	 * null.
	 */
	private String dirId = "$0";
	/**
	 * Sent to the list command, with null replaced by an empty string.
	 */
	private String lastName;
	/**
	 * While true, tapping a file does not open it.
	 */
	private boolean isDecrypt = false;
	/**
	 * True from the decrypt command's onStart until its result, error or cancel. cancelRuningTask
	 * reads it to decide whether a decryption must be stopped.
	 */
	private boolean isTransfering=false;
	/**
	 * Kept so that a new create-folder or decrypt run starts only when the previous task is null
	 * or done.
	 */
	private CommandTask<Void> mCreateFolderTask, mDecryptFileTask;
	private int FINGER_PRINT_AHTHENTICATE = 0x111;
	private int delayTime=30;
	private boolean canFingerprintAutication=true;
	/**
	 * Kept so that cancelDecryptTask can mark the running decrypt command as canceled and detach
	 * its listener.
	 */
	private DeviceCommand<Void> decryptCommand;
	private LoadingDialog tempDialog;

	/**
	 * 指纹解密管理器
	 */
	private FingerprintManagerCompat manager;

	/**
	 * A new signal is created for each fingerprint attempt. cancelAuthentication cancels it and
	 * clears it to null, so calling it twice is harmless.
	 */
	private CancellationSignal cancellationSignal;
	/**
	 * Set true when the decrypt progress dialog is shown, and false when decryption ends by
	 * result, error or cancel.
	 */
	private boolean hasProgressDialog;
	/**
	 * Snapshot of the selection, taken in startDecrypt. It is kept across the
	 * DisplayDelegateActivity round trip because onActivityResult passes these lists, not the
	 * adapter's current state, to decryptData.
	 */
	ArrayList<FileInfo> selectList=new ArrayList<FileInfo>();
	ArrayList<FileInfo> unselectList=new ArrayList<FileInfo>();
	/**
	 * Stores the caller's tag under the "type" argument key.
	 */
	public static UDiskFileFragment newInstance(String from) {
		Bundle args = new Bundle();
		args.putString("type",from);
		UDiskFileFragment fragment = new UDiskFileFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * In edit mode inside "$0$5" the decrypt-edit menu is used, and in any other directory the
	 * normal edit menu. Outside edit mode the copy-select menu is used.
	 */
	@Override
	protected int getMenuId(boolean isEdit) {
		if (isEdit) {
			if(dirId.equals("$0$5")){
				return R.menu.menu_display_cloud_decrypt_edit;
			}
			return R.menu.menu_display_cloud_edit;
		} else {
			return R.menu.menu_copy_select;
		}
	}

	/**
	 * Seeds the stack with the starting dirId so the first directory is the bottom entry. The
	 * contains check stops a re-created view from pushing it a second time.
	 */
	@Override
	protected void initView() {
		super.initView();
		if (!dirMap.contains(dirId)){
			dirMap.add(dirId);
		}
		goParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnParent();
			}
		});
	}

	private void cancelAuthentication() {
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}

	}


	/**
	 * Removes the current dirId from the stack and returns the new last entry. Example: the stack
	 * ["$0","a","b"] with dirId "b" becomes ["$0","a"] and returns "a". Returns null when the
	 * stack is empty before or after the removal.
	 */
	@Nullable
	private String getParentPath() {
		if (dirMap == null || dirMap.isEmpty()) return null;
		if (dirMap.contains(dirId)) {
			dirMap.remove(dirId);
		}
		int size = dirMap.size();
		if (size > 0) {
			return dirMap.get(size - 1);
		} else {
			return null;
		}
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		mAdapter = new UdiskFileAdapter();
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(),
				0, R.drawable.diliver));
		mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
			@Override
			public void onItemClick(View v, int pos, FileInfo fileInfo) {
				// For a directory, paging is reset and dirId is overwritten before any password
				// check. The failure branches later restore it from dirMap. "$0$5" uses the
				// fingerprint path only when the device supports it and the "user_finger_print"
				// preference is set; otherwise it shows the password dialog.
				if (fileInfo != null) {
					if (fileInfo.isDirectory()) { //判断是否为文件夹
						offset = 0;
						isLoadDone = false;
						String id = fileInfo.getId();
						dirId = id;
						if (dirId.equals("$0$5")) {
							if (FingerPrintUtils.isSupportFingerPrint(getContext())
								 && SPUtils.getBoolean("user_finger_print")) {
								checkFingerPrint(id);
							} else {
								showEnterEncryptDir(id);
							}
						} else {
							entrySubDir(id);
						}
					} else if(!isDecrypt){
						//解密文件时不允许吊起文件
						if(!TextUtils.isEmpty(dirId)&&dirId.equals("$0$5")){
							openUdiskFile(fileInfo,"from_security");
						} else {
							openUdiskFile(fileInfo,"from_udisk");
						}
					}
				}
			}

			@Override
			public void onLongClick(View v, int pos, FileInfo fileInfo) {
			}

			@Override
			public void onSelectedChanged(int i, boolean b) {
				onDataSelectedChanged(i, b);
			}
		});
		return mAdapter;
	}

	/**
	 * A control password already cached on DeviceManger lets the user enter directly. Only when it
	 * is empty does a fingerprint scan start, with a fresh CancellationSignal, and
	 * authenticationCallback decides the outcome. When no device is connected, dirId is rolled
	 * back because the item click already replaced it.
	 */
	private void checkFingerPrint(String id) {
		DeviceManger deviceManger = getDeviceManger();
		if(deviceManger!=null&&deviceManger.isConnected()){
			password = deviceManger.getControlPass();
			if(TextUtils.isEmpty(password)){
				if (manager == null){
					manager = FingerprintManagerCompat.from(getActivity());
				}
				cancellationSignal = new CancellationSignal();
				manager.authenticate(null,  0, cancellationSignal, authenticationCallback, null);
				showFingerPrintDialog();
			} else {
				entrySubDir(id);
			}
		} else {
			if (!dirMap.isEmpty()) {
				dirId = dirMap.get(dirMap.size() - 1);
			}
			Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onEditModeChanged(boolean isOnEdit) {
		super.onEditModeChanged(isOnEdit);
		if (!mIsOnEdit) {
			if(!TextUtils.isEmpty(dirId)&&!dirId.equals("$0")){
				goParent.setVisibility(View.VISIBLE);
			} else {
				goParent.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return linearLayoutManager;
	}

	@Override
	protected void startDecrypt() {
		selectList.clear();
		unselectList.clear();
		selectList.addAll(multiChoiceAdapter.getSelectedList());
		unselectList.addAll(multiChoiceAdapter.getCanceledList());
		if(selectList.isEmpty()){
			ToastUtils.showToast(getString(R.string.no_select));
		} else {
			Intent intent = DisplayDelegateActivity.getCallingIntent(mContext);
			Bundle bundle=new Bundle();
			bundle.putInt("fileType",getFileType().getCode());
			bundle.putString("dirId",dirId);
			// isAll is true when the fragment is in PickType.ALL_MODE, meaning the whole list is
			// selected rather than individual items.
			bundle.putBoolean("isAll",mEditStatus==PickType.ALL_MODE);
			bundle.putString("password",password);
			intent.putExtra("decryptBundle",bundle);
			intent.putExtra("isDecrypt",true);
			intent.putExtra("from","from_security");
			startActivityForResult(intent,1);
		}
	}

	@Override
	protected void cancelRuningTask() {
		super.cancelRuningTask();
		if(dirId.equals("$0$5")&&isTransfering){
			cancelDecryptTask();
		}
	}

	@Override
	protected void showEmptyView(boolean isEmpty) {
		if (emptyText == null) return;
		if (isEmpty) {
			isLoadDone = true;
			emptyText.setVisibility(View.VISIBLE);
			if (isAdded()) {
				emptyText.setText(getString(R.string.empty_files));
				Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_none);
				int width = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
				drawable.setBounds(0, 0, width, width);
				emptyText.setCompoundDrawables(null, drawable, null, null);
			}
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showReturnParentView(boolean isShow) {
		if(!dirId.equals("$0")) {
			if (!mIsOnEdit) {
				goParent.setVisibility(View.VISIBLE);
			}else{
				goParent.setVisibility(View.GONE);
			}
		} else {
			goParent.setVisibility(View.GONE);
		}
	}

	@Override
	public FileType getFileType() {
		return FileType.AllFile;
	}

	@Override
	protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
		GetDiskFileListCommand cmd = new GetDiskFileListCommand(getActivity(), getFileType());
		cmd.setDirId(dirId);
		cmd.setOffset(offset);
		cmd.setLastName(lastName == null ? "" : lastName);
		cmd.setFileInfos(mAdapter.getDataList());
		return cmd;
	}

	@Override
	public String getDirId() {
		return dirId;
	}

	@Override
	protected DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(Collection<FileInfo> selectedList, Collection<FileInfo> unSelectedList, String dirId, boolean allData, FileType type, String localDir) {
		if("$0$5".equals(dirId)){
            DownloadEncryptFilesCommand command=new DownloadEncryptFilesCommand(getActivity());
			command.setDirId(dirId);
			command.setFileInfoList(selectedList);
			command.setAll(allData);
			command.setUnSelectList(unSelectedList);
			command.setFileType(type);
			command.setLocalDir(localDir);
			command.setCanceled(false);
			return command;
		}else{
			DownloadFileCommand command = new DownloadFileCommand(getActivity());
			command.setDirId(dirId);
			command.setFileInfoList(selectedList);
			command.setAll(allData);
			command.setUnSelectList(unSelectedList);
			command.setFileType(type);
			command.setLocalDir(localDir);
			command.setCanceled(false);
			return command;
		}

	}

	/**
	 * Shares only the given items, with all-mode off and an empty dir id, into the root share
	 * folder from FileUtils.
	 */
	private DeviceCommand<List<FileInfo>> onCreateShareEncpytCommand(List<FileInfo> fileInfoList,
																	 Collection<FileInfo> unSelectList, FileType type) {
        ShareEncryptFileCommand command=new ShareEncryptFileCommand(getActivity());
		command.setAll(false);
		command.setFileInfoList(fileInfoList);
		command.setUnSelectList(unSelectList);
		command.setDirId("");
		command.setFileType(type);
		command.setLocalDir(FileUtils.getRootShareLocalDir());
		command.setCanceled(false);
		return command;
	}

	@Override
	protected DeviceCommand<List<FileInfo>> onCreateShareCommand(String location, List<FileInfo> data, Collection<FileInfo> dataList, FileType cFileType) {
		if("$0$5".equals(dirId)){
		    return onCreateShareEncpytCommand(data, dataList, cFileType);
		} else {
			return super.onCreateShareCommand(location, data, dataList, cFileType);
		}
	}

	/**
	 * dirId becomes the previous stack entry, or null when the stack runs out. The list stays
	 * hidden until the first page reloads.
	 */
	private void returnParent() {
		offset=0;
		isLoadDone=false;
		dirId = getParentPath();
		mRecyclerView.setVisibility(View.INVISIBLE);
		getCloudData(RequestMode.FIRST);
	}

	/**
	 * Empty input leaves the dialog open without feedback. A name rejected by
	 * StringUtils.inputRightDirName clears the field and shows a red error hint. Only a valid name
	 * dismisses the dialog and starts creation.
	 */
	public void createNewFolder() {
		showInputNameDialog(getString(R.string.create_folder), getString(R.string.create_folder_content), null, null, new LoadingDialog.InputCallback() {
			@Override
			public void onPositiveClick(@NonNull LoadingDialog dialog) {
			}

			@Override
			public void onInput(@NonNull LoadingDialog dialog, EditText input) {
				String dirName = input.getText().toString();
				if (!TextUtils.isEmpty(dirName)) {
					if (!StringUtils.inputRightDirName(dirName)) {
						input.getText().clear();
						input.setHint(R.string.folder_name_invalid);
						input.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
						return;
					}
					dialog.dismiss();
					startCreateFolder(dirName);
				}
			}
		});
	}

	/**
	 * Only one folder creation runs at a time, and a request made while one is pending is dropped.
	 * The folder is created under the current dirId, and on success the listing reloads from
	 * offset 0 so the new folder appears.
	 */
	private void startCreateFolder(String dirName) {
		if (mCreateFolderTask == null || mCreateFolderTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if(deviceManger != null){
				DeviceCommand<Void> command = new CreateUDiskDirCommand(getActivity(), dirId, dirName);
				command.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(CommandProgress commandProgress) {
					}

					@Override
					public void onError(Exception e) {
						showErrorDialog(getString(R.string.create_folder_error), 0);
					}

					@Override
					public void onResult(Void aVoid) {
						showSuccessDialog(getString(R.string.create_folder_done), 0);
						offset = 0;
						isLoadDone = false;
						getCloudData(BaseDataFragment.RequestMode.FIRST);
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onCancel() {

					}
				});
				mCreateFolderTask = deviceManger.executeCommand(command);
			}
		}
	}

	/**
	 * An empty id keeps the current dirId. The fingerprint lockout path relies on this by passing
	 * "" after the item click has already set "$0$5". The id is pushed only if absent, then paging
	 * is reset and the first page is requested.
	 */
	private void entrySubDir(String dirId) {
		if (!TextUtils.isEmpty(dirId)) {
			this.dirId = dirId;
		}
		if(!dirMap.contains(this.dirId)){
			dirMap.add(this.dirId);
		}
		mRecyclerView.setVisibility(View.INVISIBLE);
		offset=0;
		isLoadDone=false;
		getCloudData(RequestMode.FIRST);
	}

	private void showEnterEncryptDir(final String dirId) {
		// Shows the password prompt only when no control password is cached. Its cancel button
		// rolls dirId back to the stack's last entry, and without a connection dirId is rolled
		// back and the Wi-Fi dialog is shown.
		DeviceManger deviceManger = getDeviceManger();
		if(deviceManger!=null&&deviceManger.isConnected()){
			password = deviceManger.getControlPass();
			if (TextUtils.isEmpty(password)) {
				showInputPassDialog(getString(R.string.security), getString(R.string.scan_encrypt_file), new LoadingDialog.InputCallback() {
					@Override
					public void onPositiveClick(@NonNull LoadingDialog dialog) {

					}

					@Override
					public void onInput(@NonNull LoadingDialog dialog, EditText input) {
						String temPass = input.getText().toString();
						// An empty entry keeps the dialog open. A code rejected by
						// StringUtils.inputIsSecurityCode clears the field and shows an error
						// hint, and any other code is sent for device verification.
						if (TextUtils.isEmpty(temPass)) {
							return;
						}
						if (!StringUtils.inputIsSecurityCode(temPass)) {
							input.getText().clear();
							input.setHint(R.string.input_pass_security_error);
							input.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
						} else {
							startConfirmPass(temPass, dirId);
						}
					}
				}, new LoadingDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
						if (!dirMap.isEmpty()) {
							UDiskFileFragment.this.dirId = dirMap.get(dirMap.size() - 1);
						}
						dialog.dismiss();
					}
				});
			} else {
				entrySubDir(dirId);
			}
		} else {
			if (!dirMap.isEmpty()) {
				UDiskFileFragment.this.dirId = dirMap.get(dirMap.size() - 1);
			}
			showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
		}
	}

	/**
	 * The device checks the code. On success it is cached both here and on DeviceManger, so later
	 * entries into "$0$5" skip the prompt until the cache is cleared. An empty dirId keeps the
	 * dirId already set by the item click. On error, dirId is rolled back and a failure toast is
	 * shown.
	 */
	private void startConfirmPass(final String pass, final String dirId) {
		final DeviceManger deviceManger = getDeviceManger();
		if(deviceManger!=null&&deviceManger.isConnected()){
			EncryptpassConfirmCommand command=new EncryptpassConfirmCommand(getActivity(),pass);
			command.setCommandListener(new CommandListener<Void>() {
				@Override
				public void onStart() {
					showLoading(getString(R.string.encrypt_compare_pass));
				}

				@Override
				public void onProgress(CommandProgress commandProgress) {

				}

				@Override
				public void onError(Exception e) {
					if (!dirMap.isEmpty()) {
						UDiskFileFragment.this.dirId = dirMap.get(dirMap.size() - 1);
					}
					dismissDialog();
					Toast.makeText(getActivity(), R.string.encrypt_compare_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResult(Void result) {
					dismissDialog();
					Toast.makeText(getActivity(), R.string.encrypt_compare_succeed, Toast.LENGTH_SHORT).show();
					password = pass;
					deviceManger.setControlPass(password);

					if (!TextUtils.isEmpty(dirId)) {
						UDiskFileFragment.this.dirId = dirId;
					}
					if(!dirMap.contains(UDiskFileFragment.this.dirId)){
						dirMap.add(UDiskFileFragment.this.dirId);
					}
					mRecyclerView.setVisibility(View.INVISIBLE);
					getCloudData(RequestMode.FIRST);
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onCancel() {
					dismissDialog();
				}
			});
			deviceManger.executeCommand(command);
		} else {
			showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
		}
	}

	/**
	 * Continues decryption only for request code 1 with result code 16 and a "decryptBundle". The
	 * bundle supplies targetDirId, chosen in the launched activity, while the item lists come from
	 * the snapshot taken in startDecrypt.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode==16 && data!=null ){
			Bundle bundle=data.getBundleExtra("decryptBundle");
			if((bundle) != null){
				boolean isAll=bundle.getBoolean("isAll");
				FileType fileType=FileType.getFileTypeByCode(bundle.getInt("fileType"));
				String dirId=bundle.getString("dirId");
				String password=bundle.getString("password");
				String targetDirId=bundle.getString("targetDirId");
				decryptData(selectList,unselectList,isAll,fileType,dirId,targetDirId,password);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(MoveToEncrypteDirEvent event) {
		Log.i("xiang_security", "moveToSecurityFragment");
		if (event == null || getFileType() != FileType.AllFile) return;
		DeviceManger deviceManger = getDeviceManger();
		if(deviceManger!=null&&deviceManger.isConnected()){
		password=deviceManger.getControlPass();
		Log.i("xiang_security", "disk_root:"+dirId+"password:"+password);
		if ("$0".equals(dirId) && !TextUtils.isEmpty(password) ) {
				dirId = "$0$5";
				entrySubDir(dirId);
				Log.i("xiang_security", "entrySubidr");
		}
		}else{
			Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(LoadFileEvent event) {
		if (event == null ||!event.getFrom().equals("from_udisk")
			|| getFileType() != FileType.AllFile) return;
		List<FileInfo> canceledList = new ArrayList<>();
		canceledList.addAll(multiChoiceAdapter.getDataList());
		int size = canceledList.size();
		List<String> idList = event.getIdList();
		if (idList != null && !idList.isEmpty()) {
			for (int i = size - 1; i >= 0; i--) {
				if (!idList.contains(canceledList.get(i).getId())) {
					canceledList.remove(i);
				}
			}
		}
		onLoadMore(multiChoiceAdapter.getDataList().size());
	}

	/**
	 * Builds the decrypt command from the values returned by DisplayDelegateActivity. The password
	 * goes to the constructor and the rest to setters.
	 */
	private DeviceCommand<Void> onCreateDecryptCommand(Collection<FileInfo> selectedList, Collection<FileInfo> unSelectedList, boolean allData, FileType type, String dirId,String targetDirId, String password) {
		DecryptFilesCommand command=new DecryptFilesCommand(mContext,password);
		command.setAll(allData);
		command.setDirId(dirId);
		command.setTargetDirId(targetDirId);
		command.setSelectList(selectedList);
		command.setFileType(type);
		command.setUnSelectList(unSelectedList);
		return command;
	}

	/**
	 * Marks the command canceled, detaches its listener and cancels the task right away, and
	 * dismisses the dialog at once. DeviceManger.cancelTask runs 800 ms later through the handler,
	 * and only if a manager is still available then.
	 */
	private void cancelDecryptTask() {
		Log.i("xiang_decrypt","cancel_decryptTask");
		decryptCommand.setCanceled(true);
		decryptCommand.setCommandListener(null);
		mDecryptFileTask.cancel();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DeviceManger deviceManger = getDeviceManger();
				if (deviceManger != null) {
					Log.i("xiang_decrypt","deviceManager cancelTask");
					deviceManger.cancelTask();
				}
			}
		}, 800);
		dismissDialog();
    }

	/**
	 * Only one decryption runs at a time; a call made while one is pending does nothing. onStart
	 * shows a cancellable progress dialog fed by onProgress percentages. On success the selected
	 * rows are removed from the adapter, and both success and error leave edit mode.
	 */
	private void decryptData(Collection<FileInfo> selectedList, final Collection<FileInfo> unSelectedList, boolean allData, FileType type, String dirId,String targetDirId, String password) {
		if (mDecryptFileTask == null || mDecryptFileTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
                decryptCommand = onCreateDecryptCommand(selectedList, unSelectedList, allData, type, dirId,targetDirId, password);
				decryptCommand.setCanceled(false);
				decryptCommand.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onStart() {
					    isTransfering=true;
						decryptCommand.setCanceled(false);
						showCancelDialog(null, getString(R.string.decrypt_file_loading), 0, new LoadingDialog.CancelCallback() {
							@Override
							public void onCancel(LoadingDialog dialog) {
								cancelDecryptTask();
							}
						});
						hasProgressDialog = true;
					}

					@Override
					public void onProgress(CommandProgress commandProgress) {
						if (commandProgress != null){
							updateDialog(commandProgress.getMessage(), (int) commandProgress.getProgressPercent());
						}
					}

					@Override
					public void onError(Exception e) {
						isTransfering=false;
						if (e.getCause() != null && e.getCause().getLocalizedMessage() != null){
							Log.i("xiang_decrypt"," decryptData onError = "+e.getCause().getLocalizedMessage());
						}
						showErrorDialog(getString(R.string.decrypt_files_error), 0);
						onEditModeChanged(false);
						hasProgressDialog = false;
					}

					@Override
					public void onResult(Void aVoid) {
					    isTransfering=false;
						showSuccessDialog(getString(R.string.decrypt_files_done), 0);
						if(multiChoiceAdapter != null){
							multiChoiceAdapter.removeData(multiChoiceAdapter.getSelectedList());
						}
						onEditModeChanged(false);
						hasProgressDialog = false;
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onCancel() {
					    isTransfering=false;
						hasProgressDialog = false;
					}
				});
				mDecryptFileTask = deviceManger.executeCommand(decryptCommand);
			} else {
				showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dirMap.clear();
		dirId=null;
		cancelAuthentication();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * On lockout, falls back to the password dialog with an empty id so that the dirId already set
	 * to "$0$5" is kept. Other errors roll dirId back and show the system message. A single failed
	 * match only shows a toast, and scanning continues. On success, the "file_pass" value from
	 * SPUtils is sent for device verification as if typed.
	 */
	FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			Log.d(TAG, "onAuthenticationError: " + errString + "errMsgId:" + errMsgId);
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
				showEnterEncryptDir("");
				ToastUtils.showToast(R.string.finger_print_fibbden,1);
			} else {
				if (!dirMap.isEmpty()) {
					UDiskFileFragment.this.dirId = dirMap.get(dirMap.size() - 1);
				}
				ToastUtils.showToast((String) errString,1);
			}
		}

		@Override
		public void onAuthenticationFailed() {
			ToastUtils.showToast(R.string.finger_print_authenticate_fail,1);
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			Log.d(TAG, "onAuthenticationHelp: " + helpString);
		}

		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			Log.d(TAG, "onAuthenticationSucceeded: " + "验证成功");
			dismissFingerPrintDialog();
			startConfirmPass(SPUtils.getString("file_pass"), "");
		}
	};

	private void dismissFingerPrintDialog(){
		dismissDialog();
	}

	/**
	 * Dismissing this dialog, by the cancel button or otherwise, cancels the fingerprint scan
	 * through cancelAuthentication.
	 */
	private void showFingerPrintDialog() {
		showSuccessDialog(getString(R.string.finger_print_login), R.mipmap.ico_select_zhiwen,(String) getText(R.string.cancel), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				cancelAuthentication();
			}
		});
	}
}
