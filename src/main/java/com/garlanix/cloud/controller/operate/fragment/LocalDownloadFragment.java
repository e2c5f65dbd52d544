/*
 * Shows the files under a local download directory as a browsable list and copies selected files
 * to a connected disk device. Loading goes through the base class: getLocalData asks
 * getDatasByPage, which reads the whole of the current dirId from localDownloadDao. dirMap holds
 * the directories visited so far: tapping a folder pushes its path, and the top "go parent" bar
 * pops back. In edit mode the bottom button saves the selection and opens CopyDelegateActivity for
 * a result. A returned "copyBundle" then starts uploadData, whose listener callbacks drive the
 * progress dialogs, isTransfering and the selection reset.
 */
package com.garlanix.cloud.controller.operate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseLocalDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.DownloadFileAdapter;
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
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.ProgressLayout;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class LocalDownloadFragment extends BaseLocalDataFragment<FileInfo, Collection<FileInfo>> {
    private TextView emptyView;
    private RelativeLayout goParent;
    private ProgressLayout progressLayout;

    private LocalDownloadDao localDownloadDao;
    private BottomView bottom;
    /**
     * Paths of visited directories, in visiting order; the last entry is where "go parent" leads.
     * initView and onItemClick add a path only if it is absent, so each path appears at most once.
     */
    private LinkedList<String> dirMap = new LinkedList<>();

    /**
     * Directory currently listed. Constants.HAME_DOWNLOAD counts as the root: at that value the
     * go-parent bar stays hidden and the pick menu item stays visible in edit mode.
     */
    private String dirId = Constants.HAME_DOWNLOAD;
    /**
     * Handle of the running upload. While it is non-null and not done, uploadData returns at once,
     * so only one upload runs at a time.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mUploadTask;
    /**
     * Read only in initView (to add the "select to copy" button) and in onSelectedChanged, so
     * setDownload must be called before the view is built.
     */
    private boolean isDownload = false;
    /**
     * True from the upload listener's onStart until cancel, error or result. While true, back
     * presses are swallowed and the bottom button cancels the transfer instead of starting one.
     */
    private boolean isTransfering = false;
    /**
     * Snapshot of the adapter's selected and unselected items taken in upload2disk. The upload
     * only starts later in onActivityResult, after CopyDelegateActivity returns.
     */
    private ArrayList<FileInfo> selectList = new ArrayList<>();
    private ArrayList<FileInfo> unselectList = new ArrayList<>();
    private String lastName;
    /**
     * Main-thread handler created in initView; the cancel dialog uses it to call the device's
     * cancelTask after a delay.
     */
    private Handler handler;

    @Nullable
    private String getParentPath() {
        if (dirMap == null || dirMap.isEmpty()) {
            return null;
        }
        if (dirMap.contains(dirId)) {
            dirMap.remove(dirId);
        }
        int size = dirMap.size();
        return dirMap.get(size - 1);
    }

    /**
     * Puts the given type under the "type" key of the fragment's arguments bundle.
     */
    public static LocalDownloadFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        LocalDownloadFragment fragment = new LocalDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a SyncFileDirCommand for the given file type and device target directory. With isAll
     * set, unSelectList holds the items the user unticked after selecting all. Both cancel flags
     * start false.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateUploadCommand(Collection<FileInfo> list, Collection<FileInfo> unSelectList,
                                                                                  boolean isAll, FileType fileType, String targetDir) {
        SyncFileDirCommand mSyncFileDirCommand = new SyncFileDirCommand(getActivity());
        mSyncFileDirCommand.setType(fileType);
        mSyncFileDirCommand.setTargetDir(targetDir);
        mSyncFileDirCommand.setAllSelect(isAll);
        mSyncFileDirCommand.setFileInfoList(list);
        mSyncFileDirCommand.setUnSelectList(unSelectList);
        mSyncFileDirCommand.setCanceled(false);
        mSyncFileDirCommand.setExTaskCanceled(false);

        return mSyncFileDirCommand;
    }
    /**
     * Moves up one level. offset is reset to 0 and isLoadDone cleared so the reload starts from
     * the first page. The list stays invisible until loadFirstDone shows it again. A
     * LocalCopyActivity host is told the new directory.
     */
    private void returnParent() {
        offset = 0;
        isLoadDone = false;
        dirId = getParentPath();
        if (getActivity() instanceof LocalCopyActivity) {
            ((LocalCopyActivity) getActivity()).setDirId(dirId);
        }
        mRecyclerView.setVisibility(View.INVISIBLE);
        getLocalData(BaseDataFragment.RequestMode.FIRST);
    }

    /**
     * 改变标题栏标题
     */
    private void setToolbarTitle(String titleResId) {
        // The argument is the title text itself, passed straight to changeTitle; nothing happens
        // unless the host is a BaseActivity.
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.changeTitle(titleResId);
        }
    }

    private void startCreateFolder(String name) {
        // Creates the folder inside the current dirId, then reloads the first page so it shows in
        // the list. Any exception is caught and ignored, in which case the list is not reloaded.
        File file = new File(dirId, name);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            offset = 0;
            isLoadDone = false;
            getLocalData(BaseDataFragment.RequestMode.FIRST);


        } catch (Exception e) {
        }
    }

    private void upload2disk() {
        // Copies both adapter lists first, because the adapter's own lists may change before the
        // result comes back from CopyDelegateActivity.
        selectList.clear();
        unselectList.clear();
        selectList.addAll(multiChoiceAdapter.getSelectedList());
        unselectList.addAll(multiChoiceAdapter.getCanceledList());
        if (selectList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.no_select));
        } else {
            //检查文件夹
            for (FileInfo item : selectList) {
                if (item.getFileType() == FileType.Directory) {
                    showErrorDialog(getString(R.string.copy_direcory_not_supported), 0);
                    return;
                }
            }
            // The bundle carries the file type code (AllFile here) and isAll, which is true when
            // mEditStatus is ALL_MODE. Request code 1 is the one onActivityResult checks for.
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

    private void uploadData(final String dirId, final Collection<FileInfo> needUploadList, final Collection<FileInfo> unSelectList,
                            final boolean isAll, final FileType fileType) {
        // Refuses to start while a previous task is still running, and needs a connected
        // DeviceManger before building the command.
        if (mUploadTask != null && !mUploadTask.isDone()) {
            return;
        }
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        final DeviceCommand<TransferDataListResult<FileInfo>> uploadCommand = onCreateUploadCommand(needUploadList, unSelectList,
                isAll, fileType, dirId);
        uploadCommand.setCommandListener(new TransferFileCommandListener() {
            @Override
            public void onStart() {
                isTransfering = true;
                uploadCommand.setCanceled(false);
                bottom.setButtonText(getString(R.string.cancel));
                showCancelDialog(getString(R.string.copy_to_udisk), getString(R.string.copy_to_udisk), 0, new LoadingDialog.CancelCallback() {
                    @Override
                    public void onCancel(LoadingDialog dialog) {
                        // Cancelling detaches the listener so no later callback touches the UI. It
                        // then cancels and clears the task, asks the device to cancel its task 800
                        // ms later on the main thread, and clears the selection.
                        uploadCommand.setCanceled(true);
                        uploadCommand.setCommandListener(null);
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
                        multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
                    }
                });
            }

            @Override
            public void onProgress(CommandProgress progress) {
                // Progress messages and percentages go into the open dialog; the percent is
                // truncated to an int.
                if (progress != null) {
                    updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                }
            }


            @Override
            public void onCancel() {
                isTransfering = false;
            }

            @Override
            public void onError(Exception exception) {
                // Exceptions are only logged, and only when they have a cause with a message; the
                // dialog and isTransfering stay as they were.
                if (exception.getCause() != null && exception.getCause().getLocalizedMessage() != null) {
                    Log.i("upload_trace", " upload onError = " + exception.getCause().getLocalizedMessage());
                }
            }

            @Override
            public void onDataComplete(FileInfo order) {
                Log.i("upload_trace", " onDataComplete info = " + order);
            }


            @Override
            public void onComplete() {
            }

            @Override
            public void onError(TransferDataListResult<FileInfo> result) {
                isTransfering = false;
                dismissDialog();
                if (result != null) {
                    showErrorDetailDialog(getString(R.string.upload_photo_exception), 0, getString(R.string.upload_photo_total, result.getTotal()),
                            getString(R.string.upload_photo_success, result.getSuccessList() != null ?
                                    result.getSuccessList().size() : 0));
                }
                multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
                if (mUploadTask != null) {
                    mUploadTask.cancel();
                    mUploadTask = null;
                }
            }

            @Override
            public void onResult(final TransferDataListResult<FileInfo> result) {
                dismissDialog();
                if (result != null) {
                    // A full device disk ends the upload with an error dialog before the
                    // failed-file check.
                    if (result.isDiskMemOut()) {
                        showErrorDialog(getString(R.string.cloud_mem_out), 0);
                        isTransfering = false;
                        multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
                        return;
                    }
                    final List<FileInfo> failedList = result.getFailedList();
                    // When some files failed, the dialog offers to continue. That calls uploadData
                    // again with only the failed files, no unselected list, isAll false, and the
                    // same target directory and type.
                    if (failedList != null && !failedList.isEmpty()) {
                        String msg = getString(R.string.upload_file_exception) + " " + getString(R.string.upload_file_fail, failedList.size());
                        showSuccessDialog(msg, 0, getString(R.string.upload_continue), new LoadingDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                dismissDialog();
                                uploadData(dirId, failedList, null, false, fileType);
                            }
                        });
                    } else {
                        String msg = getString(R.string.upload_file_finish);
                        showSuccessDialog(msg, 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                dismissDialog();
                            }
                        });

                    }
                }
                // Reached after any non-null result and also after a null one, so the busy flag
                // and selection are reset in both cases.
                isTransfering = false;
                multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            }
        });
        // The task returned by the device manager is kept for the re-entry check and for
        // cancelling.
        mUploadTask = deviceManger.executeCommand(uploadCommand);
    }

    public void createNewFolder() {
        // An empty name leaves the dialog open. A name that StringUtils.inputRightDirName rejects
        // clears the field and shows an error-coloured hint. Only a valid name closes the dialog
        // and creates the folder.
        showInputNameDialog(getString(R.string.create_folder), getString(R.string.create_folder_content), null, null, new LoadingDialog.InputCallback() {
            @Override
            public void onInput(@NonNull LoadingDialog dialog, EditText input) {
                String name = input.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (!StringUtils.inputRightDirName(name)) {
                        input.getText().clear();
                        input.setHint(R.string.folder_name_invalid);
                        input.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
                    } else {
                        dialog.dismiss();
                        startCreateFolder(name);
                    }
                }
            }

            @Override
            public void onPositiveClick(@NonNull LoadingDialog dialog) {

            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_copy_local;
    }

    @Override
    protected Collection<FileInfo> getDatasByPage(int page) {
        return localDownloadDao.getDataListFromDir(dirId);
    }

    @Override
    public String getDirId() {
        return dirId;
    }

    @Override
    public FileType getFileType() {
        return FileType.AllFile;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    protected void hideMenuItemPick(boolean hide) {
        if (mContext instanceof LocalCopyActivity) {
            ((LocalCopyActivity) mContext).hideMenuItemPick(hide);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getLocalData(BaseDataFragment.RequestMode.FIRST);
            }
        });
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
        handler = new Handler(Looper.getMainLooper());
        if (!dirMap.contains(dirId)) {
            dirMap.add(dirId);
        }
        if (isDownload) {
            if (bottom == null) {
                bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
            }
            bottom.addButton(getString(R.string.select_to_copy), getResources().getColor(R.color.white),
                    R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(View v) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof CopyDelegateActivity) {
                                ((CopyDelegateActivity) activity).clickForDownloadResult(dirId);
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
        isLoadDone = true;
        mRecyclerView.setVisibility(View.VISIBLE);
        if (bottom == null) {
            bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
            bottom.setMenu(R.menu.menu_copy_select);
            bottom.setBackGroundColor(Color.BLACK);
            bottom.setVisibility(View.VISIBLE);
            bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.select: {
                            onEditModeChanged(true);
                            break;
                        }
                        case R.id.create_folder:
                            createNewFolder();
                            break;

                    }

                    return true;
                }
            });
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("copyBundle");
                if (bundle != null) {
                    boolean isAll = bundle.getBoolean("isAll");
                    FileType fileType = FileType.getFileTypeByCode(bundle.getInt("fileType"));
                    uploadData(bundle.getString("dirId"), selectList, unselectList, isAll, fileType);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isTransfering) {
            return true;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            if (mIsOnEdit) {
                isAll = false;
                ((BaseTabActivity) activity).setAll(false);
            }
        }
        if (mIsOnEdit) {
            onEditModeChanged(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        final DownloadFileAdapter mAdapter = new DownloadFileAdapter();
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.diliver));
        mAdapter.setDownloadFileAdapterListener(new DownloadFileAdapter.DownloadFileAdapterListener() {
            @Override
            public void onItemClick(int position, FileInfo item) {
                if (item == null) {
                    return;
                }

                final File file = new File(item.getPath());
                if (file.isDirectory()) {
                    dirId = file.getAbsolutePath();
                    offset = 0;
                    isLoadDone = false;
                    if (!dirMap.contains(dirId)) {
                        dirMap.add(dirId);
                    }
                    if (getActivity() instanceof LocalCopyActivity) {
                        ((LocalCopyActivity) getActivity()).setDirId(dirId);
                    }
                    getLocalData(BaseDataFragment.RequestMode.FIRST);
                } else {
                    final FileType fileType = item.getFileType();
                    if (fileType == FileType.Music) {
                        ArrayList<FileInfo> list = new ArrayList<>();
                        list.addAll(multiChoiceAdapter.getDataList());
                        int size = list.size() - 1;
                        for (int i = size; i >= 0; i--) {
                            if (list.get(i).getFileType() != FileType.Music) {
                                list.remove(i);
                            }
                        }
                    } else if (fileType == FileType.Video) {

                    }
                }
            }

            @Override
            public void onSelectedChanged(int size, boolean selected) {
                setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));
                if (selected) {
                    if (isAll) {
                        if (mEditStatus == PickType.ALL_MODE) {
                            bottom.setButtonText(getString(R.string.copy_to_udisk));
                        }
                        setToolbarTitle(getString(R.string.select_count,
                                localDownloadDao.getTotalNum()));
                    } else if (mEditStatus == PickType.EDIT_MODE) {
                        bottom.setButtonText(getString(R.string.copy_to_udisk));
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.getCanceledList().clear();
                        size = 0;
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                }
                if (multiChoiceAdapter.getDataList().isEmpty()) {
                    isAll = false;
                    setMenuItemPickText(getString(R.string.select_all));
                } else if (size >= mAdapter.getDataList().size()) {
                    int totalCount = localDataInfoDao.getTotalNum();
                    if (mEditStatus == PickType.ALL_MODE) {
                        isAll = true;
                        setMenuItemPickText(getString(R.string.cancel));
                        setToolbarTitle(getString(R.string.select_count, totalCount));
                    } else {
                        isAll = false;
                        setMenuItemPickText(getString(R.string.select_all));
                        setToolbarTitle(getString(R.string.select_count, size));

                    }
                } else {
                    if (mEditStatus == PickType.ALL_MODE) {
                        int countChanged = localDownloadDao.getTotalNum() - multiChoiceAdapter.getCanceledList().size();
                        setToolbarTitle(getString(R.string.select_count, countChanged));
                    } else {
                        isAll = false;
                        setToolbarTitle(getString(R.string.select_count, size));
                    }
                    if (size == 0) {
                        setToolbarTitle(getString(R.string.select_local_item));
                    }
                    setMenuItemPickText(getString(R.string.select_all));
                }

                if (bottom != null) {
                    if (!isDownload) {
                        bottom.setButtonText(getString(R.string.copy_to_udisk));
                    }
                }
            }
        });
        return mAdapter;
    }

    @Override
    protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
        localDownloadDao = new LocalDownloadDao(getActivity());
        return localDownloadDao;
    }

    @Override
    public boolean onDataRefresh() {
        super.onDataRefresh();
        isLoadDone = true;
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the visited-directory stack so it does not outlive the fragment.
        super.onDestroy();
        dirMap.clear();
    }

    /**
     * Toggles edit mode and rebuilds the bottom bar to match. bottom must already exist, which
     * holds once initView ran in download mode or loadFirstDone ran. In edit mode, pull-to-refresh
     * and the go-parent bar are off, and the pick menu item is hidden outside the root directory.
     */
    protected void onEditModeChanged(boolean isOnEdit) {
        mIsOnEdit = isOnEdit;
        if (multiChoiceAdapter == null) {
            return;
        }
        multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
        showReturnParentView(mIsOnEdit);
        if (mIsOnEdit) {
            swipeRefreshLayout.setEnabled(false);
            if (!dirId.equals(Constants.HAME_DOWNLOAD)) {
                hideMenuItemPick(true);
            } else {
                hideMenuItemPick(false);
            }
            goParent.setVisibility(View.GONE);
            if (mContext instanceof LocalCopyActivity) {
                ((LocalCopyActivity) mContext).onToolbarTitleChange(isOnEdit, getString(R.string.select_local_item), R.drawable.toolbar_home_selector);
            }
            bottom.hide();
            bottom.addButton(getString(R.string.copy_to_udisk), getResources().getColor(R.color.white),
                    R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(View v) {
                            // When idle, the button needs a connected device that is not already
                            // uploading before upload2disk opens the target picker. During a
                            // transfer, it cancels the task and the device task and closes the
                            // activity.
                            if (!isTransfering) {
                                DeviceManger mDeviceManager = getDeviceManger();
                                if (mDeviceManager == null || !mDeviceManager.isConnected()) {
                                    showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                                } else {
                                    if (mDeviceManager.isUploading()) {
                                        showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                                        return false;
                                    }
                                    upload2disk();
                                }
                            } else {
                                mUploadTask.cancel();
                                mUploadTask = null;
                                DeviceManger mDeviceManager = getDeviceManger();
                                if (mDeviceManager != null) {
                                    mDeviceManager.cancelTask();
                                }
                                getActivity().finish();
                            }
                            return false;
                        }
                    });
            multiChoiceAdapter.notifyDataSetChanged();
        } else {
            // Leaving edit mode clears every selection list, restores the black menu bar and shows
            // the go-parent bar only below the root.
            swipeRefreshLayout.setEnabled(true);
            hideMenuItemPick(false);
            if (!dirId.equals(Constants.HAME_DOWNLOAD)) {
                goParent.setVisibility(View.VISIBLE);
            } else {
                goParent.setVisibility(View.GONE);
            }
            isAll = false;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            if (mContext instanceof LocalCopyActivity) {
                ((LocalCopyActivity) mContext).onToolbarTitleChange(isOnEdit, getString(R.string.select_local_item), R.mipmap.ico_back);
            }
            bottom.hide();
            bottom.setMenu(R.menu.menu_copy_select);
            bottom.setBackGroundColor(Color.BLACK);
            bottom.show();

        }
    }

    @Override
    protected boolean onLoadMore(int page) {
        isLoadDone = true;
        return true;
    }

    @Override
    public void onRefreshDone() {
        // The bottom bar is shown after a refresh only when the list has data.
        if (bottom != null && hasData()) {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAllSelect(boolean allSeclected) {
        isAll = allSeclected;
        if (allSeclected) {
            mEditStatus = PickType.ALL_MODE;
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(allSeclected, mEditStatus, true);
        } else {
            mEditStatus = PickType.NORMAL;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            onEditModeChanged(false);
        }
    }

    public void setDirId(String dirId) {
        // Changes only dirId; dirMap picks the path up when initView next seeds it.
        this.dirId = dirId;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    protected void setMenuItemPickText(String menuText) {
        // Passes the text and whether ALL_MODE is active to a LocalCopyActivity host; other hosts
        // are ignored.
        if (mContext instanceof LocalCopyActivity) {
            ((LocalCopyActivity) mContext).setMenuItemPickText(menuText, mEditStatus == PickType.ALL_MODE);
        }
    }

    @Override
    protected void showEmptyView(boolean show) {
        if (show) {
            // An empty directory counts as fully loaded. The icon is given square bounds of
            // global_empty_width, because setCompoundDrawables uses the drawable's own bounds.
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_files));
            Drawable drawableTop = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_none);
            int size = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
            drawableTop.setBounds(0, 0, size, size);
            emptyView.setCompoundDrawables(null, drawableTop, null, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showReturnParentView(boolean isOnEdit) {
        // The go-parent bar is shown only below the root directory and only outside edit mode.
        if (!dirId.equals(Constants.HAME_DOWNLOAD)) {
            if (!isOnEdit) {
                goParent.setVisibility(View.VISIBLE);
            } else {
                goParent.setVisibility(View.GONE);
            }
        } else {
            goParent.setVisibility(View.GONE);
        }
    }

}
