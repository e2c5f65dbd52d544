/*
 * Lists contact backup files stored in one directory on the connected disk device, and lets the
 * user restore the selected files or delete a single file with a long press. The base cloud-data
 * fragment drives paging through onCreateGetListCommand. This class builds the download and delete
 * commands itself and hands them to the DeviceManger. The CommandTask that comes back is kept in
 * downTask or deleteTask, so another click does nothing until that task is done. Restore adds up
 * the contact counts read from the selected file names into total, shows it in the confirm and
 * progress dialogs, and resets it when the command ends. The restore button is disabled in
 * initView while the device reports an upload, and cancelUpload turns it back on.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.sync.ContactsActivity;
import com.garlanix.cloud.controller.sync.adapter.TextRestoreAdapter;
import com.garlanix.cloud.controller.sync.command.DownContactsCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactsRestoreFragment extends
        BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> implements
        View.OnClickListener {
    /**
     * The list, delete and download commands all read this one field, so the files shown and the
     * files acted on always come from the same directory.
     */
    private String dirId = "$0$4";
    private TextRestoreAdapter mAdapter;
    private Button btnContactsRestore;
    private DeviceCommand<Void> downloadCommand;
    private TextView localContacts;
    /**
     * Sum of the contact counts for the current selection, computed in restoreContacts. The
     * confirm and progress dialogs read it, and it is set back to 0 after the restore's result or
     * error.
     */
    private int total = 0;
    /**
     * Task of the running restore. A new restore may start only when this is null or done, and the
     * cancel callback cancels it.
     */
    private CommandTask<Void> downTask;
    private TextView emptyView;
    /**
     * Main-looper handler, used here only to delay deviceManger.cancelTask by 800 ms after the
     * user cancels.
     */
    private Handler handler;
    /**
     * Task of the running delete, guarded in startDelete the same way as downTask.
     */
    private CommandTask<Void> deleteTask;

    /**
     * Passes the type string to the fragment through its arguments bundle, under the key "type".
     */
    public static ContactsRestoreFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("type", type);
        ContactsRestoreFragment fragment = new ContactsRestoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancelUpload(boolean flag) {
        if (flag) {
            // 可用
            btnContactsRestore.setClickable(true);
            btnContactsRestore.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_contact_restore;
    }

    @Override
    public String getDirId() {
        return dirId;
    }

    @Override
    public FileType getFileType() {
        return FileType.ContactFile;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        return llm;
    }

    @Override
    protected void initData() {
        super.initData();
        // Requests the first page of the device listing right after the base setup.
        getCloudData(BaseDataFragment.RequestMode.FIRST);
    }

    @Override
    protected void initView() {
        emptyView = (TextView) mRootView.findViewById(R.id.emptyView);
        btnContactsRestore = (Button) mRootView.findViewById(R.id.contacts_btn_restore);
        localContacts = (TextView) mRootView.findViewById(R.id.local_contacts_count);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView
                .findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        initAdapter();

        // Bound to the main looper so that the delayed cancelTask call in the cancel callback runs
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        btnContactsRestore.setOnClickListener(this);
        if (mContext instanceof ContactsActivity) {
            ((ContactsActivity) mContext).setToolbarTitle(getString(R.string.restore_contacts));
        }
        // The number of contacts already on the phone is read once here and shown as plain text.
        // For example, 250 becomes "250".
        int contactTotal = new LocalContactsDao(mContext).getTotalNum();
        String strTotal = "" + contactTotal;
        localContacts.setText(strTotal);

        DeviceManger deviceManger = getDeviceManger();
        // Restore is blocked while the device is uploading. The button gets the light background
        // and is not clickable until cancelUpload(true) runs.
        if (deviceManger != null && deviceManger.isUploading()) {
            // 不可用
            btnContactsRestore.setClickable(false);
            btnContactsRestore.setBackgroundResource(R.drawable.shape_radius_red_light);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_btn_restore:

                restoreContacts();
                break;

            default:
                break;
        }

    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mAdapter = new TextRestoreAdapter();
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(),
                0, R.drawable.diliver));

        mAdapter.setContactRestoreAdapterListener(new TextRestoreAdapter.ContactRestoreAdapterListener() {

            @Override
            public void onSelectedChanged(int position, boolean isSelected) {

            }

            @Override
            public void onLongClick(FileInfo fileInfo, int position) {
                deleteFile(fileInfo);
            }
        });

        return mAdapter;
    }

    /**
     * Only the positive button starts the delete. The any and negative buttons just close the
     * dialog.
     */
    private void deleteFile(final FileInfo fileInfo) {
        showDeleteDialog(getString(R.string.delete), getString(R.string.delete_data_confirm),
                new LoadingDialog.HameDialogClick() {

                    @Override
                    public void onAny(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(LoadingDialog dialog) {
                        dialog.dismiss();
                        startDelete(fileInfo);
                    }
                });

    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
        GetDiskFileListCommand command = new GetDiskFileListCommand(getActivity(), getFileType());
        command.setDirId(dirId);

        command.setOffset(offset);
        return command;
    }

    public void refresh() {
        onDataRefresh();
    }

    @Override
    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
        if (isAll) {
            mEditStatus = PickType.ALL_MODE;
        } else {
            mEditStatus = PickType.EDIT_MODE;
        }

        multiChoiceAdapter.setSelectedAll(isAll, mEditStatus, true);
    }

    private void restoreContacts() {

        // With nothing selected the user only sees a toast, and no dialog or command is created.
        if (multiChoiceAdapter.getSelectedList().isEmpty()) {
            String tip = getString(R.string.no_select_restore);
            ToastUtils.showToast(tip);
        } else {
            // The selection is copied, because the adapter's own list is cleared on result or
            // error, and the command must keep its own list.
            final List<FileInfo> selectList = new ArrayList<>();
            selectList.addAll(multiChoiceAdapter.getSelectedList());
            total = 0;
            // each backup file name carries its contact count in brackets
            for (FileInfo fileInfo : selectList) {
                // For example, if the two selected names yield 120 and 35, total becomes 155 and
                // the confirm dialog shows 155.
                total += StringUtils.getStrInBrackets(fileInfo.getName());
            }

            new LoadingDialog.Builder(getActivity())
                    .title(R.string.restore_contacts)
                    .titleGravity(GravityEnum.CENTER)
                    .cancelable(true)
                    .autoDismiss(true)
                    .content(getString(R.string.restore_contacts_confirm, total), 0)
                    .positiveText(R.string.positive)
                    .negativeText(R.string.cancel)
                    .callback(new LoadingDialog.HameDialogClick() {

                        @Override
                        public void onNegative(LoadingDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onAny(LoadingDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(LoadingDialog dialog) {
                            // The restore starts before the dialog is dismissed. startRestore
                            // checks the connection and upload state itself.
                            startRestore(selectList);
                            dialog.dismiss();
                        }
                    }).show();

        }

    }

    /**
     * A delete already in progress makes this call do nothing. With no connected device the Wi-Fi
     * dialog is shown, and while uploading a toast is shown. Otherwise a delete command is sent
     * for just this one file.
     */
    private void startDelete(final FileInfo fileInfo) {
        if (deleteTask == null || deleteTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            if (deviceManger == null || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                return;
            }

            if (deviceManger != null && deviceManger.isConnected()) {
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT).show();
                } else {
                    final DeleteUdiskFileCommand deleteFileCommand = new DeleteUdiskFileCommand(
                            mContext);
                    deleteFileCommand.setDirId(dirId);
                    List<FileInfo> selectList = new ArrayList<>();
                    selectList.add(fileInfo);
                    deleteFileCommand.setSelectList(selectList);
                    deleteFileCommand.setFileType(FileType.ContactFile);
                    deleteFileCommand.setCommandListener(new CommandListener<Void>() {
                        @Override
                        public void onStart() {
                            // Clears the command's cancel flag as it starts.
                            deleteFileCommand.setCanceled(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            showErrorDialog(getString(R.string.delete_file_error), 0);
                        }

                        @Override
                        public void onResult(Void data) {
                            showSuccessDialog(getString(R.string.delete_file_done), 0);
                            // Reloads the listing so that the deleted file leaves the list.
                            ContactsRestoreFragment.this.refresh();
                        }

                        @Override
                        public void onProgress(CommandProgress progress) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    deleteTask = deviceManger.executeCommand(deleteFileCommand);
                }
            }
        }
    }

    /**
     * Same guard order as startDelete: the running task first, then the connection, then the
     * device's upload state.
     */
    private void startRestore(final List<FileInfo> selectList) {
        if (downTask == null || downTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            if (deviceManger == null || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                return;
            }

            if (deviceManger != null && deviceManger.isConnected()) {
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    downloadCommand = onCreateDownloadCommand(selectList);

                    downloadCommand.setCommandListener(new CommandListener<Void>() {
                        @Override
                        public void onStart() {
                            downloadCommand.setCanceled(false);
                            // The cancelable progress dialog shows the total computed when the
                            // restore was confirmed.
                            showCancelDialog(getString(R.string.restore_contacts), getString(
                                    R.string.contacts_restotring, total + ""), 0,
                                    new LoadingDialog.CancelCallback() {

                                        @Override
                                        public void onCancel(LoadingDialog dialog) {
                                            dialog.dismiss();
                                            // Sets the cancel flag and removes the listener first,
                                            // so no result or error dialog appears later. Then the
                                            // task is cancelled, and 800 ms after that the device
                                            // manager's own task is cancelled.
                                            downloadCommand.setCanceled(true);
                                            downloadCommand.setCommandListener(null);
                                            downTask.cancel();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    deviceManger.cancelTask();
                                                }
                                            }, 800);
                                        }
                                    });
                        }

                        @Override
                        public void onError(Exception e) {
                            showErrorDialog(getString(R.string.contacts_restero_failed), 0);
                            // Both the error path and the result path clear the selection and
                            // reset total, so the next restore starts from an empty selection.
                            multiChoiceAdapter.getSelectedList().clear();
                            multiChoiceAdapter.notifyDataSetChanged();
                            total = 0;
                        }

                        @Override
                        public void onResult(Void data) {
                            showSuccessDialog(getString(R.string.contacts_restero_done), 0);
                            multiChoiceAdapter.getSelectedList().clear();
                            multiChoiceAdapter.notifyDataSetChanged();
                            total = 0;
                        }

                        @Override
                        public void onProgress(CommandProgress progress) {
                            if (progress != null) {
                                // The percent is cast to int for the dialog, so a value such as
                                // 42.7 is shown as 42.
                                updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    downTask = deviceManger.executeCommand(downloadCommand);
                }
            }
        }
    }

    /**
     * The download command takes the copied selection and the same directory that the listing
     * used.
     */
    private DeviceCommand<Void> onCreateDownloadCommand(List<FileInfo> selectList) {
        DownContactsCommand command = new DownContactsCommand(getActivity());
        command.setSelectList(selectList);
        command.setDirId(dirId);
        return command;
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        Log.i("ContactsRestore", " showEmptyView = " + isShow);
        if (isShow) {
            // isLoadDone is set only when the empty view is shown. Hiding the view does not clear
            // it.
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
