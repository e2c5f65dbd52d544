/*
 * Lists the SMS backup files kept in one directory of the connected cloud disk, and lets the user
 * restore selected files to the phone or delete one file with a long press. The base fragment
 * loads pages of the list through onCreateGetListCommand, and the adapter holds the user's
 * selection. Restore runs in this order: restoreSms, then a confirm dialog, then startRestore,
 * which hands the command returned by onCreateDownloadCommand to the DeviceManger. Delete runs in
 * the same way: deleteFile asks for confirmation, then startDelete runs the delete command. The
 * dirId and total fields are shared between these steps, and the downTask and deleteTask fields
 * stop a second job of the same kind from starting while one is still running.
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
import com.garlanix.cloud.controller.sync.SmsActivity;
import com.garlanix.cloud.controller.sync.adapter.TextRestoreAdapter;
import com.garlanix.cloud.controller.sync.command.DownloadSMSCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.provider.LocalSmsDao;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SmsRestoreFragment extends BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> implements View.OnClickListener {
    private Button btnSmsRestore;
    /**
     * Directory id passed to the list, download and delete commands, so all three act on the same
     * folder on the device.
     */
    private String dirId = "$0$6";
    private TextRestoreAdapter mAdapter;

    private TextView localSms;
    /**
     * Sum of the values StringUtils.getStrInBrackets returns for the selected file names.
     * restoreSms computes it, the confirm dialog and the progress dialog show it, and onResult or
     * onError resets it to zero.
     */
    private int total = 0;
    /**
     * Kept so that startRestore can tell whether an earlier restore is still running, and so that
     * the cancel dialog can cancel it.
     */
    private CommandTask<Void> downTask;
    private DeviceCommand<Void> downloadCommand;
    private CommandTask<Void> deleteTask;
    private TextView emptyView;
    /**
     * Main-looper handler, used to post the delayed device cancel after the user cancels a
     * restore.
     */
    private Handler handler;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sms_restore;
    }

    @Override
    public FileType getFileType() {
        return FileType.SmsFile;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    protected void initData() {
        super.initData();
        // The base class loads the first page of the file list through onCreateGetListCommand,
        // starting at the offset it passes in.
        getCloudData(BaseDataFragment.RequestMode.FIRST);
    }

    @Override
    protected void initView() {
        emptyView = (TextView) mRootView.findViewById(R.id.emptyView);
        btnSmsRestore = (Button) mRootView.findViewById(R.id.contacts_btn_restore);
        localSms = (TextView) mRootView.findViewById(R.id.local_contacts_count);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        initAdapter();
        handler = new Handler(Looper.getMainLooper());
        btnSmsRestore.setOnClickListener(this);

        if(mContext instanceof SmsActivity){
            ((SmsActivity)mContext).setToolbarTitle(getString(R.string.restore_sms));
        }
        // Shows the number of messages that LocalSmsDao reports on the phone, so it can be
        // compared with the backups listed below.
        String contactNum = ""+ new LocalSmsDao(mContext).getTotalNum();
        localSms.setText(contactNum);

        DeviceManger mananger = getDeviceManger();
        // If the device is already uploading when the view is built, the restore button is
        // disabled and given the lighter background. cancelUpload(true) turns it back on later.
        if(mananger != null && mananger.isUploading()){
            btnSmsRestore.setClickable(false);
            btnSmsRestore.setBackgroundResource(R.drawable.shape_radius_red_light);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_btn_restore:
                restoreSms();
                break;
        }
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mAdapter = new TextRestoreAdapter();
        // Adds a divider drawable between rows.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.diliver));
        mAdapter.setContactRestoreAdapterListener(new TextRestoreAdapter.ContactRestoreAdapterListener() {

            @Override
            public void onSelectedChanged(int position, boolean isSelected) {

            }

            @Override
            public void onLongClick(FileInfo t, int pos) {
                // A long press on a row starts the delete flow for that file only, whatever is
                // currently selected.
                deleteFile(t);
            }

        });
        return mAdapter;
    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
        // Called by the base class for each page; offset tells the device where the next page of
        // the directory listing begins.
        GetDiskFileListCommand glfc = new GetDiskFileListCommand(getActivity(), getFileType());
        glfc.setDirId(dirId);
        glfc.setOffset(offset);
        return glfc;
    }

    public static SmsRestoreFragment newInstance(String fileName) {
        Bundle bundle = new Bundle();
        // Stores the given name under the "type" argument key of the fragment's bundle.
        bundle.putString("type", fileName);
        SmsRestoreFragment ss = new SmsRestoreFragment();
        ss.setArguments(bundle);
        return ss;
    }

    /**
     * Builds the restore command for the given files, in the same directory as the list.
     */
    private DeviceCommand<Void> onCreateDownloadCommand(List<FileInfo> list) {
        DownloadSMSCommand command = new DownloadSMSCommand(getActivity());
        command.setSelectList(list);
        command.setDirId(dirId);
        return command;
    }

    private void restoreSms() {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (multiChoiceAdapter.getSelectedList().isEmpty()) {
            ToastUtils.showToast(getString(R.string.no_select_restore));
        } else {
            //检查权限
            if(mContext != null && mContext instanceof SmsActivity){
                ((SmsActivity)mContext).requestPermission();
            }
            //检查权限end
            final List<FileInfo> list = new ArrayList<>();
            // Takes a snapshot of the selection, so the list later passed to startRestore stays
            // fixed even if the adapter's selected list changes while the dialog is open.
            list.addAll(multiChoiceAdapter.getSelectedList());
            total = 0;
            for (FileInfo info : list) {
                // For example, if the two selected names give 12 and 30, total becomes 42, and
                // that number fills both the confirm message and the progress message.
                total += StringUtils.getStrInBrackets(info.getName());
            }
            new LoadingDialog.Builder(getActivity())
                    .title(R.string.restore_sms)
                    .titleGravity(GravityEnum.CENTER)
                    .cancelable(true)
                    .autoDismiss(true)
                    .content(getString(R.string.restore_sms_confirm, total), 0)
                    .positiveText(R.string.positive)
                    .negativeText(R.string.cancel)
                    .callback(new LoadingDialog.HameDialogClick() {
                        @Override
                        public void onPositive(final LoadingDialog dialog) {
                            // The restore starts only after the user confirms; cancel or dismiss
                            // just closes the dialog.
                            startRestore(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(LoadingDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onAny(LoadingDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    private void startRestore(List<FileInfo> downloadList) {
        // While a previous restore task exists and is not done, this call does nothing at all, so
        // a repeated confirm cannot start a second download.
        if(downTask == null || downTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            // With no device or no connection, the Wi-Fi settings dialog is shown instead of
            // running the command.
            if (deviceManger == null || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                return;
            }

            if (deviceManger != null && deviceManger.isConnected()) {
                // A restore is refused while the device is uploading, the same condition that
                // disables the button in initView.
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT).show();
                    return;
                }
                downloadCommand = onCreateDownloadCommand(downloadList);
                downloadCommand.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        // Clears any cancel flag left on the command, then opens a cancellable
                        // progress dialog showing total.
                        downloadCommand.setCanceled(false);
                        showCancelDialog(getString(R.string.restore_sms), getString(R.string.sms_restotring, "" + total), 0,new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                dialog.dismiss();
                                // Cancel marks the command as canceled and detaches the listener,
                                // so later callbacks no longer reach this fragment. It cancels the
                                // local task and, 800 ms later, asks the device manager to cancel
                                // its task too.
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
                    public void onProgress(CommandProgress progress) {
                        if (progress != null) {
                            // Passes the progress message and the percentage, truncated to an int,
                            // to the open dialog.
                            updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        showSuccessDialog(getString(R.string.sms_resteroe_done),0);
                        // On success the selection is cleared and the list redrawn, so the same
                        // files are not restored again by accident.
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.notifyDataSetChanged();
                        total = 0;
                    }

                    @Override
                    public void onError(Exception e) {
                        showErrorDialog(getString(R.string.sms_resteroe_failed),0);
                        multiChoiceAdapter.getSelectedList().clear();
                        multiChoiceAdapter.notifyDataSetChanged();
                        // On failure the selection is cleared as well, and the activity's
                        // restoreSmsPermission is called, the counterpart of the requestPermission
                        // call made before confirming.
                        if(mContext != null && mContext instanceof SmsActivity){
                            ((SmsActivity)mContext).restoreSmsPermission();
                        }
                        total = 0;
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // The returned task is kept so the guard at the top of startRestore and the cancel
                // callback can use it.
                downTask = deviceManger.executeCommand(downloadCommand);

            }
        }
    }

    private void deleteFile(final FileInfo info) {

        showDeleteDialog(getString(R.string.delete), getString(R.string.delete_data_confirm), new LoadingDialog.HameDialogClick() {

            @Override
            public void onPositive(final LoadingDialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed before the delete starts.
                startDelete(info);
            }

            @Override
            public void onNegative(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onAny(LoadingDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public void refresh() {
        // Reloads the list through the base class; used after a successful delete so the removed
        // file disappears.
        onDataRefresh();
    }

    private void startDelete(FileInfo info) {
        // Like startRestore, this ignores the request while an earlier delete task has not
        // finished.
        if(deleteTask == null || deleteTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                return;
            }

            if (deviceManger != null && deviceManger.isConnected()) {
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The delete command always gets a list holding just this one file, typed as an
                // SMS file, in the same directory as the list.
                final DeleteUdiskFileCommand deleteCommand = new DeleteUdiskFileCommand(mContext);
                deleteCommand.setDirId(dirId);
                List<FileInfo> list = new ArrayList<>();
                list.add(info);
                deleteCommand.setSelectList(list);
                deleteCommand.setFileType(FileType.SmsFile);

                deleteCommand.setCommandListener(new CommandListener<Void>() {

                    @Override
                    public void onStart() {
                        deleteCommand.setCanceled(false);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(Void result) {
                        showSuccessDialog(getString(R.string.delete_file_done), 0);
                        // The list is only reloaded on success; after an error it keeps showing
                        // the file.
                        refresh();
                    }

                    @Override
                    public void onError(Exception e) {
                        showErrorDialog(getString(R.string.delete_file_error), 0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                deleteTask = deviceManger.executeCommand(deleteCommand);
            }
        }
    }

    /**
     * Only a true argument re-enables the restore button and restores its normal background; false
     * leaves the button as it is.
     */
    @Override
    public void cancelUpload(boolean enabled) {
        if(enabled){
            btnSmsRestore.setClickable(true);
            btnSmsRestore.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        Log.i("tester"," showEmptyView = "+isShow);
        if(isShow){
            // Showing the empty view also sets isLoadDone, the base class flag that marks loading
            // as done; hiding the empty view does not reset it.
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

}
