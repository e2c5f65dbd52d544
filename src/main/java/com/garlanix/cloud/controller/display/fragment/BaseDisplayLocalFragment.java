/*
 * An abstract base fragment that lists local FileInfo items in a swipe-to-refresh RecyclerView,
 * with a bottom menu bar for entering multi-select, sharing, deleting or creating a folder. It
 * listens on the EventBus from onCreate to onDestroy. onEditModeChanged switches between the
 * normal and edit menus, and onDataSelectedChanged rebuilds the toolbar count. In ALL_MODE that
 * count is the DAO total minus the adapter's canceled list; in other modes it is the selected
 * list. Deletion runs in an AsyncTask behind a cancelable progress dialog, then removes the
 * deleted rows and leaves edit mode. openLocalFile starts the viewers with request code 1, and
 * onActivityResult either refreshes or drops the returned item.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseLocalDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.display.PhotoDetailActivity;
import com.garlanix.cloud.controller.display.events.LoadPhotoEvent;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.controller.media.MusicPlayActivity;
import com.garlanix.cloud.controller.media.VideoActivity;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.provider.DeleteLocalListener;
import com.garlanix.cloud.utils.DataTempStore;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ImageUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDisplayLocalFragment extends BaseLocalDataFragment<FileInfo, Void> {

    /**
     * Null until loadFirstDone first runs, which finds the view and wires its menu listener.
     */
    protected BottomView bottom;
    protected RelativeLayout goParent;
    protected TextView emptyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // LoadPhotoEvent for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_data);
        // Runs last, after every view field above has been assigned.
        initAdapter();
    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner shows at once, but the first load is posted to the layout's queue so it runs
        // after the current UI pass.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getLocalData(BaseDataFragment.RequestMode.FIRST);
            }
        });
    }

    @Override
    public void onRefreshDone() {
        // The bar stays as it was if it has not been created yet or the list is empty.
        if (bottom != null && hasData()) {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the mode before the adapter check, so mIsOnEdit changes even when there is no
     * adapter yet. Pull-to-refresh is disabled while editing. The bar is hidden, given the menu
     * for the new mode, and shown again.
     */
    protected void onEditModeChanged(boolean isEdit) {
        mIsOnEdit = isEdit;
        if (multiChoiceAdapter == null)
            return;
        multiChoiceAdapter.setIsOnEditMode(isEdit);
        swipeRefreshLayout.setEnabled(!mIsOnEdit);
        hideMenuItemPick(mIsOnEdit);
        showReturnParentView(isEdit);
        if (mIsOnEdit) {
            if (mContext instanceof DisplayActivity) {
                ((DisplayActivity) mContext).onToolbarTitleChange(isEdit, getString(R.string.select_count, 0), R.drawable.toolbar_home_selector);
            }
            // Entering edit mode starts in EDIT_MODE, where the adapter's selected list is the
            // selection; setAllSelect(true) switches this to ALL_MODE.
            mEditStatus = PickType.EDIT_MODE;
            bottom.hide();
            bottom.setMenu(getMenuId(true));
            bottom.setBackGroundColor(Color.BLACK);
            bottom.show();

            // Redraws every row once the adapter's edit flag has changed.
            multiChoiceAdapter.notifyDataSetChanged();
        } else {
            // Leaving edit mode drops both the selected and the canceled lists, so no selection
            // carries over to the next edit session.
            isAll = false;
            mEditStatus = PickType.NORMAL;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            if (mContext instanceof DisplayActivity) {
                ((DisplayActivity) mContext).onToolbarTitleChange(isEdit, "", R.mipmap.ico_back);
            }
            bottom.hide();
            bottom.setMenu(getMenuId(false));
            bottom.setBackGroundColor(Color.BLACK);
            bottom.show();
        }
    }

    protected void onDataSelectedChanged(int selectedCount, boolean multi) {
        // This title is a default that most of the branches below overwrite.
        setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()), true);

        // With multi set, isAll shows the DAO total. In EDIT_MODE without isAll, both lists are
        // cleared and the count is treated as 0.
        if (multi) {
            if (isAll) {
                setToolbarTitle(getString(R.string.select_count, localDataInfoDao.getTotalNum()), true);
            } else {
                if (mEditStatus == PickType.EDIT_MODE) {
                    selectedCount = 0;
                    multiChoiceAdapter.getSelectedList().clear();
                    multiChoiceAdapter.getCanceledList().clear();
                }
            }
        }

        if (multiChoiceAdapter.getDataList().isEmpty()) {
            isAll = false;
            setMenuItemPickText(getString(R.string.select_all));
        } else if (selectedCount >= (multiChoiceAdapter.getDataList()).size()) {
            int count = localDataInfoDao.getTotalNum();
            if (mEditStatus == PickType.ALL_MODE) {
                isAll = true;
                setMenuItemPickText(getString(R.string.cancel));
                setToolbarTitle(getString(R.string.select_count, count), true);
            } else {
                isAll = false;
                setMenuItemPickText(getString(R.string.select_all));
                setToolbarTitle(getString(R.string.select_count, selectedCount), true);
            }
        } else {
            // In ALL_MODE the count is derived from exclusions: total 200 with 3 canceled shows
            // 197.
            if (mEditStatus == PickType.ALL_MODE) {
                setToolbarTitle(getString(R.string.select_count, localDataInfoDao.getTotalNum() - multiChoiceAdapter.getCanceledList().size()), true);
            } else {
                isAll = false;
                setToolbarTitle(getString(R.string.select_count, selectedCount), true);
            }
            // A zero count replaces any number with the select prompt, even in ALL_MODE.
            if (selectedCount == 0){
                setToolbarTitle(getString(R.string.select_local_item), true);
            }
            setMenuItemPickText(getString(R.string.select_all));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code used by openLocalFile for music, video and photo viewers.
        if (requestCode == 1) {
            //浏览模式，photo data
            if (resultCode == 3) {
                // Result code 3 with a photo reloads the whole list.
                FileInfo fileInfo = data.getParcelableExtra("fileInfo");
                if (fileInfo != null && fileInfo.getFileType() == FileType.Photo) {
                    onDataRefresh();
                }
            }
            //视频模式回调
            else if (resultCode == 9) {
                FileInfo fileInfo = data.getParcelableExtra("fileInfo");
                if (fileInfo != null && fileInfo.getFileType() == FileType.Video) {
                    // The loop iterates over a copy, so removeData does not change the list being
                    // indexed. It scans from the end and stops at the first path match. With
                    // duplicate paths, only the last row is removed.
                    List<FileInfo> dataInfos = new ArrayList<>();
                    dataInfos.addAll(multiChoiceAdapter.getDataList());
                    int size = dataInfos.size();
                    for (int i = size - 1; i >= 0; i--) {
                        if (dataInfos.get(i).getPath().equals(fileInfo.getPath())) {
                            multiChoiceAdapter.removeData(dataInfos.get(i));
                            break;
                        }
                    }
                }
            }
        }


    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseTabActivity) {
                if (mIsOnEdit) {
                    isAll = false;
                    ((BaseTabActivity) activity).setAll(false);
                }
            }
        }
        if (mIsOnEdit) {
            onEditModeChanged(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
        if (isAll) {
            mEditStatus = PickType.ALL_MODE;
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(isAll, mEditStatus, true);
        } else {
            mEditStatus = PickType.NORMAL;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            onEditModeChanged(false);
        }
    }

    protected void setMenuItemPickText(String text) {
        // The host gets isAll along with the text. Hosts that are not DisplayActivity are not
        // updated.
        if (mContext instanceof DisplayActivity)
            ((DisplayActivity) mContext).setMenuItemPickText(text, isAll);
    }

    private void setToolbarTitle(String title, boolean show) {
        // The title is shown only when the host is a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showTitleView(title, show);
            }
        }
    }

    /**
     * Holds the last delete task, so at most one delete is queued or running at a time.
     */
    private DeleteTask mDeleteTask;

    protected synchronized void startDelete() {
        // A task that is PENDING or RUNNING is not FINISHED, so a repeated confirm does nothing
        // until it ends. The method is synchronized so two calls cannot both pass this check.
        if (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            mDeleteTask = new DeleteTask(multiChoiceAdapter.getSelectedList());
            mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows a progress dialog, deletes through the DAO off the main thread, then updates the
     * adapter and dialogs on the main thread.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private Collection<FileInfo> dataInfoList;


        public DeleteTask(Collection<FileInfo> dataInfoList) {
            this.dataInfoList = dataInfoList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancel only sets the DAO's canceled flag; the background call is not interrupted
            // here.
            showCancelDialog(null, getString(R.string.delete_file_loading), 0, new LoadingDialog.CancelCallback() {
                @Override
                public void onCancel(LoadingDialog dialog) {
                    if (localDataInfoDao != null)
                        localDataInfoDao.setCanceled(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // In ALL_MODE with isLoadDone set, the selected list is deleted directly. Otherwise
            // everything except the canceled list is deleted.
            if (mEditStatus == PickType.ALL_MODE) {
                if (isLoadDone) {
                    dataInfoList.toArray();
                    return localDataInfoDao.deleteDataInfo(dataInfoList, new DeleteLocalListener() {
                        @Override
                        public void onProgress(final CommandProgress commandProgress) {
                            if (commandProgress != null) {
                                // Progress is posted through handler, so updateDialog runs on the
                                // handler's thread and not on the caller's.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The percent is narrowed to int for the dialog.
                                        updateDialog(commandProgress.getMessage(), (int) commandProgress.getProgressPercent());
                                    }
                                });
                            }
                        }
                    });
                }
                return localDataInfoDao.deleteExceptDataInfo(multiChoiceAdapter.getCanceledList(), new DeleteLocalListener() {
                    @Override
                    public void onProgress(final CommandProgress commandProgress) {
                        if (commandProgress != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDialog(commandProgress.getMessage(), (int) commandProgress.getProgressPercent());
                                }
                            });
                        }
                    }
                });
            } else {
                dataInfoList.toArray();
                return localDataInfoDao.deleteDataInfo(dataInfoList, new DeleteLocalListener() {
                    @Override
                    public void onProgress(final CommandProgress commandProgress) {
                        if (commandProgress != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDialog(commandProgress.getMessage(), (int) commandProgress.getProgressPercent());
                                }
                            });
                        }
                    }
                });
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null or false result shows the error dialog.
            if (result != null && result) {
                dataInfoList.toArray();
                // On success, an empty list removes every loaded row; otherwise just the given
                // items are removed.
                if (dataInfoList.isEmpty()) {
                    multiChoiceAdapter.removeData(multiChoiceAdapter.getDataList());
                } else {
                    multiChoiceAdapter.removeData(dataInfoList);
                }
                showSuccessDialog(getString(R.string.delete_file_done), 0);
            } else {
                showErrorDialog(getString(R.string.delete_file_error), 0);
            }
            // Edit mode is left and the DisplayActivity host is refreshed whether or not the
            // delete succeeded.
            onEditModeChanged(false);
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DisplayActivity) {
                ((DisplayActivity) activity).onRefreshData();
            }
        }
    }

    /**
     * Type is chosen by path and name in order: music, then video, then image. Anything else goes
     * to FileUtils. Music and image viewers get a list of loaded rows of that type through
     * DataTempStore, plus the item's index in it.
     */
    protected void openLocalFile(FileInfo item) {
        File file = new File(item.getPath());
        if (ImageUtils.isLocalMusic(file.getAbsolutePath(), file.getName())) {
            Intent intent = MusicPlayActivity.getCallingIntent(mContext);
            ArrayList<FileInfo> dataList = new ArrayList<>();
            for (FileInfo info : (ArrayList<FileInfo>) multiChoiceAdapter.getDataList()) {
                if (info.getFileType() == FileType.Music)
                    dataList.add(info);
            }
            DataTempStore.getInstance().firstFill(dataList);

            intent.putExtra("musicInfo", item);
            // indexOf returns -1 when item is absent from the filtered list; an empty list sends
            // 0.
            intent.putExtra("position", dataList.isEmpty() ? 0 : dataList.indexOf(item));
            intent.putExtra("from", "from_local");
            startActivityForResult(intent, 1);
        } else if (ImageUtils.isLocalVideo(file.getAbsolutePath(), item.getName())) {
            Intent intent = VideoActivity.getCallingIntent(mContext);
            intent.putExtra("from", "from_local");
            intent.putExtra("fileInfo", item);
            startActivityForResult(intent, 1);
        } else if (ImageUtils.isImage(item.getName())) {
            List<FileInfo> dataList = new ArrayList<>();
            for (FileInfo info : (List<FileInfo>) multiChoiceAdapter.getDataList()) {
                if (info.getFileType() == FileType.Photo)
                    dataList.add(info);
            }
            DataTempStore.getInstance().firstFill(dataList);


            Intent intent = PhotoDetailActivity.getCallingIntent(mContext);
            intent.putExtra("from", "from_local");
            intent.putExtra("position", dataList.indexOf(item));
            // The AllFile tab counts the loaded photos; other tabs use the DAO total. A Photo tab
            // with 40 rows loaded out of 120 sends 120.
            intent.putExtra("totalCount", getFileType() == FileType.AllFile ? dataList.size() : localDataInfoDao.getTotalNum());
            intent.putExtra("fileTypeCode", getFileType().getCode());
            startActivityForResult(intent, 1);
        } else {

            FileUtils.openLocalFile(getActivity(), file);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_diaplay_disk;
    }

    /**
     * Folder listings make a folder in the one shown; the others have no "new folder" item.
     */
    public void createNewFolder() {
    }

    /**
     * The edit menu is used while selecting, and the normal layout menu otherwise.
     */
    protected int getMenuId(boolean isOnEdit) {
        if (isOnEdit) {
            return R.menu.menu_display_local_edit;
        }
        return R.menu.menu_display_buju;
    }

    /**
     * Example: in ALL_MODE with total 200 and 3 canceled, the confirm dialog reads 197. In other
     * modes it uses the selected list size. An empty or null selection shows a toast and no
     * dialog. Only the positive button starts the delete.
     */
    protected void delete() {
        if (multiChoiceAdapter.getSelectedList() == null || multiChoiceAdapter.getSelectedList().isEmpty()) {
            Toast.makeText(mContext, R.string.no_select, Toast.LENGTH_SHORT).show();
        } else {
            int selectedNum;
            if (mEditStatus == PickType.ALL_MODE){
                selectedNum = localDataInfoDao.getTotalNum() - multiChoiceAdapter.getCanceledList().size();
            }else {
                selectedNum = multiChoiceAdapter.getSelectedList().size();
            }

            showDeleteDialog(getString(R.string.delete),
                    getString(R.string.dialog_delete_content, selectedNum + ""), new LoadingDialog.HameDialogClick() {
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
                            startDelete();
                        }
                    });
        }
    }

    /**
     * Runs on the main thread, for events from local screens on a Photo tab. It counts loaded rows
     * whose files still exist on disk, working on a copy so the adapter is untouched, and passes
     * that count to onLoadMore.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(LoadPhotoEvent event) {
        if (event != null) {
            if (event.getFrom().equals("from_local") && getFileType() == FileType.Photo) {
                List<FileInfo> dataInfos = new ArrayList<>();
                dataInfos.addAll(multiChoiceAdapter.getDataList());
                int size = dataInfos.size();
                for (int i = size - 1; i >= 0; i--) {
                    File file = new File(dataInfos.get(i).getPath());
                    if (!file.exists()) {
                        dataInfos.remove(i);
                    }
                }
                onLoadMore(dataInfos.size());
            }
        }
    }

    /**
     * Showing the empty view also sets isLoadDone, which DeleteTask checks in ALL_MODE.
     */
    @Override
    protected void showEmptyView(boolean show) {
        if (show) {
            isLoadDone = true;
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }


    /**
     * The bottom bar is found and wired on the first call only; later calls just make it visible
     * again.
     */
    @Override
    protected void loadFirstDone() {
        mRecyclerView.setVisibility(View.VISIBLE);
        if (bottom == null) {
            bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
            bottom.setMenu(getMenuId(false));
            bottom.setBackGroundColor(Color.BLACK);
            bottom.setVisibility(View.VISIBLE);
            bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.select:
                            // Edit mode cannot be entered on an empty list; a toast explains why.
                            if (multiChoiceAdapter.getDataList().isEmpty()) {
                                ToastUtils.showToast(getString(R.string.empty_text));
                            } else
                                onEditModeChanged(true);
                            break;
                        case R.id.share:
                            shareData("from_local", null);
                            break;
                        case R.id.delete:
                            delete();
                            break;
                        case R.id.create_folder:
                            createNewFolder();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the inherited handling, Photo and AllFile tabs post the batch as a SimpleEvent tagged
     * Photo. On AllFile the batch is not filtered by type. A null batch posts an empty list.
     */
    @Override
    protected void loadMoreFinished(Collection<FileInfo> dataInfoList) {
        super.loadMoreFinished(dataInfoList);
        List<FileInfo> dataInfos = new ArrayList<>();
        dataInfos.addAll(dataInfoList == null ? new ArrayList<FileInfo>() : dataInfoList);
        if (getFileType() == FileType.Photo || getFileType() == FileType.AllFile) {
            EventBus.getDefault().post(new SimpleEvent(dataInfos, FileType.Photo));
        }
    }

    /**
     * The request goes only to a DisplayActivity host; other hosts ignore it.
     */
    protected void hideMenuItemPick(boolean hide) {
        if (mContext instanceof DisplayActivity)
            ((DisplayActivity) mContext).hideMenuItemPick(hide);
    }


}
