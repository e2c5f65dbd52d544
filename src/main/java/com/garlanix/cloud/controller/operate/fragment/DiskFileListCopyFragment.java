/*
 * Lists the folders and files on the connected disk, reached through DeviceManger, so the user can
 * copy files to the phone or pick a target folder when the upload, decrypt, copy or move flag is
 * set. Opening a directory sets dirId, pushes it onto the dirMap back stack and reloads the first
 * page through getCloudData; the go-parent row pops back through getParentPath. Entering "$0$5"
 * first needs a fingerprint or a typed password, which an EncryptpassConfirmCommand checks before
 * the listing loads. To copy, edit mode collects a selection, download2Local opens
 * CopyDelegateActivity for a result, and onActivityResult hands the chosen local folder to
 * downloadData, which runs a DownloadFileCommand and shows progress in a cancelable dialog. dirId,
 * dirMap, selectList, unselectList and isTransfering are shared by these paths and their
 * asynchronous callbacks.
 */
package com.garlanix.cloud.controller.operate.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.DisplayDelegateActivity;
import com.garlanix.cloud.controller.display.adapter.UdiskFileAdapter;
import com.garlanix.cloud.controller.operate.CopyDelegateActivity;
import com.garlanix.cloud.controller.operate.DiskCopyActivity;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.controller.setting.fingerprint.utils.FingerPrintUtils;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.CreateUDiskDirCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.CharacterParser;
import com.garlanix.cloud.utils.PinYinUtil;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * List rows are FileInfo items, and each page is fetched with a command that yields a
 * GetFileListResult.
 */
public class DiskFileListCopyFragment extends BaseCloudDataFragment<FileInfo, GetFileListResult,Void,Void,Void,Void> {
	
	/**
	 * Back stack of directory ids, oldest first; initView seeds it with the starting id. Ids are
	 * added only if absent, so a directory id appears at most once, and the last entry is where
	 * going up or a failed unlock returns to.
	 */
	private LinkedList<String> dirMap = new LinkedList<>();
	private RelativeLayout goParent;
	private BottomView bottom;
	private Handler handler;
	private TextView emptyText;
	private UdiskFileAdapter mAdapter;
	private String lastName;
    /**
     * Id of the directory being shown; "$0" is treated as the root, where the go-parent row stays
     * hidden and system-name checks apply. It is read by the list, create-folder and download
     * commands and by the pick-mode result callbacks.
     */
    private String dirId = "$0";
    /**
     * Holds only "/" plus the name of the last directory opened, not the full chain of names.
     */
    private String path = "/";
    /**
     * Mode flags set through the setters before the view is built; initView reads them to decide
     * whether to add the pick-target button.
     */
    private boolean isUpload =false;
	private boolean isDecrypt = false;
	private boolean isCopy = false;
	private boolean isMove =false;
	/**
	 * True from a download's onStart until it ends, fails or is cancelled; while set, selection
	 * changes are ignored and the edit-mode button cancels instead of copying.
	 */
	private boolean isTransfering = false;
	/**
	 * Copy of the disk's control pass; empty means the encrypted directory has not been unlocked
	 * in this session, so entering it prompts for a fingerprint or password.
	 */
	protected String password = "";

	private LinkedList<String> pathList = new LinkedList<>();
	/**
	 * 指纹服务
	 */
	private FingerprintManagerCompat manager;
	/**
	 * 取消指纹验证信号
	 */
	private CancellationSignal cancellationSignal;

	/**
	 * Kept so that a second create request is ignored while the first task is still running.
	 */
	private CommandTask<Void> mCreateFolderTask;

	/**
	 * Running download, used by the start guard in downloadData and by both cancel paths, which
	 * cancel it and set it to null.
	 */
	private CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;
	/**
	 * Snapshot of the adapter's selected and canceled items taken in download2Local; it must
	 * outlive the trip to CopyDelegateActivity, because onActivityResult reads these lists rather
	 * than the result bundle.
	 */
	private ArrayList<FileInfo> selectList = new ArrayList<>();
	private ArrayList<FileInfo> unselectList = new ArrayList<>();
	/**
	 * 指纹识别验证回调接口
	 */
	FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
		// On lockout the user falls back to the password dialog. The empty dirId passed there
		// makes startConfirmPass keep the current dirId, which onItemClick has already set to
		// "$0$5".
		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			Log.d("ContentValues", "onAuthenticationError: " + errString + "errMsgId:" + errMsgId);
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
				showEnterEncryptDir("");
				ToastUtils.showToast(R.string.finger_print_fibbden,Toast.LENGTH_LONG);
			}else {
				ToastUtils.showToast((String)errString,Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onAuthenticationFailed() {
			ToastUtils.showToast(R.string.finger_print_authenticate_fail,Toast.LENGTH_LONG);
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			Log.d("ContentValues", "onAuthenticationHelp: " + helpString);
		}

		// Success closes the fingerprint dialog and confirms with the pass stored under
		// "file_pass". The empty dirId again leaves the current dirId in place, so the encrypted
		// listing loads.
		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			Log.d("ContentValues", "onAuthenticationSucceeded: 验证成功");
			dismissDialog();
			startConfirmPass(SPUtils.getString("file_pass"), "");
		}
	};

	/**
	 * 取消指纹验证
	 */
	private void cancelAuthentication() {
		// Safe to call twice: the signal is nulled after the first cancel, so a later dismiss of
		// the fingerprint dialog does nothing.
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}
	/**
	 * 检测指纹
	 *
	 */
	private void checkFingerPrint(String dirId) {
		// If the disk already holds a control pass, the encrypted directory is listed at once with
		// no authentication; otherwise fingerprint authentication starts and its dialog is shown.
		// A disconnected disk only produces a toast.
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()) {
			password = deviceManger.getControlPass();
			if (TextUtils.isEmpty(password)) {
				if (manager == null) {
					manager = FingerprintManagerCompat.from(getActivity());
				}
				// A fresh signal is made for each attempt, because a cancelled CancellationSignal
				// stays cancelled.
				cancellationSignal = new CancellationSignal();
				//start finger print authentication
				manager.authenticate(null, 0, cancellationSignal, authenticationCallback, null);
				showFingerPrintDialog();
			} else {
				if (!dirMap.contains(dirId)) {
					dirMap.add(dirId);
				}
				mRecyclerView.setVisibility(View.INVISIBLE);
				getCloudData(RequestMode.FIRST);
			}
		} else {
			Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Copies the adapter's lists into fields before leaving for CopyDelegateActivity. Any
	 * directory in the selection aborts the whole request with an error dialog, since only files
	 * can be copied. Request code 1 is the value onActivityResult matches.
	 */
	private void download2Local() {
		selectList.clear();
		unselectList.clear();
		selectList.addAll(multiChoiceAdapter.getSelectedList());
		unselectList.addAll(multiChoiceAdapter.getCanceledList());
		if (selectList.isEmpty()) {
			ToastUtils.showToast(getString(R.string.no_select));
		} else {
			for (FileInfo fileInfo : selectList) {
				if (fileInfo.getFileType() == FileType.Directory) {
					showErrorDialog(getString(R.string.copy_direcory_not_supported), 0);
					return;
				}
			}
			Intent intent = CopyDelegateActivity.getCallingIntent(mContext);
			Bundle bundle = new Bundle();
			bundle.putInt("fileType",getFileType().getCode());
			bundle.putString("dirId",dirId);
			// isAll marks ALL_MODE, where everything counts as chosen except the items in the
			// canceled list.
			bundle.putBoolean("isAll",mEditStatus == PickType.ALL_MODE);
			bundle.putBoolean("isDownload",true);
			intent.putExtras(bundle);
			intent.putExtra("from","from_udisk");
			startActivityForResult(intent,1);
		}
	}


    private void downloadComplete() {
		isTransfering = false;
        onEditModeChanged(false);
    }
	/**
	 * Starts a download only when no earlier task exists or the earlier one is done; other calls
	 * are dropped silently. The listener drives the progress dialog, the isTransfering flag and
	 * the return from edit mode. The retry offered in onResult calls this method again and goes
	 * through the same guard.
	 */
	private void downloadData(final String localDir, final Collection<FileInfo> selectedInfos, final Collection<FileInfo> unselectedInfos, final boolean isAllSelected, final FileType fileType) {
		if (mDownloadTask == null || mDownloadTask.isDone()){
			final DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()){
				final DeviceCommand downloadCommand = onCreateDownloadCommand(selectedInfos , unselectedInfos,isAllSelected,fileType,localDir);
				downloadCommand.setCommandListener(new TransferFileCommandListener() {

					@Override
					public void onCancel() {
						isTransfering = false;
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onDataComplete(FileInfo fileInfo) {
						Log.i("denglin"," onDataComplete info = "+fileInfo.getName());
					}


					@Override
					public void onError(TransferDataListResult<FileInfo> result) {
						Log.i("denglin"," onError info = "+(result != null ? result.getTotal() : null));
						isTransfering = false;
						if (result != null){
							if (result.isLocalMemOut()){
								showErrorDialog(getString(R.string.local_mem_out),0);
							}else {
								showErrorDialog(getString(R.string.download_file_exception),0);
							}
						}
						onEditModeChanged(false);
						if (mDownloadTask != null){
							mDownloadTask.cancel();
							mDownloadTask = null;
						}
					}

					@Override
					public void onError(Exception e) {
						isTransfering = false;
						showErrorDialog(getString(R.string.download_file_exception), 0);
						onEditModeChanged(false);
					}

					@Override
					public void onProgress(CommandProgress progress) {
						if (progress != null){
							updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
						}
					}

					@Override
					public void onStart() {
						downloadCommand.setCanceled(false);
						isTransfering = true;
						if (goParent.getVisibility() == View.VISIBLE){
							goParent.setVisibility(View.GONE);
						}
						bottom.setButtonText(getString(R.string.cancel));
						hideMenuItemPick(false);
						showCancelDialog(getString(R.string.copy_to_phone), getString(R.string.copy_to_phone), 0, new LoadingDialog.CancelCallback() {
							@Override
							public void onCancel(LoadingDialog dialog) {
								downloadCommand.setCanceled(true);
								downloadCommand.setCommandListener(null);
								dialog.dismiss();
								mDownloadTask.cancel();
								mDownloadTask = null;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										deviceManger.cancelTask();
									}
								}, 800);
								isTransfering = false;
								onEditModeChanged(false);
							}
						});
					}

					@Override
					public void onResult(TransferDataListResult<FileInfo> result) {
						if (result != null){
							final List<FileInfo> failedList = result.getFailedList();
							if (failedList != null && !failedList.isEmpty()){
								String content = getString(R.string.download_file_exception) + " "+ getString(R.string.upload_file_fail, failedList.size());
								showSuccessDialog(content,0, getString(R.string.download_continue), new LoadingDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
										dismissDialog();
										downloadData(localDir,failedList,null,false,fileType);
									}
								});
							}else {
								String string = getString(R.string.download_file_finish);
								showSuccessDialog(getString(R.string.download_file_finish),0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
										dismissDialog();
									}
								});
							}
						}
						// Whatever the outcome, the flags are reset and edit mode ends, so the
						// list is selectable again.
						downloadCommand.setCanceled(false);
						isTransfering = false;
						onEditModeChanged(false);
					}
				});
				mDownloadTask = deviceManger.executeCommand(downloadCommand);
			}else {
				showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
			}
		}
    }

	@Nullable
	private synchronized String getParentPath() {
		if (dirMap != null && !dirMap.isEmpty()){
			if (dirMap.contains(dirId)){
				dirMap.remove(dirId);
			}
			//要返回的目标目录fileId
			int size = dirMap.size();
			String parent = dirMap.get(size-1);
			return parent;
		}else {
			return "$0";
		}
	}

	/**
	 * 判断中文系统目录
     */
	private boolean isCurSystem(String name){
		return name.equals(getString(R.string.encrypt_directory))
				|| name.equals(getString(R.string.my_pic))
				|| name.equals(getString(R.string.my_video))
				|| name.equals(getString(R.string.my_music));
	}

	/**
	 * 判断英文系统目录
     */
	private boolean isEnglishSystem(String name){
		return name.equals("mypicture")
				|| name.equals("myvideo")
				|| name.equals("mymusic")
				|| name.equals("encry");
	}

	/**
	 * 判断拼音黑名单
     */
	private boolean isPinyinContains(String name){
		return name.equals("jiamiwenjianjia")
				|| name.equals("wodeyinle")
				|| name.equals("wodezhaopian")
				|| name.equals("wodeshipin");
	}

	/**
	 * 判断根目录下的名称是否为系统目录
	 */
	public boolean isSystemDir(String dirName){

		if (!TextUtils.isEmpty(dirId)){
			if (dirId.equals("$0")){
				String country = getResources().getConfiguration().locale.getCountry();
				if (country.contains("CN")){
					if (CharacterParser.isContainChinese(dirName)){
						//中文
						if (isCurSystem(dirName)){
							return true;
						}
						String tw2China = CharacterParser.transferTw2China(dirName);
						if (isCurSystem(tw2China)){
							return true;
						}
					}else {
						//非中文
						if (isEnglishSystem(dirName.toLowerCase())){
							return true;
						}
					}
				}else if(country.contains("TW")){
					if (CharacterParser.isContainChinese(dirName)){
						//中文
						if (isCurSystem(dirName)){
							return true;
						}
						String china2Tw = CharacterParser.transferChina2Tw(dirName);
						if (isCurSystem(china2Tw)){
							return true;
						}
					}else {
						//非中文
						if (isEnglishSystem(dirName.toLowerCase())){
							return true;
						}
					}
				}else {
					if (isEnglishSystem(dirName.toLowerCase())){
						return true;
					}
					PinYinUtil pinYinUtil = new PinYinUtil();
					if (CharacterParser.isContainChinese(dirName)){
						String pinyin = pinYinUtil.getStringPinYin(dirName);
						if (!TextUtils.isEmpty(pinyin)){
							if (isPinyinContains(pinyin.toLowerCase())){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The requested type is stored in the arguments under the key "type".
	 */
	public static DiskFileListCopyFragment newInstance(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type",type);
		DiskFileListCopyFragment fragment = new DiskFileListCopyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
    @Override
	protected int getContentLayout() {
		return R.layout.fragment_tab_copy_disk;
	}

    @Override
    public String getDirId(){
        return dirId;
    }

	/**
	 * AllFile is used both for the list command and for the fileType put in the copy bundle.
	 */
	@Override
	public FileType getFileType() {
		return FileType.AllFile;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return linearLayoutManager;
	}

	/**
	 * Only a DiskCopyActivity host has the pick menu item; with any other host this does nothing.
	 */
	protected void hideMenuItemPick(boolean hide) {
		if (mContext instanceof DiskCopyActivity){
			((DiskCopyActivity) mContext).hideMenuItemPick(hide);
		}
	}

	/**
	 * The spinner is switched on first and the first load is posted to the refresh view's queue,
	 * so it runs after the current UI pass has finished.
	 */
	@Override
	protected void initData() {
		super.initData();
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				getCloudData(RequestMode.FIRST);
			}
		});
	}

	@Override
	protected void initView() {
		swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
		emptyText = (TextView) mRootView.findViewById(R.id.empty_data);
		goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
		goParent.setVisibility(View.GONE);
		initAdapter();
		handler = new Handler(Looper.getMainLooper());
		if (!dirMap.contains(dirId)){
			dirMap.add(dirId);
		}
		// In pick modes the label is chosen by precedence: move overrides decrypt, which overrides
		// the default. With isDecrypt and isMove both set, the button reads move_to_copy.
		if(isUpload || isDecrypt || isCopy || isMove){
			if (bottom == null){
				bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
			}
			//选取完成
			String string = getString(R.string.select_to_copy);
			if (isDecrypt){
				string = getString(R.string.select_to_decrypt);
			}
			if(isMove){
				string = getString(R.string.move_to_copy);
			}
			bottom.addButton(string,getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(View self) {
					FragmentActivity activity = getActivity();
					if (activity instanceof CopyDelegateActivity){
						((CopyDelegateActivity) activity).clickForUploadResult(dirId);
					}else if (activity instanceof DisplayDelegateActivity){
						if (isDecrypt){
							((DisplayDelegateActivity) activity).clickForDecryptResult(dirId);
						}
						if (isCopy){
							((DisplayDelegateActivity) activity).clickForUdiskCopyResult(dirId);
						}
						if (isMove){
							((DisplayDelegateActivity) activity).clickForUdiskMoveResult(dirId);
						}
					}
					return false;
				}
			});
		}

		goParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnParent();
			}
		});
	}

	@Override
	protected void loadFirstDone() {
		mRecyclerView.setVisibility(View.VISIBLE);
		if(bottom == null) {
			bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
			bottom.setMenu(R.menu.menu_copy_select);
			bottom.setBackGroundColor(Color.BLACK);
			bottom.setVisibility(View.VISIBLE);
			bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.select) {
						onEditModeChanged(true);
					} else if (item.getItemId() == R.id.create_folder) {
						createNewFolder();
					}
					return true;
				}
			});
		}else {
			bottom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			if (resultCode == 1){
				if (data != null){
					Bundle copyBundle = data.getBundleExtra("copyBundle");
					if (copyBundle != null){
						boolean isAllSelected = copyBundle.getBoolean("isAll");
						FileType fileType = FileType.getFileTypeByCode(copyBundle.getInt("fileType"));
						downloadData(copyBundle.getString("localDir"),selectList,unselectList,isAllSelected,fileType);
					}
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		FragmentActivity activity = getActivity();
		if(null != activity && activity instanceof BaseTabActivity && mIsOnEdit) {
			isAll = false;
			((BaseTabActivity)activity).setAll(false);
		}
		if (mIsOnEdit){
			onEditModeChanged(false);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0,
				R.drawable.diliver));
		mAdapter = new UdiskFileAdapter();
		mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
			@Override
			public void onItemClick(View self, final int position, final FileInfo data) {
				if (data != null){
					if (data.isDirectory()){
						// In decrypt mode the encrypted directory cannot be opened, and the
						// current directory stays as it was.
						if (isDecrypt && data.getId().equals("$0$5")){
							return;
						}
						dirId = data.getId();
						offset = 0;
						isLoadDone = false;
						if (dirId.equals("$0$5")){
							final boolean isSupportFinger = FingerPrintUtils.isSupportFingerPrint(getContext());
							final boolean hasChooseOpenFinger = SPUtils.getBoolean("user_finger_print");
							if (isSupportFinger && hasChooseOpenFinger) {
								//加密目录，校验指纹
								checkFingerPrint(dirId);
							} else {
								//手输密码
								showEnterEncryptDir(dirId);
							}
						}else {
							path  = "/"+data.getName();
							if (!dirMap.contains(dirId)){
								dirMap.add(dirId);
							}
							if(!pathList.contains(path)){
								pathList.add(path);
							}
							mRecyclerView.setVisibility(View.INVISIBLE);
							getCloudData(RequestMode.FIRST);
						}
					}else {
						// In upload mode taps on files are ignored, since only folders can be
						// picked.
						if (isUpload) {
							return;
						} else {
							openFile(data);
						}
					}
				}

			}

			@Override
			public void onLongClick(View self, final int position, final FileInfo data) {

			}

			@Override
			public void onSelectedChanged(int position, boolean isSelected) {

				if (isTransfering){
					Log.i("denglin"," 当前正在传输数据 点击无效");
					return;
				}
				setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));
				if (isSelected){
					if (isAll){
						if (mEditStatus == PickType.ALL_MODE){
							bottom.setButtonText(getString(R.string.copy_to_phone));
						}
						int count = totalCount;
						setToolbarTitle(getString(R.string.select_count, count));
					}else {
						//判断是第一次选中item
						if (mEditStatus == PickType.EDIT_MODE){
							bottom.setButtonText(getString(R.string.copy_to_phone));
							multiChoiceAdapter.getSelectedList().clear();
							multiChoiceAdapter.getCanceledList().clear();
							position = 0;
							setToolbarTitle(getString(R.string.select_count, 0));
						}
					}
				}
				if (multiChoiceAdapter.getDataList().isEmpty()){
					isAll = false;
					setMenuItemPickText(getString(R.string.select_all));
				}else if (position<mAdapter.getDataList().size()){
					//单选
					if (mEditStatus == PickType.ALL_MODE){
						int count = totalCount - multiChoiceAdapter.getCanceledList().size();
						setToolbarTitle(getString(R.string.select_count, count));
					}else {
						isAll = false;
						setToolbarTitle(getString(R.string.select_count, position));
					}
					if (position == 0){
						setToolbarTitle(getString(R.string.select_local_item));
					}
					setMenuItemPickText(getString(R.string.select_all));
				}else {
					// A position at or past the loaded size takes this branch; only ALL_MODE shows
					// the cancel label and the full totalCount.
					int count = totalCount;
					//全选显示取消
					if (mEditStatus == PickType.ALL_MODE){
						isAll = true;
						setMenuItemPickText(getString(R.string.cancel));
						setToolbarTitle(getString(R.string.select_count, count));
					}else {
						isAll = false;
						setMenuItemPickText(getString(R.string.select_all));
						setToolbarTitle(getString(R.string.select_count, position));
					}
				}
				if (bottom != null && !isUpload){
					bottom.setButtonText(getString(R.string.copy_to_phone));
				}
			}
		});
		return mAdapter;
	}

    /**
     * The download reads from the current dirId, so the user must still be in the folder where the
     * files were selected when the result arrives.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(Collection<FileInfo> items,Collection<FileInfo> unselectedInfos,boolean isAll
			, FileType fileType,String localDir){
		DownloadFileCommand command = new DownloadFileCommand(getActivity());
		command.setFileType(fileType);
		command.setLocalDir(localDir);
		command.setDirId(dirId);
		command.setUnSelectList(unselectedInfos);
		command.setAll(isAll);
		command.setFileInfoList(items);
		command.setCanceled(false);
		return command;
    }

	private DeviceCommand<TransferDataListResult<FileInfo>> onCreateUploadCommand(Collection<FileInfo> items,Collection<FileInfo> unselectedInfos,boolean isAll, FileType fileType){
		SyncFileDirCommand command = new SyncFileDirCommand(getActivity());
		command.setType(fileType);
		command.setTargetDir(dirId);
		if (isAll){
			if (fileType == FileType.AllFile) {
				command.setFileInfoList(items);
			}else {
				command.setUnSelectList(unselectedInfos);
			}
			command.setAllSelect(true);
		}else {
			command.setFileInfoList(items);
		}
		command.setCanceled(false);
		command.setExTaskCanceled(false);
		return command;
	}

	@Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(getActivity(),getFileType());
        getDiskFileListCommand.setDirId(dirId);
        getDiskFileListCommand.setOffset(offset);
		getDiskFileListCommand.setLastName(lastName != null ? lastName : "");
		getDiskFileListCommand.setFileInfos(multiChoiceAdapter.getDataList());
        return getDiskFileListCommand;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		dirMap.clear();
		dirId = null;
	}

	/**
	 * mIsOnEdit is assigned before the adapter null check, so the flag is up to date even when
	 * there is nothing to redraw.
	 */
	protected void onEditModeChanged(boolean isOnEdit) {
		mIsOnEdit = isOnEdit;
		if (multiChoiceAdapter == null){
			return;
		}
		multiChoiceAdapter.setIsOnEditMode(isOnEdit);
		swipeRefreshLayout.setEnabled(!mIsOnEdit);
		showReturnParentView(mIsOnEdit);
		// Entering edit mode hides select-all outside the root and rebuilds the bottom bar with
		// the copy button. Its click starts a copy only when the disk is connected and not
		// uploading.
		if(mIsOnEdit) {
			//在子目录中隐藏全选
			if (!dirId.equals("$0")){
				hideMenuItemPick(true);
			}else {
				hideMenuItemPick(false);
			}
			goParent.setVisibility(View.GONE);
			if (mContext instanceof DiskCopyActivity){
				((DiskCopyActivity) mContext).onToolbarTitleChange(isOnEdit,getString(R.string.select_udisk_item), R.drawable.toolbar_home_selector);
			}
			bottom.hide();
			bottom.addButton(getString(R.string.copy_to_phone),getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(View self) {
					if (!isTransfering){
						DeviceManger deviceManger = getDeviceManger();
						if (deviceManger == null || !deviceManger.isConnected()){
							showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
						}else {
							if (deviceManger.isUploading()) {
								showErrorDialog(getString(R.string.uploading_data_no_display), 0);
							} else {
								download2Local();
							}
							return false;
						}
					}else {
						// During a transfer the same button cancels the task, cancels on the disk
						// when a manager exists, and closes the host activity.
						mDownloadTask.cancel();
						mDownloadTask = null;
						DeviceManger deviceManger = getDeviceManger();
						if (deviceManger != null) {
							deviceManger.cancelTask();
						}
						getActivity().finish();
					}
					return false;
				}
			});
			multiChoiceAdapter.notifyDataSetChanged();
		} else {
            // Leaving edit mode clears both selection lists and the select-all state, then
            // restores the select and create-folder menu.
            hideMenuItemPick(false);
			if (!dirId.equals("$0")){
				goParent.setVisibility(View.VISIBLE);
			}else {
				goParent.setVisibility(View.GONE);
			}
            isAll = false;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
			if (mContext instanceof DiskCopyActivity){
				((DiskCopyActivity) mContext).onToolbarTitleChange(isOnEdit,getString(R.string.select_udisk_item), R.mipmap.ico_back);
			}
            bottom.hide();
			bottom.setMenu(R.menu.menu_copy_select);
			bottom.setBackGroundColor(Color.BLACK);
			bottom.show();
        }
	}

	@Override
	public void onRefreshDone() {
		if (bottom != null){
			if (hasData()) {
				bottom.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected() && !TextUtils.isEmpty(dirId) && dirId.equals("$0$5") && isAdded()){
			final String password = deviceManger.getControlPass();
			if (TextUtils.isEmpty(password)){
				startComfirmAgain();
			}else {
				deviceManger.setControlPass(password);
			}
		}
	}

	@Override
	public void setAllSelect(boolean all) {
		if (isTransfering){
			Log.i("denglin"," 当前正在传输数据 点击无效");
			return;
		}
		isAll = all;
		if (all) {
			mEditStatus = PickType.ALL_MODE;
			multiChoiceAdapter.getCanceledList().clear();
			multiChoiceAdapter.setSelectedAll(all, mEditStatus, true);
		} else {
			mEditStatus = PickType.NORMAL;
			multiChoiceAdapter.getSelectedList().clear();
			multiChoiceAdapter.getCanceledList().clear();
			onEditModeChanged(false);
		}
	}

	public void setCopy(boolean copy) {
		isCopy = copy;
	}

	public void setDecrypt(boolean decrypt) {
		isDecrypt = decrypt;
	}

	protected void setMenuItemPickText(String string) {
		if (mContext instanceof DiskCopyActivity){
			((DiskCopyActivity) mContext).setMenuItemPickText(string,isAll);
		}
	}

	public void setMove(boolean move) {
		isMove = move;
	}

	public void setUpload(boolean upload) {
		isUpload = upload;
	}

	/**
	 * Whether this lists the folders to pick a target in (upload, copy or move).
	 */
	public boolean picksTarget() {
		return isUpload || isCopy || isMove;
	}

	@Override
	protected void showEmptyView(boolean isEmpty) {
		if (isEmpty){
			isLoadDone = true;
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.empty_files));
			Drawable drawable =  ContextCompat.getDrawable(
					mContext, R.mipmap.ico_files_none);
			int emptyWidth = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
			drawable.setBounds(0,0,emptyWidth, emptyWidth);
			emptyText.setCompoundDrawables(null,drawable,null,null);
		}else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showReturnParentView(boolean isOnEdit) {
		if (!dirId.equals("$0")){
			//非根目录，非编辑状态时显示返回上级
			if (!mIsOnEdit){
				goParent.setVisibility(View.VISIBLE);
			}else {
				goParent.setVisibility(View.GONE);
			}
		}else {
			goParent.setVisibility(View.GONE);
		}
	}

	private void openFile(FileInfo file){
		FileType fileType = file.getFileType();
		if(fileType == null) return;
		switch (fileType) {
			case Photo:
				break;
			case Music:
				break;
			case Video:
				break;
			case Doc:
				break;
			default:
				break;
		}
	}

	/**
	 * Resets paging just as opening a folder does, then pops the stack through getParentPath and
	 * loads its first page.
	 */
	private synchronized void returnParent() {
		offset = 0;
		isLoadDone = false;
		dirId = getParentPath();
		mRecyclerView.setVisibility(View.INVISIBLE);
		getCloudData(RequestMode.FIRST);
	}

	/**
	 * The title changes only when the host is a BaseActivity.
	 */
	private void setToolbarTitle(String title){
		FragmentActivity activity = getActivity();
		if (null != activity && activity instanceof BaseActivity)
			((BaseActivity) activity).changeTitle(title);
	}

	/**
	 * 如果当前目录是加密空间,弹出加密空间密码
	 */
	private void showEnterEncryptDir(final String dirId) {
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()){
			password = deviceManger.getControlPass();
			if (TextUtils.isEmpty(password)){
				showInputPassDialog(getString(R.string.security),
						getString(R.string.scan_encrypt_file),
						new LoadingDialog.InputCallback() {
							@Override
							public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
								String string = editText.getText().toString();
								if (!TextUtils.isEmpty(string)) {
									if (!StringUtils.inputIsSecurityCode(string)) {
										editText.getText().clear();
										editText.setHint(R.string.input_pass_security_error);
										editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
									} else {
										startConfirmPass(string,dirId);
									}
								}
							}

							@Override
							public void onPositiveClick(@NonNull LoadingDialog dialog) {

							}
						},
						new LoadingDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
								if (!dirMap.isEmpty()){
									DiskFileListCopyFragment.this.dirId = dirMap.get(dirMap.size() - 1);
								}
								dialog.dismiss();
							}
						});
			}else {
				if (!dirMap.contains(DiskFileListCopyFragment.this.dirId)){
					dirMap.add(DiskFileListCopyFragment.this.dirId);
				}
				if (!pathList.contains(path)){
					pathList.add(path);
				}
				mRecyclerView.setVisibility(View.INVISIBLE);
				getCloudData(RequestMode.FIRST);
			}
		}else {
			showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
		}
	}

	/**
	 * 显示指纹弹出框
	 */
	private void showFingerPrintDialog(){
		showSuccessDialog(getString(R.string.finger_print_login),R.mipmap.ico_select_zhiwen,(String)getText(R.string.cancel),
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancelAuthentication();
					}
				});
	}

	/**
	 * 重新输入加密空间密码
     */
	private void startComfirmAgain(){
		showInputPassDialog(getString(R.string.security),
				getString(R.string.input_pass_encrypt_content),
				new LoadingDialog.InputCallback() {
					@Override
					public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
						String string = editText.getText().toString();
						if (!TextUtils.isEmpty(string)) {
							if (!StringUtils.inputIsSecurityCode(string)) {
								editText.getText().clear();
								editText.setHint(R.string.input_pass_security_error);
								editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
							} else {
								dialog.dismiss();
								startConfirmPassOnly(string);
							}
						}
					}

					@Override
					public void onPositiveClick(@NonNull LoadingDialog dialog) {
						dialog.dismiss();
					}
				}, new LoadingDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
	}

	/**
	 * On success the pass is cached here and in DeviceManger. A non-empty dirId argument replaces
	 * the current one, while an empty one (the fingerprint and lockout paths) keeps it; that id is
	 * then pushed and listed. On failure dirId falls back to the last dirMap entry.
	 */
	private void startConfirmPass(final String string, final String dirId){
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()){
			EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(getActivity(),string);
			encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
				@Override
				public void onCancel() {
					dismissDialog();
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onError(Exception e) {

					if (!dirMap.isEmpty()){
						DiskFileListCopyFragment.this.dirId = dirMap.get(dirMap.size() - 1);
					}
					dismissDialog();
					Toast.makeText(getActivity(), R.string.encrypt_compare_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onProgress(CommandProgress progressInfo) {

				}

				@Override
				public void onResult(Void result) {
					dismissDialog();
					Toast.makeText(getActivity(), R.string.encrypt_compare_succeed, Toast.LENGTH_SHORT).show();
					password = string;
					deviceManger.setControlPass(password);
					if (!TextUtils.isEmpty(dirId)){
						DiskFileListCopyFragment.this.dirId = dirId;
					}
					if (!DiskFileListCopyFragment.this.dirMap.contains(DiskFileListCopyFragment.this.dirId)) {
						DiskFileListCopyFragment.this.dirMap.add(DiskFileListCopyFragment.this.dirId);
					}
					mRecyclerView.setVisibility(View.INVISIBLE);
					getCloudData(RequestMode.FIRST);
				}

				@Override
				public void onStart() {
					showLoading(getString(R.string.encrypt_compare_pass));
				}
			});
			deviceManger.executeCommand(encryptpassConfirmCommand);
		}else {
			showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
		}
	}

	/**
	 * Checks the pass without navigating or caching it, so the current listing stays as it is; a
	 * failure shows an error dialog.
	 */
	private void startConfirmPassOnly(String pass){
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null && deviceManger.isConnected()){
			EncryptpassConfirmCommand encryptpassConfirmCommand = new EncryptpassConfirmCommand(mContext,pass);
			encryptpassConfirmCommand.setCommandListener(new CommandListener<Void>() {
				@Override
				public void onCancel() {
					dismissDialog();

				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onError(Exception e) {
					dismissDialog();
					showErrorDialog(getString(R.string.encrypt_compare_failed),0);

				}

				@Override
				public void onProgress(CommandProgress progressInfo) {

				}

				@Override
				public void onResult(Void result) {
					dismissDialog();
				}

				@Override
				public void onStart() {

				}
			});
			deviceManger.executeCommand(encryptpassConfirmCommand);
		}else {
			showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
		}
	}
	/**
	 * Dropped while an earlier create task is running. The folder is made in the current dirId,
	 * and on success the first page reloads so the new folder appears.
	 */
	private void startCreateFolder(final String folderName){
		if (mCreateFolderTask == null || mCreateFolderTask.isDone()) {
			DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null) {
				DeviceCommand<Void> command = new CreateUDiskDirCommand(getActivity(),dirId,folderName);
				command.setCommandListener(new CommandListener<Void>() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onError(Exception e) {
						log.w("create_folder", " e = " + e.getMessage());
						showErrorDialog(getString(R.string.create_folder_error), 0);
					}

					@Override
					public void onProgress(CommandProgress progressInfo) {

					}

					@Override
					public void onResult(Void result) {
						offset = 0;
						isLoadDone = false;
						getCloudData(RequestMode.FIRST);
					}

					@Override
					public void onStart() {

					}
				});
				mCreateFolderTask = deviceManger.executeCommand(command);
			}
		}
	}

	/**
	 * 创建文件夹
	 */
	public void createNewFolder() {
		showInputNameDialog(getString(R.string.create_folder),
				getString(R.string.create_folder_content),
				null, null,
				new LoadingDialog.InputCallback() {
					@Override
					public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
						String string = editText.getText().toString();
						if (!TextUtils.isEmpty(string)) {
							//判断是否系统文件
							if (isSystemDir(string)){
								showErrorDialog(getString(R.string.create_folder_system_error), 0);
								return;
							}
							if (string.length() > 199){
								editText.getText().clear();
								editText.setHint(R.string.input_folder_name_hint);
								editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
							}
							if (StringUtils.inputRightDirName(string) && !StringUtils.containSpecialCharOrNot(string)) {
								dialog.dismiss();
								startCreateFolder(string);
							} else {
								editText.getText().clear();
								editText.setHint(R.string.folder_name_invalid);
								editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
							}
						}
					}

					@Override
					public void onPositiveClick(@NonNull LoadingDialog dialog) {

					}
				});
	}
}
