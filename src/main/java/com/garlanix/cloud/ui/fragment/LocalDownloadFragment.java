/*
 * Shows the files of a local download folder in a list. The user can move into subfolders, open
 * files in a viewer chosen by file type, create folders, delete entries, upload entries to the
 * cloud disk, and run a pending device download into the folder now shown. The folder shown is
 * held in dir, and dirMap records the folders visited so that back navigation can return to them.
 * The pending download state (selection, unselected items, file type, all flag, folder id) is kept
 * on the host activity and read and written through the protected getter and setter pairs. Listing
 * and deleting run in background tasks, and device downloads run through the device manager. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.api.MusicEvent;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.dao.LocalDownloadDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadFileDirCommand;
import com.garlanix.cloud.device.command.ShareFilesCommand;
import com.garlanix.cloud.device.command.SyncFileCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.BaseTabActivity;
import com.garlanix.cloud.ui.activity.LocalDiskActivity;
import com.garlanix.cloud.ui.activity.MusicPlayActivity;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.cloud.ui.adapter.DownloadFileAdapter;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.common.utils.AsyncTask;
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
 * Fixes the type parameters of the base list fragment to FileInfo items and Void command results,
 * and supplies the base class with the adapter, layout, menu, DAO and upload commands.
 */
public class LocalDownloadFragment extends BaseLocalDataListFragment<FileInfo, Void> {

    private static final String TAG = LocalDownloadFragment.class.getSimpleName();

    /**
     * Root download folder. onBackPressed compares dir against it to decide whether back leaves
     * this fragment or climbs one folder.
     */
    private static String RootDir = Constants.HAME_DOWNLOAD;

    private RelativeLayout createFolder;

    private RelativeLayout downloadHere;

    /**
     * Current folder. Folder creation, listing and downloads all resolve paths against it, and
     * onClick and onBackPressed change it.
     */
    private String dir = RootDir;// 获取应用下载的文件夹

    /**
     * Folders visited so far, in order. Entries are added only if they are not already present,
     * and getParentPath uses the last entry once the current folder has been removed.
     */
    private LinkedList<String> dirMap = new LinkedList<>();

    private DownloadFileAdapter mAdapter;

    /**
     * Running device download. While it is set and not done, both start methods do nothing, so
     * only one download runs at a time.
     */
    private CommandTask<Void> mDownloadTask;

    /**
     * Confirmation dialog shown by startDownloadCancel.
     */
    protected MaterialDialog mProgressDialog;
    /**
     * The list and delete tasks are kept so that loadData and startDelete can skip a request while
     * the previous task has not finished.
     */
    private GetListTask mGetListTask;
    private DeleteTask mDeleteTask;


    @Override
    protected DeviceCommand onCreateUploadCommand(Collection<FileInfo> upShareDataList) {
        ShareFilesCommand shareFilesCommand = new ShareFilesCommand(getActivity());
        shareFilesCommand.setLocalDownloadInfooList(upShareDataList);
        return shareFilesCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateUploadAllCommand(Collection<FileInfo> unSelectList) {
        SyncFileCommand syncFileCommand = new SyncFileCommand(getActivity());
        syncFileCommand.setUnSelectList(unSelectList);
        return syncFileCommand;
    }

    /**
     * Builds a download of the items the user selected. It uses the file type stored on the host
     * activity, and the target is the folder now shown.
     */
    private DeviceCommand<Void> onCreateDownloadCommand(Collection<FileInfo> selectList) {
        //文件夹和文件下载
        DownloadFileDirCommand downloadFileDirCommand = new DownloadFileDirCommand(getActivity());
        downloadFileDirCommand.setFileInfoList(selectList);
        downloadFileDirCommand.setFileType(getDownloadFileType());
        downloadFileDirCommand.setLocalDir(dir);
        return downloadFileDirCommand;
    }

    /**
     * Builds a download of everything except unSelectList. It also passes the remote folder id
     * stored on the host activity, and the local target is the folder now shown.
     */
    private DeviceCommand<Void> onCreateDownloadAllCommand(Collection<FileInfo> unSelectList) {
        //文件夹和文件下载
        DownloadFileDirCommand downloadFileCommand = new DownloadFileDirCommand(getActivity());
        downloadFileCommand.setFileType(getDownloadFileType());
        downloadFileCommand.setUnSelectList(unSelectList);
        downloadFileCommand.setLocalDir(dir);
        downloadFileCommand.setDirId(getDirId());
        return downloadFileCommand;
    }

    @Override
    protected LocalDataInfoDao onCreateLocalDataInfoProvider() {
        return LocalDownloadDao.getInstance();
    }

    @Override
    protected int getMenu() {
        return R.menu.my_download;
    }

    /**
     * The divider decoration is added on every call, but the adapter is created only once and then
     * reused. Selection changes update the count text and the bottom bar, and item clicks go to
     * onClick.
     */
    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(),
                1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new DownloadFileAdapter();
            mAdapter.setDownloadFileAdapterListener(new DownloadFileAdapter.DownloadFileAdapterListener() {
                @Override
                public void onSelectedChanged(int num, boolean isAllBtClick) {
                    setSelectNumStr(num, isAllBtClick);
                    onChangeBottomStatu(num);
                }

                @Override
                public void onItemClick(int position, FileInfo fileInfo) {
                    if (fileInfo != null) {
                        onClick(fileInfo);
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    public FileType getFileType() {
        return FileType.Other;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Posted to the refresh layout so that the refresh indicator and the first load run on the UI
     * thread once the view is attached.
     */
    @Override
    protected void initData() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                // Puts the starting folder into dirMap so that back navigation has a bottom entry.
                if (!dirMap.contains(dir)) {
                    dirMap.add(dir);
                }
                loadData(0);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createFolder = (RelativeLayout) view.findViewById(R.id.create_folder_layout);
        downloadHere = (RelativeLayout) view.findViewById(R.id.download_file_destination);
        // The create-folder and download-here buttons are shown only when the host activity holds
        // a non-empty download selection.
        if (getDownloadList() != null && !getDownloadList().isEmpty()) {
            showCreateFolderBt(true);
        }
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolder();
            }
        });

        downloadHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDownloadList() != null && !getDownloadList().isEmpty()) {
                    // The activity's all flag decides which command is used: the all variant
                    // downloads everything except the unselected items.
                    if (isAll()) {
                        startDownloadAll();
                    } else {
                        startDownload();
                    }
                }
            }
        });
    }

    /**
     * Shows or hides both buttons together and calls hideEdit on the host activity with the same
     * boolean value as isVisible. The host must be a LocalDiskActivity because the cast is not
     * checked.
     */
    private void showCreateFolderBt(boolean isVisible) {
        Activity activity = getActivity();
        if (!isVisible) {
            createFolder.setVisibility(View.GONE);
            downloadHere.setVisibility(View.GONE);
            ((LocalDiskActivity) activity).hideEdit(false);
        } else {
            ((LocalDiskActivity) activity).hideEdit(true);
            createFolder.setVisibility(View.VISIBLE);
            downloadHere.setVisibility(View.VISIBLE);
        }
    }

    private void createFolder() {
        showInputFileNameDialog(getString(R.string.create_new_folder), getString(R.string.input_folder_name), new InuputCallBack() {
            @Override
            public void onEncrypt(String pass) {

            }

            @Override
            public void onModifyPass(String newPass, String reNewPass) {

            }

            @Override
            public void onConfirm(String name) {
                startCreateFolder(name);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Creates a subfolder of the current folder. For example, with dir ".../Download/a" and the
     * name "b", it creates ".../Download/a/b" and reloads the list. A null or empty name does
     * nothing.
     */
    private void startCreateFolder(String name) {
        if (name == null || name.equals("")) {
        } else {
            try {
                String rootPath = getLocalDir();
                File file = new File(rootPath, name);
                // If the folder already exists, nothing happens, with no toast and no reload.
                if (!file.exists()) {
                    file.mkdirs();
                    ToastUtils.show(getActivity(), R.string.create_folder_success);
                    dismissLoadingDialog();
                    loadData(0);
                }
            } catch (Exception e) {
                ToastUtils.show(getActivity(), R.string.create_folder_failed);
            }
        }
    }

    /**
     * Downloads the selected items into the current folder. It returns silently when there is no
     * device manager or the device is not connected, and it is ignored while a previous download
     * is still running.
     */
    private void startDownload() {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }
            final DeviceCommand<Void> downloadCommand = onCreateDownloadCommand(getDownloadList());
            downloadCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {
                    // Clears any canceled flag left from an earlier run before the loading dialog
                    // appears.
                    downloadCommand.setCanceled(false);
                    showLoadingDialog(R.string.dialog_download_loading, false);
                }

                @Override
                public void onResult(Void aVoid) {
                    dismissLoadingDialog();
                    ToastUtils.show(getActivity(), R.string.download_success);
                    // Success and failure reset the same activity state: the selection, the all
                    // flag and the file type. Both then hide the buttons and close the host
                    // activity.
                    if (getDownloadList() != null) {
                        setDownloadList(null);
                    }
                    setIsAll(false);
                    setDownloadFileType(null);
                    showCreateFolderBt(false);

                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseTabActivity) {
                        ((LocalDiskActivity) activity).finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                    ToastUtils.show(
                            getActivity(),
                            getString(R.string.download_failed));
                    if (getDownloadList() != null) {
                        setDownloadList(null);
                    }
                    setIsAll(false);
                    setDownloadFileType(null);
                    showCreateFolderBt(false);
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseTabActivity) {
                        ((LocalDiskActivity) activity).finish();
                    }
                }

                // A cancel from the command only closes the dialog. The pending selection stays on
                // the activity.
                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                }

                // Each progress report redraws the progress dialog with the command's message and
                // its percent truncated to int. The dialog's cancel button does not stop anything
                // itself; it opens the confirmation in startDownloadCancel.
                @Override
                public void onProgress(final CommandProgress downloadProgress) {
                    if (downloadProgress != null) {
                        downLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent(), new HameDialogClick() {
                            @Override
                            public void onCancel(View v) {
                                Log.i("dev_tag", " downloadProgress = " + String.valueOf(downloadProgress));
                                startDownloadCancel(downloadCommand, deviceManger);
                            }

                            @Override
                            public void onPositive(View v) {

                            }
                        });
                    }
                }

                @Override
                public void onComplete() {
                }
            });
            // Keeping the returned task is what turns the guard at the top of this method into a
            // single-download lock.
            mDownloadTask = deviceManger.executeCommand(downloadCommand);
        }
    }

    /**
     * Same flow as startDownload, but the command takes unSelectList and the folder id. On
     * completion it also clears the unselected list and the folder id.
     */
    private void startDownloadAll() {
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }
            final DeviceCommand<Void> downloadAllCommand = onCreateDownloadAllCommand(getUnSelectList());
            downloadAllCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {
                    showLoadingDialog(R.string.dialog_download_loading, false);
                }

                @Override
                public void onResult(Void aVoid) {
                    dismissLoadingDialog();
                    ToastUtils.show(getActivity(), R.string.download_success);
                    if (getDownloadList() != null) {
                        setDownloadList(null);
                    }
                    if (getUnSelectList() != null) {
                        setUnSelectList(null);
                    }
                    setIsAll(false);
                    setDownloadFileType(null);
                    setDirId(null);
                    showCreateFolderBt(false);
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseTabActivity) {
                        ((LocalDiskActivity) activity).finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                    ToastUtils.show(
                            getActivity(),
                            getString(R.string.download_failed) + ExceptionString.getErrorMessage(getActivity(), (e.getCause() != null ? e.getCause() : e).getLocalizedMessage()));
                    if (getDownloadList() != null) {
                        setDownloadList(null);
                    }
                    if (getUnSelectList() != null) {
                        setUnSelectList(null);
                    }
                    setIsAll(false);
                    setDirId(null);
                    setDownloadFileType(null);
                    showCreateFolderBt(false);
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseTabActivity) {
                        ((LocalDiskActivity) activity).finish();
                    }
                }

                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                }

                @Override
                public void onProgress(final CommandProgress downloadProgress) {
                    if (downloadProgress != null) {
                        downLoadingDialog(downloadProgress.getMessage(), (int) downloadProgress.getProgressPercent(), new HameDialogClick() {
                            @Override
                            public void onCancel(View v) {
                                Log.i("dev_tag", " downloadProgress = " + String.valueOf(downloadProgress));
                                startDownloadCancel(downloadAllCommand, deviceManger);
                            }

                            @Override
                            public void onPositive(View v) {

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

    /**
     * Asks the user to confirm cancelling. Only the positive button acts; the other callbacks just
     * call the defaults.
     */
    private void startDownloadCancel(final DeviceCommand<Void> downloadCommand, final DeviceManger deviceManger) {
        mProgressDialog = new MaterialDialog.Builder(getActivity()).content(R.string.dialog_download_cancel).positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background).negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The listener check makes a second confirmation a no-op, because the
                        // first one sets the listener to null below.
                        if (downloadCommand.getCommandListener() != null && mDownloadTask != null) {
                            downloadCommand.setCanceled(true);
                            mDownloadTask.cancel();
                            // Clearing the field lets startDownload or startDownloadAll run again
                            // right away.
                            mDownloadTask = null;
                            // Detaching the listener stops later command callbacks from reaching
                            // this fragment after it has finished the activity.
                            downloadCommand.setCommandListener(null);
                            deviceManger.cancelTask();

                            Activity activitys = getActivity();
                            if (activitys != null && activitys instanceof BaseTabActivity) {
                                ((LocalDiskActivity) activitys).finish();
                            }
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
                }).show();
    }

    /**
     * The base class handles the upload first. After that, this method stops with a toast when no
     * cloud device is connected, otherwise it passes the selection, file type and all flag on.
     */
    @Override
    protected void uploadFiles(Collection<FileInfo> selectList, boolean isAll) {
        super.uploadFiles(selectList, isAll);
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(getActivity(), R.string.not_cloud_disk);
            return;
        }
        // 跳转到我的云盘，选择上传到的文件夹
        MyUdiskListActivity.launch(getActivity(), selectList, getFileType(), isAll);
    }

    /**
     * These accessors read and write the pending download state on the host activity. When the
     * activity is missing or not a BaseTabActivity, getters return null or false and setters do
     * nothing.
     */
    protected Collection<FileInfo> getDownloadList() {
        Activity activity = getActivity();
        return (activity != null && activity instanceof BaseTabActivity) ? ((LocalDiskActivity) activity).getDownloadList() : null;
    }

    protected void setDownloadList(List<FileInfo> selectList) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            ((LocalDiskActivity) activity).setDownloadList(selectList);
        }
    }

    protected Collection<FileInfo> getUnSelectList() {
        Activity activity = getActivity();
        return (activity != null && activity instanceof BaseTabActivity) ? ((LocalDiskActivity) activity).getUnSelectList() : null;
    }

    protected void setUnSelectList(List<FileInfo> unSelectList) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            ((LocalDiskActivity) activity).setUnSelectList(unSelectList);
        }
    }

    protected FileType getDownloadFileType() {
        Activity activity = getActivity();
        return (activity != null && activity instanceof BaseTabActivity) ? ((LocalDiskActivity) activity).getFileType() : null;
    }

    protected void setDownloadFileType(FileType fileType) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            ((LocalDiskActivity) activity).setFileType(fileType);
        }
    }

    protected boolean isAll() {
        Activity activity = getActivity();
        return (activity != null && activity instanceof BaseTabActivity) ? ((LocalDiskActivity) activity).isAll() : false;
    }

    protected void setIsAll(boolean isAll) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            ((LocalDiskActivity) activity).setIsAll(isAll);
        }
    }

    protected String getDirId() {
        Activity activity = getActivity();
        return (activity != null && activity instanceof BaseTabActivity) ? ((LocalDiskActivity) activity).getDirId() : null;
    }

    protected void setDirId(String dirId) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            ((LocalDiskActivity) activity).setDirId(dirId);
        }
    }

    /**
     * The offset is ignored: the whole current folder is always reloaded. A call made while a load
     * is still running is dropped, not queued.
     */
    @Override
    protected synchronized void loadData(int offset) {
        // A new task is created each time because an AsyncTask instance can run only once.
        if (mGetListTask == null || mGetListTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetListTask = new GetListTask();
            mGetListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected synchronized void startDelete(Collection<FileInfo> selectedList) {
        if (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            mDeleteTask = new DeleteTask(selectedList);
            mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the entries of dir off the UI thread and hands them to the adapter.
     */
    private class GetListTask extends AsyncTask<Void, Void, List<FileInfo>> {
        public GetListTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<FileInfo> doInBackground(Void... params) {
            // dir is read when the background work starts, so a folder change made just before the
            // load is picked up. If the DAO instance is null, the result is null.
            return (LocalDownloadDao.getInstance() == null) ? null : LocalDownloadDao.getInstance().getDataListFromDir(dir);
        }

        @Override
        protected void onPostExecute(List<FileInfo> dataInfoList) {
            super.onPostExecute(dataInfoList);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Marks the first load as complete for the base class, whatever the result.
            isLoadedDone = true;
            mMultiChoiceAdapter.setData(dataInfoList);
            if (mMultiChoiceAdapter.getDataList().size() == 0) {
            }
            // When edit mode is active and mEditStatus is 2, select-all is applied again so that
            // the fresh list keeps the selection state.
            if (mIsOnEdit && mEditStatus == 2) {
                // 计数
                mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, false);
            }
        }
    }

    /**
     * Deletes the given entries through the base class DAO and updates the list on the UI thread,
     * showing a loading dialog meanwhile.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private Collection<FileInfo> dataInfoList;

        public DeleteTask(Collection<FileInfo> dataInfoList) {
            this.dataInfoList = dataInfoList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.string.dialog_delete_loading, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            dataInfoList.toArray();
            // A null result is treated as failure in onPostExecute.
            return mLocalDataInfoDao.deleteDataInfo(dataInfoList);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            if (result != null && result) {
                dataInfoList.toArray();
                // An empty collection that the DAO reported as deleted removes every row currently
                // in the adapter. Otherwise only the passed entries are removed.
                if (dataInfoList.isEmpty()) {
                    mMultiChoiceAdapter.removeData(mMultiChoiceAdapter.getDataList());
                } else {
                    mMultiChoiceAdapter.removeData(dataInfoList);
                }
                ToastUtils.show(getActivity(), R.string.delete_success);
            } else {
                ToastUtils.show(getActivity(), R.string.delete_failed);
            }
        }
    }

    /**
     * A folder becomes the current folder, is added to dirMap if absent, and is listed. A file is
     * opened by the first check that matches, in the order music, video, image, and otherwise the
     * generic opener.
     */
    private void onClick(FileInfo fileInfo) {
        if (fileInfo.isDirectory()) {
            dir = fileInfo.getPath();
            if (!dirMap.contains(dir)) {
                dirMap.add(dir);
            }
            loadData(0);
        } else {
            File file = new File(fileInfo.getPath());
            // 打开本地文件，如果是视频，跳转到本地视频播放界面播放
            if (ImageUtils.isLocalMusic(file.getAbsolutePath(), file.getName())) {
                MusicPlayActivity.launch(getActivity(), fileInfo, "from_local");
            } else if (ImageUtils.isLocalVideo(file.getAbsolutePath(), fileInfo.getName())) {//本地视频
                VideoViewActivity.launch(getActivity(), fileInfo, "from_local");
            } else if (ImageUtils.isImage(fileInfo.getName())) {//本地图片
                List<FileInfo> fileInfoList = new ArrayList<>();
                fileInfoList.add(fileInfo);
                // An image opens in the detail viewer on its own, as a one-item list at index 0.
                PhotoDetailActivity.launch(getActivity(), fileInfoList, 0, null, "from_local", fileInfoList.size());
            } else {
                FileUtils.openLocalFile(getActivity(), file);
            }

        }
    }

    /**
     * Removes the current folder from dirMap and returns the new last entry. For example, with
     * [root, root/a, root/a/b] and dir root/a/b, it returns root/a and leaves [root, root/a]. It
     * returns null when dirMap is empty.
     */
    public String getParentPath() {
        String s = null;
        if (!dirMap.isEmpty()) {
            if (dirMap.contains(this.dir)) {
                dirMap.remove(this.dir);
            }
            int len = dirMap.size();
            // The parent is the folder visited before the current one, in visit order, not the
            // parent worked out from the path.
            s = dirMap.get((len - 1));
        }
        return s;
    }

    public String getLocalDir() {
        return this.dir;
    }

    public LinkedList<String> getDirMap() {
        return this.dirMap;
    }

    /**
     * Back first leaves edit mode. Otherwise it climbs one folder and reloads, and only at the
     * root does it return false so that the activity handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (mActionMode != null) {// 编辑模式
            mActionMode.finish();
            mActionMode = null;
            onEditModeChanged(false, true);// 重新设置成非编辑模式
            return true;
        } else {
            // Leaving from the root empties the history, so the next visit starts clean.
            if (dir.equals(RootDir)) {
                dirMap.clear();
                return false;// 放行,执行上一层的逻辑
            } else {
                // The result of getParentPath becomes the new current folder.
                dir = getParentPath();
                loadData(0);
            }
            return true;
        }

    }

    /**
     * Delivered on the main thread because it changes the adapter. It removes the entry carried by
     * the event from the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MusicEvent event) {
        if (event != null && event.getData() != null) {
            Log.i("dev_tag", " local播放界面 删除音乐 ");
            mMultiChoiceAdapter.removeData(event.getData());
        }
    }

    /**
     * Unregisters the EventBus subscription that onCreate registered, so events stop reaching the
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes the first row, searching from the end, whose path equals the given file's path. It
     * deletes that row's record with a new DAO instance and takes it out of the adapter. Nothing
     * matches when the given path is null.
     */
    public void removeDetailData(FileInfo fileInfo) {
        if (mAdapter != null) {
            // The list is copied so that the loop can scan it while the adapter's own list is
            // changed.
            List<FileInfo> dataList = new ArrayList<>(mAdapter.getDataList());
            int size = dataList.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    if (fileInfo.getPath() != null && dataList.get(i).getPath().equals(fileInfo.getPath())) {
                        boolean isDeleted = new LocalDownloadDao(getActivity()).deleteDataInfo(dataList.get(i));
                        if (isDeleted) {
                            // The total count goes down only if the DAO reports the delete; the
                            // row is removed from the adapter either way.
                            totalCount--;
                        }
                        Log.i("dev_tag", " 删除本地图片 fileInfo = " + fileInfo.getId());
                        mAdapter.removeData(dataList.get(i));
                        // Only one match is handled; any duplicates with the same path stay in the
                        // list.
                        break;
                    }
                }
            }
            // An emptied list is reset to null data through setData.
            if (mAdapter.getDataList().isEmpty()) {
                mAdapter.setData(null);
            }
        }
    }
}
