/*
 * Lists the phone's SMS messages page by page from LocalSmsDao, and uploads all of them to the
 * connected disk device as a backup. The base local-data fragment calls getDatasByPage with a page
 * number. This class shows a loading dialog around load-more and, after the first page, sets the
 * activity title to the total message count. Backup asks for confirmation and then sends a
 * SyncSMSCommand built with setAll(true), so the upload is not limited to the selected rows. The
 * CommandTask is kept in mUploadTask, so another click does nothing until that task is done.
 * Tapping a row shows the message text in a dialog, and back first clears any active selection.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseLocalDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.common.adapter.TextAdapter;
import com.garlanix.cloud.controller.sync.SmsActivity;
import com.garlanix.cloud.controller.sync.command.SyncSMSCommand;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.provider.LocalSmsDao;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

public class SmsBackupFragment extends BaseLocalDataFragment<SMSInfo, Collection<SMSInfo>>
        implements View.OnClickListener {
    private Button btnSmsBackup;
    private DeviceCommand<Void> uploadSmsCommand;
    private TextAdapter<SMSInfo> mAdapter;
    private TextView emptyView;
    private Handler handler;
    private CommandTask<Void> mUploadTask;
    /**
     * Created in onCreateLocalDataPrivider. Paging and the title count both read it, so it must
     * exist before getDatasByPage or loadFirstDone runs.
     */
    private LocalSmsDao localSmsDao;

    public static SmsBackupFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("type", type);
        SmsBackupFragment fragment = new SmsBackupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancelUpload(boolean flag) {
        if (flag) {
            // 可用
            btnSmsBackup.setClickable(true);
            btnSmsBackup.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sms_backup;
    }

    @Override
    protected Collection<SMSInfo> getDatasByPage(int page) {

        // Each request asks the DAO for a fixed page size of 60 rows.
        return localSmsDao.getListByPage(page, 60);
    }

    @Override
    public FileType getFileType() {
        return FileType.SmsFile;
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
        // The first load is posted to the view's message queue, so it runs after initData returns
        // rather than inside it.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                getLocalData(BaseDataFragment.RequestMode.FIRST);
            }
        });
    }

    @Override
    protected void initView() {
        emptyView = (TextView) mRootView.findViewById(R.id.emptyView);
        btnSmsBackup = (Button) mRootView.findViewById(R.id.sms_btn_backup);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView
                .findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        initAdapter();

        btnSmsBackup.setOnClickListener(this);
        handler = new Handler(Looper.getMainLooper());

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isUploading()) {
            // 不可用
            btnSmsBackup.setClickable(false);
            btnSmsBackup.setBackgroundResource(R.drawable.shape_radius_red_light);
        }

    }

    @Override
    protected void loadFirstDone() {
        if (mContext instanceof SmsActivity) {
            ((SmsActivity) mContext).setToolbarTitle(
                    getString(R.string.count_sms, localSmsDao.getTotalNum()));
        }
    }

    @Override
    protected void loadMoreFinished(Collection<SMSInfo> datas) {
        // Closes the loading dialog that onLoadMore opened once new rows have arrived.
        super.loadMoreFinished(datas);
        dismissDialog();
    }

    @Override
    protected void noMoreData() {
        // Also closes that dialog when no more pages exist, so both ends of a load-more remove it.
        super.noMoreData();
        dismissDialog();
    }

    @Override
    public boolean onBackPressed() {
        // With a selection active, back clears it, resets the mode to NORMAL and is consumed. Only
        // with no selection does it reach the base handler.
        if (multiChoiceAdapter != null && !multiChoiceAdapter.getSelectedList().isEmpty()) {
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_btn_backup:
                uploadSms();
                break;

            default:
                break;
        }
    }

    @Override
    protected MultiChoiceAdapter<SMSInfo, ?> onCreateAdapter() {

        // Adds the divider decoration with spacing 1, unlike the restore list, which uses 0.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(),
                1, R.drawable.diliver));

        // The adapter and its listener are created only once and reused on later calls.
        if (mAdapter == null) {
            mAdapter = new TextAdapter<>();
            mAdapter.setTextAdapterListener(new TextAdapter.TextAdapterListener() {
                @Override
                public void onSelectedChanged(int position, boolean isSelected) {
                }

                @Override
                public void onItemClick(int position) {
                    // getData may return null for the position, and then the tap is ignored.
                    SMSInfo item = mAdapter.getData(position);

                    if (item != null) {

                        // Shows the sender as the dialog title and the message text as its
                        // content. The selection callback does nothing.
                        showTextDetail(item.getPerson(), new LoadingDialog.ListCallback() {

                            @Override
                            public void onSelection(LoadingDialog dialog, View itemView, int which,
                                    CharSequence text) {

                            }
                        }, item.getContent());
                    }
                }
            });

        }

        return mAdapter;
    }

    @Override
    protected LocalSmsDao onCreateLocalDataPrivider() {
        localSmsDao = new LocalSmsDao(getActivity());
        return localSmsDao;
    }

    @Override
    protected boolean onLoadMore(int page) {
        // Shows the loading dialog before the base load starts, and always reports that loading
        // was started.
        showLoading(getString(R.string.loading_message));
        super.onLoadMore(page);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        onDataRefresh();
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        if (isShow) {
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void uploadSms() {
        // The confirm dialog has no effect of its own. Only the positive button goes on to
        // startUploadSms.
        new LoadingDialog.Builder(getActivity())
                .title(R.string.btn_txt_backup_sms)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(true)
                .autoDismiss(true)
                .content(getString(R.string.upload_sms_confirm), 0)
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
                        startUploadSms();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void startUploadSms() {
        // A backup already in progress makes this call do nothing. With no connected device the
        // Wi-Fi dialog is shown, and while uploading a toast is shown.
        if (mUploadTask == null || mUploadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            if (deviceManger == null || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                return;
            }

            if (deviceManger != null) {
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Clears the cancel flag held by the HMIAdapter singleton before the new
                    // command is created.
                    HMIAdapter.getInstance().setExCanceled(false);
                    uploadSmsCommand = onCreateUploadCommand();
                    uploadSmsCommand.setCommandListener(new CommandListener<Void>() {

                        @Override
                        public void onStart() {
                            uploadSmsCommand.setCanceled(false);
                            showCancelDialog(getString(R.string.btn_txt_backup_sms),
                                    getString(R.string.sms_backuping), 0,
                                    new LoadingDialog.CancelCallback() {

                                        @Override
                                        public void onCancel(LoadingDialog dialog) {
                                            dialog.dismiss();
                                            // Same cancel order as the contacts restore: set the
                                            // flag, remove the listener so no result or error
                                            // dialog follows, cancel the task, then call
                                            // deviceManger.cancelTask 800 ms later.
                                            uploadSmsCommand.setCanceled(true);
                                            uploadSmsCommand.setCommandListener(null);
                                            mUploadTask.cancel();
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
                                updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                            }
                        }

                        @Override
                        public void onResult(Void data) {
                            // Only a success dialog is shown. No selection or count is reset here,
                            // because the upload does not depend on the selection.
                            showSuccessDialog(getString(R.string.backup_sms_ok), 0);
                        }

                        @Override
                        public void onError(Exception e) {
                            showErrorDialog(getString(R.string.backup_sms_fail), 0);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    mUploadTask = deviceManger.executeCommand(uploadSmsCommand);
                }
            }
        }
    }

    private DeviceCommand<Void> onCreateUploadCommand() {
        SyncSMSCommand syncSMSCommand = new SyncSMSCommand(getActivity());

        // Sets the command to take all messages, with its cancel flag cleared before it is handed
        // to the device manager.
        syncSMSCommand.setAll(true);
        syncSMSCommand.setCanceled(false);
        return syncSMSCommand;
    }
}
