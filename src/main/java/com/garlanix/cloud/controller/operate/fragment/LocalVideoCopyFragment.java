/*
 * Lists the device's local videos in a four-column multi-select grid and copies the chosen ones to
 * a connected device through a SyncFileDirCommand. The bottom button calls upload2disk, which
 * snapshots the adapter's selected and canceled lists into fields and opens CopyDelegateActivity
 * with request code 1. onActivityResult then reads the target directory, file type and select-all
 * flag from the returned "copyBundle" and hands them with the snapshots to uploadData. uploadData
 * builds the command, attaches a listener that drives a cancellable progress dialog and the
 * isTransfering flag, and runs it through DeviceManger. Nearly every finishing path resets the
 * selection to EDIT_MODE, and onDestroy cancels any pending task.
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
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalDataInfoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.ProgressLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocalVideoCopyFragment extends BaseLocalDataFragment<FileInfo, Collection<FileInfo>> {

    /**
     * Kept so the cancel dialog, the bottom button and onDestroy can stop the running copy; a
     * non-null task that is not done makes uploadData ignore new requests.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mUploadTask;
    private DeviceCommand<TransferDataListResult<FileInfo>> mUploadCommand;
    protected LocalVideoDao localVideoDao;
    private TextView emptyView;
    private ProgressLayout progressLayout;
    private RelativeLayout goParent;
    private BottomView bottom;
    /**
     * Set true in onStart and false by onCancel, both onError callbacks, onResult and the dialog's
     * cancel; the bottom button starts a copy when false and cancels one when true.
     */
    private boolean isTransfering = false;
    /**
     * Main-looper handler created in initView, used only to delay deviceManger.cancelTask by 800
     * ms after the dialog is cancelled.
     */
    private Handler handler;

    /**
     * Copies of the adapter's lists taken in upload2disk; they carry the selection across the
     * CopyDelegateActivity round trip so onActivityResult can pass them to uploadData.
     */
    private ArrayList<FileInfo> selectList = new ArrayList<>();
    private ArrayList<FileInfo> unselectList = new ArrayList<>();

    /**
     * Stores the argument under "type"; nothing in this class reads it back.
     */
    public static LocalVideoCopyFragment newInstance(
            String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        LocalVideoCopyFragment fragment = new
                LocalVideoCopyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both lists go to the command together with isAll, matching the adapter's model where, in
     * ALL_MODE, the canceled list holds items removed from a select-all. The two cancel flags are
     * reset so a fresh command starts uncancelled.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateUploadCommand(
            Collection<FileInfo> fileInfoList, Collection<FileInfo> unSelectList, boolean isAll, FileType type, String targetDir) {
        SyncFileDirCommand command = new SyncFileDirCommand(getActivity());
        command.setType(type);
        command.setTargetDir(targetDir);
        command.setAllSelect(isAll);
        command.setFileInfoList(fileInfoList);
        command.setUnSelectList(unSelectList);
        command.setCanceled(false);
        command.setExTaskCanceled(false);
        return command;
    }

    /**
     * Does nothing when the fragment is detached or the host is not a BaseActivity.
     */
    private void setToolbarTitle(String menuName) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.changeTitle(menuName);
    }

    /**
     * Copies are made before the empty check, so an empty selection still clears the earlier
     * snapshots and then only shows a toast. The "isAll" extra comes from mEditStatus being
     * ALL_MODE, not from the isAll field. Request code 1 is the one onActivityResult waits for.
     */
    private void upload2disk() {
        selectList.clear();
        unselectList.clear();
        selectList.addAll(multiChoiceAdapter.getSelectedList());
        unselectList.addAll(multiChoiceAdapter.getCanceledList());
        if (selectList == null || selectList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.no_select));
            return;
        }
        Intent intent1 = CopyDelegateActivity.getCallingIntent(mContext);
        Bundle bundle = new Bundle();
        bundle.putInt("fileType", getFileType().getCode());
        bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
        bundle.putBoolean("isUpload", true);
        intent1.putExtras(bundle);
        intent1.putExtra("from", "from_local");
        startActivityForResult(intent1, 1);
    }

    /**
     * If an earlier task exists and is not done, the call returns without any message. Otherwise
     * it needs a connected DeviceManger; when there is none it shows the Wi-Fi settings dialog
     * instead of starting.
     */
    private void uploadData(final String target, final Collection<FileInfo> selectList, Collection<FileInfo> unSelectList, final boolean isAll, final FileType type) {
        if (mUploadTask == null || mUploadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                final DeviceCommand<TransferDataListResult<FileInfo>> command = onCreateUploadCommand(selectList, unSelectList, isAll, type, target);
                command.setCommandListener(new TransferFileCommandListener() {

                    @Override
                    public void onCancel() {
                        isTransfering = false;
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onDataComplete(FileInfo info) {
                        Log.i("appdebug", " onDataComplete info = " + info);
                    }

                    // The success count falls back to 0 when the result has no success list; the
                    // dialog shows it next to result.getTotal().
                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        isTransfering = false;
                        if (result != null) {
                            int successNum = 0;

                            if (result.getSuccessList() != null) {
                                successNum = result.getSuccessList().size();
                            }
                            showErrorDetailDialog(getString(R.string.upload_file_exception), 0, getString(R.string.upload_video_total, result.getTotal()), getString(R.string.upload_video_success, successNum));
                        }
                        // Clearing both adapter lists and calling setSelectedAll(false, EDIT_MODE,
                        // false) puts the grid back to an empty selection in edit mode; the same
                        // reset follows onResult, the other onError and the dialog cancel.
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        mEditStatus = PickType.EDIT_MODE;
                        multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);

                    }

                    @Override
                    public void onError(Exception ex) {
                        // Only the cause's message is logged, and only when both the cause and its
                        // message are non-null.
                        if (ex.getCause() != null && ex.getCause().getLocalizedMessage() != null) {
                            Log.i("appdebug", " upload onError = " + ex.getCause().getLocalizedMessage());
                        }
                        isTransfering = false;
                        dismissDialog();
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        mEditStatus = PickType.EDIT_MODE;
                        multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (progress != null) {
                            // The percent is cast to int, so 42.9 is shown as 42.
                            updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                        }
                    }


                    @Override
                    public void onStart() {
                        // The bottom button's text switches to cancel here; while isTransfering is
                        // true, pressing it goes to the cancel branch of its listener.
                        isTransfering = true;
                        command.setCanceled(false);
                        bottom.setButtonText(getString(R.string.cancel));
                        showCancelDialog(getString(R.string.copy_to_udisk), getString(R.string.copy_to_udisk), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                // The command is marked cancelled and its listener detached before
                                // the task is cancelled, so later callbacks no longer reach this
                                // fragment. The DeviceManger cancel is posted 800 ms later on the
                                // main handler, while the selection reset runs at once.
                                command.setCanceled(true);
                                command.setCommandListener(null);
                                dialog.dismiss();
                                mUploadTask.cancel();
                                mUploadTask = null;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                                isTransfering = false;
                                multiChoiceAdapter.getSelectedList().clear();
                                multiChoiceAdapter.getCanceledList().clear();
                                mEditStatus = PickType.EDIT_MODE;
                                multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                            }
                        });
                    }

                    @Override
                    public void onResult(TransferDataListResult<FileInfo> result) {
                        if (result != null) {
                            // When the device memory is out, the method returns early after
                            // resetting the adapter to PickType.NORMAL; the selected and canceled
                            // lists and mEditStatus are left as they were.
                            if (result.isDiskMemOut()) {
                                showErrorDialog(getString(R.string.cloud_mem_out), 0);
                                isTransfering = false;
                                multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
                                return;
                            }
                            final List<FileInfo> failedList = result.getFailedList();
                            // With failures, the dialog's continue button re-runs uploadData with
                            // only the failed items, no canceled list and isAll false. It passes
                            // through the same guard against a running task.
                            if (failedList != null && !failedList.isEmpty()) {
                                String message = getString(R.string.upload_file_exception) + " " + getString(R.string.upload_file_fail, failedList.size());
                                showSuccessDialog(message, 0, getString(R.string.upload_continue), new LoadingDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                        dismissDialog();
                                        uploadData(target, failedList, null, false, type);
                                    }
                                });
                            } else {
                                String message = getString(R.string.upload_file_finish);
                                showSuccessDialog(message, 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                        dismissDialog();
                                    }
                                });
                            }
                        }
                        // This reset runs right after the dialog is shown, before the user taps;
                        // the retry uses the result's own failed list, so clearing the adapter
                        // does not affect it.
                        isTransfering = false;
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        mEditStatus = PickType.EDIT_MODE;
                        multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
                    }
                });
                // The command is stored before execution so onDestroy can cancel it and detach its
                // listener.
                mUploadCommand = command;
                mUploadTask = deviceManger.executeCommand(command);
            } else {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_copy_local;
    }

    @Override
    public String getDirId() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LocalCopyActivity) {
            LocalCopyActivity localCopyActivity = (LocalCopyActivity) activity;
            return localCopyActivity.getDirId();
        }
        return null;
    }

    @Override
    protected List<FileInfo> getFileList() {
        List<FileInfo> fileInfoList = new ArrayList<>();
        LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
        fileInfoList = localVideoDao.getAllFromLocalForShare();
        return fileInfoList;
    }

    @Override
    public FileType getFileType() {
        return FileType.Video;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Every item other than view type 2 takes one of four columns, so a row holds four
        // thumbnails.
        final GridLayoutManager layoutManager = new
                GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = multiChoiceAdapter.getItemViewType(position);
                // view type 2 takes the full row width
                if (type == 2) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        return layoutManager;
    }

    /**
     * Forwards the flag to the host only when mContext is a LocalCopyActivity.
     */
    protected void hideMenuItemPick(boolean visiable) {
        if (mContext instanceof LocalCopyActivity) {
            LocalCopyActivity localCopyActivity = (LocalCopyActivity) mContext;
            localCopyActivity.hideMenuItemPick(visiable);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        getLocalData(BaseDataFragment.RequestMode.FIRST);
    }


    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) mRootView.findViewById(R.id.empty_data);
        progressLayout = (ProgressLayout) mRootView.findViewById(R.id.progressLayout);
        goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
        goParent.setVisibility(View.GONE);

        initAdapter();
        mIsOnEdit = true;
        mEditStatus = PickType.EDIT_MODE;
        multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    protected void loadFirstDone() {
        if ((getDirId() != null) && (!getDirId().equals(Constants.HAME_DOWNLOAD))) {
            hideMenuItemPick(true);
        } else {
            hideMenuItemPick(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 0 && data != null) {
            Bundle bundle = data.getBundleExtra("copyBundle");
            if (bundle != null) {
                boolean isAll = bundle.getBoolean("isAll", false);
                FileType fileType = FileType.getFileTypeByCode(bundle.getInt("fileType"));
                String dirId = bundle.getString("dirId");
                uploadData(dirId, selectList, unselectList, isAll, fileType);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity && mIsOnEdit) {
            isAll = false;
            BaseTabActivity tabActivity = (BaseTabActivity) activity;
            tabActivity.setAll(false);
        }

        if (multiChoiceAdapter != null && !multiChoiceAdapter.getSelectedList().isEmpty()) {
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Video);
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
            @Override
            public void onItemClick(List<FileInfo> dataList, FileInfo item) {

            }

            @Override
            public void onSelectedChanged(int size, boolean isStatusChanged) {
                onEditModeChanged(size > 0);
                setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));
                // A status change in select-all shows the DAO total; in edit mode it clears both
                // lists and forces size to 0, so the branches below treat the grid as having
                // nothing selected.
                if (isStatusChanged) {
                    if (isAll) {
                        int total = localVideoDao.getTotalNum();
                        setToolbarTitle(getString(R.string.select_count, total));
                    } else if (mEditStatus == PickType.EDIT_MODE) {
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        setToolbarTitle(getString(R.string.select_count, 0));
                        size = 0;
                    }
                }
                if (mAdapter.getDataList().isEmpty()) {
                    setMenuItemPickText(getString(R.string.select_all));
                    setToolbarTitle(getString(R.string.select_local_item));
                } else if (size >= mAdapter.getDataList().size()) {
                    int total = localVideoDao.getTotalNum();
                    if (mEditStatus == PickType.ALL_MODE) {
                        isAll = true;
                        setMenuItemPickText(getString(R.string.cancel));
                        setToolbarTitle(getString(R.string.select_count, total));
                    } else {
                        isAll = false;
                        setMenuItemPickText(getString(R.string.select_all));
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                } else {
                    if (mEditStatus == PickType.ALL_MODE) {
                        int canceledSize = multiChoiceAdapter.getCanceledList().size();
                        int total = localVideoDao.getTotalNum() - canceledSize;
                        setToolbarTitle(getString(R.string.select_count, total));
                    } else {
                        isAll = false;
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                    // A zero count replaces the numeric title with the pick-an-item prompt.
                    if (size == 0) setToolbarTitle(getString(R.string.select_local_item));
                    setMenuItemPickText(getString(R.string.select_all));
                }
                // Puts back the copy label after onStart changed the button to cancel.
                if (bottom != null) {
                    bottom.setButtonText(getString(R.string.copy_to_udisk));
                }
            }
        });
        return mAdapter;
    }

    @Override
    protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
        localVideoDao = new LocalVideoDao(mContext);
        return localVideoDao;
    }

    @Override
    public void onDestroy() {
        if (mUploadTask != null) {
            if (mUploadCommand != null) {
                mUploadCommand.setCanceled(true);
                mUploadCommand.setCommandListener(null);
            }
            mUploadTask.cancel();
            mUploadTask = null;
        }
        mUploadCommand = null;
        super.onDestroy();
    }

    /**
     * Entering edit mode finds the bottom bar and adds its single button only once, while bottom
     * is still null; later calls just make it visible. Leaving edit mode clears both selection
     * lists and enables pull-to-refresh again.
     */
    protected void onEditModeChanged(boolean isOnEdit) {
        if (isOnEdit) {
            swipeRefreshLayout.setEnabled(false);
            if (mContext instanceof LocalCopyActivity) {
                LocalCopyActivity localCopyActivity = (LocalCopyActivity) mContext;
                localCopyActivity.onToolbarTitleChange(true, getString(R.string.select_local_item), R.drawable.toolbar_home_selector);
            }
            if (bottom == null) {
                bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
                bottom.addButton(getString(R.string.copy_to_udisk), getResources().getColor(R.color
                                .white),
                        R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {

                            @Override
                            public boolean onButtonClick(View view) {
                                // When idle, it refuses to start if the manager reports an upload
                                // already running. When transferring, it cancels the task, calls
                                // cancelTask at once without the 800 ms delay, and finishes the
                                // host activity. It returns false on every path.
                                if (!isTransfering) {
                                    DeviceManger manger = getDeviceManger();
                                    if (manger != null && !!manger.isConnected()) {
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
                                    DeviceManger manger = getDeviceManger();
                                    if (manger != null) {
                                        manger.cancelTask();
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
                LocalCopyActivity localCopyActivity = (LocalCopyActivity) mContext;
                localCopyActivity.onToolbarTitleChange(false, getString(R.string.select_local_item), R.mipmap.ico_back);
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
            multiChoiceAdapter.setSelectedAll(this.isAll, mEditStatus, true);
        } else {
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
        }
    }

    /**
     * The current isAll flag is sent along with the text so the host can update the pick item's
     * state.
     */
    protected void setMenuItemPickText(String text) {
        if (mContext instanceof LocalCopyActivity) {
            LocalCopyActivity localCopyActivity = (LocalCopyActivity) mContext;
            localCopyActivity.setMenuItemPickText(text, isAll);
        }
    }

    @Override
    protected void showEmptyView(boolean show) {
        Log.i("appdebug", " showEmptyView = " + show);
        if (show) {
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_video));
            Drawable top = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_movie_none);
            int pading = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
            top.setBounds(0, 0, pading, pading);
            emptyView.setCompoundDrawables(null, top, null, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
