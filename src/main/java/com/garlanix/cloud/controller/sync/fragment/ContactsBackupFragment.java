/*
 * Shows the phone's local contacts in a list and backs the whole list up to a connected device.
 * Contacts are loaded through the base class's loading methods from the LocalContactsDao created
 * in onCreateLocalDataPrivider. The backup runs from the button click, through a confirm dialog
 * and startUploadContacts, to a DeviceManger command. The command listener then drives a
 * cancelable progress dialog, followed by a success or error dialog. The mUploadTask field keeps a
 * second backup from starting while one is still running. The handler is created in initView and
 * must exist before the user cancels a backup.
 */
package com.garlanix.cloud.controller.sync.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseLocalDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.sync.ContactsActivity;
import com.garlanix.cloud.controller.sync.adapter.ContactAdapter;
import com.garlanix.cloud.controller.sync.command.UploadContactsCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.SideBar;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

/**
 * The list data source is a Collection of ContactsInfo, fetched in a single call and shown through
 * ContactAdapter.
 */
public class ContactsBackupFragment extends BaseLocalDataFragment<ContactsInfo, Collection<ContactsInfo>> implements View.OnClickListener {


    private SideBar sideBar;
    private TextView emptyView;
    private Button btnContactsBackup;
    private LocalContactsDao localContactsDao;

    /**
     * Holds the last task returned by executeCommand; a new backup starts only when this is null
     * or done.
     */
    private CommandTask<Void> mUploadTask;
    private ContactAdapter mAdapter;
    /**
     * Kept in a field so the progress dialog's cancel callback can mark this same command canceled
     * and detach its listener.
     */
    private DeviceCommand<Void> uploadContactsCommand;
    /**
     * Set true in onStart and cleared only in onResult and onError.
     */
    private boolean isTransfering = false;
    /**
     * Main-looper handler created in initView and used to delay the device-level cancel.
     */
    private Handler handler;

    /**
     * Stores backupType in the arguments under the key "type".
     */
    public static ContactsBackupFragment newInstance(String backupType) {
        Bundle args = new Bundle();
        args.putString("type", backupType);
        ContactsBackupFragment fragment = new ContactsBackupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the adapter's whole data list, not the multi-choice selection, so every loaded
     * contact is sent.
     */
    private DeviceCommand<Void> onCreateUploadCommand() {
        UploadContactsCommand uploadContactsCommand = new UploadContactsCommand(getActivity());
        uploadContactsCommand.setContactsInfoList(mAdapter.getDataList());
        uploadContactsCommand.setCanceled(false);
        return uploadContactsCommand;
    }

    private void startUploadContacts() {
        // Ignores the request while an earlier upload task is still running.
        if (mUploadTask == null || mUploadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            if (deviceManger != null && deviceManger.isConnected()) {

                // The device accepts one upload at a time, so an upload already in progress only
                // produces a toast and no command is built.
                if (deviceManger.isUploading()) {
                    Toast.makeText(mContext, R.string.device_is_uploading, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Clears the shared HMIAdapter cancel flag before the new command is created.
                HMIAdapter.getInstance().setExCanceled(false);
                uploadContactsCommand = onCreateUploadCommand();
                uploadContactsCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        isTransfering = true;
                        uploadContactsCommand.setCanceled(false);
                        // Opens the progress dialog at 0 percent; onProgress updates it
                        // afterwards.
                        showCancelDialog(getString(R.string.btn_txt_backup_contacts), getString(R.string.toast_backuping), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                // The cancel path runs in order: dismiss the dialog, mark the
                                // command canceled, detach its listener so onResult and onError no
                                // longer show dialogs, then cancel the task.
                                dialog.dismiss();
                                uploadContactsCommand.setCanceled(true);
                                uploadContactsCommand.setCommandListener(null);
                                mUploadTask.cancel();
                                // The DeviceManger cancel is posted on the main thread 800 ms
                                // after the task itself is canceled.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                            }
                        });
                    }

                    // The completion and cancel callbacks do nothing; dialogs come only from
                    // onResult and onError.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onResult(Void aVoid) {
                        isTransfering = false;
                        showSuccessDialog(getString(R.string.toast_backup_contacts_ok), 0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(Exception e) {
                        isTransfering = false;
                        showErrorDialog(getString(R.string.toast_backup_contacts_fail), 0);
                    }

                    @Override
                    public void onProgress(CommandProgress commandProgress) {
                        if (commandProgress != null) {
                            // A null progress is skipped; the percent is narrowed to int for the
                            // dialog.
                            updateDialog(commandProgress.getMessage(), (int) commandProgress.getProgressPercent());
                        }
                    }
                });
                mUploadTask = deviceManger.executeCommand(uploadContactsCommand);
            } else {
                // With no manager or no connection, the user is sent to Wi-Fi settings instead.
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button starts the upload, while negative or
     * any other choice just closes the dialog.
     */
    public void backupContact() {
        new LoadingDialog.Builder(getActivity())
                .title(R.string.btn_txt_backup_contacts)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(true)
                .autoDismiss(true)
                .content(getString(R.string.upload_contact_confirm), 0)
                .positiveText(R.string.positive).negativeText(R.string.cancel)
                .callback(new LoadingDialog.HameDialogClick() {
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
                        // The upload starts before the confirm dialog is dismissed.
                        startUploadContacts();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Only true re-enables the button and restores its normal background; false leaves the state
     * set in initView unchanged.
     */
    @Override
    public void cancelUpload(boolean isClickable) {
        if (isClickable) {
            btnContactsBackup.setClickable(true);
            btnContactsBackup.setBackgroundResource(R.drawable.shape_radius_red);
        }
    }


    @Override
    public FileType getFileType() {
        return FileType.ContactFile;
    }

    @Override
    protected void initData() {
        super.initData();
        // Posting to swipeRefreshLayout runs the first load on the UI thread after the view work
        // already queued.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getLocalData(BaseDataFragment.RequestMode.FIRST);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // A back press with items selected clears the selection and is consumed; otherwise the
        // base class handles it.
        if (multiChoiceAdapter != null && !multiChoiceAdapter.getSelectedList().isEmpty()) {
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            return true;
        } else
            return super.onBackPressed();
    }

    @Override
    protected Collection<ContactsInfo> getDatasByPage(int requestPage) {
        // localDataInfoDao is the base-class field filled from onCreateLocalDataPrivider.
        return localDataInfoDao.getAllDisplayName();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_contact_backup;
    }

    @Override
    protected void initView() {
        sideBar = (SideBar) mRootView.findViewById(R.id.side_bar);
        emptyView = (TextView) mRootView.findViewById(R.id.emptyView);
        btnContactsBackup = (Button) mRootView.findViewById(R.id.contacts_btn_backup);
        // These base-class views are assigned before initAdapter, because onCreateAdapter adds a
        // decoration to mRecyclerView.
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        initAdapter();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Scrolls so the first contact in the touched letter's group sits at the top, with
                // an offset of 0.
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (manager != null)
                    manager.scrollToPositionWithOffset(mAdapter.findPositionByGroup(letter), 0);
            }
        });
        btnContactsBackup.setOnClickListener(this);
        handler = new Handler(Looper.getMainLooper());
        final DeviceManger deviceManger = getDeviceManger();
        // If the device is already uploading when the view is built, the button is disabled and
        // shown lighter until cancelUpload(true) restores it.
        if (deviceManger != null && deviceManger.isUploading()) {
            btnContactsBackup.setClickable(false);
            btnContactsBackup.setBackgroundResource(R.drawable.shape_radius_red_light);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_btn_backup:
                backupContact();
                break;
        }
    }

    @Override
    protected void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            // An empty list also counts as fully loaded.
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean onLoadMore(int requestMode) {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    @Override
    protected MultiChoiceAdapter<ContactsInfo, ?> onCreateAdapter() {
        // The decoration is added on each call, but the adapter and its listener are created only
        // once.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mAdapter.setContactAdapterListener(new ContactAdapter.ContactAdapterListener() {
                @Override
                public void onItemClick(int index) {
                    final ContactsInfo contactsInfo = mAdapter.getData(index);
                    if (contactsInfo != null) {
                        // A fresh DAO is made for each click, separate from the localContactsDao
                        // field.
                        final LocalContactsDao localContactsDao = new LocalContactsDao(getActivity());
                        // An id of zero or less means the contact is not yet resolved: the id is
                        // looked up by name, then the details are filled in; otherwise only the
                        // details are filled in.
                        if (contactsInfo.getId() <= 0) {
                            contactsInfo.setId(localContactsDao.getIdByName(contactsInfo));
                            localContactsDao.inflateData(contactsInfo);
                        } else
                            localContactsDao.inflateData(contactsInfo);
                        // Builds one row per number, prefixed with the phone_number string; the
                        // loop runs backwards but writes index i from element i, so rows keep the
                        // list's order.
                        String[] items = new String[contactsInfo.getAllNumberDetails().size()];
                        for (int i = items.length - 1; i >= 0; i--) {
                            String number = contactsInfo.getAllNumberDetails().get(i);
                            items[i] = getString(R.string.phone_number) + number;
                        }
                        // The details dialog appears only for a named contact, and tapping a
                        // number row does nothing.
                        if (!TextUtils.isEmpty(contactsInfo.getName())) {
                            showTextDetail(contactsInfo.getName(), new LoadingDialog.ListCallback() {
                                @Override
                                public void onSelection(LoadingDialog dialog, View itemView, int which, CharSequence text) {
                                }
                            }, items);

                        }
                    }
                }

                @Override
                public void onSelectedChanged(int index, boolean isSelected) {
                    // In edit mode outside select-all, a new selection clears the selected list
                    // and resets index to 0 before the menu text is chosen.
                    if (isSelected) {
                        if (isAll) {
                            // selection is kept as is in select-all mode
                        } else if (mEditStatus == PickType.EDIT_MODE) {
                            multiChoiceAdapter.getSelectedList().clear();
                            index = 0;
                        }
                    }

                    // Picks the menu text. An empty list gives "select all" with isAll false. For
                    // 10 contacts, index 10 (at least the size) sets isAll true with "cancel".
                    // Index 3 gives "select all" and leaves isAll unchanged.
                    if (mAdapter.getDataList().isEmpty()) {
                        isAll = false;
                        setMenuItemPickText(getString(R.string.select_all));
                    } else if (index >= mAdapter.getDataList().size()) {
                        isAll = true;
                        setMenuItemPickText(getString(R.string.cancel));
                    } else
                        setMenuItemPickText(getString(R.string.select_all));
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected LocalContactsDao onCreateLocalDataPrivider() {
        // Kept in a field and also handed to the base class as its data provider.
        localContactsDao = new LocalContactsDao(getActivity());
        return localContactsDao;
    }

    @Override
    protected void loadFirstDone() {
        // Sets the title count from the loaded list; for example, 25 contacts are formatted
        // through count_contacts with 25.
        isLoadDone = true;
        if (mContext instanceof ContactsActivity) {
            ((ContactsActivity) mContext).setToolbarTitle(getString(R.string.count_contacts, multiChoiceAdapter.getDataList().size()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        // Reloads the list through the base class refresh.
        onDataRefresh();
    }

    protected void setMenuItemPickText(String text) {
        // Passes the current isAll to the host only when it is a ContactsActivity; any other host
        // is left unchanged.
        if (mContext instanceof ContactsActivity)
            ((ContactsActivity) mContext).setMenuItemPickText(text, isAll);
    }
}
