/*
 * Shows the device's local photos in a four-column grid that is always in multi-select mode, and
 * copies the chosen photos to a directory on the connected disk. Selection is either an explicit
 * list or all mode, in which the adapter's canceled list records the photos the user deselects.
 * The bottom button calls upload2disk. That method copies the adapter's selected and canceled
 * lists into fields and opens CopyDelegateActivity to pick a target. onActivityResult then passes
 * those copies to uploadData, which runs a SyncFileDirCommand through the DeviceManger. The
 * command listener drives the progress, cancel and result dialogs and resets the selection.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseLocalDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
import com.garlanix.cloud.controller.operate.CopyDelegateActivity;
import com.garlanix.cloud.controller.operate.LocalCopyActivity;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalDataInfoDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items are FileInfo rows that come from LocalPhotoDao; the base class handles loading and paging
 * through the provider and the adapter created below.
 */
public class LocalPhotoCopyFragment extends BaseLocalDataFragment<FileInfo, Collection<FileInfo>> {
    private RelativeLayout goParent;
    private TextView emptyView;
    private LocalPhotoDao localPhotoDao;
    private BottomView bottom;
    private Handler handler;
    /**
     * Handle to the running copy; uploadData refuses to start a new command while this is non-null
     * and not done.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mUploadTask;
    /**
     * Set true in onStart and false in onCancel, onError and onResult; it decides whether the
     * bottom button starts a copy or cancels the current one.
     */
    private boolean isTransfering = false;
    /**
     * Filled in upload2disk before the target picker opens and read back in onActivityResult, so
     * the photos copied are the ones chosen when the button was pressed.
     */
    private List<FileInfo> selectList = new ArrayList<>();
    private List<FileInfo> unselectList = new ArrayList<>();

    /**
     * Stores the type string under the "type" argument key; nothing in this class reads it back.
     */
    public static LocalPhotoCopyFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        LocalPhotoCopyFragment fragment = new LocalPhotoCopyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one SyncFileDirCommand that carries the target dir, file type, all-select flag and
     * both lists. Both cancel flags are reset to false so the new command starts uncanceled.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateUploadCommand(Collection<FileInfo> fileInfos, Collection<FileInfo> unSelectList, boolean isAll, FileType type, String dirId) {
        SyncFileDirCommand command = new SyncFileDirCommand(getActivity());
        command.setType(type);
        command.setTargetDir(dirId);
        command.setAllSelect(isAll);
        command.setFileInfoList(fileInfos);
        command.setUnSelectList(unSelectList);
        command.setCanceled(false);
        command.setExTaskCanceled(false);
        return command;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when the fragment is detached or the host is not a BaseActivity.
     */
    private void setToolbarTitle(String title) {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof BaseActivity) {
            ((BaseActivity) activity).changeTitle(title);
        }
    }

    @Override
    public String getDirId() {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof LocalCopyActivity) {
            return ((LocalCopyActivity) activity).getDirId();
        }
        return null;
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Items with view type 2 span all four columns, so they fill a whole row; every other item
        // takes one cell.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return multiChoiceAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return manager;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_copy_local;
    }

    @Override
    protected List<FileInfo> getFileList() {
        List<FileInfo> fileInfos = new ArrayList<>();
        // The list comes from the share query of LocalPhotoDao, not from the dao instance the
        // provider hook stores.
        fileInfos = new LocalPhotoDao(mContext).getAllFromLocalForShare();
        return fileInfos;
    }

    @Override
    protected void initData() {
        super.initData();
        // Posting the first load to the refresh layout defers it until after the current setup
        // pass, once the layout's message queue runs it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getLocalData(BaseDataFragment.RequestMode.FIRST);
            }
        });
    }

    @Override
    protected void loadFirstDone() {
        // The pick menu item is hidden when a directory id exists and differs from
        // Constants.HAME_DOWNLOAD; it is shown when the id is null or equals that constant.
        if (null != getDirId() && !getDirId().equals(Constants.HAME_DOWNLOAD)) {
            hideMenuItemPick(true);
        } else {
            hideMenuItemPick(false);
        }
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) mRootView.findViewById(R.id.empty_data);
        goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
        // This screen has no parent-folder row.
        goParent.setVisibility(View.GONE);
        initAdapter();
        // Edit mode is on from the start, so the adapter shows selection state as soon as items
        // appear.
        mIsOnEdit = true;
        mEditStatus = PickType.EDIT_MODE;
        multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
        // Main-looper handler used only for the delayed cancelTask call after the user cancels a
        // copy.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
        // Kept in a field because onSelectedChanged reads getTotalNum from it to count photos in
        // all mode, which can exceed the loaded page.
        localPhotoDao = new LocalPhotoDao(getActivity());
        return localPhotoDao;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Photo);
        // Taps need no extra handling here; only selection changes update the title, the menu text
        // and the edit state.
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
            @Override
            public void onItemClick(List<FileInfo> result, FileInfo item) {

            }

            @Override
            public void onSelectedChanged(int size, boolean isSelect) {
                // size is the adapter's reported count. The title is set several times in this
                // method, and the last call wins.
                onEditModeChanged(size > 0);
                setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));
                // In all mode the title shows the dao total. Otherwise, in EDIT_MODE, an isSelect
                // report clears both lists and treats size as 0, so the branches below end on the
                // prompt title.
                if (isSelect) {
                    if (isAll) {
                        int totalNum = localPhotoDao.getTotalNum();
                        setToolbarTitle(getString(R.string.select_count, totalNum));
                    } else {
                        if (mEditStatus == PickType.EDIT_MODE) {
                            multiChoiceAdapter.getSelectedList().clear();
                            multiChoiceAdapter.getCanceledList().clear();
                            size = 0;
                            setToolbarTitle(getString(R.string.select_count, size));
                        }
                    }
                }
                // With nothing loaded, all mode is dropped and the title goes back to the prompt.
                if (mAdapter.getDataList().isEmpty()) {
                    isAll = false;
                    setMenuItemPickText(getString(R.string.select_all));
                    setToolbarTitle(getString(R.string.select_local_item));
                } else if (size >= mAdapter.getDataList().size()) {
                    int totalNum = localPhotoDao.getTotalNum();
                    if (mEditStatus == PickType.ALL_MODE) {
                        isAll = true;
                        setMenuItemPickText(getString(R.string.cancel));
                        setToolbarTitle(getString(R.string.select_count, totalNum));
                    } else {
                        isAll = false;
                        setMenuItemPickText(getString(R.string.select_all));
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                } else {
                    // A partial selection in all mode counts as total minus the deselected photos.
                    // Example: 120 stored with 3 in the canceled list shows 117.
                    if (mEditStatus == PickType.ALL_MODE) {
                        int totalNum = localPhotoDao.getTotalNum() - multiChoiceAdapter.getCanceledList().size();
                        setToolbarTitle(getString(R.string.select_count, totalNum));
                    } else {
                        isAll = false;
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                    // Zero selected overrides the count title with the prompt, in either mode.
                    if (size == 0) {
                        setToolbarTitle(getString(R.string.select_local_item));
                    }
                    setMenuItemPickText(getString(R.string.select_all));
                }
                // bottom is null until the first call to onEditModeChanged with true, so the label
                // can only be set after that.
                if (null != bottom) {
                    bottom.setButtonText(getString(R.string.copy_to_udisk));
                }
            }
        });
        return mAdapter;
    }

    @Override
    public void onDeviceStateChanged(DeviceManger manger, DeviceState state) {
        super.onDeviceStateChanged(manger, state);
    }

    @Override
    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
        if (isAll) {
            mEditStatus = PickType.ALL_MODE;
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(this.isAll, mEditStatus, true);
        } else {
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
        }
    }

    /**
     * Entering edit disables pull-to-refresh, switches the toolbar to the home icon and shows the
     * copy button. Leaving edit clears the selection, restores refresh and the back icon, and
     * hides the button.
     */
    protected void onEditModeChanged(boolean onEdit) {
        if (onEdit) {
            swipeRefreshLayout.setEnabled(false);
            if (mContext instanceof LocalCopyActivity) {
                ((LocalCopyActivity) mContext).onToolbarTitleChange(true, getString(R.string.select_local_item), R.drawable.toolbar_home_selector);
            }
            // The button is added only once; the null check stops repeated calls from stacking
            // extra buttons on the BottomView.
            if (null == bottom) {
                bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
                bottom.addButton(getString(R.string.copy_to_udisk), getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(View view) {
                        // When idle, a copy needs a connected manager with no upload running;
                        // otherwise a dialog explains why nothing starts. During a transfer the
                        // same button cancels the task on the manager and closes the activity. The
                        // listener returns false in every path.
                        if (!isTransfering) {
                            DeviceManger manger = getDeviceManger();
                            if (null != manger && !!manger.isConnected()) {
                                if (manger.isUploading()) {
                                    showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                                    return false;
                                }
                                upload2disk();
                            } else {
                                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                            }
                        } else {
                            mUploadTask.cancel();
                            mUploadTask = null;
                            DeviceManger deviceManger = getDeviceManger();
                            if (null != deviceManger) {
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
            if (mContext instanceof LocalCopyActivity) {
                ((LocalCopyActivity) mContext).onToolbarTitleChange(false, getString(R.string.select_local_item), R.mipmap.ico_back);
            }
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(true);
            bottom.setVisibility(View.GONE);
        }
    }

    private void upload2disk() {
        // Both fields are cleared first so that a snapshot from an earlier press cannot mix with
        // this one.
        selectList.clear();
        unselectList.clear();
        selectList.addAll(multiChoiceAdapter.getSelectedList());
        unselectList.addAll(multiChoiceAdapter.getCanceledList());
        // Only the selected list is checked, so in all mode the adapter must have filled it for
        // the copy to go ahead.
        if (selectList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.no_select));
            return;
        } else {
            // Request code 1 links this launch to onActivityResult. The extras carry the file type
            // code, whether all mode is active, and the upload and source markers.
            Intent intent = CopyDelegateActivity.getCallingIntent(mContext);
            Bundle bundle = new Bundle();
            bundle.putInt("fileType", getFileType().getCode());
            bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
            bundle.putBoolean("isUpload", true);
            intent.putExtras(bundle);
            intent.putExtra("from", "from_local");
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Runs one copy command and shows its progress. A call made while the previous task is still
     * unfinished is ignored without notice, and a missing or disconnected manager shows the Wi-Fi
     * dialog instead.
     */
    private void uploadData(final String dirId, Collection<FileInfo> selectList, Collection<FileInfo> unSelectList, final boolean isAll, final FileType type) {
        if (null == mUploadTask || mUploadTask.isDone()) {
            final DeviceManger manger = getDeviceManger();
            if (null != manger && manger.isConnected()) {
                final DeviceCommand uploadCommand = onCreateUploadCommand(selectList, unSelectList, isAll, type, dirId);
                uploadCommand.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onDataComplete(FileInfo fileInfo) {
                        Log.i("uploadlog", " onDataComplete info = " + fileInfo);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (null != e.getCause()) {
                            if (null != e.getCause().getLocalizedMessage()) {
                                Log.i("uploadlog", " upload onError = " + e.getCause().getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // From here the bottom button acts as cancel, and the loading dialog
                        // offers its own cancel action.
                        isTransfering = true;
                        uploadCommand.setCanceled(false);
                        bottom.setButtonText(getString(R.string.cancel));
                        showCancelDialog(getString(R.string.copy_to_udisk), getString(R.string.copy_to_udisk), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog loadingDialog) {
                                // The command is marked canceled and its listener is detached
                                // first, so late callbacks from this run no longer reach the
                                // fragment. The local task is then cancelled, and
                                // manger.cancelTask follows on the main handler after 800 ms. The
                                // selection is reset to an empty EDIT_MODE.
                                uploadCommand.setCanceled(true);
                                uploadCommand.setCommandListener(null);
                                loadingDialog.dismiss();
                                mUploadTask.cancel();
                                mUploadTask = null;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manger.cancelTask();
                                    }
                                }, 800);
                                isTransfering = false;
                                multiChoiceAdapter.getSelectedList().clear();
                                multiChoiceAdapter.getCanceledList().clear();
                                mEditStatus = PickType.EDIT_MODE;
                                multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                                setMenuItemPickText(getString(R.string.select_all));
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onCancel() {
                        isTransfering = false;
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> listConstants) {
                        isTransfering = false;
                        if (null != listConstants) {
                            final String info = getString(R.string.upload_photo_exception);
                            String total = getString(R.string.upload_photo_total, listConstants.getTotal());
                            String success = getString(R.string.upload_photo_success, listConstants.getSuccessList() == null ? 0 : listConstants.getSuccessList().size());
                            showErrorDetailDialog(info, 0, total, success);
                        }
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        mEditStatus = PickType.EDIT_MODE;
                        multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (null != progress) {
                            // The percent is cast to int for the dialog, and the progress message
                            // is passed through unchanged.
                            updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                        }
                    }

                    @Override
                    public void onResult(final TransferDataListResult<FileInfo> listConstants) {
                        if (null != listConstants) {
                            // When the disk is out of memory, the adapter is reset with
                            // PickType.NORMAL and the method returns early. That skips the common
                            // reset at the end, so mEditStatus keeps its value and the lists are
                            // not cleared.
                            if (listConstants.isDiskMemOut()) {
                                String errorMsg = getString(R.string.cloud_mem_out);
                                showErrorDialog(errorMsg, 0);
                                isTransfering = false;
                                multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
                                return;
                            }
                            final List<FileInfo> failedList = listConstants.getFailedList();
                            // The continue button retries only the failed items, as an explicit
                            // list with no exclusions and isAll false, into the same directory and
                            // type. This goes through uploadData again, so its guard on
                            // mUploadTask still applies.
                            if (null != failedList && !failedList.isEmpty()) {
                                String msg = getString(R.string.upload_file_exception) + " " + getString(R.string.upload_file_fail, failedList.size());
                                showSuccessDialog(msg, 0, getString(R.string.upload_continue), new LoadingDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull LoadingDialog loadingDialog, @NonNull LoadingDialog.DialogAction dialogAction) {
                                        dismissDialog();
                                        uploadData(dirId, failedList, null, false, type);
                                    }
                                });
                            } else {
                                String msg = getString(R.string.upload_file_finish);
                                showSuccessDialog(msg, 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull LoadingDialog loadingDialog, @NonNull LoadingDialog.DialogAction dialogAction) {
                                        dismissDialog();
                                    }
                                });
                            }
                        }
                        // Runs after every result except disk-full, including a null result, and
                        // leaves the adapter in an empty EDIT_MODE.
                        isTransfering = false;
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        mEditStatus = PickType.EDIT_MODE;
                        multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                    }
                });
                mUploadTask = manger.executeCommand(uploadCommand);
            } else {
                String info = getString(R.string.not_cloud_disk);
                showWifiSettingDialog(info, 0);
            }
        }
    }

    /**
     * Both menu helpers act only when the host is LocalCopyActivity.
     */
    protected void hideMenuItemPick(boolean isHide) {
        if (mContext instanceof LocalCopyActivity) {
            ((LocalCopyActivity) mContext).hideMenuItemPick(isHide);
        }
    }

    protected void setMenuItemPickText(String selectAll) {
        if (mContext instanceof LocalCopyActivity) {
            ((LocalCopyActivity) mContext).setMenuItemPickText(selectAll, mEditStatus == PickType.ALL_MODE);
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof BaseTabActivity) {
            if (mIsOnEdit) {
                isAll = false;
                ((BaseTabActivity) activity).setAll(isAll);
            }
        }
        if (null != multiChoiceAdapter && !multiChoiceAdapter.getSelectedList().isEmpty()) {
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 0) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("copyBundle");
                    if (bundle != null) {
                        String dirId = bundle.getString("dirId");
                        boolean isAll = bundle.getBoolean("isAll");
                        int intType = bundle.getInt("fileType");
                        FileType type = FileType.getFileTypeByCode(intType);
                        uploadData(dirId, selectList, unselectList, isAll, type);
                    }
                }
            }
        }
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        Log.i("uploadlog", " showEmptyView = " + isShow);
        if (isShow) {
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_pic));
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_pic_none);
            int emptySize = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
            drawable.setBounds(0, 0, emptySize, emptySize);
            emptyView.setCompoundDrawables(null, drawable, null, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
