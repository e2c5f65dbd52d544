/*
 * Lists video files from one fixed disk directory in a four-column grid and lets the user pick
 * items to copy to the phone. Items are picked either one by one or as "all minus the canceled
 * ones". The bottom button snapshots the adapter's selected and canceled lists, then opens
 * CopyDelegateActivity to pick a destination. When that activity returns with request code 1, the
 * snapshot feeds a DownloadFileCommand run through DeviceManger, with progress, cancel and result
 * dialogs. isTransfering and mDownloadTask are shared between the bottom button, the download
 * listener and the cancel dialog, so they decide whether the button copies or cancels.
 */
package com.garlanix.cloud.controller.operate.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
import com.garlanix.cloud.controller.operate.CopyDelegateActivity;
import com.garlanix.cloud.controller.operate.DiskCopyActivity;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.ProgressLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiskVideoCopyFragment
        extends BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> {

    private RelativeLayout goParent;
    private TextView emptyView;
    private String lastName;
    /**
     * True from the download's onStart until a result, error, cancel callback or dialog cancel;
     * while true, the bottom button cancels the transfer instead of starting a copy.
     */
    private boolean isTransfering = false;
    private BottomView bottom;
    private ProgressLayout progressLayout;
    /**
     * Snapshots filled by download2disk and read later by onActivityResult, so the files copied
     * are the ones picked when the button was pressed, even if the adapter changes meanwhile.
     */
    private ArrayList<FileInfo> selectList= new ArrayList<>();
    private ArrayList<FileInfo> unselectList = new ArrayList<>();
    /**
     * Only one download runs at a time: downloadData starts a new command only when this is null
     * or done, and both cancel paths null it.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;
    /**
     * Bound to the main looper in initView; used only to delay DeviceManger.cancelTask after a
     * cancel from the progress dialog.
     */
    private Handler handler;


    /**
     * ALL_MODE clears the canceled list first, so "all" starts with no exclusions. Edit mode
     * clears both lists, so nothing stays selected.
     */
    @Override
    public void setAllSelect(boolean isAll) {
        this.isAll = isAll;
        if (isAll) {
            mEditStatus = PickType.ALL_MODE;
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(isAll, mEditStatus,true);
        }
        else {
            mEditStatus = PickType.EDIT_MODE;
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE,false);
        }

    }


    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Video);
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
            @Override
            public void onItemClick(List<FileInfo> selectedList, FileInfo item) {


            }

            @Override
            public void onSelectedChanged(int selectedCount, boolean isSelected) {
                // Any selection (count above zero) shows the bottom bar; a count of zero hides it
                // and clears both adapter lists through onEditModeChanged(false).
                onEditModeChanged(selectedCount > 0);
                setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()));

                if (isSelected) {
                    if (isAll) {
                        if (mEditStatus == PickType.ALL_MODE) {
                            bottom.setButtonText(getString(R.string.copy_to_phone));
                        }
                        setToolbarTitle(getString(R.string.select_count, totalCount));
                    } else {
                        // In edit mode while not all-selected, a selection change resets both
                        // lists and the title to zero, and the local selectedCount is zeroed so
                        // the branches below take the zero-selection path.
                        if (mEditStatus == PickType.EDIT_MODE) {
                            bottom.setButtonText(getString(R.string.copy_to_phone));
                            multiChoiceAdapter.getSelectedList().clear();
                            multiChoiceAdapter.getCanceledList().clear();
                            setToolbarTitle(getString(R.string.select_count, 0));
                            selectedCount = 0;
                        }
                    }
                }

                // Picks the pick-menu text and title. With no data, "all" is off. If every loaded
                // item is selected, ALL_MODE shows the server total, otherwise the plain count.
                // Otherwise the count is partial.
                if (multiChoiceAdapter.getDataList().isEmpty()) {
                    isAll = false;
                    setMenuItemPickText(getString(R.string.select_all));
                } else if (selectedCount >= mAdapter.getDataList().size()) {
                    int selectTotal = totalCount;
                    if (mEditStatus == PickType.ALL_MODE) {
                        isAll = true;
                        setMenuItemPickText(getString(R.string.cancel));
                        setToolbarTitle(getString(R.string.select_count, selectTotal));
                    } else {
                        isAll = false;
                        setMenuItemPickText(getString(R.string.select_all));
                        setToolbarTitle(getString(R.string.select_count, selectedCount));
                    }
                } else {
                    if (mEditStatus == PickType.ALL_MODE) {
                        // In ALL_MODE the title counts the full total minus exclusions, e.g.
                        // totalCount 50 with 3 canceled items shows 47.
                        int selectTotal = totalCount - multiChoiceAdapter.getCanceledList().size();
                        setToolbarTitle(getString(R.string.select_count, selectTotal));
                    } else {
                        isAll = false;
                        setToolbarTitle(getString(R.string.select_count, selectedCount));
                    }
                    // Zero selected replaces the count title with the plain "select item" prompt.
                    if (selectedCount == 0) {
                        setToolbarTitle(getString(R.string.select_local_item));
                    }
                    setMenuItemPickText(getString(R.string.select_all));
                }
                if (bottom != null) {
                    bottom.setButtonText(getString(R.string.copy_to_phone));
                }
            }
        });
        return mAdapter;

    }

    /**
     * Only acts when the host is DiskCopyActivity; other hosts are left unchanged.
     */
    protected void hideMenuItemPick(boolean visible){
        if(mContext instanceof DiskCopyActivity){
            ((DiskCopyActivity) mContext).hideMenuItemPick(visible);
        }
    }

    @Override
    public FileType getFileType() {
        return FileType.Video;
    }

    /**
     * The type string is stored under the "type" argument key.
     */
    public static DiskVideoCopyFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        DiskVideoCopyFragment fragment = new DiskVideoCopyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_copy_disk;
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Four spans per row with vertical scrolling; the span lookup below decides which items
        // fill a whole row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // view type 2 takes the whole row
                return multiChoiceAdapter.getItemViewType(position) == 2 ? 4:1;

            }
        });
        return gridLayoutManager;
    }




    @Override
    protected void loadFirstDone() {
        // Any directory id other than null or "$0" asks the host to hide its pick menu item after
        // the first page loads.
        if (getDirId() != null && !getDirId().equals("$0")){
            hideMenuItemPick(true);
        }


    }

    @Override
    protected void initData() {
        // The base setup runs before the first request, so the list is fetched only once the
        // fragment is initialised.
        super.initData();
        getCloudData(BaseDataFragment.RequestMode.FIRST);
    }


    @Override
    protected void initView() {
        // Views must be bound before initAdapter, and the adapter must exist before edit mode is
        // switched on, since the last line calls into it.
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) mRootView.findViewById(R.id.empty_data);
        this.progressLayout = (ProgressLayout) mRootView.findViewById(R.id.progressLayout);
        this.goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
        goParent.setVisibility(View.GONE);
        initAdapter();
        handler= new Handler(Looper.getMainLooper());
        // The fragment opens already in edit mode, so items can be ticked without a long-press
        // step.
        mEditStatus = PickType.EDIT_MODE;
        mIsOnEdit= true;
        multiChoiceAdapter.setIsOnEditMode(mIsOnEdit);
    }


    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {

        // Each call fetches one page of 20 video entries from the fixed directory "$0$2", starting
        // at the given offset; a null lastName is sent as an empty string.
        GetDiskFileListCommand command = new GetDiskFileListCommand(getActivity(), getFileType());
        command.setDirId("$0$2");
        command.setOffset(offset);
        command.setPageSize(20);
        command.setLastName(lastName == null ? "" : lastName);
        return command;
    }


    /**
     * The second collection becomes the command's unselect list. The first run passes the picked
     * items plus the canceled list; a retry passes only the failed files, a null unselect list and
     * isAll false. The call is silently ignored while a previous task is still running.
     */
    private void downloadData( Collection<FileInfo> dataList,Collection<FileInfo> selectList, boolean isAll, FileType fileType, String localPath,String apiPath) {
            if(mDownloadTask== null|| mDownloadTask.isDone()) {

                final DeviceManger deviceManger = getDeviceManger();
                // A missing or disconnected device shows the Wi-Fi settings dialog instead of
                // starting anything.
                if (!(deviceManger == null || !deviceManger.isConnected())) {
                    final DeviceCommand downloadCommand = onCreateDownloadCommand(dataList,selectList ,isAll, fileType, localPath,apiPath);
                    downloadCommand.setCommandListener(new TransferFileCommandListener() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onProgress(CommandProgress progress) {
                            if (progress != null) {
                                // The percent is truncated to int for the dialog, e.g. 42.9 shows
                                // as 42.
                                updateDialog(getString(R.string.operate_files_ing, progress.getMessage()), (int) progress.getProgressPercent());
                            }

                        }


                        @Override
                        public void onStart() {
                            // Clears any cancel flag before work starts. The bottom button
                            // switches to "cancel" so pressing it during the transfer stops the
                            // copy.
                            downloadCommand.setCanceled(false);
                            isTransfering = true;
                            bottom.setButtonText(getString(R.string.cancel));
                            showCancelDialog(getString(R.string.copy_to_phone), getString(R.string.copy_to_phone),0, new LoadingDialog.CancelCallback() {
                                @Override
                                public void onCancel(LoadingDialog dialog) {
                                    // Dialog cancel detaches the listener so no later callback
                                    // changes the UI, cancels and drops the task, then asks the
                                    // device to cancel 800 ms later on the main thread.
                                    downloadCommand.setCanceled(true);
                                    downloadCommand.setCommandListener(null);
                                    dialog.dismiss();
                                    mDownloadTask.cancel();
                                    mDownloadTask = null;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            deviceManger.cancelTask();
                                        }
                                    }, 800);
                                    isTransfering = false;
                                    onEditModeChanged(false);
                                }
                            });
                        }

                        @Override
                        public void onResult(final TransferDataListResult<FileInfo> result) {
                            if (result != null) {
                                List<FileInfo> failedList = result.getFailedList();
                                // A null or empty failed list counts as full success.
                                if (failedList == null || failedList.isEmpty()) {
                                    String msg = getString(R.string.download_file_finish);
                                    showSuccessDialog(getString(R.string.download_file_finish), 0, getString(R.string.positive), new LoadingDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                            dismissDialog();

                                        }
                                    });
                                } else {
                                    // The message appends the number of failed files, e.g. 3
                                    // failures fill the fail-count string with 3. The "continue"
                                    // button re-runs downloadData on just those files, to the same
                                    // local path and directory.
                                    String message =  getString(R.string.download_file_exception) + " " + getString(R.string.upload_file_fail, failedList.size());
                                    showSuccessDialog(message, 0, getString(R.string.download_continue), new LoadingDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                            dismissDialog();
                                            downloadData(failedList,null, false, fileType, localPath,apiPath);
                                        }
                                    });
                                }
                            }
                            // Runs even for a null result, so the bottom bar is hidden and the
                            // selection cleared either way. isTransfering is reset on this path
                            // too.
                            isTransfering = false;
                            onEditModeChanged(false);
                        }

                        @Override
                        public void onError(TransferDataListResult<FileInfo> result) {
                            // A result-carrying error distinguishes the phone running out of local
                            // memory from any other download failure; a null result still ends the
                            // transfer and leaves edit mode.
                            isTransfering = false;
                            if (result != null) {
                                Log.i("tracelog", " onError info = " + result.getTotal());
                                if (result.isLocalMemOut()) {
                                    showErrorDialog(getString(R.string.local_mem_out), 0);
                                } else {
                                    showErrorDialog(getString(R.string.download_file_exception), 0);
                                }
                            }
                            onEditModeChanged(false);
                        }

                        @Override
                        public void onDataComplete(FileInfo data) {
                            Log.i("tracelog", " onDataComplete info = " + data.getName());
                        }

                        @Override
                        public void onError(Exception ex) {
                            isTransfering = false;
                            // The cause is logged only when both it and its message exist, so a
                            // bare exception only shows the dialog.
                            if(ex.getCause()!= null&& ex.getCause().getLocalizedMessage()!= null) {
                                Log.i("tracelog", " upload onError = " + ex.getCause().getLocalizedMessage());
                            }
                            showErrorDialog(getString(R.string.download_file_exception), 0);
                            onEditModeChanged(false);
                        }

                        @Override
                        public void onCancel() {
                            // Only the flag is reset here; the dialog and edit mode are handled by
                            // the cancel dialog path.
                            isTransfering= false;
                        }
                    });
                    mDownloadTask = deviceManger.executeCommand(downloadCommand);
                } else {

                    showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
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
        if (multiChoiceAdapter != null && !multiChoiceAdapter.getSelectedList().isEmpty()) {

            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            mEditStatus= PickType.EDIT_MODE;
            multiChoiceAdapter.setSelectedAll(false, PickType.EDIT_MODE,false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Builds the download from the given values without checking them: the directory id, local
     * destination, all-flag, file list and unselect list all go straight into the command.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(Collection<FileInfo> dataList, Collection<FileInfo> selectList, boolean isAll, FileType fileType, String localPath,String apiPath) {
        DownloadFileCommand command = new DownloadFileCommand(getActivity());
        command.setFileType(fileType);
        command.setLocalDir(localPath);
        command.setDirId(apiPath);
        command.setUnSelectList(selectList);
        command.setAll(isAll);
        command.setFileInfoList(dataList);
        return command;
    }

    private void download2disk() {
        // The snapshot is cleared and refilled on every press, so stale items from an earlier copy
        // never carry over.
        selectList.clear();
        unselectList.clear();
        selectList.addAll(multiChoiceAdapter.getSelectedList());
        unselectList.addAll(multiChoiceAdapter.getCanceledList());
        // Nothing is launched when no item is explicitly selected. isAll is derived from
        // mEditStatus rather than the isAll field, and request code 1 is matched in
        // onActivityResult.
        if(!selectList.isEmpty()){
            Intent intent = CopyDelegateActivity.getCallingIntent(mContext);
            Bundle bundle = new Bundle();
            bundle.putInt("fileType", getFileType().getCode());
            bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
            bundle.putBoolean("isDownload", true);
            intent.putExtras(bundle);
            intent.putExtra("from", "from_udisk");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Entering edit mode disables pull-to-refresh, swaps the host's toolbar icon and shows the
     * bottom bar. Leaving it clears both adapter lists, re-enables refresh and hides the bar.
     */
    protected void onEditModeChanged(boolean isOnEdit) {
        if (isOnEdit) {
            swipeRefreshLayout.setEnabled(false);
            if(mContext instanceof DiskCopyActivity){
                ((DiskCopyActivity)mContext).onToolbarTitleChange(true, getString(R.string.select_udisk_item), R.drawable.toolbar_home_selector);
            }
            // The bottom bar and its single button are created on the first entry into edit mode
            // and then reused.
            if (bottom == null) {
                bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
                bottom.addButton(getString(R.string.copy_to_phone), getResources().getColor(R.color.white), R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(View v) {
                        // When idle, the button checks that the device is connected and not
                        // uploading before starting the copy flow. During a transfer it cancels
                        // the task, asks the device to cancel, and closes the host activity.
                        if(!isTransfering) {
                            DeviceManger deviceManger = getDeviceManger();
                            if (deviceManger == null || !deviceManger.isConnected()) {
                                showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
                            } else {
                                if (deviceManger.isUploading()) {
                                    showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                                    // An active upload blocks the copy and shows an error instead.
                                    return false;
                                }
                                download2disk();

                            }
                        }
                        else{

                            mDownloadTask.cancel();
                            mDownloadTask = null;
                            DeviceManger deviceManger = getDeviceManger();
                            if(deviceManger != null) {
                                deviceManger.cancelTask();
                            }
                            getActivity().finish();
                        }
                        return false;
                    }
                });
            }
            bottom.setVisibility(View.VISIBLE);
            // Rebinding the adapter lets the items redraw in the new mode.
            multiChoiceAdapter.notifyDataSetChanged();

        } else {

            if(mContext instanceof DiskCopyActivity){
                ((DiskCopyActivity)mContext).onToolbarTitleChange(false, getString(R.string.select_udisk_item),R.mipmap.ico_back);
            }
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(true);
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Only hosts extending BaseActivity get the new title; other hosts ignore it.
     */
    private void setToolbarTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).changeTitle(title);
            }
        }
    }

    /**
     * The current isAll value is passed along so the host can pair the menu text with the
     * select-all state.
     */
    protected void setMenuItemPickText(String text) {
        if (mContext instanceof DiskCopyActivity) {
            ((DiskCopyActivity) mContext).setMenuItemPickText(text,isAll);
        }
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        Log.i("tracelog"," showEmptyView = "+isShow);
        if (isShow) {
            // Showing the empty view also marks loading as done.
            isLoadDone = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.empty_video));
            // The drawable gets square bounds from the global empty-width dimension before being
            // attached, because setCompoundDrawables uses the bounds already set on the drawable.
            Drawable img= ContextCompat.getDrawable(mContext, R.mipmap.ico_files_movie_none);
            int size= (int)mContext.getResources().getDimension(R.dimen.global_empty_width);
            img.setBounds(0,0,size,size);
            emptyView.setCompoundDrawables(null,img, null,null);
        } else {
            emptyView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1, and the reply must carry a
        // "copyBundle" extra; anything else is ignored.
        if(requestCode == 1&&resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("copyBundle");
                if (bundle != null) {
                    boolean isAll = bundle.getBoolean("isAll");
                    FileType fileType = FileType.getFileTypeByCode(bundle.getInt("fileType"));
                    String localPath= bundle.getString("localDir");
                    // The download reads from the same fixed directory that the list is fetched
                    // from. It uses the selected and canceled snapshots taken in download2disk,
                    // with the all-flag, file type and local folder echoed back by the picker.
                    String apiPath ="$0$2";
                    downloadData(selectList, unselectList, isAll, fileType,localPath,apiPath);
                }
            }
        }
    }


}
