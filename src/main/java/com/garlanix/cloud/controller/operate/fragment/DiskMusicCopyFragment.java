/*
 * Lists music files from one fixed folder on the connected disk, lets the user pick them in an
 * always-on multi-select list, and copies the picked files to the phone. A tap on the bottom
 * button runs download2disk, which sends the selected and excluded lists to CopyDelegateActivity
 * with request code 1. When that activity returns result code 1, onActivityResult reads the same
 * lists back with a chosen localDir and calls downloadData. downloadData builds a
 * DownloadFileCommand and runs it through the DeviceManger. Its listener moves dialogs and the
 * isTransfering flag through start, progress, result, error and cancel. Selection state lives in
 * base-class fields (isAll, mEditStatus, count, totalCount), which the adapter listener,
 * setAllSelect, onBackPressed and onEditModeChanged all read and reset.
 */
package com.garlanix.cloud.controller.operate.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.UdiskFileAdapter;
import com.garlanix.cloud.controller.operate.CopyDelegateActivity;
import com.garlanix.cloud.controller.operate.DiskCopyActivity;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.ProgressLayout;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are FileInfo and pages arrive as GetFileListResult; the base class supplies
 * multiChoiceAdapter, mEditStatus, mIsOnEdit, isAll, totalCount and the list views used below.
 */
public class DiskMusicCopyFragment extends BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> {
	private TextView emptyView;
	/**
	 * Sent as the list command's last name, with an empty string used while it is null.
	 */
	private String lastName;
	/**
	 * Task of the current copy; a new copy starts only when this is null or done, and both cancel
	 * paths set it back to null.
	 */
	private CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;
	/**
	 * True from the command's onStart until a result, error or cancel; it switches the bottom
	 * button from starting a copy to cancelling one.
	 */
	private boolean isTransfering = false;
	/**
	 * Created lazily on the first entry into edit mode, so it is null until then.
	 */
	private BottomView bottom;
	private RelativeLayout goParent;
	private ProgressLayout progressLayout;
	/**
	 * Main-looper handler created in initView, used to delay the device-side cancel.
	 */
	private Handler handler;

	/**
	 * Copies the adapter's selected and canceled lists into new lists before bundling them.
	 * Nothing happens with an empty selection. In all mode the canceled list holds the exclusions,
	 * so both lists travel with isAll.
	 */
	private void download2disk() {
		ArrayList<FileInfo> selectList = new ArrayList<>();
		ArrayList<FileInfo> unselectList = new ArrayList<>();
		selectList.addAll(multiChoiceAdapter.getSelectedList());
		unselectList.addAll(multiChoiceAdapter.getCanceledList());
		if (!selectList.isEmpty()) {
			Intent intent = CopyDelegateActivity.getCallingIntent(mContext);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("selectList", selectList);
			bundle.putParcelableArrayList("unselectList", unselectList);
			bundle.putInt("fileType", getFileType().getCode());
			bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
			bundle.putBoolean("isDownload", true);
			intent.putExtras(bundle);
			intent.putExtra("from", "from_udisk");
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Runs one copy at a time: a call made while a task is still running is ignored. With a
	 * connected device it builds the command, attaches the listener and executes it. Otherwise it
	 * shows the network settings dialog. The arguments are passed straight through to the command.
	 */
	private void downloadData(final Collection<FileInfo> fileList, final Collection<FileInfo> allUnselectList,
							  final boolean isAllSelect, final FileType fileType, final String localDir, final String folderDirId) {

		if (mDownloadTask == null || mDownloadTask.isDone()) {
			final DeviceManger deviceManger = getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				final DeviceCommand<TransferDataListResult<FileInfo>> downloadCommand =
						onCreateDownloadCommand(fileList, allUnselectList, isAllSelect, fileType, localDir, folderDirId);
				downloadCommand.setCommandListener(new TransferFileCommandListener() {
					@Override
					public void onError(final TransferDataListResult<FileInfo> result) {
						Log.i("copy_log", " onError info = " + (result != null ? result.getTotal() : null));
						isTransfering = false;
						if (result != null) {
							if (result.isLocalMemOut()) {
								showErrorDialog(getString(R.string.local_mem_out), 0);
							} else {
								showErrorDialog(getString(R.string.download_file_exception), 0);
							}
						}
						onEditModeChanged(false);
					}

					@Override
					public void onProgress(final CommandProgress progress) {
						if (progress != null) {
							// The percent is cast to int, so fractions are dropped, e.g. 42.9
							// shows as 42.
							updateDialog(getString(R.string.operate_files_ing, progress.getMessage()), (int) progress.getProgressPercent());
						}
					}

					@Override
					public void onDataComplete(final FileInfo fileInfo) {
						Log.i("copy_log", " onDataComplete info = " + fileInfo.getName());
					}

					@Override
					public void onResult(final TransferDataListResult<FileInfo> result) {
						isTransfering = false;
						if (result != null) {
							final List<FileInfo> failList = result.getFailedList();
							if (failList != null && !failList.isEmpty()) {
								String msg = getString(R.string.download_file_exception)
										+ " " + getString(R.string.upload_file_fail, failList.size());
								showSuccessDialog(msg, 0, getString(R.string.download_continue), new LoadingDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
										dismissDialog();
										downloadData(failList, null, false, fileType, localDir, folderDirId);
									}
								});
							} else {
								String msg = getString(R.string.download_file_finish);
								showSuccessDialog(getString(R.string.download_file_finish), 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
										dismissDialog();

									}
								});
							}
						}
						onEditModeChanged(false);
					}

					@Override
					public void onError(final Exception e) {
						// This error path clears the transfer flag, logs the cause, shows a failure
						// dialog and leaves edit mode.
						isTransfering = false;
						// The cause is logged only when both the cause and its message exist.
						if (e.getCause() != null && e.getCause().getLocalizedMessage() != null) {
							Log.i("copy_log", " upload onError = " + e.getCause().getLocalizedMessage());
						}
						showErrorDialog(getString(R.string.download_file_exception), 0);
						onEditModeChanged(false);
					}

					@Override
					public void onCancel() {
						isTransfering = false;
					}

					@Override
					public void onStart() {
						// Clears any earlier cancel flag, marks the transfer and turns the bottom
						// button into cancel before the cancellable progress dialog appears.
						downloadCommand.setCanceled(false);
						isTransfering = true;
						bottom.setButtonText(getString(R.string.cancel));
						showCancelDialog(getString(R.string.copy_to_phone), getString(R.string.copy_to_phone), 0, new LoadingDialog.CancelCallback() {
							@Override
							public void onCancel(LoadingDialog dialog) {
								// The command is flagged and its listener removed before the task
								// is cancelled. The device-side cancelTask follows 800 ms later on
								// the main thread.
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
					public void onComplete() {

					}
				});
				// Keeping the returned task lets the next downloadData call see a running copy and
				// lets both cancel paths stop it.
				mDownloadTask = deviceManger.executeCommand(downloadCommand);
			} else {
				// Reached when there is no manager or it is not connected.
				showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
			}
		}
	}

	/**
	 * Stores the type string in the arguments bundle under "type", which Android keeps across
	 * fragment recreation.
	 */
	public static DiskMusicCopyFragment newInstance(String type) {
		Bundle arguments = new Bundle();
		arguments.putString("type", type);
		DiskMusicCopyFragment fragment = new DiskMusicCopyFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Only configures the command; downloadData attaches the listener and executes it.
	 */
	private DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(final Collection<FileInfo> fileList,
																					final Collection<FileInfo> allUnselectList,
																					final boolean isAllSelect,
																					final FileType fileType,
																					final String localDir, final String folderDirId) {
		final DownloadFileCommand result = new DownloadFileCommand(getActivity());
		result.setFileType(fileType);
		result.setLocalDir(localDir);
		result.setDirId(folderDirId);
		result.setUnSelectList(allUnselectList);
		result.setAll(isAllSelect);
		result.setFileInfoList(fileList);
		return result;
	}

	/**
	 * Changes the title only when the host is a BaseActivity.
	 */
	private void setToolbarTitle(String content){
		FragmentActivity activity = getActivity();
		if (activity!=null&&activity instanceof BaseActivity){
			((BaseActivity)activity).changeTitle(content);
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_tab_copy_disk;
	}

	@Override
	public FileType getFileType() {
		return FileType.Music;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return linearLayoutManager;
	}

	/**
	 * Forwards only when the context is a DiskCopyActivity; other hosts ignore the call.
	 */
	protected void hideMenuItemPick(boolean isHide){
		if (mContext instanceof DiskCopyActivity){
			((DiskCopyActivity)mContext).hideMenuItemPick(isHide);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Requests the first page right after the base data setup.
		getCloudData(BaseDataFragment.RequestMode.FIRST);
	}

	@Override
	protected void initView() {
		swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
		emptyView = (TextView) mRootView.findViewById(R.id.empty_data);
		progressLayout = (ProgressLayout) mRootView.findViewById(R.id.progressLayout);
		goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
		// The go-to-parent bar stays hidden because the list command always uses the same folder
		// id.
		goParent.setVisibility(View.GONE);
		initAdapter();
		handler = new Handler(Looper.getMainLooper());
		// The fragment starts in edit mode; the adapter, created just above by initAdapter, is
		// told so.
		mEditStatus = PickType.EDIT_MODE;
		mIsOnEdit = true;
		multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
	}

	@Override
	protected void loadFirstDone() {
		// Hides the pick menu item only when a directory id exists and differs from "$0".
		if (getDirId()!=null&&!getDirId().equals("$0")){
			hideMenuItemPick(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1 from download2disk, result code 1 and non-null data. The
		// lists, isAll and fileType are read under the keys download2disk wrote, while localDir
		// comes from the delegate activity.
		if (requestCode == 1 && resultCode == 1 && data != null) {
			Bundle bundle = data.getBundleExtra("copyBundle");
			if (bundle != null) {
				final ArrayList<FileInfo> selectList = bundle.getParcelableArrayList("selectList");
				final ArrayList<FileInfo> unselectList = bundle.getParcelableArrayList("unselectList");
				final boolean isAllSelect = bundle.getBoolean("isAll");
				final FileType fileType = FileType.getFileTypeByCode(bundle.getInt("fileType"));
				final String localDir = bundle.getString("localDir");
				// Same folder id the list command uses.
				downloadData(selectList, unselectList, isAllSelect, fileType, localDir, "$0$7");
			}
		}
	}

	/**
	 * A back press with a non-empty selection clears both lists, drops all mode and consumes the
	 * event by returning true. Only with nothing selected does the base class handle it. In edit
	 * mode it also resets all-select here and in the tab activity.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentActivity activity = getActivity();
		if (activity!=null&&activity instanceof BaseTabActivity){
			if (mIsOnEdit){
				isAll = false;
				((BaseTabActivity)activity).setAll(false);
			}
		}
		if (multiChoiceAdapter!=null&&!multiChoiceAdapter.getSelectedList().isEmpty()){
			multiChoiceAdapter.getSelectedList().clear();
			multiChoiceAdapter.getCanceledList().clear();
			mEditStatus = PickType.EDIT_MODE;
			multiChoiceAdapter.setSelectedAll(false,PickType.EDIT_MODE,false);
			return true;
		}else {
			return super.onBackPressed();
		}
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		final UdiskFileAdapter mAdapter = new UdiskFileAdapter();
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.diliver));
		mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
			@Override
			public void onItemClick(View view, int type, FileInfo data) {

			}

			@Override
			public void onSelectedChanged(int count,boolean isLongClick) {
				onEditModeChanged(count>0);
				setToolbarTitle(getString(R.string.select_count,multiChoiceAdapter.getSelectedList().size()));
				// A long click in edit mode without all-select wipes the selection and forces
				// count to 0. The branches below then show the select_local_item title.
				if (isLongClick){
					if (isAll) {
						if (mEditStatus == PickType.ALL_MODE) {
							bottom.setButtonText(getString(R.string.copy_to_phone));
						}
						setToolbarTitle(getString(R.string.select_count,totalCount));
					}else {
						if (mEditStatus == PickType.EDIT_MODE) {
							bottom.setButtonText(getString(R.string.copy_to_phone));
							multiChoiceAdapter.getSelectedList().clear();
							multiChoiceAdapter.getCanceledList().clear();
							setToolbarTitle(getString(R.string.select_count,0));
							count = 0;
						}
					}
				}
				// With no rows loaded, all-select is turned off.
				if (multiChoiceAdapter.getDataList().isEmpty()){
					isAll = false;
					setMenuItemPickText(getString(R.string.select_all));
				}else {
					// When count reaches the loaded row count, all mode shows totalCount and
					// offers cancel; edit mode still offers select all with count.
					if (count >= mAdapter.getDataList().size()) {
						int more = totalCount;
						if (mEditStatus == PickType.ALL_MODE) {
							isAll = true;
							setMenuItemPickText(getString(R.string.cancel));
							setToolbarTitle(getString(R.string.select_count,more));
						} else {
							isAll = false;
							setMenuItemPickText(getString(R.string.select_all));
							setToolbarTitle(getString(R.string.select_count,count));
						}
					} else {
						if (mEditStatus == PickType.ALL_MODE) {
							int num = totalCount - multiChoiceAdapter.getCanceledList().size();
							setToolbarTitle(getString(R.string.select_count,num));
						} else {
							isAll = false;
							setToolbarTitle(getString(R.string.select_count,count));
						}
						if (count==0){
							setToolbarTitle(getString(R.string.select_local_item));
						}
						setMenuItemPickText(getString(R.string.select_all));
					}
				}
				// bottom is null until onEditModeChanged(true) has created it.
				if (bottom != null) {
					bottom.setButtonText(getString(R.string.copy_to_phone));
				}
			}

			@Override
			public void onLongClick(View mView, int position, FileInfo mData) {

			}
		});
		return mAdapter;
	}

	@Override
	protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
		// Pages through one fixed folder, 200 items per page starting at offset.
		final GetDiskFileListCommand result = new GetDiskFileListCommand(getActivity(), getFileType());
		result.setDirId("$0$7");
		result.setOffset(offset);
		result.setPageSize(200);
		result.setLastName(lastName == null ? "" : lastName);
		return result;
	}

	/**
	 * true disables pull-to-refresh, updates the host toolbar, builds the bottom button on first
	 * use and shows it. false restores the toolbar, clears both selection lists, refreshes the
	 * list, re-enables refresh and hides the bar.
	 */
	protected void onEditModeChanged(boolean isEdit) {
		if (isEdit) {
			swipeRefreshLayout.setEnabled(false);
			if (mContext instanceof DiskCopyActivity){
				((DiskCopyActivity)mContext).onToolbarTitleChange(true, getString(R.string.select_udisk_item), R.drawable.toolbar_home_selector);
			}
			if (bottom == null) {
				bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
				bottom.addButton(getString(R.string.copy_to_phone), getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {

					@Override
					public boolean onButtonClick(View v) {
						// When idle, a tap starts a copy unless the device is uploading. During a
						// transfer it cancels the task locally and on the device, then finishes
						// the activity. The handler returns false in every branch.
						if (!isTransfering) {
							final DeviceManger deviceManger = getDeviceManger();
							if (deviceManger != null && !!deviceManger.isConnected()) {
								if (deviceManger.isUploading()) {
									showErrorDialog(getString(R.string.uploading_data_no_display), 0);
									return false;
								} else {
									download2disk();
								}
							} else {
								showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
							}
						}else {
							mDownloadTask.cancel();
							mDownloadTask = null;
							DeviceManger deviceManger = getDeviceManger();
							if (deviceManger!=null){
								deviceManger.cancelTask();
							}
							getActivity().finish();
						}

						return false;
					}
				});
			}
			bottom.setVisibility(View.VISIBLE);
			multiChoiceAdapter.notifyDataSetChanged();
		} else {
			if (mContext instanceof  DiskCopyActivity){
				((DiskCopyActivity)mContext).onToolbarTitleChange(false, getString(R.string.select_udisk_item), R.mipmap.ico_back);
			}
			multiChoiceAdapter.getSelectedList().clear();
			multiChoiceAdapter.getCanceledList().clear();
			multiChoiceAdapter.notifyDataSetChanged();
			swipeRefreshLayout.setEnabled(true);
			bottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAllSelect(boolean isAll) {
		this.isAll = isAll;
		if (isAll) {
			mEditStatus = PickType.ALL_MODE;
			multiChoiceAdapter.getCanceledList().clear();
			multiChoiceAdapter.setSelectedAll(isAll,mEditStatus,true);

		} else {
			mEditStatus = PickType.EDIT_MODE;
			multiChoiceAdapter.getSelectedList().clear();
			multiChoiceAdapter.getCanceledList().clear();
			multiChoiceAdapter.setSelectedAll(false,PickType.EDIT_MODE,false);
		}
	}

	/**
	 * Passes isAll along so the host can pair the text with the current state.
	 */
	protected void setMenuItemPickText(String content){
		if (mContext instanceof DiskCopyActivity){
			((DiskCopyActivity)mContext).setMenuItemPickText(content,isAll);
		}
	}

	@Override
	protected void showEmptyView(boolean isShow) {
		Log.i("copy_log", " showEmptyView = " + isShow);
		if (isShow) {
			isLoadDone = true;
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getString(R.string.empty_video));
			Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_music_none);
			int size = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
			drawable.setBounds(0, 0, size, size);
			emptyView.setCompoundDrawables(null, drawable, null, null);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

}
