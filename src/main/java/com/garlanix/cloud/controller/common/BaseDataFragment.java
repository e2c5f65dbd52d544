/*
 * Base for list screens built on a RecyclerView, a MultiChoiceAdapter and an optional
 * SwipeRefreshLayout. initAdapter connects the adapter, empty-view toggling, throttled end-of-list
 * paging and pull-to-refresh to the overridable hooks onLoadMore, onDataRefresh and showEmptyView,
 * then calls initData; mRecyclerView must be set before it runs. Sharing starts in shareData,
 * which checks the selection and asks for confirmation. It then either has the device prepare
 * files through a ShareFileCommand or shares local files directly, and both paths end by passing
 * file Uris to FileUtils.shareLocalFiles. isShare is set when a share is confirmed and cleared
 * again on cancel or failure.
 */
package com.garlanix.cloud.controller.common;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.ShareFileCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.RecyclerOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDataFragment<Data> extends BaseFragment {

    /**
     * Position of the next page to request; subclasses advance it as pages arrive.
     */
    protected int offset = 0;
    /**
     * When true, scroll-triggered paging does nothing.
     */
    protected boolean isLoadDone = false;
    protected boolean mIsOnEdit = false;
    protected boolean isAll = false;
    protected boolean isShare = false;

    /**
     * ALL_MODE means select-all: cloud shares go out with setAll and the deselected items as
     * exclusions, and local shares may reload the full list.
     */
    protected PickType mEditStatus = PickType.NORMAL;

    /**
     * The command is kept so the cancel dialog can flag it and clear its data. While shareTask is
     * non-null and not done, a second cloud share is ignored.
     */
    protected DeviceCommand<List<FileInfo>> shareCommand;
    protected CommandTask<List<FileInfo>> shareTask;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected MultiChoiceAdapter multiChoiceAdapter;
    protected RecyclerView mRecyclerView;

    /**
     * Elapsed-realtime timestamp of the last scroll-triggered load; 0 means none has been sent
     * yet.
     */
    protected long lastSendTime = 0;

    /**
     * Resolves only when the host activity is a BaseTabActivity; otherwise returns null.
     */
    public Fragment getTagFragment(String tag) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            return ((BaseTabActivity) activity).getTagFragment(tag);
        }
        return null;
    }

    public enum RequestMode {
        FIRST,
        LOAD_MORE,
        REFRESH,
    }

    public FileType getFileType() {
        return FileType.AllFile;
    }

    /**
     * Also false when no adapter has been created.
     */
    public boolean hasData() {
        if (multiChoiceAdapter != null) {
            return !multiChoiceAdapter.getDataList().isEmpty();
        }
        return false;
    }

    protected abstract MultiChoiceAdapter<Data, ?> onCreateAdapter();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected void initAdapter() {
        if (getLayoutManager() != null) {
            mRecyclerView.setLayoutManager(getLayoutManager());
        }

        // The observer and the adapter attachment are skipped when the subclass returns null, but
        // the scroll and refresh listeners are still added.
        multiChoiceAdapter = onCreateAdapter();
        if (multiChoiceAdapter != null) {
            mRecyclerView.setAdapter(multiChoiceAdapter);
            multiChoiceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // Only onChanged is overridden, so the empty view follows full data-set changes
                // and not item-range notifications.
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (multiChoiceAdapter.getDataList().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                }
            });
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(mContext, true, true) {

            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                if (isLoadDone) {
                    return;
                }
                // Throttle page requests to at most one per 500 ms
                long currentTime = SystemClock.elapsedRealtime();
                // Example: triggers at 1000 ms and 1300 ms send only the first request; a trigger
                // at 1600 ms sends again.
                if (lastSendTime == 0 || (currentTime - lastSendTime) > 500) {
                    onLoadMore(multiChoiceAdapter.getDataList().size());
                    lastSendTime = currentTime;
                }
            }
        });

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onDataRefresh();
                }
            });
        }
        // initData runs last, after the adapter and listeners exist.
        initData();
    }

    protected void initData() {

    }

    protected void showEmptyView(boolean show){

    }
    protected boolean onLoadMore(int lastPosition) {
        return false;
    }

    public boolean onDataRefresh() {
        return false;
    }

    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
    }

    public String getDirId() {
        return null;
    }

    @Override
    public void onDeviceStateChanged(final DeviceManger deviceManger, DeviceState deviceState) {
    }

    /**
     * Entry point for sharing from the list or from one item. A share is refused for a directory,
     * for select-all of anything but photos, and for several items that are not all photos.
     * Otherwise a confirmation dialog starts the cloud or local path.
     */
    protected void shareData(String from, FileInfo fileInfo) {
        List<FileInfo> shareList = new ArrayList<>();
        // When an adapter exists, its selected rows are used and fileInfo is ignored, even if the
        // selection is empty.
        if (multiChoiceAdapter != null) {
            shareList.addAll(multiChoiceAdapter.getSelectedList());
        } else if (fileInfo != null) {
            shareList.add(fileInfo);
        }
        if (shareList == null || shareList.isEmpty()) {
            Toast.makeText(mContext, R.string.no_select, Toast.LENGTH_SHORT).show();
            return;
        }
        int selectCount = shareList.size();
        // Only the first item is checked for being a directory.
        if (shareList.get(0).getFileType() == FileType.Directory) {
            showErrorDialog(getString(R.string.share_direcory_not_supported), Toast.LENGTH_SHORT);
            return;
        }
        // 分享和全选的数据必须为照片
        if (mEditStatus == PickType.ALL_MODE && shareList.get(0).getFileType() != FileType.Photo) {
            showErrorDialog(getString(R.string.share_only_multi_photo), Toast.LENGTH_SHORT);
            return;
        }
        // With more than one item every item must be a photo; a single item may be any type that
        // is not a directory.
        for (FileInfo shareFile : shareList) {
            if (selectCount > 1 && shareFile.getFileType() != FileType.Photo) {
                showErrorDialog(getString(R.string.share_only_one), Toast.LENGTH_SHORT);
                return;
            }
        }

        new LoadingDialog.Builder(mContext).cancelable(true).autoDismiss(true).title(getString(R.string.share)).titleGravity(GravityEnum.CENTER)
                .content(getString(R.string.share_confirm),
                        R.mipmap.ico_select_update).callback(new LoadingDialog.HameDialogClick() {
            @Override
            public void onNegative(LoadingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(LoadingDialog dialog) {
                isShare = true;
                // from must be non-null here because equals is called on it; any value other than
                // "from_local" goes to the device.
                if (!from.equals("from_local")) {//在磁盘是正常分享
                    // The adapter's canceled list is passed as the unselected set, or an empty
                    // list without an adapter.
                    startShareCloudData(from, shareList, (multiChoiceAdapter != null ? multiChoiceAdapter.getCanceledList() : new ArrayList<FileInfo>()), getFileType());
                } else {
                    startShareLocalData(shareList, mEditStatus == PickType.ALL_MODE, getFileType());
                }
            }

            @Override
            public void onAny(LoadingDialog dialog) {
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * When external storage is mounted, makes sure the share directory exists and holds an empty
     * .nomedia file, which keeps media scanners from indexing it; a failure creating that file is
     * only printed. Otherwise returns the download path without creating anything.
     */
    protected String getRootShareLocalDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File parent = new File(Constants.HAME_SHARE);
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File nomedia = new File(parent, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return parent.getAbsolutePath();
        }
        return Constants.HAME_DOWNLOAD;
    }

    /**
     * Fills the command with select-all state, exclusions, the current directory, the file type
     * and the local target directory; subclasses may override it to build a different command.
     */
    protected DeviceCommand<List<FileInfo>> onCreateShareCommand(String from, List<FileInfo> fileInfoList, Collection<FileInfo> unSelectList, FileType type) {
        ShareFileCommand command = new ShareFileCommand(mContext);
        command.setAll(mEditStatus == PickType.ALL_MODE);
        command.setFrom(from);
        command.setFileInfoList(fileInfoList);
        command.setUnSelectList(unSelectList);
        command.setDirId(getDirId());
        command.setFileType(type);
        command.setLocalDir(getRootShareLocalDir());
        command.setCanceled(false);
        return command;
    }

    /**
     * Ignored while an earlier share task is still running. Refused with a notice while the device
     * is uploading, and with a toast when no connected device exists.
     */
    protected void startShareCloudData(String from, final List<FileInfo> shareList, Collection<FileInfo> unSelectList, final FileType fileType) {
        final DeviceManger deviceManger = getDeviceManger();
        if (shareTask == null || shareTask.isDone()) {
            if (deviceManger != null && deviceManger.isConnected()) {

                if (deviceManger.isUploading()) {
                    showErrorDialog(getString(R.string.uploading_data_no_display), Toast.LENGTH_SHORT);
                    return;
                }

                shareCommand = onCreateShareCommand(from, shareList, unSelectList, fileType);
                shareCommand.setCanceled(false);
                shareCommand.setCommandListener(new CommandListener<List<FileInfo>>() {
                    @Override
                    public void onCancel() {
                        isShare = false;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Exception e) {
                        isShare = false;
                        showErrorDialog(getString(R.string.share_failed), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (progress != null) {
                            // The overall percentage is truncated to an int for the dialog.
                            updateDialog(getString(R.string.share_buffring), (int) progress.getAllProgressPercent());
                        }
                    }

                    @Override
                    public void onResult(List<FileInfo> fileInfoList) {
                        // Results whose local file is missing are skipped, so the share may carry
                        // fewer Uris than results.
                        if (!fileInfoList.isEmpty()) {
                            try {
                                ArrayList<Uri> shareList = new ArrayList<>();
                                File temp;
                                for (FileInfo shareInfo : fileInfoList) {
                                    temp = new File(shareInfo.getPath());
                                    if (temp.exists()) {
                                        shareList.add(Uri.fromFile(temp));
                                    }
                                }
                                dismissDialog();
                                // Files above 1.5 GiB get an extra notice
                                if (fileInfoList.get(0) != null && fileInfoList.get(0).getSize() > 1.610612736E9) {
                                    showSuccessDialog(getString(R.string.share_buffring_done_but_toolarge), Toast.LENGTH_SHORT);
                                }
                                FileUtils.shareLocalFiles(getActivity(), fileType, shareList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isShare = false;
                                showErrorDialog(getString(R.string.share_failed), Toast.LENGTH_SHORT);
                            }
                        } else {
                            isShare = false;
                            showErrorDialog(getString(R.string.share_failed), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onStart() {
                        // The flag is cleared again at start so a cancel left over from an earlier
                        // run does not affect this command.
                        shareCommand.setCanceled(false);
                        showCancelDialog(getString(R.string.share), getString(R.string.share_ing), Toast.LENGTH_SHORT, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                // Flags and cancels the command, then drops the task so a new
                                // share can start. The device manager's own cancel runs 800 ms
                                // later on the main thread. Detaching the listener keeps late
                                // callbacks of this command from updating the UI.
                                dialog.cancel();
                                shareCommand.setCanceled(true);
                                shareTask.cancel();
                                shareTask = null;
                                Handler mHander = new Handler(Looper.getMainLooper());
                                mHander.postDelayed(new Runnable() {
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                                shareCommand.setCommandListener(null);
                                shareCommand.clearData();
                            }
                        });
                    }
                });
                shareTask = deviceManger.executeCommand(shareCommand);
            } else {
                Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hook for select-all local sharing of one file type; the default null makes that share fail.
     */
    protected List<FileInfo> getFileList() {
        return null;
    }

    /**
     * Shares files already on the phone without involving the device; the loading view shown first
     * is dismissed before the share starts.
     */
    protected void startShareLocalData(List<FileInfo> shareList, boolean isSelectAll, FileType fileType) {

        showLoading(getString(R.string.share_ing));

        List<FileInfo> listData = new ArrayList<>();
        ArrayList<Uri> fileUris = new ArrayList<>();
        File temp;
        if (isSelectAll) { // 全选的时候重新获取要分享的数据
            if (fileType != FileType.AllFile) {
                listData = getFileList();
            } else {
                // For AllFile in select-all mode the given selection is used as it is.
                listData.addAll(shareList);
            }
        } else {
            listData.addAll(shareList);
        }
        // A null list from getFileList counts as empty and fails the share.
        if (listData == null || listData.isEmpty()) {
            isShare = false;
            showErrorDialog(getString(R.string.share_failed), Toast.LENGTH_SHORT);
        } else {
            // Paths that no longer exist are skipped; if none exist, an empty Uri list is still
            // passed on.
            for (FileInfo localInfo : listData) {
                temp = new File(localInfo.getPath());
                if (temp.exists()) {
                    fileUris.add(Uri.fromFile(temp));
                }
            }
            try {
                dismissDialog();
                FileUtils.shareLocalFiles(getActivity(), fileType, fileUris);
            } catch (Exception e) {
                e.printStackTrace();
                isShare = false;
                showErrorDialog(getString(R.string.share_failed), Toast.LENGTH_SHORT);
            }
        }
    }
}
