/*
 * Lists the files in a connected device's encrypted space, pages them in, and lets the user select
 * files to download, delete, share or decrypt. Subclasses supply the title, the bottom menu and
 * each DeviceCommand. This class runs each command through DeviceManger.executeCommand and keeps
 * one CommandTask per operation, so a repeat request is dropped while the previous one is still
 * running. The scroll listener, pull-to-refresh, back navigation and loadData's result handler
 * share the paging state: mOffset, isLoadedDone and totalCount. An ActionMode drives selection,
 * and its edit status decides whether delete and decrypt use the selected rows or the "all except
 * unchecked" path. The static pass and openFileFlag outlive the instance and are reset in onStop
 * and on disconnect.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.EncryptEvent;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.api.MusicEvent;
import com.garlanix.cloud.widget.ui.RecyclerOnScrollListener;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.ui.widget.BottomMenuView;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.utils.ImageUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 加密信息列表（加密空间）
 */
public abstract class BaseUdiskAcvitity extends BaseActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "denglin";

    /**
     * Id of the top-level directory. The first load starts here, and back navigation finishes the
     * activity when dirId equals it.
     */
    private static final String RootDirectory = "$0";
    // 进入加密界面的密码
    protected static String pass = "";
    // 解密文件列表
    protected static Collection<FileInfo> decryptList;
    // 1 表示通过 FileUtils 打开了普通文件，0 表示打开了音乐、图片或视频
    protected static int openFileFlag = 0;

    /**
     * Set only by onEditModeChanged. While true, pull-to-refresh is refused and each finished page
     * load reapplies the current selection state.
     */
    private boolean mIsOnEdit = false;

    /**
     * The same object as this, stored so the anonymous listeners can use it as a Context and cast
     * it to AppCompatActivity to start the action mode.
     */
    protected Activity activity;

    /**
     * 底部menu
     */
    protected BottomMenuView mBottomMenuView;
    /**
     * action mode
     */
    protected ActionMode mActionMode;

    /**
     * 文件列表
     */
    private RecyclerView mBackupRecyclerView;
    /**
     * Holds the loaded rows plus the selected and unchecked ("canceled") lists. The delete,
     * decrypt and download paths read those lists from here.
     */
    private UdiskFileAdapter mUdiskFileAdapter;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 空白
     */
    private TextView mEmptyView;
    /**
     * Starts edit mode. It is hidden while editing or when the list is empty, and shown again when
     * the action mode ends if rows remain.
     */
    private FloatingActionButton mFloatingActionButton;
    /**
     * Count of rows already in the adapter. Within this class it only chooses between replacing
     * the list (0) and appending to it (anything else). Refresh and directory changes reset it to
     * 0, and it is set to getItemCount after every result.
     */
    protected int mOffset = 0;
    /**
     * 0 默认状态，1 选中状态，2 全选状态
     */
    protected int mEditStatus = 0;
    /**
     * 是否全选
     */
    protected boolean mEditAllStatus = false;

    /**
     * Custom back control. Its click goes to onBackClick, which moves up one directory or finishes
     * at the root.
     */
    protected RelativeLayout mReturnBackLayout;
    private TextView title;
    /**
     * The first item of the action mode menu, captured in onCreateActionMode so onSelectedChanged
     * can switch its title between select-all and cancel-all.
     */
    private MenuItem menuItem;
    /**
     * Stack of directory ids. This class only ever adds the root id, in the first posted load;
     * getParentPath pops from it.
     */
    private List<String> dirMap = new LinkedList<>();
    /**
     * Directory whose contents loadData fetches. Set to the root on first load, changed by back
     * navigation, and cleared in onDestroy.
     */
    protected String dirId;

    /**
     * 云端文件列表
     */
    private CommandTask<GetFileListResult> mGetFileListTask;

    /**
     * 下载任务
     */
    protected CommandTask<Void> mDownloadTask;
    /**
     * Each operation has its own task slot. The matching start method ignores a new request until
     * isDone() reports the previous task finished.
     */
    private CommandTask<Void> mDeleteTask;
    private CommandTask<Void> mDecryptTask;
    private CommandTask<Void> mEncryptTask;
    private CommandTask<Void> mDeleteAllTask;

    /**
     * Becomes true when a page comes back null or with fewer than 20 rows, which stops scroll
     * paging. When mEditStatus is 2, it also tells delete and decrypt whether the adapter already
     * holds every file.
     */
    protected boolean isLoadedDone = false;
    /**
     * Device-reported total from the last list result, lowered locally after deletes and removals.
     * The delete-all command receives it.
     */
    protected int totalCount = 0;
    /**
     * Set by getRootShareLocalDir. When true, onStop keeps the device's control password in pass.
     */
    protected boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_myudisk_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Removes any navigation icon the toolbar already carries; back handling goes through
        // mReturnBackLayout, which is wired at the end of initView.
        if (null != toolbar.getNavigationIcon()) {
            toolbar.setNavigationIcon(null);
        }

        // Registered before any event can arrive so the EncryptEvent and MusicEvent handlers can
        // remove rows; onDestroy unregisters.
        EventBus.getDefault().register(this);

        initView();
    }

    /**
     * Wires views in order: bottom menu, floating button, list with adapter and listeners,
     * pull-to-refresh, then a posted first load and the back control.
     */
    private void initView() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 标题
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getBarTitle());

        // 底部menu
        mBottomMenuView = (BottomMenuView) findViewById(R.id.bottomMenuView);
        mBottomMenuView.setMenu(getBottomMenu());
        // The bottom menu stays hidden until onEditModeChanged(true) shows it.
        mBottomMenuView.hide();
        mBottomMenuView.setOnMenuItemClickListener(new BottomMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Maps each bottom menu id to its action. Unmatched ids are still reported as
                // handled by returning true.
                if (item.getItemId() == R.id.record2phone) {
                    download();
                } else if (item.getItemId() == R.id.delete) {
                    delete();
                } else if (item.getItemId() == R.id.share) {
                    share();
                } else if (item.getItemId() == R.id.decrypt) {
                    decrypt();
                }
                return true;
            }
        });

        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditMode();
            }
        });

        // 1.文件列表
        mBackupRecyclerView = (RecyclerView) findViewById(R.id.myUdiskRecyclerView);
        // Adds a one-unit divider between rows using the diliver drawable.
        mBackupRecyclerView.addItemDecoration(new SpacesItemDecoration(activity, 1, R.drawable.diliver));
        mBackupRecyclerView.setHasFixedSize(true); // set it's size is always keep the same
        mBackupRecyclerView.setLayoutManager(onCreateLayoutManager()); // set linear layout
        mUdiskFileAdapter = new UdiskFileAdapter();
        mUdiskFileAdapter.setFrom("all_encrypt_file");
        // Only onChanged is overridden, so this reacts to whole-data notifications and not to
        // item-range ones.
        mUdiskFileAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int size = mUdiskFileAdapter.getDataList().size();
                // With no rows, the empty view is shown, the floating button hidden, and any open
                // action mode finished so no selection is left over an empty list.
                if (size == 0) {
                    // 空数据：显示空白view，退出编辑模式
                    mEmptyView.setVisibility(View.VISIBLE);
                    mFloatingActionButton.hide();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                } else {
                    // 非空：隐藏空白view
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        mUdiskFileAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
            @Override
            public void onItemClick(View view, int pos, FileInfo info) {
                // The music check runs first, so a file whose type is not Music but that
                // isCloudMusic accepts still opens in the player. Media opens set openFileFlag to
                // 0, and any other file sets it to 1; onStop uses this flag to decide what pass
                // keeps.
                if (info.getFileType() == FileType.Music || ImageUtils.isCloudMusic(info.getCloudUrl(), info.getName())) {
                    openFileFlag = 0;
                    MusicPlayActivity.launch(activity, info, "from_encrypt");
                } else if (info.getFileType() == FileType.Photo) {
                    // Builds a photo-only list so the viewer pages through photos alone, and looks
                    // up the start index within it. For rows [doc, photoA, song, photoB], tapping
                    // photoB gives [photoA, photoB] and index 1.
                    List<FileInfo> dataList = new ArrayList<>();
                    for (FileInfo fileInfo : mUdiskFileAdapter.getDataList()) {
                        if (fileInfo.getFileType() == FileType.Photo) {
                            dataList.add(fileInfo);
                        }
                    }
                    openFileFlag = 0;
                    PhotoDetailActivity.launch(activity, dataList, dataList.indexOf(info), null, "from_encrypt", dataList.size(), FileType.AllFile.getCode());
                } else if (info.getFileType() == FileType.Video) {
                    openFileFlag = 0;
                    VideoViewActivity.launch(activity, info, "from_encrypt");
                } else {
                    openFileFlag = 1;
                    FileUtils.openCloudFile(activity, info, getDeviceManger());
                }
            }

            @Override
            public void onSelectedChanged(int num, boolean isAllBtClick) {
                if (mActionMode != null) {
                    mBottomMenuView.changeMenuButtonColor(num);

                    if (isAllBtClick) {
                        if (mEditAllStatus) {
                            if (mEditStatus == 2) {
                                mActionMode.setTitle(getString(R.string.select_all_files));
                            }
                        } else {
                            if (mEditStatus == 1) {
                                mActionMode.setTitle(getString(R.string.select_num, 0));
                                mUdiskFileAdapter.getSelectedList().clear();
                                num = 0;
                                mUdiskFileAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Compares with the loaded rows, not totalCount. With 20 of 50 files loaded
                    // and all 20 selected, mEditAllStatus becomes true and the menu shows
                    // cancel-all. In status 2 the title always reads as all files; otherwise it
                    // shows the count.
                    if (num >= mUdiskFileAdapter.getDataList().size()) {
                        if (menuItem != null) {
                            menuItem.setTitle(R.string.opt_cancel_all);
                        }
                        mEditAllStatus = true;
                        if (mEditStatus == 2) {
                            mActionMode.setTitle(getString(R.string.select_all_files));
                        } else {
                            mActionMode.setTitle(getString(R.string.select_num, num));
                        }
                    } else {
                        if (menuItem != null) {
                            menuItem.setTitle(R.string.opt_all);
                        }
                        mEditAllStatus = false;
                        if (mEditStatus == 2) {
                            mActionMode.setTitle(getString(R.string.select_all_files));
                        } else {
                            mActionMode.setTitle(getString(R.string.select_num, num));
                        }
                    }
                }
            }
        });
        mBackupRecyclerView.setAdapter(mUdiskFileAdapter);
        mBackupRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(activity, true, true) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // A scroll-triggered page is skipped while a list fetch is still running, so pages
                // are not requested twice.
                if (mGetFileListTask != null && !mGetFileListTask.isDone()) {
                    Log.d(TAG, "ignore manually update!");
                    return;
                }
                if (!isLoadedDone) {
                    // The next page starts after the rows already shown, e.g. 20 loaded rows give
                    // an offset of 20.
                    mOffset = mUdiskFileAdapter.getItemCount();
                    loadData(dirId);
                }
            }
        });

        // 加载控件
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // when we are onEdit, we can't allow refresh
                if (!mIsOnEdit) {
                    // A refresh resets paging: isLoadedDone is cleared and offset 0 makes the
                    // result replace the list.
                    isLoadedDone = false;
                    mOffset = 0;
                    loadData(dirId);
                } else {
                    // The gesture has already started the spinner, so it must be stopped by hand
                    // when refresh is refused during edit mode.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // 2.请求加密文件列表数据，更新文件列表
        // 第一次进入加载页面，界面展示最大的圆形的加载对话框，加载完成取消加载对话框
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the layout is attached, so the spinner can show. The first load pushes
                // the root id onto dirMap, which getParentPath later relies on.
                mSwipeRefreshLayout.setRefreshing(true);
                dirId = RootDirectory;
                dirMap.add(dirId);
                mOffset = 0;
                loadData(dirId);
            }
        });

        mReturnBackLayout = (RelativeLayout) findViewById(R.id.base_activity_back);
        mReturnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackClick, which shares its logic with onBackPressed.
                onBackClick(v);
            }
        });
    }

    // 获取加密信息标题
    protected abstract int getBarTitle();

    // 获取底部menu
    protected abstract int getBottomMenu();

    // 1.下载云盘
    protected abstract DeviceCommand<Void> onCreateDownloadCommand(Collection<FileInfo> downloadList);

    // 2.删除云盘文件
    protected abstract DeviceCommand<Void> onCreateDeleteCommand(Collection<FileInfo> list, String pass);

    // 3.从文件管理添加到加密空间
    protected abstract DeviceCommand<Void> onCreateEncryptCommand(Collection<FileInfo> list, String pass);

    // 4.加密控制界面移动到解密界面
    protected abstract DeviceCommand<Void> onCreateDecryptCommand(Collection<FileInfo> list, String pass,
                                                                  String newPass);
    // 5.获取文件列表
    protected abstract DeviceCommand<GetFileListResult> onCreateGetUdiskFileCommand(String dirId, String pass);

    // 分享文件
    protected abstract void share();

    /**
     * Receives the unchecked rows and the total count rather than the selected rows. delete uses
     * it when select-all is on but not every page has loaded.
     */
    protected abstract DeviceCommand<Void> onCreateDeleteAllCommand(Collection<FileInfo> list, String password, int fileCount);

    /**
     * 下载加密文件
     */
    private void download() {
        // An empty selection only shows a toast. The connection is checked before the dialog
        // opens, and startDownload checks it again because the device can drop while the dialog is
        // open.
        final Collection<FileInfo> selectedList = mUdiskFileAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(activity, R.string.please_select_file);
        } else {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.dialog_record).setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(selectedList);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    /**
     * synchronized, together with the isDone check, means a download requested while another is
     * running is dropped without any message.
     */
    private synchronized void startDownload(Collection<FileInfo> selectedList) {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                DeviceCommand<Void> command = onCreateDownloadCommand(selectedList);
                if (command == null) {
                    ToastUtils.show(activity, "TODO");
                } else {
                    command.setCommandListener(new CommandListener<Void>() {
                        @Override
                        public void onStart() {
                            // Opens the loading dialog that onProgress updates and every end
                            // callback dismisses.
                            showLoadingDialog(R.string.dialog_download_loading, false);
                        }

                        @Override
                        public void onResult(Void result) {
                            dismissLoadingDialog();
                            // On success the action mode closes and the selection is cleared.
                            // onError, by contrast, leaves the action mode open so the user can
                            // retry.
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            ToastUtils.show(activity, R.string.download_success);
                            mUdiskFileAdapter.setSelectedAll(false, mEditStatus, false);
                        }

                        @Override
                        public void onError(Exception e) {
                            dismissLoadingDialog();
                            ToastUtils.show(activity, R.string.download_failed);
                        }

                        @Override
                        public void onCancel() {
                            dismissLoadingDialog();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }

                        @Override
                        public void onProgress(CommandProgress progress) {
                            // Feeds the command's progress text and percent into the loading
                            // dialog; the percent is narrowed to int.
                            updateLoadingDialog(progress.getMessage(), (int) progress.getProgressPercent());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    mDownloadTask = deviceManger.executeCommand(command);
                }
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    /*****************************************************************************
                             删除操作
     ***************************************************************************/
    private void delete() {
        // Both checks run before the confirmation dialog; the chosen path is decided only when the
        // user confirms.
        final Collection<FileInfo> selectedList = mUdiskFileAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(activity, R.string.please_select_file);
        } else {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.dialog_delete).setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Status 2 means select-all was pressed. If every page is loaded,
                                // the explicit selected list is complete. Otherwise the delete-all
                                // path sends only the unchecked rows and the total. For example,
                                // with 50 files, 20 loaded and 2 unchecked, startDeleteAll gets
                                // those 2 and totalCount 50.
                                if (mEditStatus == 2) {
                                    if (isLoadedDone) {
                                        startDelete(selectedList, pass);
                                    } else {
                                        startDeleteAll(selectedList, mUdiskFileAdapter.getCanceledList(), pass);
                                    }
                                } else {
                                    startDelete(selectedList, pass);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    private void deleteConfirm(final Collection<FileInfo> selectedList) {
        showComfirmPassDialog(getString(R.string.encrypt_input_pass), getString(
                        R.string.encrypt_control_old_pass),
                new InuputCallBack() {
                    @Override
                    public void onEncrypt(String password) {
                    }

                    @Override
                    public void onConfirm(String title) {

                    }

                    @Override
                    public void onModifyPass(String pass, String newPass) {

                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void startDeleteAll(final Collection<FileInfo> selectedList, Collection<FileInfo> canceledList, String
            password) {
        // A request is ignored while a previous delete-all task is still running.
        if (mDeleteAllTask == null || mDeleteAllTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                // Built from the unchecked rows and totalCount, not from selectedList.
                DeviceCommand<Void> command = onCreateDeleteAllCommand(canceledList, password, totalCount);
                command.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.dialog_delete_loading, true);
                    }

                    @Override
                    public void onResult(Void result) {
                        dismissLoadingDialog();
                        // Lowers totalCount by the selected rows held locally, e.g. 50 − 18 gives
                        // 32, then removes those rows from the adapter.
                        totalCount = totalCount - selectedList.size();
                        mUdiskFileAdapter.removeData(selectedList);
                        ToastUtils.show(activity, R.string.delete_success);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtils.show(activity, R.string.delete_failed);
                        // Failure and cancel also close the action mode, so the selection is gone
                        // after any outcome.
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
                    public void onProgress(CommandProgress progress) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                mDeleteAllTask = deviceManger.executeCommand(command);
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    /**
     * 开始删除工作
     */
    private synchronized void startDelete(final Collection<FileInfo> selectedList, String password) {
        // synchronized plus the isDone check drop a delete requested while another delete is
        // running.
        if (mDeleteTask == null || mDeleteTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                DeviceCommand<Void> command = onCreateDeleteCommand(selectedList, password);
                command.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.dialog_delete_loading, true);
                    }

                    @Override
                    public void onResult(Void result) {
                        dismissLoadingDialog();
                        // Keeps totalCount in step with the removed rows, e.g. 12 with 3 deleted
                        // gives 9, then removes them from the adapter.
                        totalCount = totalCount - selectedList.size();
                        mUdiskFileAdapter.removeData(selectedList);
                        ToastUtils.show(activity, R.string.delete_success);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Unlike a failed download, a failed delete ends edit mode and drops the
                        // selection.
                        dismissLoadingDialog();
                        ToastUtils.show(activity, R.string.delete_failed);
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
                    public void onProgress(CommandProgress progress) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                mDeleteTask = deviceManger.executeCommand(command);
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }



    /*****************************************************************************
                        解密控制页面移动到解密界面
     ***************************************************************************/
    private void decrypt() {

        // Same choice as delete: select-all with pages still unloaded takes the "all" path.
        // Neither path runs a command here; both open MyUdiskListActivity and wait for its result.
        if (mEditStatus == 2) {
            if (isLoadedDone) {
                startDecrypt();
            } else {
                startDecryptAll();
            }
        } else {
            startDecrypt();
        }
    }

    /**
     * 解密控制页面移动到解密界面
     */
    private void startDecryptAll() {
        // Passes both the selected and the unchecked rows, plus a true flag, so the next screen
        // can treat the request as everything except the unchecked ones.
        final Collection<FileInfo> selectedList = mUdiskFileAdapter.getSelectedList();
        Collection<FileInfo> unSelectedList = mUdiskFileAdapter.getCanceledList();
        if (selectedList.size() == 0) {
            ToastUtils.show(activity, R.string.please_select_file);
        } else {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                // Request code 2 ties this launch to the check in onActivityResult.
                MyUdiskListActivity.launchForResult(activity, selectedList, unSelectedList,"from_decrypt", true, 2);
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    private void startDecrypt() {
        final Collection<FileInfo> selectedList = mUdiskFileAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(activity, R.string.please_select_file);
        } else {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                // Uses the same request code 2 as the "all" path, so one handler processes either
                // result.
                MyUdiskListActivity.launchForResult(activity, selectedList, "from_decrypt", 2);
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with code 2 for request 2 is handled; any other result, including a plain
        // back press, changes nothing.
        if (requestCode == 2 && resultCode == 2) {
            boolean result = data.getBooleanExtra("result", false);
            boolean isAll = data.getBooleanExtra("isAll", false);
            Log.i(TAG, " 解密结果 = " + result);
            if (result) {
                // On success the decrypted rows leave this list and edit mode ends. An "all"
                // decrypt triggers a reload instead of adjusting totalCount.
                mUdiskFileAdapter.removeData(mUdiskFileAdapter.getSelectedList());
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                if (isAll) {
                    loadData("");
                } else {
                    totalCount = totalCount - mUdiskFileAdapter.getSelectedList().size();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ------------------------------------------------------------------------
    // 系统菜单：编辑（开启编辑模式）
    // ------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity at once, unlike onBackPressed, which first steps up through
        // directories.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                startEditMode();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 加载文件列表：offset 为 0 时替换列表数据，否则追加
     */
    protected synchronized void loadData(String dirId) {
        // Only one list fetch runs at a time; a call made while one is pending is dropped, so
        // callers must not rely on a reload happening.
        if (mGetFileListTask == null || mGetFileListTask.isDone()) {
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                DeviceCommand<GetFileListResult> command = onCreateGetUdiskFileCommand(dirId, "");
                command.setCommandListener(new CommandListener<GetFileListResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(GetFileListResult result) {
                        if (result != null) {
                            // The device total is taken from every non-null result, so local
                            // decrements are replaced on the next page.
                            totalCount = result.getDiskFileTotalNum();
                        }
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (result == null) {
                            isLoadedDone = true;
                        } else {
                            // Pages are taken to hold 20 rows: a page of 20 leaves paging open,
                            // and a page of 7 or a null result marks the end.
                            if (result.getResult().isEmpty() || result.getResult().size() < 20) {
                                isLoadedDone = true;
                            }
                        }

                        Log.i(TAG, " GetFileListResult encrypt mOffset = " + mOffset);
                        // Offset 0 replaces the list. A later page is appended and also posted on
                        // EventBus as a SimpleEvent, so other subscribers receive the new page.
                        if (mOffset == 0) {
                            mUdiskFileAdapter.setData(result != null ? result.getResult() : null);
                        } else {
                            mUdiskFileAdapter.addData(result == null ? null : result.getResult());
                            EventBus.getDefault().post(new SimpleEvent<>(result == null ? null : result.getResult(),
                                    FileType.AllFile));
                        }
                        // The offset follows the adapter count, so the next scroll page starts
                        // after the last row shown.
                        mOffset = mUdiskFileAdapter.getItemCount();

                        // In edit mode, status 2 reapplies select-all so freshly appended rows are
                        // selected too. Status 1 calls setSelectedAll with false.
                        if (mIsOnEdit) {
                            mFloatingActionButton.hide();
                            if (mEditStatus == 2) {
                                mUdiskFileAdapter.setSelectedAll(true, mEditStatus, false);
                            } else if (mEditStatus == 1) {
                                mUdiskFileAdapter.setSelectedAll(false, mEditStatus, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Only the spinner is stopped; mOffset and isLoadedDone stay as they were,
                        // so a later scroll or refresh tries again.
                        mSwipeRefreshLayout.setRefreshing(false);
                        ToastUtils.show(activity, R.string.oprate_failure);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                mGetFileListTask = deviceManger.executeCommand(command);
            } else {
                ToastUtils.show(activity, R.string.not_cloud_disk);
            }
        }
    }

    // ------------------------------------------------------------------------
    // 编辑模式
    // ------------------------------------------------------------------------

    /**
     * start action mode
     */
    public void startEditMode() {
        // The returned mode is kept in mActionMode. Its non-null value is what the list, delete
        // and download handlers check to know edit mode is open.
        mActionMode = ((AppCompatActivity) activity).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(getString(R.string.select_num, 0));
                mode.getMenuInflater().inflate(R.menu.edit_all_select, menu);
                // Treats the first item of edit_all_select as the select-all toggle.
                menuItem = menu.getItem(0);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Android calls this after creation and on every invalidate. Each call runs
                // onEditModeChanged(true), which sets mEditStatus back to 1. Returning false
                // reports that the menu was not changed.
                onEditModeChanged(true, false); // not allow to refresh when on edit
                mFloatingActionButton.hide();
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean isActionItem = false;

                int id = item.getItemId();
                switch (id) {
                    case R.id.opt_all:
                        isActionItem = true;
                        // Each tap flips between status 2 (all selected, title cancel-all) and
                        // status 1 (title select-all). true is passed as isAllBtClick so
                        // onSelectedChanged takes its toggle branch.
                        mEditAllStatus = !mEditAllStatus;
                        if (mEditAllStatus) {
                            mEditStatus = 2;
                            item.setTitle(R.string.opt_cancel_all);
                        } else {
                            mEditStatus = 1;
                            item.setTitle(R.string.opt_all);
                        }
                        mUdiskFileAdapter.setSelectedAll(mEditAllStatus, mEditStatus, true);
                        break;
                }
                return isActionItem;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The floating button returns only when rows remain, matching the empty-list rule
                // in the data observer.
                if (mUdiskFileAdapter.getDataList().size() > 0) {
                    mFloatingActionButton.show();
                }
                onEditModeChanged(false, false);
                if (mActionMode != null) {
                    mActionMode.finish();
                    // Nulling the field marks edit mode as closed for every other mActionMode
                    // check in this class.
                    mActionMode = null;
                }
            }
        });
    }

    /**
     * on Edit mode changed, refresh adapter
     *
     * @param isOnEdit
     */
    public void onEditModeChanged(boolean isOnEdit, boolean isAllBtClick) {
        // Entering edit mode sets status 1, shows the bottom menu and redraws the rows in edit
        // mode. Leaving it resets status and select-all and calls setSelectedAll(false, 0, …) on
        // the adapter.
        mIsOnEdit = isOnEdit;
        mUdiskFileAdapter.setIsOnEditMode(isOnEdit);
        if (mIsOnEdit) {
            mEditStatus = 1;
            mBottomMenuView.show();
            mUdiskFileAdapter.notifyDataSetChanged();
        } else {
            mBottomMenuView.hide();
            mEditStatus = 0;
            mEditAllStatus = false;
            mUdiskFileAdapter.setSelectedAll(mEditAllStatus, mEditStatus, isAllBtClick);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceState state, String message) {
        // Only Disconnected is handled: it shows a toast, clears the static pass and closes the
        // screen.
        switch (state) {
            case Disconnected:
                ToastUtils.show(activity, R.string.not_cloud_disk);
                DeviceManger deviceManger = getDeviceManger();
                // When a non-empty pass no longer matches the device's control password, the
                // device's copy is cleared as well before pass is reset.
                if (deviceManger != null && !pass.isEmpty() && !pass.equals(deviceManger.getControlPass())) {
                    deviceManger.setControlPass("");
                }
                pass = "";
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Records isShare for onStop. For sharing it creates the share directory if needed and places
     * a .nomedia file there so Android's media scanner skips it. The path is returned even if
     * mkdirs failed. Otherwise the download directory constant is returned unchanged.
     */
    protected String getRootShareLocalDir(boolean isShare) {
        this.isShare = isShare;
        String rv;
        if (isShare) {
            File DirD = new File(Constants.HAME_SHARE);
            // 目录不存在时创建
            if (!DirD.exists()) {
                DirD.mkdirs();
            }
            if (DirD.exists()) {
                File file = new File(DirD, ".nomedia");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            rv = DirD.getAbsolutePath();
        } else {
            rv = Constants.HAME_DOWNLOAD;
        }
        return rv;
    }

    @Override
    protected void onStop() {
        // pass is cleared after opening media. It takes the device's control password after
        // opening an ordinary file (openFileFlag 1) or after sharing. With a null DeviceManger,
        // the non-media case also ends with pass cleared.
        DeviceManger deviceManger = getDeviceManger();
        if (openFileFlag == 0) {
            pass = "";
        } else {
            pass = deviceManger != null ? deviceManger.getControlPass() : "";
        }

        if (isShare && deviceManger != null) {
            pass = deviceManger.getControlPass();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending list fetch, finishes any action mode and clears the directory state
        // before unregistering from EventBus.
        super.onDestroy();
        if (mGetFileListTask != null) {
            mGetFileListTask.cancel();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        dirMap.clear();
        dirId = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Drops the current dirId from dirMap if present and returns the last remaining id. For [root,
     * A] with dirId A, it returns root. It returns null when dirMap is empty.
     */
    private String getParentPath() {
        String path = null;
        if (!dirMap.isEmpty()) {
            if (dirMap.contains(dirId)) {
                dirMap.remove(dirId);
            }
            int len = dirMap.size();
            path = dirMap.get(len - 1);
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // At the root it clears the stack and finishes. Otherwise it moves up one directory and
        // reloads from offset 0 so the parent's rows replace the current ones.
        if (dirId.equals(RootDirectory)) {
            dirMap.clear();
            finish();
        } else {
            dirId = getParentPath();
            mOffset = 0;
            loadData(dirId);
        }
    }

    /**
     * Same as onBackPressed, except that a null view does nothing.
     */
    public void onBackClick(View view) {
        if (view != null) {
            if (dirId.equals(RootDirectory)) {
                dirMap.clear();
                finish();
            } else {
                dirId = getParentPath();
                mOffset = 0;
                loadData(dirId);
            }
        }
    }

    /**
     * Subclasses may override this to change how rows are laid out; the default is a vertical
     * list.
     */
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    protected UdiskFileAdapter getUdiskFileAdapter() {
        return mUdiskFileAdapter;
    }

    /**
     * Appends the next page when more remain, using the adapter's current count as the offset.
     * from and fileType are not read here.
     */
    protected void loadDataMore(String from, FileType fileType) {
        Log.i(TAG, " 加密文件 loadDataMore ");
        if (!isLoadedDone) {
            mOffset = mUdiskFileAdapter.getItemCount();
            loadData("");
        }
    }

    /**
     * Delivered on the main thread, so removeDetailData can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EncryptEvent event) {
        if (event != null && event.getData() != null) {
            Log.i(TAG, " 删除 event.getData().name = " + event.getData().getName());
            removeDetailData(event.getData());
        }
    }

    /**
     * Music events are handled the same way as encrypt events: the matching row is removed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MusicEvent event) {
        if (event != null && event.getData() != null) {
            Log.i(TAG, " 删除 event.getData().name = " + event.getData().getName());
            removeDetailData(event.getData());
        }
    }

    /**
     * Searches from the end for the first row whose cloud URL equals the event's. It removes that
     * one row and lowers totalCount by 1. Rows with a null URL never match. Once no rows remain,
     * setData(null) resets the adapter.
     */
    public void removeDetailData(FileInfo fileInfo) {
        if (mUdiskFileAdapter == null) {
            return;
        }
        int size = mUdiskFileAdapter.getDataList().size();
        for (int i = size - 1; i >= 0; i--) {
            if (mUdiskFileAdapter.getDataList().get(i).getCloudUrl() != null && mUdiskFileAdapter.getDataList().get(i)
                    .getCloudUrl().equals(fileInfo.getCloudUrl())) {
                mUdiskFileAdapter.removeData(mUdiskFileAdapter.getDataList().get(i));
                totalCount--;
                break;
            }
        }
        if (mUdiskFileAdapter.getDataList().isEmpty()) {
            mUdiskFileAdapter.setData(null);
        }
    }
}
