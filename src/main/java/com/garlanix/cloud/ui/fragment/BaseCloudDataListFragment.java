/*
 * Displays a paged list of device items in a RecyclerView and runs download, delete, share and
 * encrypt on the items picked in a selection action mode, using commands that subclasses build. An
 * action reads the adapter's selection, asks for confirmation, attaches a CommandListener to a
 * DeviceCommand and runs it through the DeviceManger. The returned CommandTask is kept so that a
 * second run of the same kind is not started while the first is unfinished. When select-all is on
 * and pages are still unloaded, the "All" commands receive the deselected items instead of the
 * selected ones.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.widget.ui.RecyclerOnScrollListener;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetDataResponse;
import com.garlanix.cloud.model.ShareDataInfo;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.ui.activity.BaseTabActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.widget.BottomMenuView;
import com.garlanix.cloud.ui.widget.EmptyView;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cloud Data List Fragment的基类实现 抽象化类结构
 * DataInfo为数据个体类 某条数据 一般以FileInfo为父类
 * GetDataListResult为数据列表类
 * DeleteResult为删除操作返回结果类
 * DownloadResult为下载操作返回结果类
 * EncryptResult为加密操作返回结果类
 */
public abstract class BaseCloudDataListFragment<DataInfo extends Parcelable, GetDataListResult extends GetDataResponse<DataInfo>, DeleteResult, DownloadResult, EncryptResult> extends BaseDeviceFragment {
    private final static String TAG = BaseCloudDataListFragment.class.getSimpleName();
    private final static boolean DEBUG = false;
    /**
     * Non-null while the selection action mode is shown. onDestroyActionMode clears it, and
     * finished actions call finish on it to leave edit mode.
     */
    protected ActionMode mActionMode;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected BottomMenuView mBottomMenuView;
    protected EmptyView mEmptyView;
    protected RecyclerView mRecyclerView;
    /**
     * Set only by onEditModeChanged. While true, pull-to-refresh is declined and the bottom menu
     * button colours follow the selection count. Each loaded page also gets the current select-all
     * state applied.
     */
    protected boolean mIsOnEdit = false;
    /**
     * Current state of the select-all toggle. The opt_all action item flips it, and
     * setSelectNumStr also sets it when the selected count reaches, or drops below, the number of
     * loaded items.
     */
    protected boolean mEditAllStatus = false;
    /**
     * 0 outside edit mode, 1 in edit mode with a per-item selection, and 2 after the select-all
     * item was turned on. Value 2 together with isLoadedDone false sends delete, download, encrypt
     * and share to the commands that take the deselected items.
     */
    protected int mEditStatus = 0;
    /**
     * Holds whichever MaterialDialog was built last, whether a confirm dialog or the delete-all
     * progress dialog. Each builder call overwrites it, so a later dismiss acts on the most recent
     * one.
     */
    protected MaterialDialog mProgressDialog;
    protected GetDataListResult getDataListResult;
    /**
     * Created by the subclass in onViewCreated. It is the single source of the loaded items and of
     * the selected and deselected collections that the actions read.
     */
    protected MultiChoiceAdapter<DataInfo, ?> mMultiChoiceAdapter;
    /**
     * There is one task field per command kind, and a new command of a kind starts only when its
     * field is null or done. mDownloadTask is shared by plain download, download-all and
     * download-for-share, so only one of those three runs at a time.
     */
    private CommandTask<Collection<DataInfo>> mShareAllTask;
    private CommandTask<GetDataListResult> mGetListTask;
    protected CommandTask<DownloadResult> mDownloadTask;
    private CommandTask<DeleteResult> mDeleteTask;
    private CommandTask<EncryptResult> mEncryptTask;
    private CommandTask<EncryptResult> mEncryptAllTask;
    /**
     * Host captured in onCreate and used for dialogs, toasts and share intents. Some callbacks
     * read getActivity() again instead.
     */
    protected Activity activity;
    /**
     * The argument of the last started loadData call: a page number for contacts and SMS, an item
     * offset otherwise. It is reset to 1 when a response leaves the list empty.
     */
    private int mCurrentPage = 1;
    /**
     * Page number that the next contacts or SMS request asks for. Other types derive their next
     * offset from the adapter's item count, so they do not read this value.
     */
    private int mNextPage = 1;
    public MenuItem menuItem;
    /**
     * Number of items on the device for this list, shown in the action-mode title under
     * select-all. It starts from getTotalCount and is replaced by each response's disk total when
     * there is no backup info. It is lowered by the size of each deleted or encrypted selection,
     * so 120 with 5 deleted gives 115.
     */
    protected int totalCount = 0;
    /**
     * Each instance keeps its own "from" value, taken from its arguments in onCreate. It is used
     * for encrypt commands and share folders.
     */
    protected String from;
    protected FileType fileType;
    /**
     * Null when the arguments carry no "backupInfo", that is, when the list shows the device's own
     * data. The empty-list texts and the total-count handling differ on this.
     */
    protected BackupInfo mBackupInfo;
    /**
     * Becomes true once a response was null, empty or shorter than 20 items; after that, scrolling
     * requests no further page. Refresh and list errors set it back to false.
     */
    protected boolean isLoadedDone = false;
    private long lastTime = 0;
    protected int mOffset = 0;

    /**
     * Reads the arguments, which must be present. fileType is taken once from the subclass here
     * and is compared by the paging and action branches below.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        mBackupInfo = getArguments().getParcelable("backupInfo");
        from = getArguments().getString("from");
        fileType = getFileType();
        totalCount = getTotalCount(mBackupInfo);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_recycler_view, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Stores the loaded items under "dataList" so onViewCreated can put them back into the new
     * adapter without asking the device again. It reads mMultiChoiceAdapter, which exists only
     * after onViewCreated has run.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        List<DataInfo> dataInfoList = mMultiChoiceAdapter.getDataList();
        if (dataInfoList != null) {
            outState.putParcelableArrayList("dataList", new ArrayList<>(dataInfoList));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom menu starts hidden; onEditModeChanged shows it when edit mode begins.
        mBottomMenuView = (BottomMenuView) view.findViewById(R.id.bottomMenuView);
        mBottomMenuView.setMenu(getMenuRes());
        mBottomMenuView.hide();
        mBottomMenuView.setOnMenuItemClickListener(new BottomMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Download is matched by either of two item ids. Delete, share and encrypt are
                // matched by comparing the item title with the localized string, so those menu
                // entries must use exactly those strings as titles. Any other item is consumed
                // with no action.
                if (item.getItemId() == R.id.record2phone||item.getItemId()==R.id.download) {

                    download();

                } else if (item.getTitle().equals(getString(R.string.delete))) {

                    delete();

                } else if (item.getTitle().equals(getString(R.string.share))) {

                    share();

                } else if (item.getTitle().equals(getString(R.string.encrypt))) {

                    encrypt();

                }
                return true;
            }
        });

        mEmptyView = (EmptyView) view.findViewById(R.id.emptyView);
        mEmptyView.setCameraType(getFileType());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
        // A refresh restarts from the first page, page 1 for contacts and SMS and offset 0
        // otherwise. It clears isLoadedDone so scrolling can fetch further pages again. In edit
        // mode the refresh is declined and only the spinner is stopped, so the items under a
        // selection are not replaced.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mNextPage = 1;
                if (!mIsOnEdit) {
                    isLoadedDone = false;
                    if (fileType.equals(FileType.ContactFile) || fileType.equals(FileType.SmsFile)) {
                        loadData(mNextPage);
                    } else {
                        loadData(0);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(onCreateLayoutManager());
        mMultiChoiceAdapter = onCreateAdapter();
        mRecyclerView.setAdapter(mMultiChoiceAdapter);
        // Only whole-data notifications reach onChanged, because RecyclerView routes item-range
        // notifications to other observer methods that are not overridden here. An empty list gets
        // its type-specific text before the empty view is shown.
        mMultiChoiceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int size = mMultiChoiceAdapter.getDataList().size();
                Log.i(TAG, "Adapter data onChanged " + size);
                if (size == 0) {
                    setEmptyText();
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        // Near the end of the list the next page is requested, unless a list request is still
        // running or the last page was already seen. For photos with 40 items loaded, loadData(40)
        // asks for the items from offset 40. For SMS after page 2, mNextPage is 3.
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(activity, true, true) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                if (mGetListTask != null && !mGetListTask.isDone()) {
                    Log.i(TAG, "ignore manually update!");
                } else {
                    if (!isLoadedDone) {
                        if (fileType.equals(FileType.ContactFile) || fileType.equals(FileType.SmsFile)) {
                            loadData(mNextPage);
                        } else {
                            loadData(mMultiChoiceAdapter.getDataList().size());
                        }
                    }
                }
            }

        });
        // After recreation the saved items are shown as they were, and offset-paged types continue
        // from their count; for example, loadData(40) runs after 40 restored items. Without saved
        // state, the first page is loaded only if the adapter is still empty.
        if (savedInstanceState != null) {
            List<DataInfo> dataInfoList = savedInstanceState.getParcelableArrayList("dataList");
            mMultiChoiceAdapter.setData(dataInfoList);
        } else {
            if (mMultiChoiceAdapter.getDataList().size() == 0) {
                initData();
            }

        }


    }

    /**
     * Public entry for fetching more items. It always passes the item count as an offset,
     * including for contacts and SMS, and does nothing once the last page was seen. loadData
     * itself ignores the call while a list request is running.
     */
    public void loadDataMore() {
        if (!isLoadedDone) {
            loadData(mMultiChoiceAdapter.getDataList().size());
        }
    }

    /**
     * Posting defers the spinner and the first request to a later turn of the main thread, after
     * onViewCreated has returned. mNextPage is reset so contacts and SMS start at page 1.
     */
    protected void initData() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mNextPage = 1;
                if (fileType.equals(FileType.ContactFile) || fileType.equals(FileType.SmsFile)) {
                    loadData(1);
                } else {
                    loadData(0);
                }
            }
        });


    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState) {

    }

    @Override
    protected BackupInfo getBackupInfo() {
        return mBackupInfo;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Starts one list request and ignores the call while the previous one is unfinished. offset is
     * a page number from 1 for contacts and SMS and an item offset from 0 for other types. It is
     * stored in mCurrentPage before the connection check, so a call that returns early still
     * changes it. The request is also dropped when the device is missing or disconnected, or when
     * the subclass returns no command.
     */
    protected void loadData(final int offset) {

        if (mGetListTask == null || mGetListTask.isDone()) {
            mCurrentPage = offset;
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }
            DeviceCommand<GetDataListResult> getListCommand = null;
            getListCommand = onCreateGetListCommand(mBackupInfo, offset);
            if (getListCommand == null) {
                return;
            }

            getListCommand.setCommandListener(new CommandListener<GetDataListResult>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(CommandProgress getListProgress) {

                }

                @Override
                public void onResult(GetDataListResult result) {
                    List<DataInfo> list = null;
                    // A response refreshes totalCount only for the device's own list; with backup
                    // info, the count from getTotalCount is kept.
                    if (result != null) {
                        if (mBackupInfo == null) {
                            totalCount = result.getDiskFileTotalNum();
                        }

                    }

                    // The spinner is stopped on every response, whether pull-to-refresh or
                    // initData started it.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // A null response is treated as the end of the list, so scrolling stops asking
                    // for more until a refresh or an error clears the flag.
                    if (result == null) {
                        isLoadedDone = true;

                    } else {
                        // a page with fewer than 20 items is the last one
                        if (result.getResult().isEmpty() || result.getResult().size() < 20) {
                            isLoadedDone = true;

                        }
                    }


                    // Contacts and SMS replace the list for page 1 and append later pages. Other
                    // types replace it for offset 0 and append for a positive offset, also posting
                    // the appended items on the default EventBus as a SimpleEvent. For example,
                    // loadData(0) with 20 photos fills the list, and loadData(20) adds the next
                    // ones after them.
                    if (fileType.equals(FileType.ContactFile) || fileType.equals(FileType.SmsFile)) {
                        if (mCurrentPage == 1) {
                            mMultiChoiceAdapter.setData(result != null ? result.getResult() : list);
                        } else {
                            mMultiChoiceAdapter.addData(result != null ? result.getResult() : list);
                        }
                    } else {
                        if (offset == 0) {
                            mMultiChoiceAdapter.setData(result != null ? result.getResult() : list);
                        } else if (offset > 0) {
                            mMultiChoiceAdapter.addData(result == null ? null : result.getResult());
                            EventBus.getDefault().post(new SimpleEvent<>(result == null ? null : result.getResult(), null));
                        }
                    }


                    // An empty list after a response resets the page and the total count, so the
                    // action-mode title would show 0.
                    if (mMultiChoiceAdapter.getDataList().size() == 0) {
                        mCurrentPage = 1;
                        totalCount = 0;
                    }

                    // mNextPage advances only while more pages may exist. SMS page 1 with 20 items
                    // sets it to 2; page 2 with 7 items marks the end and leaves it at 2.
                    if (!isLoadedDone) {
                        mNextPage = mCurrentPage + 1;
                    }
                    // While editing, the current select-all state is applied again after each
                    // response, so items of a newly appended page come in selected under status 2
                    // or unselected under status 1. This call passes false where the opt_all click
                    // passes true.
                    if (mIsOnEdit) {
                        if (mEditStatus == 2) {
                            mMultiChoiceAdapter.setSelectedAll(true, mEditStatus, false);
                        } else if (mEditStatus == 1) {

                            mMultiChoiceAdapter.setSelectedAll(false, mEditStatus, false);

                        }
                    }


                }

                // Clearing isLoadedDone lets the next scroll or loadDataMore retry the request.
                // The adapter keeps the items it already has.
                @Override
                public void onError(Exception e) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }


                    isLoadedDone = false;
                    Log.i("sms_info_", " onError  e = " + e.getMessage());
                    ToastUtils.show(getActivity(), getString(R.string.refresh_failed));
                }

                @Override
                public void onCancel() {
                    mSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onComplete() {
                }
            });

            // Keeping the task is what lets the guard at the top of loadData, and the check in the
            // scroll listener, see the request as running.
            mGetListTask = deviceManger.executeCommand(getListCommand);


        }
    }

    /**
     * Chooses the empty-list text by file type. Photo and Video lists without backup info whose
     * from value is "from_media" get the _ex text with the flag true; every other case passes
     * false. That branch calls from.equals, so such lists need "from" in their arguments. Nothing
     * is set when fileType is null.
     */
    protected void setEmptyText() {
        if (fileType != null) {
            switch (fileType) {
                case Photo:
                    if (mBackupInfo == null) {

                        if (from.equals("from_media")) {
                            mEmptyView.setText(R.string.empty_photo_ex,true);

                        } else {
                            mEmptyView.setText(R.string.empty_photo,false);
                        }


                    } else {

                        mEmptyView.setText(R.string.empty_photo,false);


                    }
                    break;
                case Video:
                    if (mBackupInfo == null) {
                        if (from.equals("from_media")) {
                            mEmptyView.setText(R.string.empty_video_ex,true);

                        } else {
                            mEmptyView.setText(R.string.empty_video,false);

                        }

                    } else {

                        mEmptyView.setText(R.string.empty_video,false);

                    }
                    break;
                case SmsFile:
                    mEmptyView.setText(R.string.empty_sms,false);
                    break;

                case ContactFile:
                    mEmptyView.setText(R.string.empty_contacts,false);
                    break;
                default:
                    mEmptyView.setText(R.string.empty_text,false);
                    break;
            }
        }
    }

    private void loadRestDataForDeleteDownload(int offset) {
    }

    /**
     * Opens the support action mode that carries the selection. The mode's first menu item is kept
     * in menuItem so setSelectNumStr and the opt_all handler can switch its title between
     * select-all and cancel-all.
     */
    @Override
    public void startEditMode() {
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(getString(R.string.select_num, 0));
                mode.getMenuInflater().inflate(R.menu.edit_all_select, menu);
                menuItem = menu.getItem(0);
                return true;
            }

            // Runs after creation and again whenever the mode is invalidated. Each run stops the
            // refresh spinner and calls onEditModeChanged(true, false), which sets mEditStatus
            // back to 1. Returning false tells the framework that the menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                mSwipeRefreshLayout.setRefreshing(false);
                onEditModeChanged(true,false);

                return false;
            }

            // The opt_all item flips select-all: on sets status 2 and the cancel-all title, off
            // sets status 1 and the select-all title. The adapter is then told with isAllBtClick
            // true. Any other item is reported as not handled.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.opt_all:
                        mEditAllStatus = !mEditAllStatus;

                        if (mEditAllStatus) {
                            mEditStatus = 2;
                            menuItem.setTitle(R.string.opt_cancel_all);

                        } else {
                            mEditStatus = 1;
                            menuItem.setTitle(R.string.opt_all);
                        }

                        mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, true);

                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;

            }

            // Leaves edit mode, which hides the bottom menu and has the adapter deselect
            // everything, then drops the reference so later code sees no active mode.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                onEditModeChanged(false,false);
                if (mMultiChoiceAdapter.getDataList().size() > 0) {
                }
                if (mActionMode != null) {
                    mActionMode.finish();
                    mActionMode = null;
                }
            }
        });
    }

    /**
     * 分享
     */
    private void share() {
        // Reads the adapter's current selection and stops with a toast when nothing is picked.
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        } else {
            startShare(selectedList);
        }
    }

    /**
     * Decides how a selection is shared, by list type. Contacts and SMS lists return at once.
     * Photos go straight to the confirm dialog, through the download-all path when select-all is
     * on and more pages remain. AllFile, Doc and Video lists check each item by its own type, and
     * any other list may share only a single item.
     */
    private  synchronized void startShare(final Collection<DataInfo> selectedList) {

            final List<ShareDataInfo> list=new ArrayList<ShareDataInfo>();

            if (getFileType().equals(FileType.ContactFile) || getFileType().equals(FileType.SmsFile)) {
                return;
            }
            else if (getFileType() == FileType.Photo){
                if (mEditStatus == 2) {

                    if (isLoadedDone) {
                       downloadShare(selectedList);
                    }else {
                        downloadShareAll();
                   }
                }else {
                    downloadShare(selectedList);
                }

            }else if (getFileType() ==FileType.AllFile ||getFileType() ==FileType.Doc||getFileType() ==FileType.Video){
                final List<DataInfo> arrList  = new ArrayList<DataInfo>();
                arrList.addAll(selectedList) ;
                int length = arrList.size() ;
                // Without select-all, the copy is walked from the end while items are removed from
                // selectedList itself. A single selected video skips the checks. An item of Photo,
                // Video, Doc, Music, Zip or Other type is kept, but a non-photo while more than
                // one item is still selected ends the share and edit mode with share_only_one.
                // Items of any other type are taken out of the selection.
                if (mEditStatus != 2) {
                    for (int i = arrList.size() - 1; i >= 0; i--) {
                        FileInfo fileInfo = (FileInfo) arrList.get(i);
                        Log.i("denglin", "getFileType() = " + getFileType() + " fileInfo.getFileType() = " + fileInfo.getFileType());
                        if (selectedList.size() == 1 && fileInfo.getFileType() == FileType.Video) {

                            break;
                        } else if (fileInfo.getFileType() == FileType.Photo || fileInfo.getFileType() == FileType.Video ||
                                fileInfo.getFileType() == FileType.Doc || fileInfo.getFileType() == FileType.Music ||
                                fileInfo.getFileType() == FileType.Zip || fileInfo.getFileType() == FileType.Other) {

                            // selectedList shrinks as items are removed, so the size checked here
                            // is the current one. [Music, item of an unlisted type] first loses
                            // its second item, and then Music is checked with size 1 and shared
                            // alone. [Photo, Photo, Music] stops at Music with share_only_one.
                            if (fileInfo.getFileType() != FileType.Photo && selectedList.size() > 1) {
                                ToastUtils.show(activity, R.string.share_only_one);//不支持多个 非照片分享
                                onEditModeChanged(false,false);
                                if (mActionMode != null) {
                                    mActionMode.finish();
                                }
                                return;
                            }

                        } else {
                            selectedList.remove(arrList.get(i));
                        }
                    }
                    // No shareable item was left, so edit mode ends with share_not_supported.
                    if (selectedList.isEmpty()) {
                        ToastUtils.show(activity, R.string.share_not_supported);
                        onEditModeChanged(false,false);

                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return;
                    }
                    downloadShare(selectedList);
                } else {
                    // With select-all and every page loaded, the same walk runs over the whole
                    // selection, but here a non-photo in a multiple selection only shows the toast
                    // and keeps edit mode. Afterwards any dropped item ends edit mode with
                    // share_only_multi_photo. For example, 12 selected items with one of an
                    // unlisted type leave 11, and 11 < 12 stops the share.
                    if (isLoadedDone) {
                        for (int i = length - 1; i >= 0; i--) {
                            FileInfo fileInfo = (FileInfo) arrList.get(i);
                            if (selectedList.size() == 1 && fileInfo.getFileType() == FileType.Video) {
                                break;
                            } else if (fileInfo.getFileType() == FileType.Photo
                                    || fileInfo.getFileType() == FileType.Video || fileInfo.getFileType() == FileType.Doc
                                    || fileInfo.getFileType() == FileType.Music || fileInfo.getFileType() == FileType.Zip
                                    || fileInfo.getFileType() == FileType.Other) {
                                if (fileInfo.getFileType() != FileType.Photo && selectedList.size() > 1) {
                                    ToastUtils.show(activity, R.string.share_only_one);//不支持多个 非照片分享
                                    return;
                                }

                            } else {
                                selectedList.remove(arrList.get(i));
                            }
                        }
                        if (selectedList.isEmpty()) {
                            ToastUtils.show(activity, R.string.share_not_supported);
                            onEditModeChanged(false,false);
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            return;
                        }
                        if (selectedList.size() < length) {
                            ToastUtils.show(activity, R.string.share_only_multi_photo);
                            onEditModeChanged(false,false);

                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            return;
                        }
                        downloadShare(selectedList);
                    } else {

                        // More pages remain, so the loaded selection is incomplete and the
                        // download-all path with the deselected items is used instead.
                        downloadShareAll();
                    }

                }



            }else {


                // Other list types share one item at a time; a multiple selection ends edit mode
                // with share_only_multi_photo.
                if (selectedList.size() > 1) {
                    ToastUtils.show(activity, R.string.share_only_multi_photo);
                    onEditModeChanged(false,false);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                } else {
                    downloadShare(selectedList);
                }

            }



    }

    /**
     * Sends the downloaded local files to a system chooser. One Uri goes out as ACTION_SEND with a
     * single EXTRA_STREAM, and more than one as ACTION_SEND_MULTIPLE with the list. An empty file
     * list or Uri list only shows the failure toast.
     */
    private void shareLocalFiles(List<ShareDataInfo> list, ArrayList<Uri> uris) {

        if (list.isEmpty() || uris.isEmpty()) {
            ToastUtils.show(activity, R.string.file_share_failed);
            return;
        }
        final boolean shareMultiple =uris.size()>1;
        Intent shareIntent = new Intent(shareMultiple?
                Intent.ACTION_SEND_MULTIPLE
                : Intent.ACTION_SEND);
        if (list.get(0).getFileType()==FileType.Photo) {
            shareIntent.setType("image/*");
        }else if (list.get(0).getFileType()==FileType.Video) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("*/*");
        }

        if (shareMultiple) {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String ttl = getString(R.string.share);
        // Any exception from startActivity becomes the failure toast instead of leaving the
        // method.
        try {

            activity.startActivity(Intent.createChooser(shareIntent, ttl));

        } catch (Exception e) {
            ToastUtils.show(activity, R.string.file_share_failed);
        }
    }

    /**
     * Asks for confirmation before fetching every item except the deselected ones for sharing.
     * Only the positive button acts, by calling startDownloadAllForShare; the other button
     * callbacks just call the library defaults.
     */
    private void downloadShareAll() {
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_share)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startDownloadAllForShare();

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
     * Same confirmation as downloadShareAll, but the positive button downloads the given selection
     * through startDownloadForShare.
     */
    private void downloadShare(final Collection<DataInfo> selectedList) {
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_share)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startDownloadForShare(selectedList);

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
     * Runs the share-all download unless one is already running or the device is missing or
     * disconnected. The command comes from onCreateDownloadShareAllCommand with the adapter's
     * deselected items. The base version returns null, which shows a failure toast, so only
     * subclasses that override it can share under select-all.
     */
    private void startDownloadAllForShare() {
        if (mShareAllTask == null || mShareAllTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }

            final DeviceCommand<Collection<DataInfo>> downloadFileCommand = onCreateDownloadShareAllCommand(mMultiChoiceAdapter.getCanceledList());

            if (downloadFileCommand == null) {
                ToastUtils.show(activity, "操作失败！");
                return;
            }

            downloadFileCommand.setCommandListener(new CommandListener<Collection<DataInfo>>() {
                @Override
                public void onStart() {
                    // Clears the command's canceled flag as the run starts, then shows the loading
                    // dialog.
                    downloadFileCommand.setCanceled(false);
                    showLoadingDialog(R.string.dialog_cache_loading, false);
                }

                // Each progress update redraws the download dialog with the message and the
                // percent cast to int. The dialog's cancel button opens the confirm dialog in
                // startShareAllDownloadCancel. A null progress is ignored.
                @Override
                public void onProgress(final CommandProgress downloadProgress) {
                    if (downloadProgress == null) {
                        return;
                    }
                    downLoadingDialog(downloadProgress.getMessage(),
                            (int) downloadProgress.getProgressPercent(), new HameDialogClick() {
                                @Override
                                public void onCancel(View v) {
                                    Log.i("denglin", " downloadProgress = " + downloadProgress);
                                    startShareAllDownloadCancel(downloadFileCommand, deviceManger);

                                }

                                @Override
                                public void onPositive(View v) {


                                }
                            });

                }

                // The result lists the items the device delivered. Each one is looked for by name
                // in getRootShareLocalDir(true), and only files that exist there are shared. A
                // null result closes the dialog with no chooser and no toast.
                @Override
                public void onResult(Collection<DataInfo> downloadResult) {

                    dismissLoadingDialog();

                    List<ShareDataInfo> list=new ArrayList<ShareDataInfo>();
                    ArrayList<Uri> uris=new ArrayList<Uri>();
                    if (downloadResult != null) {
                        for (DataInfo info : downloadResult) {
                            if (info != null) {

                                FileInfo fileInfo = (FileInfo) info;
                                FileInfo inf = (FileInfo) fileInfo.clone();
                                ShareDataInfo sInfo = new ShareDataInfo();
                                File file = new File(getRootShareLocalDir(true), inf.getName());
                                if (file.exists()) {
                                    inf.setPath(file.getAbsolutePath());
                                    sInfo.setFile(file);
                                    FileType type = inf.getFileType();
                                    sInfo.setFileType(type);
                                    list.add(sInfo);
                                    Uri u = Uri.fromFile(sInfo.getFile());
                                    uris.add(u);

                                }
                            }
                        }
                        shareLocalFiles(list,uris);

                    }

                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                    ToastUtils.show(activity, R.string.file_share_failed);

                }

                @Override
                public void onCancel() {


                    dismissLoadingDialog();

                }

                @Override
                public void onComplete() {
                }
            });
            mShareAllTask = deviceManger.executeCommand(downloadFileCommand);

        }

    }


    /**
     * Downloads the given selection for sharing, passing isShare true to onCreateDownloadCommand.
     * It does nothing while any download is running. It shows not_cloud_disk when the device is
     * missing or disconnected, and a failure toast when the subclass returns no command.
     */
    private  void startDownloadForShare(final Collection<DataInfo> selectedList) {
        if (mDownloadTask == null ||mDownloadTask.isDone()){
        final DeviceManger deviceManger = getDeviceManger();

        if (deviceManger != null && deviceManger.isConnected()) {
            final DeviceCommand<DownloadResult>  downloadFileCommand = onCreateDownloadCommand(mBackupInfo, selectedList,true);
            if (downloadFileCommand == null) {
                ToastUtils.show(activity, "操作失败！");
                return;
            }

            downloadFileCommand.setCommandListener(new CommandListener<DownloadResult>() {
                @Override
                public void onStart() {
                    downloadFileCommand.setCanceled(false);
                    showLoadingDialog(R.string.dialog_cache_loading, false);
                }

                @Override
                public void onProgress(final CommandProgress downloadProgress) {
                    if (downloadProgress == null) {
                        return;
                    }
                    downLoadingDialog(downloadProgress.getMessage(),
                            (int) downloadProgress.getProgressPercent(), new HameDialogClick() {
                                @Override
                                public void onCancel(View v) {
                                    Log.i("denglin", " downloadProgress = " + downloadProgress);
                                    startDownloadCancel(downloadFileCommand, deviceManger);

                                }

                                @Override
                                public void onPositive(View v) {


                                }
                            });

                }

                // The result value is not read. Instead, each selected item is looked up by name
                // in the local share folder, and the files found are handed to shareLocalFiles.
                @Override
                public void onResult(DownloadResult downloadResult) {


                    dismissLoadingDialog();

                    List<ShareDataInfo> list=new ArrayList<ShareDataInfo>();
                    ArrayList<Uri> uris=new ArrayList<Uri>();
                    for (DataInfo info : selectedList) {
                        if (info != null) {

                            FileInfo fileInfo = (FileInfo) info;
                            FileInfo inf = (FileInfo) fileInfo.clone();
                            ShareDataInfo sInfo = new ShareDataInfo();
                            String localDir;
                            // Lists opened from history or media look in
                            // getRootShareLocalDir(false), the rest in getRootShareLocalDir(true).
                            // The chosen folder must be where the subclass's share download
                            // writes, or nothing is found and the failure toast appears.
                            if (from.equals("from_history") || from.equals("from_media")) {
                                localDir = getRootShareLocalDir(false);
                            } else {
                                localDir = getRootShareLocalDir(true);
                            }

                            File file = new File(localDir, inf.getName());

                            if (file.exists()) {
                                inf.setPath(file.getAbsolutePath());
                                sInfo.setFile(file);
                                FileType type = inf.getFileType();
                                sInfo.setFileType(type);
                                list.add(sInfo);
                                Uri u = Uri.fromFile(sInfo.getFile());
                                uris.add(u);

                            }
                        }
                    }
                    shareLocalFiles(list,uris);

                }

                @Override
                public void onError(Exception e) {

                    dismissLoadingDialog();
                    ToastUtils.show(activity, R.string.download_failed);

                }

                @Override
                public void onCancel() {


                    dismissLoadingDialog();

                }

                @Override
                public void onComplete() {
                }
            });
            mDownloadTask = deviceManger.executeCommand(downloadFileCommand);

        } else {
            ToastUtils.show(getActivity(), R.string.not_cloud_disk);
        }
        }

    }


    /**
     * 删除
     */
    private void delete() {
        // Confirms the delete of the current selection. With select-all on and pages still
        // unloaded, startDeleteAll removes everything except the deselected items; otherwise,
        // startDelete removes exactly the selection.
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        }else {
            mProgressDialog = new MaterialDialog.Builder(activity)
                    .content(R.string.dialog_delete)
                    .positiveText(R.string.positive)
                    .positiveColorRes(R.color.main_background)
                    .negativeText(R.string.cancel)
                    .positiveColorRes(R.color.main_background)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            if (mEditStatus == 2) {

                                if (isLoadedDone) {//判断是否全选中，如果没有把全部加载玩继续全选删除
                                    startDelete(selectedList);
                                } else {
                                    startDeleteAll(selectedList);
                                }
                            } else {
                                startDelete(selectedList);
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

    }

    /**
     * Runs the delete-all command built from the adapter's deselected items; selectedList is used
     * only afterwards, to adjust the count and the list. The command is used without a null check,
     * so onCreateDeleteAllCommand must return one. Nothing starts while a delete is running or the
     * device is missing or disconnected.
     */
    private  synchronized void startDeleteAll(final Collection<DataInfo> selectedList) {
        if (mDeleteTask == null || mDeleteTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }

            final DeviceCommand<DeleteResult> deleteCommand = (DeviceCommand<DeleteResult>) onCreateDeleteAllCommand(mBackupInfo, mMultiChoiceAdapter.getCanceledList());

            deleteCommand.setCommandListener(new CommandListener<DeleteResult>() {
                @Override
                public void onStart() {
                    // This path builds its own non-cancelable MaterialDialog with a progress bar
                    // running to 100, stored in mProgressDialog, instead of using the shared
                    // loading dialog.
                    mProgressDialog = new MaterialDialog.Builder(activity)
                            .content(R.string.dialog_delete_loading)
                            .progress(false, 100)
                            .cancelable(false)
                            .show();

                }

                @Override
                public void onProgress(CommandProgress downloadAllProgress) {
                    if (mProgressDialog != null) {
                        mProgressDialog.setContent(downloadAllProgress.getMessage());
                        mProgressDialog.setProgress((int) downloadAllProgress.getProgressPercent());
                    }
                }

                @Override
                public void onResult(DeleteResult resu) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Log.i("denglin", " selectedList size = " + selectedList.size());
                    // totalCount drops by the full selection size, counted before the fixed
                    // folders are taken out below; 30 selected out of 100 gives 70.
                    totalCount = totalCount - selectedList.size();
                    final List<DataInfo> arrList = new ArrayList<DataInfo>();
                    arrList.addAll(selectedList);
                    // In the AllFile list, directories whose id equals one of three fixed values
                    // are removed from selectedList, so they stay in the adapter. The walk goes
                    // backwards over a copy because selectedList itself changes during it.
                    if (getFileType() == FileType.AllFile) {
                        for (int i = arrList.size() - 1; i >= 0; i--) {
                            FileInfo fileInfo = (FileInfo) arrList.get(i);
                            if (fileInfo.isDirectory() && fileInfo.getId() != null) {
                                if (fileInfo.getId().equals("$0$1") || fileInfo.getId().equals("$0$2") || fileInfo.getId().equals("$0$3")) {
                                    selectedList.remove(arrList.get(i));
                                }
                            }
                        }

                    }
                    mMultiChoiceAdapter.removeData(selectedList);
                    // A BaseActivity host is asked to refresh its backup info after the delete.
                    if (activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).notifyBackupInfoData();
                    }

                    ToastUtils.show(activity, R.string.delete_success);
                    // The list is then reloaded. Contacts and SMS start again from page 1, which
                    // replaces the list; other types load from the remaining count. For example,
                    // with 60 loaded and 20 deleted, loadData(40) appends whatever now follows the
                    // 40 kept items, and 0 left gives offset 0, which replaces.
                    mNextPage = 1;

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    if (fileType == FileType.ContactFile || fileType == FileType.SmsFile) {

                        loadData(mNextPage);
                    } else {
                        loadData(mMultiChoiceAdapter.getDataList().size());
                    }

                }

                @Override
                public void onError(Exception e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                    // A cause whose message equals "-9" gets the delete_default_failed text. Other
                    // failures append the ExceptionString message for the cause, or for the
                    // exception itself when there is no cause.
                    if (e.getCause() != null) {
                        if (e.getCause().getLocalizedMessage() != null && e.getCause().getLocalizedMessage().equals("-9")) {
                            ToastUtils.show(getActivity(), getString(R.string.delete_default_failed));
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.delete_failed) + ExceptionString.getErrorMessage(activity,e.getCause().getLocalizedMessage()));
                        }

                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.delete_failed) + ExceptionString.getErrorMessage(activity,e.getLocalizedMessage()));
                    }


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
                public void onComplete() {
                }
            });

            mDeleteTask = deviceManger.executeCommand(deleteCommand);

        }
    }

    /**
     * Deletes exactly the given selection. If a delete is still running, the call only dismisses
     * the loading dialog and starts nothing. It also dismisses and returns when the device is
     * missing or disconnected, and shows delete_failed when the subclass returns no command.
     */
    private  synchronized void startDelete(final Collection<DataInfo> selectedList) {
        if (mDeleteTask != null && !mDeleteTask.isDone()) {
            dismissLoadingDialog();
        } else {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                dismissLoadingDialog();
                return;
            }
            final DeviceCommand<DeleteResult> deleteCommand = (DeviceCommand<DeleteResult>) onCreateDeleteCommand(mBackupInfo, selectedList);
            if (deleteCommand == null) {
                ToastUtils.show(getActivity(), R.string.delete_failed);
                dismissLoadingDialog();
                return;
            }
            deleteCommand.setCommandListener(new CommandListener<DeleteResult>() {
                @Override
                public void onStart() {
                    showLoadingDialog(R.string.dialog_delete_loading, false);

                }

                @Override
                public void onProgress(CommandProgress deleteProgress) {

                    updateLoadingDialog(deleteProgress.getMessage(), (int) deleteProgress.getProgressPercent());
                }

                @Override
                public void onResult(DeleteResult resu) {
                    dismissLoadingDialog();
                    // The bookkeeping matches startDeleteAll: the count is lowered by the whole
                    // selection, fixed AllFile folders stay in the adapter, and the list is
                    // reloaded from page 1 or from the remaining count.
                    totalCount = totalCount - selectedList.size();

                    final List<DataInfo> arrList = new ArrayList<DataInfo>();
                    arrList.addAll(selectedList);
                    if (getFileType() == FileType.AllFile) {
                        for (int i = arrList.size() - 1; i >= 0; i--) {
                            FileInfo fileInfo = (FileInfo) arrList.get(i);
                            if (fileInfo.isDirectory() && fileInfo.getId() != null) {
                                if (fileInfo.getId().equals("$0$1") || fileInfo.getId().equals("$0$2") || fileInfo.getId().equals("$0$3")) {
                                    selectedList.remove(arrList.get(i));
                                }
                            }
                        }

                    }
                    mMultiChoiceAdapter.removeData(selectedList);
                    ToastUtils.show(getActivity(), R.string.delete_success);
                    if (activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).notifyBackupInfoData();
                    }
                    mNextPage = 1;
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                    if (fileType == FileType.ContactFile || fileType == FileType.SmsFile) {
                        loadData(mNextPage);
                    } else {
                        loadData(mMultiChoiceAdapter.getDataList().size());
                    }

                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();


                    if (e.getCause() != null) {
                        if (e.getCause().getLocalizedMessage() != null && e.getCause().getLocalizedMessage().equals("-9")) {
                            ToastUtils.show(getActivity(), getString(R.string.delete_default_failed));
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.delete_failed) + ExceptionString.getErrorMessage(activity,e.getCause().getLocalizedMessage()));
                        }

                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.delete_failed) + ExceptionString.getErrorMessage(activity,e.getLocalizedMessage()));
                    }
                    // After an error, mNextPage is reset and the action mode is finished, but the
                    // list is not reloaded.
                    mNextPage = 1;

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                }

                @Override
                public void onCancel() {
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }

                @Override
                public void onComplete() {
                }
            });

            mDeleteTask = deviceManger.executeCommand(deleteCommand);
        }
    }


    /**
     * Hook for the share-all download; it receives the deselected items. The base version returns
     * null, which startDownloadAllForShare reports with a failure toast.
     */
    protected DeviceCommand<Collection<DataInfo>> onCreateDownloadShareAllCommand(Collection<DataInfo> unSelectList) {
        return null;
    }

    /**
     * 下载
     */

    protected void download() {


        // Entry point for both download menu ids. After the empty-selection check, the confirm
        // text is chosen by type, with contacts getting their own. The positive button picks
        // startDownloadAll when select-all is on and pages remain, and startDownload otherwise.
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();

        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        } else {
            // For Sms, the permission request is made before the confirm dialog. Every result,
            // error or cancel path of the download, and a cancelled dialog, calls
            // restoreSmsPermission.
            if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                ((BaseActivity) activity).requestPermission();
            }
            String content = getString(R.string.dialog_record);
            if (getFileType() == FileType.ContactFile) {
                content = getString(R.string.dialog_record_contacts);
            }


            mProgressDialog = new MaterialDialog.Builder(activity)
                    .content(content)
                    .positiveText(R.string.positive)
                    .positiveColorRes(R.color.main_background)
                    .negativeText(R.string.cancel)
                    .positiveColorRes(R.color.main_background)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);


                            if (mEditStatus == 2) {
                                if (isLoadedDone) {//判断是否全选中，如果没有把全部加载玩继续全选下载
                                    startDownload(selectedList);
                                } else {
                                    // The selection is read again at confirm time and passed on,
                                    // although startDownloadAll builds its command from the
                                    // deselected items.
                                    Collection<DataInfo> select = mMultiChoiceAdapter.getSelectedList();
                                    startDownloadAll(select);
                                }
                            } else {
                                startDownload(selectedList);
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                                ((BaseActivity) activity).restoreSmsPermission();
                            }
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
    }

    /**
     * Downloads every item except the deselected ones; selectList is not read. The cast command is
     * used without a null check, so onCreateDownloadAllCommand must return one. Nothing starts
     * while any download is running or the device is missing or disconnected.
     */
    private  synchronized void startDownloadAll(Collection<DataInfo> selectList) {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }
            final DeviceCommand<DownloadResult> downloadAllCommand = (DeviceCommand<DownloadResult>) onCreateDownloadAllCommand(mBackupInfo, mMultiChoiceAdapter.getCanceledList());
            downloadAllCommand.setCommandListener(new CommandListener<DownloadResult>() {
                @Override
                public void onStart() {
                    downloadAllCommand.setCanceled(false);
                    showLoadingDialog(R.string.download_loading, false);
                }

                @Override
                public void onProgress(final CommandProgress downloadAllProgress) {
                    if (downloadAllProgress == null) return;
                    // Contacts and SMS show progress in the plain loading dialog. Other types use
                    // the download dialog, whose cancel button leads to startDownloadCancel.
                    if (getFileType() == FileType.ContactFile || getFileType() == FileType.SmsFile) {
                        updateLoadingDialog(downloadAllProgress.getMessage(),
                                (int) downloadAllProgress.getProgressPercent());
                    } else {
                        downLoadingDialog(downloadAllProgress.getMessage(),
                                (int) downloadAllProgress.getProgressPercent(), new HameDialogClick() {
                                    @Override
                                    public void onCancel(View v) {
                                        Log.i("denglin", " downloadProgress = " + downloadAllProgress);
                                        startDownloadCancel(downloadAllCommand, deviceManger);

                                    }

                                    @Override
                                    public void onPositive(View v) {


                                    }
                                });
                    }


                }

                @Override
                public void onResult(DownloadResult downloadAllResult) {


                    // Success, error and cancel all close the dialog and end the action mode.
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    ToastUtils.show(activity, R.string.download_success);
                    if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                        ((BaseActivity) activity).restoreSmsPermission();
                    }

                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    ToastUtils.show(getActivity(), getString(R.string.download_failed));

                    if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                        ((BaseActivity) activity).restoreSmsPermission();
                    }
                }

                @Override
                public void onCancel() {
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                        ((BaseActivity) activity).restoreSmsPermission();
                    }
                }

                @Override
                public void onComplete() {

                }
            });
            mDownloadTask = deviceManger.executeCommand(downloadAllCommand);


        }
    }

    /**
     * Local folder where shared downloads are looked for. true is passed for share-all and for
     * lists not opened from history or media; false is passed for those two origins.
     */
    protected abstract String getRootShareLocalDir(boolean isLocal);

    /**
     * Downloads exactly the selection with isShare false. It is skipped while any download is
     * running and shows not_cloud_disk when the device is missing or disconnected.
     */
    private  synchronized void startDownload(Collection<DataInfo> selectedList) {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();

            if (deviceManger != null && deviceManger.isConnected()) {
                final DeviceCommand<DownloadResult> downloadCommand = onCreateDownloadCommand(mBackupInfo, selectedList,false);
                if (downloadCommand == null) {
                    ToastUtils.show(getActivity(), "TODO");
                } else {
                    downloadCommand.setCommandListener(new CommandListener<DownloadResult>() {
                        @Override
                        public void onStart() {
                            downloadCommand.setCanceled(false);
                            showLoadingDialog(R.string.dialog_record_loading, false);
                        }

                        @Override
                        public void onProgress(final CommandProgress downloadProgress) {
                            if (downloadProgress == null) return;
                            if (getFileType() == FileType.ContactFile || getFileType() == FileType.SmsFile) {
                                updateLoadingDialog(downloadProgress.getMessage(),
                                        (int) downloadProgress.getProgressPercent());
                            } else {

                                downLoadingDialog(downloadProgress.getMessage(),
                                        (int) downloadProgress.getProgressPercent(), new HameDialogClick() {
                                            @Override
                                            public void onCancel(View v) {
                                                Log.i("denglin", " downloadProgress = " + downloadProgress);
                                                startDownloadCancel(downloadCommand, deviceManger);

                                            }

                                            @Override
                                            public void onPositive(View v) {


                                            }
                                        });
                            }

                        }

                        @Override
                        public void onResult(DownloadResult resu) {

                            dismissLoadingDialog();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            ToastUtils.show(getActivity(), R.string.download_success);
                            if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                                ((BaseActivity) activity).restoreSmsPermission();
                            }

                        }

                        // On error the action mode stays open, so the selection remains; success
                        // and cancel end it.
                        @Override
                        public void onError(Exception e) {

                            dismissLoadingDialog();
                            ToastUtils.show(getActivity(), getString(R.string.download_failed));
                            if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                                ((BaseActivity) activity).restoreSmsPermission();
                            }
                        }

                        @Override
                        public void onCancel() {

                            dismissLoadingDialog();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            if (getFileType() == FileType.SmsFile && activity != null && activity instanceof BaseActivity) {

                                ((BaseActivity) activity).restoreSmsPermission();
                            }


                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    mDownloadTask = deviceManger.executeCommand(downloadCommand);
                }

            } else {
                ToastUtils.show(getActivity(), R.string.not_cloud_disk);

            }
        }
    }

    /**
     * Builds the list request for one page. offset is a page number from 1 for contacts and SMS
     * and an item offset from 0 otherwise, and a response of fewer than 20 items is read as the
     * last page. Returning null makes loadData do nothing.
     */
    protected abstract DeviceCommand<GetDataListResult> onCreateGetListCommand(BackupInfo info, int offset);

    /**
     * isShare is true when the download feeds the share chooser and false for a plain download.
     * Returning null shows a toast instead of starting.
     */
    protected abstract DeviceCommand<DownloadResult> onCreateDownloadCommand(BackupInfo backupInfo, Collection<DataInfo> selectedList,boolean isShare);

    /**
     * Receives the deselected items under select-all and must not return null.
     */
    protected abstract DeviceCommand<DownloadResult> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<DataInfo> unselectedList);

    /**
     * Returning null shows delete_failed and starts nothing.
     */
    protected abstract DeviceCommand<DeleteResult> onCreateDeleteCommand(BackupInfo backupInfo, Collection<DataInfo> selectedList);

    /**
     * Like onCreateDownloadAllCommand, it receives the deselected items and must not return null.
     */
    protected abstract DeviceCommand<DeleteResult> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<DataInfo> unselectedList);

    /**
     * Menu shown in the bottom bar. Its download entries are found by id and the others by
     * localized title.
     */
    protected abstract int getMenuRes();

    /**
     * Called in onViewCreated each time the view is built. The returned adapter holds the items,
     * the selected and deselected collections, and the edit and select-all state used throughout.
     */
    protected abstract MultiChoiceAdapter<DataInfo, ?> onCreateAdapter();

    protected abstract RecyclerView.LayoutManager onCreateLayoutManager();

    /**
     * Receives the password and the from value of the arguments. It must not return null, since
     * encryptFiles uses the result without a check.
     */
    protected abstract DeviceCommand<EncryptResult> onCreateEncryptCommand(Collection<DataInfo> selectedList, String pass, String from);

    /**
     * Receives the deselected items, password and from value, and must not return null.
     */
    protected abstract DeviceCommand<EncryptResult> onCreateEncryptAllCommand(Collection<DataInfo> unselectedList, String pass, String from);


    /**
     * Confirms cancelling the share-all download. On yes, and only while the command still has a
     * listener and the task field is set, it marks the command canceled, cancels the task and
     * clears it so a new share-all may start. It then detaches the listener and tells the device
     * manager to cancel, so a second confirmation does nothing.
     */
    private void startShareAllDownloadCancel(final DeviceCommand<Collection<DataInfo>> downloadCommand, final DeviceManger deviceManger) {

        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_download_cancel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if (downloadCommand.getCommandListener() != null && mShareAllTask != null) {
                            downloadCommand.setCanceled(true);
                            mShareAllTask.cancel();
                            mShareAllTask = null;
                            downloadCommand.setCommandListener(null);
                            deviceManger.cancelTask();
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
     * Same steps as startShareAllDownloadCancel, applied to the task in mDownloadTask, which may
     * belong to a plain, all or share download.
     */
    private void startDownloadCancel(final DeviceCommand<DownloadResult> downloadCommand, final DeviceManger deviceManger) {
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_download_cancel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if (downloadCommand.getCommandListener() != null && mDownloadTask != null) {
                            downloadCommand.setCanceled(true);
                            mDownloadTask.cancel();
                            mDownloadTask = null;
                            downloadCommand.setCommandListener(null);
                            deviceManger.cancelTask();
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
     * Checks the selection and the connection before confirming. On yes, select-all with pages
     * still unloaded goes to startEncryptAll and anything else goes to startEncrypt; both read the
     * selection again from the adapter.
     */
    private void encrypt() {
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();

        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        }
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(getActivity(), R.string.not_cloud_disk);
            return;
        }
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_encrypt)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (mEditStatus == 2) {
                            if (isLoadedDone) {//判断是否全选中，如果没有把全部加载玩继续全选加密
                                startEncrypt();
                            } else {
                                startEncryptAll();

                            }
                        } else {
                            startEncrypt();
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
     * Gets a password before encrypting all but the deselected items. With no stored control pass,
     * the user is asked and the entered value is used. In the base class getEncryptPass reads that
     * same control pass, so the comparison below holds unless a subclass overrides getEncryptPass;
     * when it fails, nothing happens.
     */
    protected void startEncryptAll() {
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
        final Collection<DataInfo> unSelectedList = mMultiChoiceAdapter.getCanceledList();
        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        }
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(getActivity(), R.string.not_cloud_disk);
            return;
        }
        final String pass = getEncryptPass();
        if (pass == null || pass.isEmpty()) {
            showInputPassDialog(getString(R.string.encrypt_input_pass),
                    getString(R.string.encrypt_input_pass_content), new InuputCallBack() {
                        // Only onConfirm acts; the other callbacks, including cancel, leave the
                        // selection and edit mode as they are.
                        @Override
                        public void onEncrypt(String string) {

                        }

                        @Override
                        public void onModifyPass(String newPass, String reNewPass) {

                        }

                        @Override
                        public void onConfirm(String pass) {
                            encryptAllFiles(selectedList, unSelectedList, pass);
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
        } else if (pass.equals(deviceManger.getControlPass())) {
            encryptAllFiles(selectedList, unSelectedList, pass);
        }
    }


    /**
     * Same password steps as startEncryptAll, ending in encryptFiles with the current selection.
     */
    protected void startEncrypt() {
        final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
            return;
        }
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(getActivity(), R.string.not_cloud_disk);
            return;
        }
        final String pass = getEncryptPass();
        if (pass == null || pass.isEmpty()) {
            showInputPassDialog(getString(R.string.encrypt_input_pass),
                    getString(R.string.encrypt_input_pass_content), new InuputCallBack() {
                        @Override
                        public void onEncrypt(String string) {

                        }

                        @Override
                        public void onModifyPass(String newPass, String reNewPass) {

                        }

                        @Override
                        public void onConfirm(String pass) {
                            encryptFiles(selectedList, pass);
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
        } else if (pass.equals(deviceManger.getControlPass())) {
            encryptFiles(selectedList, pass);
        }
    }

    /**
     * Encrypts all items except unSelectedList, passing the from value to the command. It starts
     * nothing while an encrypt-all run is unfinished, and shows not_cloud_disk when the device is
     * missing or disconnected.
     */
    public void encryptAllFiles(final Collection<DataInfo> selectedList, Collection<DataInfo> unSelectedList, final String pass) {

        if (mEncryptAllTask == null || mEncryptAllTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                ToastUtils.show(getActivity(), R.string.not_cloud_disk);
                return;
            }

            final DeviceCommand<EncryptResult> encryptCommand = onCreateEncryptAllCommand(unSelectedList, pass, from);
            encryptCommand.setCommandListener(new CommandListener<EncryptResult>() {
                @Override
                public void onStart() {
                    showLoadingDialog(R.string.dialog_encrypt_loading, false);
                }

                @Override
                public void onProgress(CommandProgress encryptProgress) {
                    if (encryptProgress != null)
                        updateLoadingDialog(encryptProgress.getMessage(),
                                (int) encryptProgress.getProgressPercent());
                }

                @Override
                public void onResult(EncryptResult resu) {
                    dismissLoadingDialog();
                    ToastUtils.show(getActivity(), R.string.encrypt_success);
                    // The entered password becomes the control pass when none was stored or when
                    // it differs from the stored one. Then only the loaded selected items leave
                    // the list, and totalCount drops by their number: 40 loaded with 3 deselected
                    // removes 37 items from view.
                    if (getEncryptPass() == null || getEncryptPass().isEmpty() || !pass.equals(deviceManger.getControlPass()))
                        setEncryptPass(pass);
                    totalCount = totalCount - selectedList.size();
                    mMultiChoiceAdapter.removeData(selectedList);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    ToastUtils.show(getActivity(),
                            getString(R.string.encrypt_failed) + ExceptionString.getErrorMessage(activity,e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage()));
                }

                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                }

                @Override
                public void onComplete() {
                }
            });

            mEncryptAllTask = deviceManger.executeCommand(encryptCommand);
        }
    }

    /**
     * Encrypts exactly the selection. Its guard checks only mEncryptTask, not mEncryptAllTask.
     */
    public void encryptFiles(final Collection<DataInfo> selectedList, final String pass) {

        if (mEncryptTask == null || mEncryptTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                ToastUtils.show(getActivity(), R.string.not_cloud_disk);
                return;
            }
            final DeviceCommand<EncryptResult> encryptCommand = onCreateEncryptCommand(selectedList, pass, from);
            encryptCommand.setCommandListener(new CommandListener<EncryptResult>() {
                @Override
                public void onStart() {
                    showLoadingDialog(R.string.dialog_encrypt_loading, false);
                }

                @Override
                public void onProgress(CommandProgress encryptProgress) {
                    if (encryptProgress != null)
                        updateLoadingDialog(encryptProgress.getMessage(), (int) encryptProgress.getProgressPercent());
                }

                @Override
                public void onResult(EncryptResult result) {
                    dismissLoadingDialog();
                    ToastUtils.show(getActivity(), R.string.encrypt_success);
                    // Here the stored value, not the entered one, is compared with the control
                    // pass. In the base class both sides come from getControlPass, so only an
                    // empty or missing stored pass leads to saving the entered one.
                    if (getEncryptPass() == null || getEncryptPass().isEmpty() || !getEncryptPass().equals(deviceManger.getControlPass())) {
                        setEncryptPass(pass);
                    }
                    totalCount = totalCount - selectedList.size();
                    mMultiChoiceAdapter.removeData(selectedList);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    // Unlike encryptAllFiles, this also tells a BaseActivity host to refresh its
                    // backup info. The host is read fresh from getActivity and is null once the
                    // fragment is detached.
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).notifyBackupInfoData();
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    ToastUtils.show(getActivity(), getString(R.string.encrypt_failed) + ExceptionString.getErrorMessage(activity,e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage()));
                }

                @Override
                public void onCancel() {
                    dismissLoadingDialog();

                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }

                @Override
                public void onComplete() {

                }
            });

            mEncryptTask = deviceManger.executeCommand(encryptCommand);
        }
    }

    /**
     * Reads the control pass kept by the device manager. getDeviceManger must be non-null here,
     * which the encrypt paths check before calling.
     */
    protected String getEncryptPass() {
        DeviceManger deviceManger = getDeviceManger();
        return deviceManger.getControlPass();
    }

    /**
     * Stores the password as the device manager's control pass, with the same non-null requirement
     * as getEncryptPass.
     */
    protected void setEncryptPass(String encryptPass) {
        DeviceManger deviceManger = getDeviceManger();
        deviceManger.setControlPass(encryptPass);
    }

    /**
     * Central switch for edit mode. It first informs a BaseTabActivity host and the adapter. On
     * entry it sets status 1, shows the bottom menu and redraws all rows; on exit it hides the
     * menu, resets status and select-all, and asks the adapter to deselect everything with status
     * 0.
     */
    protected void onEditModeChanged(boolean isOnEdit, boolean isAllBtClick) {
        mIsOnEdit = isOnEdit;
        Activity activity = getActivity();
        if (activity instanceof BaseTabActivity) {
            ((BaseTabActivity) activity).onEditModeChanged(mIsOnEdit);
        }
        mMultiChoiceAdapter.setIsOnEditMode(isOnEdit);
        if (mIsOnEdit) {
            mEditStatus = 1;
            mBottomMenuView.show();
            mMultiChoiceAdapter.notifyDataSetChanged();
        } else {
            mBottomMenuView.hide();
            mEditStatus = 0;
            mEditAllStatus = false;
            //设置为非编辑模式时
            mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, isAllBtClick);
        }
    }

    /**
     * Updates the action-mode title and the select-all item from a selection count, and does
     * nothing without an active mode. Under select-all the title counts device items rather than
     * loaded ones. With totalCount 120, 40 loaded and 3 deselected, num is 37 and the title shows
     * 117; with nothing deselected it shows 120.
     */
    protected void setSelectNumStr(int num, boolean isAllBtClick) {
        if (mActionMode != null) {
            // A zero total is fetched again from getTotalCount before it is shown.
            if (totalCount == 0) {
                totalCount = getTotalCount(mBackupInfo);
            }
            Log.i("denglin", "totalCount = " + totalCount + " num = " + num + " menuItem = " + menuItem);
            if (isAllBtClick) {
                if (mEditAllStatus) {
                    if (mEditStatus == 2) {
                        mActionMode.setTitle(getString(R.string.select_num, totalCount));
                    }
                } else {
                    // When select-all was just turned off, the selected collection is cleared, num
                    // becomes 0 and all rows are redrawn, so the checks below start from an empty
                    // selection.
                    if (mEditStatus == 1) {
                        mActionMode.setTitle(getString(R.string.select_num, 0));
                        mMultiChoiceAdapter.getSelectedList().clear();
                        num = 0;

                        mMultiChoiceAdapter.notifyDataSetChanged();
                    }
                }
            }


            // Picking every loaded item by hand also switches the item to cancel-all and sets
            // mEditAllStatus, while mEditStatus stays 1: 25 of 25 picked shows 25. An empty list
            // with num 0 also takes this branch.
            if (num >= mMultiChoiceAdapter.getDataList().size()) {
                if (menuItem != null)
                    menuItem.setTitle(R.string.opt_cancel_all);
                mEditAllStatus = true;
                if (mEditStatus == 2) {
                    mActionMode.setTitle(getString(R.string.select_num, totalCount));
                } else {
                    mActionMode.setTitle(getString(R.string.select_num, num));
                }
            } else {
                if (menuItem != null)
                    menuItem.setTitle(R.string.opt_all);
                mEditAllStatus = false;
                if (mEditStatus == 2) {
                    mActionMode.setTitle(getString(R.string.select_num, totalCount - mMultiChoiceAdapter.getCanceledList().size()));
                } else {
                    mActionMode.setTitle(getString(R.string.select_num, num));
                }
            }

        }
    }

    protected void refreshData(Collection<DataInfo> selectList) {

    }

    /**
     * The base version returns the current totalCount, so onCreate starts at 0 unless a subclass
     * derives a count from the backup info.
     */
    protected int getTotalCount(BackupInfo info) {


        return totalCount;

    }


    @Override
    public void onDestroy() {
        // The list request, downloads, deletes and encryptions still running are cancelled here.
        if (mGetListTask != null && !mGetListTask.isDone()) {
            mGetListTask.cancel();
        }
        cancelIfRunning(mShareAllTask);
        cancelIfRunning(mDownloadTask);
        cancelIfRunning(mDeleteTask);
        cancelIfRunning(mEncryptTask);
        cancelIfRunning(mEncryptAllTask);
        super.onDestroy();
    }

    private void cancelIfRunning(CommandTask<?> task) {
        if (task != null && !task.isDone()) {
            task.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back first closes an open selection mode and consumes the press, leaving edit mode with
     * isAllBtClick true. Only when no mode is open does it reach the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (mActionMode != null) {
            mActionMode.finish();
            onEditModeChanged(false,true);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * While editing, the bottom menu recolours its buttons for the given count. The method always
     * returns false.
     */
    @Override
    public boolean onChangeBottomStatu(int num) {
        if(mIsOnEdit){
            mBottomMenuView.changeMenuButtonColor(num);
        }

        return false;
    }
}
