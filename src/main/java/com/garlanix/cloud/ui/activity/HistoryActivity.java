/*
 * Shows a paged list of backup records read from a device, lets the user pick entries in an
 * action-mode edit state, and then restores (downloads) or deletes the picked backups through
 * device commands. List pages come from GetBackupListCommand results and go into the inner
 * BackupAdapter, whose selection callbacks feed back into the action-mode title and the bottom
 * menu through BackupAdapterListener. Loading starts from several places (the first post in
 * initView, pull to refresh, scrolling near the end, and a local broadcast), and all of them go
 * through loadData, where mNextPage decides whether a page replaces or extends the list. Each kind
 * of command keeps its own task field, and a new command of that kind starts only when the
 * previous task is null or done. Edit state lives in mIsOnEdit, mEditStatus and mEditAllStatus and
 * is reset whenever the action mode is destroyed.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeleteBackupCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadAllCommand;
import com.garlanix.cloud.device.command.GetBackupListCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.ui.adapter.SimpleMultiChoiceAdapter;
import com.garlanix.cloud.ui.widget.BottomMenuView;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Extends BaseActivity, which supplies the getDeviceManger, mDeviceManger, requestPermission and
 * restoreSmsPermission used below. mActivity is set to this same instance in onCreate, so after
 * onCreate the instanceof BaseActivity checks pass.
 */
public class HistoryActivity extends BaseActivity {

    private static final String TAG = "denglin";
    private static final boolean DEBUG = false;
    private RecyclerView mBackupRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BackupAdapter mBackupAdapter;
    private TextView mEmptyView;
    /**
     * Task of the latest backup-list request; while it is non-null and not done, loadData does
     * nothing and the refresh and broadcast paths leave mNextPage unchanged.
     */
    private CommandTask<List<BackupInfo>> mGetBackupListTask;
    /**
     * Gates startDelete so that only one delete command runs at a time.
     */
    private CommandTask<Void> mDeleteTask;
    /**
     * Shared by the delete progress, download progress and download result dialogs; each new
     * dialog replaces the reference, so later callbacks dismiss whichever dialog was built last.
     */
    private MaterialDialog mProgressDialog;
    private BottomMenuView mBottomMenuView;
    /**
     * Gates both startDownload and startDownloadFailed, so only one restore runs at a time; it is
     * set back to null when the user confirms a cancel.
     */
    private CommandTask<Void> mDownloadTask;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last page number applied to the adapter; it moves forward only in onResult, and only when
     * the returned page had entries.
     */
    private int mCurrentPage = 1;
    /**
     * Page that the next loadData request asks for; 1 replaces the list, any other value appends
     * to it. Example: once page 2 is applied, the next scroll to the end sets this to 3.
     */
    private int mNextPage = 1;
    private boolean mIsOnEdit = false;
    private ActionMode mActionMode;
    private boolean isBackInstance = false;
    /**
     * Starts at -1 until the action mode is first prepared. While it is 2, the selection title
     * counts the whole list minus the adapter's canceled entries instead of the raw selected
     * count.
     */
    private int mEditStatus = -1; // 0 not edit 1 edit 2 edit-all
    /**
     * Whether select-all is on; the opt_all action item toggles it, and the adapter listener also
     * sets it from the selected count.
     */
    private boolean mEditAllStatus = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private TextView title;
    private RelativeLayout mReturnBackLayout;
    private Activity mActivity;
    /**
     * Last action item the user tapped in the action mode; kept so the adapter listener can
     * retitle the select-all item. It is null until an action item is tapped.
     */
    private MenuItem menuItem;
    /**
     * Confirmation dialog shown before a running download is cancelled.
     */
    private MaterialDialog mCancleDialog;


    /**
     * Reloads the list from page 1 whenever the history-backup broadcast arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garlanix.cloud.historyBackupInfo".equals(action)) {
                // Resets to page 1 only when no list request is running; when one is in flight,
                // the loadData call below returns without effect and the request already running
                // keeps its page.
                if (mGetBackupListTask == null || mGetBackupListTask.isDone()) {
                    mNextPage = 1;
                }
                loadData();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = HistoryActivity.this;
        // Reads back the list that onSaveInstanceState stored under "dataList"; isBackInstance
        // records that the activity came back from saved state.
        if (savedInstanceState != null) {
            List<BackupInfo> list = savedInstanceState.getParcelableArrayList("dataList");
            if (list != null) {
                if (mBackupAdapter != null) {
                    mBackupAdapter.setData(list);
                }
                isBackInstance = true;//从后台恢复
            }
        }

        // The layout must be set before any findViewById below and before initView.
        setContentView(R.layout.fragment_backup_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Removes any navigation icon the toolbar would show; back navigation goes through the
        // mReturnBackLayout view set up in initView.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(null);
        }
        // initView also queues the first page load.
        initView();

        // Registered after initView, so the adapter and the refresh layout exist by the time a
        // broadcast calls loadData; onDestroy unregisters it.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlanix.cloud.historyBackupInfo");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList because putParcelableArrayList accepts only an ArrayList.
        List<BackupInfo> list = mBackupAdapter.getDataList();
        outState.putParcelableArrayList("dataList", new ArrayList<>(list));
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar ran in onCreate before initView, which is why an action bar is
        // expected here.
        actionBar.setDisplayHomeAsUpEnabled(true);

        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.my_backup_history);

        mBottomMenuView = (BottomMenuView) findViewById(R.id.bottomMenuView);
        // Holds the edit actions; it stays hidden until onEditModeChanged(true) shows it.
        mBottomMenuView.setMenu(R.menu.backup_edit);
        mBottomMenuView.hide();
        mBottomMenuView.setOnMenuItemClickListener(new BottomMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by their title text against string resources, not by id, so
                // the menu titles must keep matching these strings.
                if (item.getTitle().equals(getString(R.string.record2phone))) {
                    download();
                } else if (item.getTitle().equals(getString(R.string.delete))) {
                    delete();
                }
                return true;
            }
        });

        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mBackupRecyclerView = (RecyclerView) findViewById(R.id.backupRecyclerView);
        mBackupRecyclerView.setHasFixedSize(true);
        mBackupRecyclerView.setLayoutManager(onCreateLayoutManager());

        mBackupAdapter = new BackupAdapter();
        // Only onChanged is overridden, so the empty view and the action-mode exit follow full
        // data-set notifications.
        mBackupAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int size = mBackupAdapter.getDataList().size();
                if (size == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);

                    // An empty list ends edit mode. Finishing the action mode runs
                    // onDestroyActionMode, which resets all edit state.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        mBackupAdapter.setAdapterListener(new BackupAdapterListener() {
            @Override
            public void onSelectedChanged(int num, boolean isAllBtClick) {
                if (mActionMode != null) {
                    mBottomMenuView.changeMenuButtonColor(num);
                    //全选按钮，全选和取消全部列
                    if (isAllBtClick) {
                        if (mEditAllStatus) {
                            if (mEditStatus == 2) {
                                mActionMode.setTitle(getString(R.string.select_num, mBackupAdapter.getDataList().size()));
                            }
                        } else {
                            // When select-all was just switched off in plain edit status, the
                            // selection is cleared and num is forced to 0, so the check below
                            // takes the partial branch and the item reads "all" again.
                            if (mEditStatus == 1) {
                                mActionMode.setTitle(getString(R.string.select_num, 0));
                                mBackupAdapter.getSelectedList().clear();
                                num = 0;
                                mBackupAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // A count at or above the list size means every row is selected. Example: with
                    // 5 rows, num 5 retitles the item to cancel-all and sets mEditAllStatus; num 3
                    // takes the else branch.
                    if (num >= mBackupAdapter.getDataList().size()) {
                        if (menuItem != null)
                            menuItem.setTitle(R.string.opt_cancel_all);
                        mEditAllStatus = true;
                        if (mEditStatus == 2) {
                            mActionMode.setTitle(getString(R.string.select_num, mBackupAdapter.getDataList().size()));
                        } else {
                            mActionMode.setTitle(getString(R.string.select_num, num));
                        }
                    } else {
                        if (menuItem != null)
                            menuItem.setTitle(R.string.opt_all);
                        mEditAllStatus = false;
                        if (mEditStatus == 2) {
                            // Counts the rows unticked after select-all. Example: 10 rows with 2
                            // in the canceled list gives a title count of 8.
                            mActionMode.setTitle(getString(R.string.select_num, mBackupAdapter.getDataList().size() - mBackupAdapter.getCanceledList().size()));
                        } else {
                            mActionMode.setTitle(getString(R.string.select_num, num));
                        }
                    }
                }


            }
        });
        mBackupRecyclerView.setAdapter(mBackupAdapter);
        // Appends the next page as the user scrolls toward the end of the list.
        mBackupRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();

                // load more
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    // Returns while a list request runs, so the same page is not asked for twice.
                    if (mGetBackupListTask != null && !mGetBackupListTask.isDone()) {
                        Log.d(TAG, "ignore manually update!");
                        return;
                    } else {
                        // The next page is derived from the last applied page, so a page that came
                        // back empty is asked for again on the next scroll rather than skipped.
                        mNextPage = mCurrentPage + 1;
                        loadData();
                    }
                }

            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh restarts from page 1, which replaces the list in onResult,
                // unless a list request is still running.
                if (mGetBackupListTask == null || mGetBackupListTask.isDone()) {
                    mNextPage = 1;
                }
                loadData();
            }
        });
        // Posted so it runs after the view is attached; it shows the refresh indicator and
        // requests page 1, the initial value of mNextPage.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        // Custom back control in the layout, standing in for the toolbar navigation icon removed
        // in onCreate.
        mReturnBackLayout = (RelativeLayout) findViewById(R.id.base_activity_back);
        mReturnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // home finishes the activity, edit opens the selection action mode, and anything else goes
        // to the superclass.
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                startEditMode();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    /**
     * Keeps the returned ActionMode; throughout the class, mActionMode being non-null is what
     * marks edit mode for titles and finish calls.
     */
    public void startEditMode() {
        mActionMode = ((AppCompatActivity) mActivity).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(getString(R.string.select_num, 0));
                mode.getMenuInflater().inflate(R.menu.edit_all_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                onEditModeChanged(true, false);
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = true;
                int itemId = item.getItemId();
                // Stored for the adapter listener, which retitles this item as the selected count
                // changes.
                menuItem = item;
                switch (itemId) {
                    case R.id.opt_all:
                        // Flips select-all: on gives status 2 and a cancel-all title, off gives
                        // status 1 and an all title.
                        mEditAllStatus = !mEditAllStatus ? true : false;
                        if (mEditAllStatus) {
                            mEditStatus = 2;
                            item.setTitle(R.string.opt_cancel_all);
                        } else {
                            mEditStatus = 1;
                            item.setTitle(R.string.opt_all);
                        }
                        // Passes the new select-all state and status to the adapter, with the flag
                        // that marks a select-all click.
                        mBackupAdapter.setSelectedAll(mEditAllStatus, mEditStatus, true);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                onEditModeChanged(false, false);
                if (mActionMode != null) {
                    mActionMode.finish();
                    mActionMode = null;
                }
            }
        });
    }

    /**
     * Entering edit mode sets status 1, shows the bottom menu and redraws every row so the
     * checkboxes appear. Leaving it hides the menu, sets status 0, turns select-all off and hands
     * that state to the adapter.
     */
    private void onEditModeChanged(boolean isOnEdit, boolean isAllBtClick) {
        mIsOnEdit = isOnEdit;
        mBackupAdapter.setIsOnEditMode(mIsOnEdit);
        if (mIsOnEdit) {
            mEditStatus = 1; //编辑模式
            mBottomMenuView.show();
            mBackupAdapter.notifyDataSetChanged();
        } else {
            mBottomMenuView.hide();
            mEditStatus = 0;
            mEditAllStatus = false;
            mBackupAdapter.setSelectedAll(mEditAllStatus, mEditStatus, isAllBtClick);
        }
    }

    /**
     * Does nothing while a list request runs. It shows a toast when the device is missing or not
     * connected, but it stops only when there is no device manager, so a disconnected manager
     * still receives the command.
     */
    private synchronized void loadData() {
        if (mGetBackupListTask == null || mGetBackupListTask.isDone()) {

            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                ToastUtils.show(mActivity, R.string.not_cloud_disk);
            }
            if (deviceManger == null) {
                // Turns the spinner off here because no result callback will arrive to do it.
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }

            GetBackupListCommand getBackupListCommand = new GetBackupListCommand(mActivity);
            getBackupListCommand.setPageNum(mNextPage);
            getBackupListCommand.setCommandListener(new CommandListener<List<BackupInfo>>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(List<BackupInfo> backupInfoList) {
                    // Drops backups whose photo, video, SMS and contact counts add up to zero. The
                    // loop runs from the end so removals do not shift indices it has yet to visit.
                    // Example: with 3 entries and index 1 empty, removing index 1 leaves index 0
                    // still to check.
                    if (backupInfoList != null && backupInfoList.size() > 0) {
                        int len = backupInfoList.size();
                        for (int i = len - 1; i >= 0; i--) {
                            int count = backupInfoList.get(i).getPhotoCount() + backupInfoList
                                    .get(i).getVideoCount() + backupInfoList.get(i).getSmsCount()
                                    + backupInfoList.get(i).getContactsCount();
                            if (count == 0) {
                                backupInfoList.remove(i);
                            }
                        }
                        // Uses BackupInfo's natural ordering. Only this page is sorted; appended
                        // pages are not merged into the existing order.
                        Collections.sort(backupInfoList);
                        // Page 1 replaces the list and later pages append. mCurrentPage moves
                        // forward whenever the raw page had entries, even if the filter above
                        // removed all of them.
                        if (mNextPage == 1) {
                            mBackupAdapter.setData(backupInfoList);
                            if (mActionMode != null) {
                            }
                        } else {
                            mBackupAdapter.addData(backupInfoList);
                        }
                        mCurrentPage = mNextPage;
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // An empty first page clears the list, and onChanged then shows the empty
                        // view; an empty later page leaves both the list and mCurrentPage as they
                        // were.
                        if (mNextPage == 1) {
                            mBackupAdapter.setData(new ArrayList<BackupInfo>());
                        }
                    }

                    // Hands the current edit status back to the adapter after the data change, so
                    // rows loaded while in edit mode follow the select-all state.
                    if (mIsOnEdit) {
                        if (mEditStatus == 2) {
                            mBackupAdapter.setSelectedAll(true, mEditStatus, false);
                        } else if (mEditStatus == 1) {
                            mBackupAdapter.setSelectedAll(false, mEditStatus, false);
                        }
                    }
                    // Covers the empty-page path, which does not turn the spinner off above.
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onError(Exception e) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ToastUtils.show(mActivity, R.string.refresh_failed);
                    HMLog log = new HMLog("history");
                    log.w(TAG, e.toString() + e.getMessage());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onProgress(CommandProgress backupListProgress) {

                }

                @Override
                public void onComplete() {

                }
            });
            // Its isDone gates the next loadData call and the page resets in the refresh and
            // broadcast paths.
            mGetBackupListTask = deviceManger.executeCommand(getBackupListCommand);

        }
    }


    private void delete() {
        // When nothing is selected, only a toast appears; otherwise this collection goes to
        // startDelete once the user confirms, and nothing happens on cancel.
        final Collection<BackupInfo> selectedList = mBackupAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(mActivity, R.string.please_select_file);
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.dialog_delete)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDelete(selectedList);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private void download() {
        // The permission request goes out before the confirmation dialog; the chosen collection
        // reaches startDownload only on confirm.
        final Collection<BackupInfo> selectedList = mBackupAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(mActivity, R.string.please_select_file);
        } else {
            //申请权限
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).requestPermission();
            }
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.dialog_record)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(selectedList);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Reads how many contacts, SMS, photos and videos failed from the finished command and lists
     * the counts in a dialog that cannot be cancelled. Continue either reruns the whole selection
     * or retries only the failed items; Done restores the SMS permission.
     */
    private void downloadFailed(final DownloadAllCommand downloadAllCommand, final Collection<BackupInfo> selectedList) {
        int contactFailedCount = downloadAllCommand.getContactFailedCount();
        int smsFailedCount = downloadAllCommand.getSmsFailedCount();
        int photoFailedCount = downloadAllCommand.getPhotoFailedCount();
        int videoFailedCount = downloadAllCommand.getVideoFailedCount();

        Log.i(TAG, "还原失败的个数 联系人 = " + contactFailedCount
                + " 短信 = " + smsFailedCount
                + " 图片 = " + photoFailedCount
                + " 视频 =  " + videoFailedCount);

        // autoDismiss is false, so each button must dismiss the dialog itself, which onPositive
        // and onNeutral do.
        mProgressDialog = new MaterialDialog.Builder(HistoryActivity.this)
                .title(
                        getString(R.string.restore_data_result))
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_sync_result, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(
                        getString(R.string.restore_data_continue))
                .positiveColorRes(R.color.main_background)
                .neutralText(R.string.done)
                .neutralColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // 继续
                        dialog.dismiss();
                        // mDeviceManger comes from BaseActivity; the retry goes ahead only while
                        // it is connected.
                        if (mDeviceManger != null && mDeviceManger.isConnected()) {
                            Collection<ContactsInfo> contactsInfos = downloadAllCommand.getContactFailedList();
                            Collection<SMSInfo> smsInfos = downloadAllCommand.getSmsFailedList();
                            Collection<FileInfo> photos = downloadAllCommand.getPhotoFailedList();
                            Collection<FileInfo> videos = downloadAllCommand.getVideoFailedList();
                            // An interrupted download with a known selection restarts from that
                            // full selection. Callers from startDownloadFailed pass null, so
                            // retries started from a retry always go through the failed lists.
                            if (downloadAllCommand.isDownloadInterrupted() && selectedList != null) {
                                Log.i(TAG, " 继续下载 失败的 ");
                                startDownload(selectedList);
                            } else {
                                // Builds a new command from only the items that failed, passing
                                // false as the interrupted flag.
                                startDownloadFailed(false, contactsInfos, smsInfos, photos, videos);
                            }
                        } else {
                            ToastUtils.show(mActivity, R.string.not_cloud_disk);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        dialog.dismiss();
                        //完成
                        if (mActivity != null && mActivity instanceof BaseActivity) {
                            ((BaseActivity) mActivity).restoreSmsPermission();
                        }
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                }).show();

        // The TextViews are looked up after show(), once the custom view has been added to the
        // dialog.
        TextView contact = (TextView) mProgressDialog.findViewById(R.id.sync_fail_contacts);
        TextView sms = (TextView) mProgressDialog.findViewById(R.id.sync_fail_sms);
        TextView photo = (TextView) mProgressDialog.findViewById(R.id.sync_fail_photo);
        TextView video = (TextView) mProgressDialog.findViewById(
                R.id.sync_fail_video);
        contact.setText(getString(R.string.restore_fail_contacts,
                contactFailedCount));
        sms.setText(getString(R.string.restore_fail_sms, smsFailedCount));
        photo.setText(getString(R.string.restore_fail_photos, photoFailedCount));
        video.setText(getString(R.string.restore_fail_videos, videoFailedCount));
    }

    /**
     * Works like startDownload but feeds the failed-item collections into a fresh command. It does
     * nothing if a download task is still running or the device is not connected.
     */
    private synchronized void startDownloadFailed(final boolean isDownloadInterrupted, final Collection<ContactsInfo> contactsInfos, final Collection<SMSInfo> smsInfos, final Collection<FileInfo> photos, final Collection<FileInfo> videos) {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                final DownloadAllCommand downloadAllCommand = new DownloadAllCommand(mActivity);
                downloadAllCommand.setContactFailedList(contactsInfos);
                downloadAllCommand.setSmsFailedList(smsInfos);
                downloadAllCommand.setPhotoFailedList(photos);
                downloadAllCommand.setVideoFailedList(videos);
                downloadAllCommand.setFrom("from_history");
                downloadAllCommand.setDownloadInterrupted(isDownloadInterrupted);

                downloadAllCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        // Clears the cancel flag and opens a determinate progress dialog that runs
                        // from 0 to 100.
                        downloadAllCommand.setCanceled(false);
                        mProgressDialog = new MaterialDialog.Builder(mActivity)
                                .content(R.string.download_loading)
                                .progress(false, 100)
                                .cancelable(false)
                                .show();
                    }

                    @Override
                    public void onResult(Void aVoid) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Success shows a toast, ends edit mode and restores the SMS permission;
                        // otherwise the result dialog opens with a null selection, so Continue
                        // retries only the failed items.
                        if (downloadAllCommand.isAllDownloaded()) {
                            ToastUtils.show(mActivity, R.string.download_success);
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            //还原所有数据的失败短信信息，需要还原之后才恢复默认的短信应用
                            if (mActivity != null && mActivity instanceof BaseActivity) {
                                ((BaseActivity) mActivity).restoreSmsPermission();
                            }
                        } else {
                            downloadFailed(downloadAllCommand, null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // On error this path shows a failure toast before opening the result
                        // dialog.
                        ToastUtils.show(mActivity, R.string.download_failed);
                        downloadFailed(downloadAllCommand, null);
                    }

                    @Override
                    public void onCancel() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress downloadAllProgress) {
                        if (mProgressDialog != null) {
                            mProgressDialog.setContent(downloadAllProgress.getMessage());
                            mProgressDialog.setProgress((int) downloadAllProgress.getProgressPercent());
                            mProgressDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                            mProgressDialog.getActionButton(DialogAction.NEGATIVE).setClickable(true);

                            mProgressDialog.getActionButton(DialogAction.NEGATIVE)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startDownloadCancel(downloadAllCommand, deviceManger);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // The stored task gates further download starts until it is done or cancelled.
                mDownloadTask = deviceManger.executeCommand(downloadAllCommand);
            }
        }
    }

    /**
     * Starts restoring the chosen backups; it does nothing if a download is running or the device
     * is not connected.
     */
    private synchronized void startDownload(final Collection<BackupInfo> selectedList) {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                final DownloadAllCommand downloadAllCommand = new DownloadAllCommand(mActivity);
                downloadAllCommand.setBackupInfoList(selectedList);
                downloadAllCommand.setFrom("from_history");

                downloadAllCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        downloadAllCommand.setCanceled(false);
                        mProgressDialog = new MaterialDialog.Builder(mActivity)
                                .content(R.string.download_loading)
                                .progress(false, 100)
                                .cancelable(false)
                                .show();
                    }

                    @Override
                    public void onResult(Void aVoid) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (downloadAllCommand.isAllDownloaded()) {
                            ToastUtils.show(mActivity, R.string.download_success);
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            //还原所有数据的失败短信信息，需要还原之后才恢复默认的短信应用
                            if (mActivity != null && mActivity instanceof BaseActivity) {
                                ((BaseActivity) mActivity).restoreSmsPermission();
                            }
                        } else {
                            // The selection is passed on, so if the command reports an
                            // interruption, Continue can rerun the whole selection.
                            downloadFailed(downloadAllCommand, selectedList);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Unlike startDownloadFailed, this path shows no toast and goes straight
                        // to the result dialog with the selection.
                        downloadFailed(downloadAllCommand, selectedList);
                    }

                    @Override
                    public void onCancel() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress downloadAllProgress) {
                        if (mProgressDialog != null) {
                            mProgressDialog.setContent(downloadAllProgress.getMessage());
                            mProgressDialog.setProgress((int) downloadAllProgress.getProgressPercent());
                            mProgressDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                            mProgressDialog.getActionButton(DialogAction.NEGATIVE).setClickable(true);
                            mProgressDialog.getActionButton(DialogAction.NEGATIVE)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startDownloadCancel(downloadAllCommand, deviceManger);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mDownloadTask = deviceManger.executeCommand(downloadAllCommand);
            }
        }
    }

    /**
     * Asks the user to confirm before a running download is cancelled. On confirm it sets the
     * command's cancel flag, cancels the task, clears mDownloadTask so a new download may start,
     * detaches the command's listener and asks the device manager to cancel its task.
     */
    private void startDownloadCancel(final DeviceCommand<Void> downloadCommand, final DeviceManger deviceManger) {
        mCancleDialog = new MaterialDialog.Builder(mActivity)
                .content(R.string.dialog_download_cancel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // A second confirmation finds the listener already detached and skips the
                        // cancel steps.
                        if (downloadCommand.getCommandListener() != null) {
                            if (mDownloadTask != null) {
                                downloadCommand.setCanceled(true);
                                mDownloadTask.cancel();
                                mDownloadTask = null;
                                downloadCommand.setCommandListener(null);
                                deviceManger.cancelTask();
                            }
                        }
                        //取消对话框或还原列表，取消授权
                        if (mActivity != null && mActivity instanceof BaseActivity) {
                            ((BaseActivity) mActivity).restoreSmsPermission();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    /**
     * Needs only a device manager, not a connection. It shows an indeterminate progress dialog; on
     * success it removes the deleted entries from the adapter locally instead of reloading, and on
     * error or cancel it only closes the dialog and the action mode.
     */
    private synchronized void startDelete(final Collection<BackupInfo> selectedList) {
        if (mDeleteTask == null || mDeleteTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null) {
                DeleteBackupCommand deleteBackupCommand = new DeleteBackupCommand(mActivity);
                deleteBackupCommand.setDeleteList(selectedList);
                deleteBackupCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        mProgressDialog = new MaterialDialog.Builder(mActivity)
                                .content(R.string.dialog_delete_loading)
                                .progress(true, 0)
                                .cancelable(false)
                                .show();
                    }

                    @Override
                    public void onResult(Void aVoid) {
                        mProgressDialog.dismiss();
                        // Local removal keeps the list in step without another page request.
                        mBackupAdapter.removeData(selectedList);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        mProgressDialog.dismiss();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        mProgressDialog.dismiss();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress backupListProgress) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mDeleteTask = deviceManger.executeCommand(deleteBackupCommand);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mGetBackupListTask != null) {
            mGetBackupListTask.cancel();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * The scroll listener casts the layout manager to LinearLayoutManager, so an override must
     * keep returning that type.
     */
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * SimpleMultiChoiceAdapter supplies the data list, the selection and the edit-mode state
     * (getData, isDataSelected, setSelected, isOnEditMode); this subclass binds the rows and
     * forwards selection counts.
     */
    private class BackupAdapter extends SimpleMultiChoiceAdapter<BackupInfo, BackupAdapter.ViewHolder> {

        private BackupAdapterListener backupAdapterListener;

        public void setAdapterListener(BackupAdapterListener listener) {
            backupAdapterListener = listener;
        }

        @Override
        public void onSelectChanged(int num, boolean isAllBtClick) {
            if (mActionMode != null) {
                mActionMode.setTitle(getString(R.string.select_num, num));
            }
            if (backupAdapterListener != null) {
                backupAdapterListener.onSelectedChanged(num, isAllBtClick);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backup, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            // Rows with no data at their position are left unbound.
            final BackupInfo backupInfo = getData(i);
            if (backupInfo != null) {
                Date date = backupInfo.getDate();
                viewHolder.yearTextView.setText(DateUtils.formatDate(date, "yyyy"));
                viewHolder.monthTextView.setText(
                        DateUtils.formatDate(date, "MM") + getString(R.string.month));
                viewHolder.dayTextView.setText(
                        DateUtils.formatDate(date, "dd"));
                viewHolder.timeTextView.setText(DateUtils.formatDate(date, "HH:mm"));

                viewHolder.contactsNumTextView.setText(getString(R.string.count_contacts, backupInfo.getContactsCount()));
                viewHolder.smsNumTextView.setText(getString(R.string.count_sms, backupInfo.getSmsCount()));
                viewHolder.photoNumTextView.setText(getString(R.string.count_photo, backupInfo.getPhotoCount()));
                viewHolder.videoNumTextView.setText(getString(R.string.count_video, backupInfo.getVideoCount()));
                viewHolder.phoneNameTextView.setText(backupInfo.getName());

                // Hides the year (GONE) when it matches the previous row, and makes the month and
                // day INVISIBLE so they keep their space and the columns stay aligned. Example:
                // for two backups on the same day, the second row shows only its time. The first
                // row always shows all three.
                if (i != 0) {
                    BackupInfo lastBackupInfo = getData(i - 1);
                    Date lastData = lastBackupInfo.getDate();
                    if (DateUtils.isSameYear(date, lastData)) {
                        viewHolder.yearTextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.yearTextView.setVisibility(View.VISIBLE);
                    }
                    if (DateUtils.isSameMonth(date, lastData)) {
                        viewHolder.monthTextView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.monthTextView.setVisibility(View.VISIBLE);
                    }
                    if (DateUtils.isSameDay(date, lastData)) {
                        viewHolder.dayTextView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.dayTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.yearTextView.setVisibility(View.VISIBLE);
                    viewHolder.monthTextView.setVisibility(View.VISIBLE);
                    viewHolder.dayTextView.setVisibility(View.VISIBLE);
                }

                // Edit mode swaps the date column for the checkbox.
                if (isOnEditMode()) {
                    viewHolder.dateLayout.setVisibility(View.GONE);
                    viewHolder.itemCheckbox.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.dateLayout.setVisibility(View.VISIBLE);
                    viewHolder.itemCheckbox.setVisibility(View.GONE);
                }

                // The listener is cleared before setChecked so that the listener left on a
                // recycled holder does not fire setSelected for another item during binding.
                viewHolder.itemCheckbox.setOnCheckedChangeListener(null);
                viewHolder.itemCheckbox.setChecked(isDataSelected(backupInfo));


                // Passes the bound position and the new checked state to the base selection, with
                // false for the select-all flag.
                viewHolder.itemCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setSelected(backupInfo, i, isChecked, false);
                    }
                });

                // Outside edit mode, a tap opens the backup in CloudDiskActivity; in edit mode it
                // toggles the checkbox, which goes through the listener above.
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isOnEditMode()) {
                            CloudDiskActivity.launch(mActivity, backupInfo, "from_history");
                        } else {
                            viewHolder.itemCheckbox.setChecked(!viewHolder.itemCheckbox.isChecked());
                        }
                    }


                });
            }
        }

        /**
         * Holds the views of one item_backup row so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView yearTextView;
            private TextView monthTextView;
            private TextView dayTextView;
            private TextView timeTextView;
            private TextView contactsNumTextView;
            private TextView smsNumTextView;
            private TextView photoNumTextView;
            private TextView videoNumTextView;
            private TextView phoneNameTextView;
            private CheckBox itemCheckbox;
            private View dateLayout;
            private View cardView;

            public ViewHolder(View v) {
                super(v);
                yearTextView = (TextView) v.findViewById(R.id.yearTextView);
                monthTextView = (TextView) v.findViewById(R.id.monthTextView);
                dayTextView = (TextView) v.findViewById(R.id.dayTextView);
                timeTextView = (TextView) v.findViewById(R.id.timeTextView);
                contactsNumTextView = (TextView) v.findViewById(R.id.contactsNumTextView);
                smsNumTextView = (TextView) v.findViewById(R.id.smsNumTextView);
                photoNumTextView = (TextView) v.findViewById(R.id.photoNumTextView);
                videoNumTextView = (TextView) v.findViewById(R.id.videoNumTextView);
                phoneNameTextView = (TextView) v.findViewById(R.id.phoneNameTextView);

                itemCheckbox = (CheckBox) v.findViewById(R.id.itemCheckbox);
                dateLayout = v.findViewById(R.id.dateLayout);
                cardView = v.findViewById(R.id.cardView);
            }
        }
    }

    /**
     * Implemented in initView to keep the action-mode title and the bottom menu in step with the
     * selection.
     */
    public interface BackupAdapterListener {
        void onSelectedChanged(int num, boolean isAllBtClick);
    }

    /**
     * Starts the activity with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Finishes only when a view is passed; the back layout's click listener always passes its own
     * view.
     */
    public void onBackClick(View v) {
        if (v != null) {
            finish();
        }
    }
}
