/*
 * Shows the cloud disk's photos in a four-column grid that stays in selection mode, and copies the
 * chosen photos to the phone. Pages come 20 at a time from the fixed directory id "$0$1". The
 * adapter's selection callback keeps the toolbar title, the pick menu text and the bottom button
 * in step. Pressing the bottom button snapshots the selected and canceled lists and opens
 * CopyDelegateActivity to pick a destination. Its result starts a DownloadFileCommand on the
 * DeviceManger, whose listener drives the progress dialog, retries of failed files and the exit
 * from edit mode, sharing isTransfering and mDownloadTask with the button handler.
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
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items are FileInfo and each page of the list arrives as a GetFileListResult; the other four type
 * arguments are Void.
 */
public class DiskPhotoCopyFragment extends BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> {
    private TextView emptyView;

    private BottomView bottom;
    /**
     * True from the download's onStart until its result, error or cancel; the bottom button reads
     * it to decide between starting a copy and cancelling the running one.
     */
    private boolean isTransfering = false;

    private RelativeLayout goParent;

    private ProgressLayout progressLayout;
    private Handler handler;

    /**
     * Sent with every page request; a null value goes out as an empty string.
     */
    private String lastName;
    /**
     * Filled when the copy button is pressed and read only after CopyDelegateActivity returns, so
     * the choice made before leaving the screen is what gets downloaded.
     */
    private ArrayList<FileInfo> selectList = new ArrayList<>();
    private ArrayList<FileInfo> unselectList = new ArrayList<>();

    /**
     * Handle of the running download; downloadData starts a new one only while this is null or
     * done, and each cancel path cancels it and sets it back to null.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;

    /**
     * The given type is stored in the fragment's arguments under the key "type".
     */
    public static DiskPhotoCopyFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        DiskPhotoCopyFragment fragment = new DiskPhotoCopyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int position) {
        GetDiskFileListCommand command = new GetDiskFileListCommand(getActivity(), getFileType());
        command.setDirId("$0$1");
        command.setOffset(position);
        command.setPageSize(20);
        command.setLastName(lastName == null ? "" : lastName);
        return command;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_copy_disk;
    }


    @Override
    protected void initData() {
        // The base class is set up first, then the first page is requested.
        super.initData();
        getCloudData(BaseDataFragment.RequestMode.FIRST);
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
        handler=new Handler(Looper.getMainLooper());
        mEditStatus = PickType.EDIT_MODE;
        mIsOnEdit = true;
        multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            if (mIsOnEdit) {
                isAll = false;
                ((BaseTabActivity) activity).setAll(false);
            }
        }
        if (multiChoiceAdapter == null || multiChoiceAdapter.getSelectedList().isEmpty()) {
            return  super.onBackPressed();
        } else {
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
            return true;
        }
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Four columns per row; the lookup gives an item one column, or all four for view type 2.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 spans the whole row
                return multiChoiceAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return manager;
    }


    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Photo);
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
            @Override
            public void onSelectedChanged(int selectedCount, boolean isAllSelected) {
                // Any selection shows the bottom bar and edit toolbar; zero selections hide it and
                // clear both adapter lists.
                onEditModeChanged(selectedCount > 0);
                setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));
                // When the adapter reports everything selected outside all-select while in
                // EDIT_MODE, both lists are cleared and selectedCount is reset to 0, so the checks
                // below treat it as an empty selection.
                if(isAllSelected){
                    if (isAll) {//获取全部数量
                        if (mEditStatus == PickType.ALL_MODE) {
                            bottom.setButtonText(getString(R.string.copy_to_phone));
                        }
                        setToolbarTitle(getString(R.string.select_count, totalCount));
                    } else if (mEditStatus == PickType.EDIT_MODE) {
                        bottom.setButtonText(getString(R.string.copy_to_phone));
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        setToolbarTitle(getString(R.string.select_count, 0));
                        selectedCount=0;
                    }
                }
                // Three cases: no data resets all-select; a selection covering every loaded item
                // shows the full totalCount only in ALL_MODE; anything less is a partial
                // selection.
                if (multiChoiceAdapter.getDataList().isEmpty()) {
                    isAll=false;
                    setMenuItemPickText(getString(R.string.select_all));
                } else if (selectedCount >= mAdapter.getDataList().size()) { //全选
                    int count=totalCount;
                    if (mEditStatus == PickType.ALL_MODE) {
                        isAll=true;
                        setMenuItemPickText(getString(R.string.cancel));
                        setToolbarTitle(getString(R.string.select_count, count));
                    }else{
                        isAll=false;
                        setMenuItemPickText(getString(R.string.select_all));
                        setToolbarTitle(getString(R.string.select_count, selectedCount));
                    }
                } else {
                   if (mEditStatus == PickType.ALL_MODE) {
                        // In ALL_MODE the count is everything on the disk minus what was unticked,
                        // e.g. totalCount 120 with 3 canceled items shows 117.
                        int size = totalCount - multiChoiceAdapter.getCanceledList().size();
                        setToolbarTitle(getString(R.string.select_count, size));
                    } else {
                        isAll = false;
                        setToolbarTitle(getString(R.string.select_count, selectedCount));
                    }
                    // With nothing selected the title falls back to a prompt instead of a count of
                    // 0.
                    if(selectedCount==0){
                        setToolbarTitle(getString(R.string.select_local_item));
                    }
                   setMenuItemPickText(getString(R.string.select_all));
                }
                // bottom stays null until onEditModeChanged(true) first creates it, hence the
                // check.
                if (bottom != null) {
                    bottom.setButtonText(getString(R.string.copy_to_phone));
                }
            }

            @Override
            public void onItemClick(List<FileInfo> list, FileInfo item) {

            }

        });
        return mAdapter;
    }

    @Override
    protected void loadFirstDone() {
        // The pick menu is hidden once the first page loads, unless the directory id is null or
        // the root "$0".
        if(getDirId()!=null&&!getDirId().equals("$0")){
            hideMenuItemPick(true);
        }
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    private void setToolbarTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).changeTitle(title);
        }
    }

    @Override
    protected void showEmptyView(boolean isNotDataSet) {
        Log.i("denglin", " showEmptyView = " + isNotDataSet);
        if (isNotDataSet) {
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_pic));
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_pic_none);
            int width=(int)mContext.getResources().getDimension(R.dimen.global_empty_width);
            drawable.setBounds(0, 0, width,width);
            emptyView.setCompoundDrawables(null, drawable, null, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
        if (isAll) {
            mEditStatus = PickType.ALL_MODE;
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(isAll, mEditStatus, true);
        } else {
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE, false);
        }
    }

    /**
     * Only a DiskCopyActivity host receives the text, together with the current isAll; other hosts
     * ignore it.
     */
    protected void setMenuItemPickText(String title) {
        if (mContext instanceof DiskCopyActivity) {
            ((DiskCopyActivity) mContext).setMenuItemPickText(title,isAll);
        }
    }
    protected void hideMenuItemPick(boolean isPick) {
        if (mContext instanceof DiskCopyActivity) {
            ((DiskCopyActivity) mContext).hideMenuItemPick(isPick);
        }
    }

    /**
     * Entering edit mode disables pull-to-refresh and finds and sets up the bottom bar, adding the
     * copy button only the first time. Leaving it resets to EDIT_MODE, clears both lists and hides
     * the bar, which relies on an earlier call with true having found bottom.
     */
    protected void onEditModeChanged(boolean onEdit) {
        if (onEdit) {
            swipeRefreshLayout.setEnabled(false);
            if (mContext instanceof DiskCopyActivity) {
                ((DiskCopyActivity) mContext).onToolbarTitleChange(true,
                        getString(R.string.select_udisk_item), R.drawable.toolbar_home_selector);
            }
            if (bottom == null) {
                bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
                bottom.addButton(getString(R.string.copy_to_phone), getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(View v) {
                        // When idle, the copy only starts if the disk is connected and not
                        // uploading. During a transfer the same button cancels the task and the
                        // device's task, then closes the activity. Both paths return false.
                        if (!isTransfering) {
                            DeviceManger deviceManger = getDeviceManger();
                            if (deviceManger != null && deviceManger.isConnected()) {
                                if(deviceManger.isUploading()){
                                    showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                                    return false;
                                }
                                download2disk();
                            } else {
                                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                            }
                        } else {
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
            }
            bottom.setVisibility(View.VISIBLE);
            multiChoiceAdapter.notifyDataSetChanged();
        } else {
            if (mContext instanceof DiskCopyActivity) {
                ((DiskCopyActivity) mContext).onToolbarTitleChange(false,
                        getString(R.string.select_udisk_item), R.mipmap.ico_back);
            }
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(true);
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Both adapter lists are copied so the download still knows the choice after the activity
     * round trip; nothing starts when no item is selected, and request code 1 ties the answer to
     * onActivityResult.
     */
    private void download2disk() {
        selectList.clear();
        unselectList.clear();
        selectList.addAll(multiChoiceAdapter.getSelectedList());
        unselectList.addAll(multiChoiceAdapter.getCanceledList());
        if (!selectList.isEmpty()) {
            Intent intent = CopyDelegateActivity.getCallingIntent(mContext);
            Bundle bundle = new Bundle();
            bundle.putInt("fileType", getFileType().getCode());
            // Tells the destination picker whether this is an all-select copy, where unselectList
            // holds the exclusions.
            bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
            bundle.putBoolean("isDownload", true);
            intent.putExtras(bundle);
            intent.putExtra("from", "from_udisk");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 and a data intent carries the destination in its
        // "copyBundle" extra; the download uses the same directory id "$0$1" as the list.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Bundle dataResult = data.getBundleExtra("copyBundle");
            if (dataResult != null) {
                boolean isAll = dataResult.getBoolean("isAll");
                FileType fileType = FileType.getFileTypeByCode(dataResult.getInt("fileType"));
                String localDir = dataResult.getString("localDir");
                downloadData(selectList, unselectList, isAll, fileType, localDir, "$0$1");//下载
            }
        }
    }

    /**
     * Runs the download on the DeviceManger and reports through the listener below; dirId,
     * fileType and localDir are kept so a retry can reuse them.
     */
    private void downloadData(final Collection<FileInfo> downloadFileInfoList, final Collection<FileInfo> noChooseList, final boolean isAll, final FileType fileType, final String localDir, final String dirId) {
        // A call while a download is still running is ignored without any message.
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                DeviceCommand downloadCommand = onCreateDownloadCommand(downloadFileInfoList, noChooseList, isAll, fileType, localDir, dirId);
                downloadCommand.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onError(Exception error) {
                        // This overload clears the flag, logs, shows an error dialog and leaves
                        // edit mode.
                        isTransfering = false;
                        if (error.getCause() != null && error.getCause().getLocalizedMessage() != null) {
                            Log.i("denglin", " upload onError = " + error.getCause().getLocalizedMessage());
                        }
                        dismissDialog();
                        showErrorDialog(getString(R.string.download_file_exception), 0);
                        bottom.setButtonText(getString(R.string.copy_to_phone));
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        Log.i("denglin", " onError info = " + (result != null ? result.getTotal() : null));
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
                    public void onDataComplete(FileInfo info) {
                        Log.i("denglin", " onDataComplete info = " + info.getName());
                    }

                    @Override
                    public void onResult(TransferDataListResult<FileInfo> result) {
                        if (result != null) {
                            // Kept final so the retry button's callback can hand exactly these
                            // failed files back to downloadData.
                            final List<FileInfo> failedData = result.getFailedList();
                            if (failedData != null && !failedData.isEmpty()) {
                                String msg = getString(R.string.download_file_exception) + " " + getString(R.string.upload_file_fail, failedData.size());
                                showSuccessDialog(msg, 0, getString(R.string.download_continue), new LoadingDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                        dismissDialog();
                                        // The retry sends only the failed files, with no exclusion
                                        // list and isAll false, so nothing else is downloaded
                                        // again.
                                        downloadData(failedData, null, false, fileType, localDir, dirId);//再下载失败文件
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
                        // Reached whether or not a result arrived, so the button and the edit mode
                        // always return to idle.
                        isTransfering = false;
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onStart() {
                        // Clears any cancel flag left from before, then switches the bottom button
                        // to cancel and opens a cancellable progress dialog.
                        downloadCommand.setCanceled(false);
                        isTransfering = true;
                        bottom.setButtonText(getString(R.string.cancel));
                        showCancelDialog(getString(R.string.copy_to_phone), getString(R.string.copy_to_phone), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog loadingDialog) {
                                // The command is marked canceled and its listener detached before
                                // the task is cancelled, so it sends no more callbacks to this
                                // fragment; the device-wide cancelTask runs 800 ms later on the
                                // main looper.
                                downloadCommand.setCanceled(true);
                                downloadCommand.setCommandListener(null);
                                loadingDialog.dismiss();
                                mDownloadTask.cancel();
                                mDownloadTask = null;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                },800);
                                isTransfering = false;
                                onEditModeChanged(false);
                                setMenuItemPickText(getString(R.string.select_all));
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        isTransfering = false;
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        // Progress updates the dialog text with the message and its percent cast
                        // to int; a null progress is skipped.
                        if(progress!=null){
                            updateDialog(getString(R.string.operate_files_ing, progress.getMessage()), (int)progress.getProgressPercent());
                        }
                    }
                });
                // Stored so that later calls can see the task is still running and the cancel
                // paths can stop it.
                mDownloadTask = deviceManger.executeCommand(downloadCommand);
            } else {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            }
        }
    }

    /**
     * Packs the chosen files, the exclusion list, the all-select flag, the file type and both
     * directories into one DownloadFileCommand.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(Collection<FileInfo> downloadFileInfoList, Collection<FileInfo> noChooseList, boolean isAll, FileType fileType, String localDir, String dirId) {
        DownloadFileCommand command = new DownloadFileCommand(getActivity());
        command.setFileType(fileType);
        command.setLocalDir(localDir);
        command.setDirId(dirId);
        command.setUnSelectList(noChooseList);
        command.setAll(isAll);
        command.setFileInfoList(downloadFileInfoList);
        return command;
    }
}
