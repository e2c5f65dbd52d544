/*
 * Lists files held on a connected storage device and runs the actions of the bottom bar and the
 * pop-up menu on the items picked in a multi-choice adapter. Each action first checks that
 * getDeviceManger() reports a connection, and most also check that no upload is running. It then
 * validates the selection, asks for confirmation, builds a DeviceCommand and stores the
 * CommandTask returned by executeCommand in a field, so a second run of the same kind waits until
 * the first is done. Copy, move and download first open DisplayDelegateActivity to pick a target
 * and resume in onActivityResult, using the selection snapshot kept in selectList and
 * unselectList. mEditStatus, isAll, totalCount and the adapter's selected and canceled lists
 * together describe the current selection and are reset whenever edit mode ends.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.BaseCloudDataFragment;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.display.DisplayDelegateActivity;
import com.garlanix.cloud.controller.display.PhotoDetailActivity;
import com.garlanix.cloud.controller.display.command.CopyUdiskFileCommand;
import com.garlanix.cloud.controller.display.command.EncryptFilesCommand;
import com.garlanix.cloud.controller.display.command.MoveUdiskFileCommand;
import com.garlanix.cloud.controller.display.command.RenameUdiskFileCommand;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.controller.media.MusicPlayActivity;
import com.garlanix.cloud.controller.media.VideoActivity;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.utils.CharacterParser;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.DataTempStore;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.utils.ImageUtils;
import com.garlanix.cloud.utils.PinYinUtil;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.PopCustomDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Works on FileInfo items loaded as GetFileListResult pages. Every command and launched screen is
 * scoped by getFileType() and getDirId(), and subclasses can replace startDecrypt,
 * createNewFolder, getMenuId and the download and delete command factories.
 */
public abstract class BaseDisplayCloudFragment extends BaseCloudDataFragment<FileInfo, GetFileListResult, Void, Void, Void, Void> {

    protected RelativeLayout goParent;
    /**
     * Found and wired lazily by loadFirstDone or onRefreshDone; onEditModeChanged and
     * notifyRenameFile use it without a null check, so they expect one of those to have run first.
     */
    protected BottomView bottom;
    protected TextView emptyText;
    /**
     * Built on the first showPopMenuDialog call and reused afterwards; only its click listener is
     * replaced on each call.
     */
    private PopCustomDialog popCustomDialog = null;

    /**
     * Bound to the main looper so the delayed device-level cancel posted from the cancel dialogs
     * runs on the UI thread.
     */
    protected Handler handler;
    /**
     * Non-null and not done means a download is in flight, and downloadData then ignores new
     * requests; error paths and cancelDownloadTask set it back to null.
     */
    protected CommandTask<TransferDataListResult<FileInfo>> mDownloadTask;
    /**
     * Same guard for copyUdiskData; the copy listener's error callbacks cancel it and reset it to
     * null.
     */
    private CommandTask<TransferDataListResult<FileInfo>> mCopyTask;
    /**
     * Guard for startDelete; a new delete starts only when this is null or isDone().
     */
    private CommandTask<Void> mDeleteTask;
    /**
     * Guard for startEncrypt, assigned from executeCommand; a finished task lets a new encrypt
     * start.
     */
    private CommandTask<Void> mEncryptTask;
    /**
     * Guard for startRename; while a rename is still running, a new request is dropped without
     * feedback.
     */
    private CommandTask<Void> mRenameTask;
    /**
     * Guard for moveUdiskData; it is reset to null only in the error callback.
     */
    private CommandTask<Void> mMoveTask;
    /**
     * Kept so cancelDownloadTask and the cancel dialog can flag the command as canceled and detach
     * its listener before the task is cancelled.
     */
    private DeviceCommand<TransferDataListResult<FileInfo>> downloadCommand;
    /**
     * Kept for the same reason as downloadCommand, for use by cancelDeleteTask and the delete
     * cancel dialog.
     */
    private DeviceCommand<Void> deleteListCommand;

    /**
     * Snapshot of the adapter's selected items, taken just before DisplayDelegateActivity is
     * launched. onActivityResult passes it to downloadData, copyUdiskData or moveUdiskData, so it
     * must not change until the result comes back.
     */
    private ArrayList<FileInfo> selectList = new ArrayList<>();
    /**
     * Snapshot of the adapter's canceled list taken together with selectList; in ALL_MODE these
     * are the items excluded from "everything in the folder".
     */
    private ArrayList<FileInfo> unselectList = new ArrayList<>();
    /**
     * Passed back to the device manager in onResume when a share finished; nothing in this class
     * assigns it besides the initial empty value.
     */
    protected String password = "";

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_diaplay_disk;
    }

    /**
     * Runs after the user confirms the decrypt dialog. It is empty here, so confirming does
     * nothing unless a subclass overrides it.
     */
    protected void startDecrypt() {
    }

    @Override
    protected void initView() {
        // The views must be looked up before initAdapter runs, since the adapter setup relies on
        // mRecyclerView being set.
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        goParent = (RelativeLayout) mRootView.findViewById(R.id.topLayout);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_data);
        // A new Handler is made on every initView call; the older one is dropped.
        handler = new Handler(Looper.getMainLooper());
        initAdapter();
    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner is turned on at once, and the first fetch is posted to the refresh layout's
        // queue so that it runs after the view has been attached and laid out.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getCloudData(BaseDataFragment.RequestMode.FIRST);
            }
        });
    }

    @Override
    protected void loadMoreFinished(Collection<FileInfo> items) {
        // Copies the loaded page into a new list, turning a null page into an empty one. Only
        // Photo and AllFile listings post it on the EventBus, together with the file type, for
        // subscribers elsewhere.
        super.loadMoreFinished(items);
        List<FileInfo> photos = new ArrayList<>();
        photos.addAll(items == null ? new ArrayList<FileInfo>() : items);
        if (getFileType() == FileType.Photo || getFileType() == FileType.AllFile) {
            EventBus.getDefault().post(new SimpleEvent<>(photos, getFileType()));
        }
    }

    @Override
    protected void loadFirstDone() {
        // The bottom bar is created on the first successful load, set to the non-edit menu and
        // given a listener that dispatches each menu id to its action; later loads only make it
        // visible again.
        mRecyclerView.setVisibility(View.VISIBLE);
        if (bottom == null) {
            bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
            bottom.setMenu(getMenuId(false));
            bottom.setBackGroundColor(Color.BLACK);
            bottom.setVisibility(View.VISIBLE);
            bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.select:
                            // Edit mode can only be entered when the adapter holds at least one
                            // item; otherwise a toast explains that the list is empty.
                            if (multiChoiceAdapter.getDataList().isEmpty()) {
                                ToastUtils.showToast(getString(R.string.empty_text));
                            } else {
                                onEditModeChanged(true);
                            }
                            break;
                        case R.id.share:
                            // "from_udisk" tags the share as coming from the device listing; a
                            // null second argument is passed through unchanged.
                            shareData("from_udisk", null);
                            break;
                        case R.id.download:
                            download();
                            break;
                        case R.id.delete:
                            delete();
                            break;
                        case R.id.security:
                            encrypt();
                            break;
                        case R.id.decrypt:
                            decrypt();
                            break;
                        case R.id.more:
                            showPopMenuDialog();
                            break;
                        case R.id.create_folder:
                            createNewFolder();
                            break;
                    }
                    return true;
                }
            });
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showEmptyView(boolean isEmpty) {
        // An empty result marks loading as finished as well as showing the empty text, so the
        // isLoadDone flag stays set after an empty page.
        if (isEmpty) {
            isLoadDone = true;
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Order of checks: connection, no upload in progress, non-empty selection, no directories.
     * Only when all pass is the picker screen opened. The result comes back through
     * onActivityResult with result code 18 and a "moveUdiskBundle" extra, which leads to
     * moveUdiskData.
     */
    public void move() {
        DeviceManger deviceManger = getDeviceManger();
        if (null != deviceManger && deviceManger.isConnected()) {
            if (deviceManger.isUploading()) {
                showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                return;
            }
            // Clearing first keeps earlier snapshots from piling up. Without it a previous
            // action's picks would be sent again.
            clearSelect();
            selectList.addAll(multiChoiceAdapter.getSelectedList());
            unselectList.addAll(multiChoiceAdapter.getCanceledList());
            if (selectList.isEmpty()) {
                ToastUtils.showToast(getString(R.string.no_select));
            } else {
                // A single directory anywhere in the selection aborts the whole move with an error
                // dialog, and nothing is launched.
                for (FileInfo info : selectList) {
                    if (info.isDirectory()) {
                        showErrorDialog(getString(R.string.move_directory_unsupport), 0);
                        return;
                    }
                }
                Intent intent = DisplayDelegateActivity.getCallingIntent(getActivity());
                Bundle bundle = new Bundle();
                bundle.putInt("fileType", getFileType().getCode());
                // In ALL_MODE the selection means every item of dirId minus the canceled list, as
                // the counts in delete and encrypt show, so the flag travels with the bundle to
                // the picker and back.
                bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
                bundle.putString("dirId", getDirId());
                intent.putExtra("moveUdiskBundle", bundle);
                intent.putExtra("isMove", true);
                intent.putExtra("from", "from_udisk");
                // Request code 1 is shared by every screen this fragment starts; onActivityResult
                // tells the cases apart only by resultCode.
                startActivityForResult(intent, 1);
            }
        } else {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        }
    }

    /**
     * Mirrors move with the "copyUdiskBundle" and "isCopy" keys. The picker's answer arrives as
     * result code 17, which leads to copyUdiskData with the same snapshot lists.
     */
    public void copy() {
        DeviceManger deviceManger = getDeviceManger();
        if (null != deviceManger && deviceManger.isConnected()) {
            if (deviceManger.isUploading()) {
                showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                return;
            }
            clearSelect();
            selectList.addAll(multiChoiceAdapter.getSelectedList());
            unselectList.addAll(multiChoiceAdapter.getCanceledList());
            if (selectList.isEmpty()) {
                ToastUtils.showToast(getString(R.string.no_select));
            } else {
                for (FileInfo info : selectList) {
                    if (info.isDirectory()) {
                        showErrorDialog(getString(R.string.copy_directory_unsupport), 0);
                        return;
                    }
                }
                Intent intent = DisplayDelegateActivity.getCallingIntent(getActivity());
                Bundle bundle = new Bundle();
                bundle.putInt("fileType", getFileType().getCode());
                bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
                bundle.putString("dirId", getDirId());
                intent.putExtra("copyUdiskBundle", bundle);
                intent.putExtra("isCopy", true);
                intent.putExtra("from", "from_udisk");
                startActivityForResult(intent, 1);
            }
        } else {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        }
    }


    /**
     * Works only on exactly one selected item: none gives a toast, more than one gives an error
     * dialog. The item with id "$0$8" is refused before any dialog opens.
     */
    public void rename() {
        List<FileInfo> selectedList = new ArrayList<>();
        // The copy is always a new list, so the null test below can never be true; only the empty
        // test matters.
        selectedList.addAll(multiChoiceAdapter.getSelectedList());
        if (selectedList == null || selectedList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.no_select));
            return;
        }
        if (selectedList.size() > 1) {
            showErrorDialog(getString(R.string.rename_only_one), 0);
        } else {
            final FileInfo info = selectedList.get(0);
            if (info == null) return;
            if (info.getId().equals("$0$8")) {
                ToastUtils.showToast(getString(R.string.can_not_rename_the_folder), Toast.LENGTH_LONG);
                return;
            }
            showInputNameDialog(getString(R.string.rename), getString(R.string.rename_content), null, info.getName(), new LoadingDialog.InputCallback() {
                @Override
                public void onInput(@NonNull LoadingDialog dialog, EditText inputText) {
                    final String inputStr = inputText.getText().toString();
                    // An empty input returns without dismissing, which leaves the dialog open for
                    // another try.
                    if (!TextUtils.isEmpty(inputStr)) {
                        // Reserved top-level names are rejected first. For directories, a name
                        // already used by a loaded directory is rejected second; neither check
                        // closes the dialog.
                        if (isSystemDir(inputStr)) {
                            showErrorDialog(getString(R.string.rename_folder_system_error), 0);
                            return;
                        } else if (info.isDirectory() && StringUtils.isDirectorySameName(inputStr, multiChoiceAdapter.getDataList())) {
                            ToastUtils.showToast(getString(R.string.rename_file_same));
                            return;
                        }
                        // Names longer than 199 characters only trigger a hint toast; the method
                        // does not return here, so the checks below still decide whether the
                        // rename goes ahead.
                        if (inputStr.length() > 199) {
                            ToastUtils.showToast(getString(R.string.input_folder_name_hint));
                        }
                        // The dialog closes only when the name passes inputRightDirName and
                        // contains no special characters; otherwise it stays open with an
                        // invalid-name toast.
                        if (StringUtils.inputRightDirName(inputStr) && !StringUtils.containSpecialCharOrNot(inputStr)) {
                            dialog.dismiss();
                            // For files, the name parts compared through StringUtils.getNameFormat
                            // must match, and the new one must be non-empty. If either condition
                            // fails, the user confirms a warning before startRename runs;
                            // cancelling that warning drops the rename.
                            if (!info.isDirectory() && (!StringUtils.getNameFormat(inputStr).equals(StringUtils.getNameFormat(info.getName())) || TextUtils.isEmpty(StringUtils.getNameFormat(inputStr)))) {
                                showContentDialog(getString(R.string.rename_file_format_wraning), getString(R.string.positive), getString(R.string.cancel), new LoadingDialog.HameDialogClick() {
                                    @Override
                                    public void onNegative(LoadingDialog dialog) {

                                    }

                                    @Override
                                    public void onPositive(LoadingDialog dialog) {
                                        startRename(inputStr, info);
                                    }

                                    @Override
                                    public void onAny(LoadingDialog dialog) {

                                    }
                                });
                            } else {
                                startRename(inputStr, info);
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.folder_name_invalid));
                        }
                    }
                }

                @Override
                public void onPositiveClick(@NonNull LoadingDialog dialog) {

                }
            });
        }
    }

    /**
     * Applies only in the folder with id "$0"; elsewhere every name is allowed. The locale's
     * country picks the comparison: CN and TW check Chinese names against the localized folder
     * names both as typed and after conversion between the two scripts, and other names against
     * the English list. Any other country checks the English list and then the pinyin of Chinese
     * names. Example: "MyMusic" becomes "mymusic" and is reserved under any locale.
     */
    public boolean isSystemDir(String name) {
        if (!TextUtils.isEmpty(getDirId()) && getDirId().equals("$0")) {
            String country = getResources().getConfiguration().locale.getCountry();
            if (country.contains("CN")) {
                if (CharacterParser.isContainChinese(name)) {
                    if (isCurSystem(name)) return true;
                    else if (isCurSystem(CharacterParser.transferTw2China(name))) return true;
                } else {
                    if (isEnglishSystem(name.toLowerCase())) return true;
                }
            } else if (country.contains("TW")) {
                if (CharacterParser.isContainChinese(name)) {
                    if (isCurSystem(name)) return true;
                    else if (isCurSystem(CharacterParser.transferChina2Tw(name))) return true;
                } else {
                    if (isEnglishSystem(name.toLowerCase())) return true;
                }
            } else {
                if (isEnglishSystem(name.toLowerCase())) return true;
                PinYinUtil pinYinUtil = new PinYinUtil();
                if (CharacterParser.isContainChinese(name)) {
                    String pinYin = pinYinUtil.getStringPinYin(name);
                    if (!TextUtils.isEmpty(pinYin)) {
                        if (isPinyinContains(pinYin.toLowerCase())) return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEnglishSystem(String name) {
        // Exact match against names already lowercased by the caller; a trailing space or any
        // other change no longer matches.
        return name.equals("mypicture") || name.equals("myvideo") || name.equals("mymusic") || name.equals("encry");
    }

    private boolean isCurSystem(String name) {
        // Compares against the app's localized string resources, so the reserved set follows the
        // current language.
        return name.equals(getString(R.string.encrypt_directory)) || name.equals(getString(R.string.my_pic)) || name.equals(getString(R.string.my_video)) || name.equals(getString(R.string.my_music));
    }

    private boolean isPinyinContains(String name) {
        // Matched against the lowercased pinyin of the input, written without spaces.
        return name.equals("jiamiwenjianjia") || name.equals("wodeyinle") || name.equals("wodezhaopian") || name.equals("wodeshipin");
    }

    /**
     * Connection and upload state are checked again here, because the rename dialogs may stay open
     * for a while. On success the local FileInfo gets the new name right away, notifyRenameFile
     * leaves edit mode, and onDataRefresh reloads the listing from the device.
     */
    private void startRename(final String name, final FileInfo info) {
        DeviceManger manger = getDeviceManger();
        if (null == manger || !manger.isConnected()) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        } else {
            if (manger.isUploading()) {
                showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                return;
            }
            // A rename that is still running blocks a new one; the second request is simply
            // dropped.
            if (mRenameTask == null || mRenameTask.isDone()) {
                final RenameUdiskFileCommand command = new RenameUdiskFileCommand(mContext);
                command.setCanceled(false);
                command.setNewName(name);
                command.setId(info.getId());
                command.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(Void result) {
                        showSuccessDialog(getString(R.string.rename_file_done), 0);
                        // The name is updated on the in-memory item before the refresh, so the row
                        // shows the new name even before the reload completes.
                        info.setName(name);
                        notifyRenameFile();
                        onDataRefresh();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure, edit mode is left so the stale selection is cleared.
                        showErrorDialog(getString(R.string.create_folder_error), 0);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mRenameTask = manger.executeCommand(command);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //download
    private void download() {
        // Follows the same checks as move and copy, then opens the picker with a "downloadBundle"
        // extra. The returned result code 1 with a "copyBundle" extra carrying "localDir" leads to
        // downloadData with the snapshot lists.
        DeviceManger deviceManger = getDeviceManger();
        if (null == deviceManger || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        } else {
            if (deviceManger.isUploading()) {
                showErrorDialog(getString(R.string.uploading_data_no_display), 0);
                return;
            }
            clearSelect();
            selectList.addAll(multiChoiceAdapter.getSelectedList());
            unselectList.addAll(multiChoiceAdapter.getCanceledList());
            if (selectList.isEmpty()) {
                ToastUtils.showToast(getString(R.string.no_select));
            } else {
                for (FileInfo info : selectList) {
                    if (info.isDirectory()) {
                        showErrorDialog(getString(R.string.download_directory_unsupport), 0);
                        return;
                    }
                }
                Intent intent = DisplayDelegateActivity.getCallingIntent(getActivity());
                Bundle bundle = new Bundle();
                bundle.putInt("fileType", getFileType().getCode());
                bundle.putBoolean("isAll", mEditStatus == PickType.ALL_MODE);
                bundle.putString("dirId", getDirId());
                intent.putExtra("downloadBundle", bundle);
                intent.putExtra("isDownload", true);
                intent.putExtra("from", "from_udisk");
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Empties both snapshot lists; callers refill them from the adapter right after.
     */
    private void clearSelect() {
        selectList.clear();
        unselectList.clear();
    }

    /**
     * Recomputes the toolbar title and the pick-all label from selectCount, mEditStatus and
     * totalCount. When isEdit is set in EDIT_MODE without isAll, the adapter's selection is wiped
     * and the count forced to 0. Otherwise, with at least as many picks as loaded rows, ALL_MODE
     * shows totalCount and a cancel label. With fewer picks, ALL_MODE shows totalCount minus the
     * canceled list, for example 120 minus 3 gives 117; a count of 0 replaces the title with a
     * prompt.
     */
    protected void onDataSelectedChanged(int selectCount, boolean isEdit) {
        setToolbarTitle(getString(R.string.select_count, multiChoiceAdapter.getSelectedList().size()), true);
        if (isEdit) {
            if (!isAll) {
                if (mEditStatus == PickType.EDIT_MODE) {
                    multiChoiceAdapter.getSelectedList().clear();
                    multiChoiceAdapter.getCanceledList().clear();
                    selectCount = 0;
                    setToolbarTitle(getString(R.string.select_count, selectCount), true);
                }
            } else {
                setToolbarTitle(getString(R.string.select_count, totalCount), true);
            }
        }
        if (multiChoiceAdapter.getDataList().isEmpty()) {
            // With no rows loaded, select-all cannot hold, so isAll is reset before the label is
            // refreshed, because setMenuItemPickText reads isAll.
            isAll = false;
            setMenuItemPickText(getString(R.string.select_all));
        } else {
            // selectCount is compared with the loaded rows only, not with totalCount, so selecting
            // every visible row counts as full even when more pages exist.
            if (selectCount >= multiChoiceAdapter.getDataList().size()) {
                int count = totalCount;
                if (mEditStatus == PickType.ALL_MODE) {
                    isAll = true;
                    setMenuItemPickText(getString(R.string.cancel));
                    setToolbarTitle(getString(R.string.select_count, count), true);
                } else {
                    isAll = false;
                    setMenuItemPickText(getString(R.string.select_all));
                    setToolbarTitle(getString(R.string.select_count, selectCount), true);
                }
            } else {
                if (mEditStatus == PickType.ALL_MODE) {
                    setToolbarTitle(getString(R.string.select_count, totalCount - multiChoiceAdapter.getCanceledList().size()), true);
                } else {
                    isAll = false;
                    setToolbarTitle(getString(R.string.select_count, selectCount), true);
                }
                if (selectCount == 0) {
                    setToolbarTitle(getString(R.string.select_udisk_item), true);
                }
                setMenuItemPickText(getString(R.string.select_all));
            }
        }
    }

    /**
     * Acts only in the folder with id "$0$5". It is called before the activity is finished from
     * the password prompts, so downloads, deletes and shares running there are stopped.
     */
    protected void cancelRuningTask() {
        if (getDirId().equals("$0$5")) {
            cancelDownloadTask();
            cancelDeleteTask();
            cancelShareTask();
        }
    }

    /**
     * shareTask and shareCommand come from the parent class. The command is flagged as canceled,
     * its listener removed and its data cleared before the task is cancelled, so callbacks
     * arriving after the cancel reach no listener.
     */
    private void cancelShareTask() {
        if (null != shareTask) {
            shareCommand.setCanceled(true);
            shareCommand.setCommandListener(null);
            shareCommand.clearData();
            shareTask.cancel();
        }
    }

    /**
     * Resetting the field to null lets the next downloadData call start a new task.
     */
    private void cancelDownloadTask() {
        if (null != mDownloadTask) {
            downloadCommand.setCanceled(true);
            downloadCommand.setCommandListener(null);
            mDownloadTask.cancel();
            mDownloadTask = null;
        }
    }

    /**
     * Flags the delete command as canceled and removes its listener before cancelling mDeleteTask.
     */
    private void cancelDeleteTask() {
        if (null != mDeleteTask) {
            deleteListCommand.setCanceled(true);
            deleteListCommand.setCommandListener(null);
            mDeleteTask.cancel();
            mDownloadTask = null;
        }
    }

    /**
     * true switches to ALL_MODE and empties the canceled list, so every item counts as picked
     * before the adapter marks them all. false returns to NORMAL, clears both lists and leaves
     * edit mode.
     */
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

    /**
     * Sets up the bottom bar the same way loadFirstDone does when it does not exist yet; an
     * existing bar is just made visible. Either of the two paths may be the first to create it.
     */
    @Override
    public void onRefreshDone() {
        if (bottom != null) {
            if (hasData()) {
                bottom.setVisibility(View.VISIBLE);
            }
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
            bottom.setMenu(getMenuId(false));
            bottom.setBackGroundColor(Color.BLACK);
            bottom.setVisibility(View.VISIBLE);
            bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.select:
                            // Unlike the copy in loadFirstDone, this listener tolerates a null
                            // adapter and then goes straight into edit mode.
                            if (multiChoiceAdapter != null && multiChoiceAdapter.getDataList().isEmpty()) {
                                ToastUtils.showToast(getString(R.string.empty_text));
                            } else {
                                onEditModeChanged(true);
                            }
                            break;
                        case R.id.share:
                            shareData("from_udisk", null);
                            break;
                        case R.id.download:
                            download();
                            break;
                        case R.id.delete:
                            delete();
                            break;
                        case R.id.security:
                            encrypt();
                            break;
                        case R.id.decrypt:
                            decrypt();
                            break;
                        case R.id.more:
                            showPopMenuDialog();
                            break;
                        case R.id.create_folder:
                            createNewFolder();
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * mIsOnEdit is set before the null-adapter return, so the flag can change even when nothing
     * else does. Pull-to-refresh is disabled while editing, so a reload cannot replace the list
     * under a selection, and the bottom bar switches to the edit or browse menu.
     */
    protected void onEditModeChanged(boolean isEdit) {
        mIsOnEdit = isEdit;
        if (multiChoiceAdapter == null) return;
        multiChoiceAdapter.setIsOnEditMode(isEdit);
        swipeRefreshLayout.setEnabled(!mIsOnEdit);
        hideMenuItemPick(mIsOnEdit);
        showReturnParentView(mIsOnEdit);
        bottom.setMenu(getMenuId(isEdit));
        if (mIsOnEdit) {
            // Entering edit mode starts the title at a count of 0 and sets EDIT_MODE. The bar is
            // hidden, recoloured and shown again, and the adapter is notified so every row redraws
            // in edit mode.
            if (mContext instanceof DisplayActivity) {
                ((DisplayActivity) mContext).onToolbarTitleChange(isEdit, getString(R.string.select_count, 0), R.drawable.toolbar_home_selector);
            }
            mEditStatus = PickType.EDIT_MODE;
            bottom.hide();
            bottom.setBackGroundColor(Color.BLACK);
            bottom.show();
            multiChoiceAdapter.notifyDataSetChanged();
        } else {
            // isAll must be reset before setMenuItemPickText, which passes isAll on to the
            // activity. Both adapter lists are cleared and setSelectedAll(false) unmarks every
            // row.
            isAll = false;
            mEditStatus = PickType.NORMAL;
            setMenuItemPickText(getString(R.string.select_all));
            multiChoiceAdapter.getSelectedList().clear();
            multiChoiceAdapter.getCanceledList().clear();
            multiChoiceAdapter.setSelectedAll(false, PickType.NORMAL, false);
            if (mContext instanceof DisplayActivity) {
                ((DisplayActivity) mContext).onToolbarTitleChange(isEdit, "", R.mipmap.ico_back);
            }
            bottom.hide();
            bottom.setBackGroundColor(Color.BLACK);
            bottom.show();
        }
    }

    /**
     * Folder listings make a folder in the one shown; the others have no "new folder" item.
     */
    public void createNewFolder() {
    }

    /**
     * Edit mode uses the edit menu, and browsing uses the other one; subclasses may override this
     * to supply different menus.
     */
    protected int getMenuId(boolean isEdit) {
        if (isEdit)
            return R.menu.menu_display_cloud_edit;
        return R.menu.menu_display_buju;
    }

    /**
     * Requires a connection and a non-empty selection. The count shown in the dialog is totalCount
     * minus the canceled items in ALL_MODE, for example 50 minus 2 gives 48, and the selection
     * size otherwise. Items whose getType() exceeds 127 and the item with id "$0$8" stop the
     * delete before the dialog appears.
     */
    protected void delete() {
        DeviceManger manger = getDeviceManger();
        if (null == manger || !manger.isConnected()) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        } else {
            int deleteCount;
            Collection<FileInfo> selectedList = multiChoiceAdapter.getSelectedList();
            if (selectedList == null || selectedList.isEmpty()) {
                Toast.makeText(mContext, R.string.no_select, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mEditStatus == PickType.ALL_MODE) {
                deleteCount = totalCount - multiChoiceAdapter.getCanceledList().size();
            } else {
                deleteCount = selectedList.size();
            }
            List<FileInfo> fileInfoList = new ArrayList<>();
            // The selection is copied before it is scanned, so changes to the adapter's collection
            // cannot disturb the loop.
            fileInfoList.addAll(selectedList);
            for (FileInfo fileInfo : fileInfoList) {
                if (fileInfo.getType() > 127) {
                    showErrorDialog(getString(R.string.delete_directory_unsupport), 0);
                    return;
                }
                if (fileInfo.getId().equals("$0$8")) {
                    Toast.makeText(mContext, R.string.can_not_delete_the_folder, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            showDeleteDialog(getString(R.string.delete), getString(R.string.dialog_delete_content, "" + deleteCount), new LoadingDialog.HameDialogClick() {
                @Override
                public void onNegative(LoadingDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(LoadingDialog dialog) {
                    // The positive button only starts the delete; the confirmation dialog is not
                    // dismissed in this callback.
                    startDelete();
                }

                @Override
                public void onAny(LoadingDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Only checks the connection and that something is selected, then asks for confirmation; the
     * real work is left to startDecrypt.
     */
    protected void decrypt() {
        DeviceManger manger = getDeviceManger();
        if (null == manger || !manger.isConnected()) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        } else {
            if (multiChoiceAdapter.getSelectedList() == null || multiChoiceAdapter.getSelectedList().isEmpty()) {
                Toast.makeText(mContext, R.string.no_select, Toast.LENGTH_SHORT).show();
            } else {
                new LoadingDialog.Builder(getActivity()).title(R.string.security)
                        .titleGravity(GravityEnum.CENTER)
                        .content(R.string.decrypt_file_content, 0)
                        .contentBold(true)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.positive)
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
                                dialog.dismiss();
                                startDecrypt();
                            }
                        }).show();
            }
        }
    }

    /**
     * Checks run in this order: connection, no upload, non-empty selection, no directories. The
     * confirmation shows the same count rule as delete. After confirmation, the connection is
     * checked again, since it may have dropped while the dialog was open.
     */
    protected void encrypt() {
        DeviceManger manger = getDeviceManger();
        if (null == manger || !manger.isConnected()) {
            showWifiSettingDialog(getString(R.string.setting_wifi), 0);
        } else if (manger.isUploading()) {
            showErrorDialog(getString(R.string.uploading_data_no_display), 0);
            return;
        } else {
            int deleteCount;
            Collection<FileInfo> selectedList = multiChoiceAdapter.getSelectedList();
            if (selectedList == null || selectedList.isEmpty()) {
                Toast.makeText(mContext, R.string.no_select, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mEditStatus == PickType.ALL_MODE) {
                deleteCount = totalCount - multiChoiceAdapter.getCanceledList().size();
            } else {
                deleteCount = selectedList.size();
            }
            List<FileInfo> fileInfoList = new ArrayList<>();
            fileInfoList.addAll(selectedList);
            for (FileInfo fileInfo : fileInfoList) {
                if (fileInfo.isDirectory()) {
                    showErrorDialog(getString(R.string.encrypt_directory_unsupport), 0);
                    return;
                }
            }
            new LoadingDialog.Builder(getActivity()).cancelable(true).autoDismiss(true).content(getString(R.string.dialog_encrypt_content, "" + deleteCount), 0).positiveText(R.string.encrypt).negativeText(R.string.cancel).positiveColorRes(R.color.red_300).callback(new LoadingDialog.HameDialogClick() {
                @Override
                public void onNegative(LoadingDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(LoadingDialog dialog) {
                    DeviceManger manger = getDeviceManger();
                    if (null == manger || !manger.isConnected()) {
                        showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
                    } else {
                        // With no control password stored on the manager, the user is asked for
                        // one, and the device must confirm it in startConfirmPass before
                        // startEncrypt runs. With a stored password, encryption starts right away
                        // with that value.
                        String controlPassword = manger.getControlPass();
                        if (controlPassword == null || controlPassword.isEmpty()) {
                            showInputPassDialog(getString(R.string.security), getString(R.string.input_pass_encrypt_content), new LoadingDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull LoadingDialog dialog, EditText inputText) {
                                    String pass = inputText.getText().toString();
                                    if (!TextUtils.isEmpty(pass)) {
                                        // A password failing inputIsSecurityCode clears the field
                                        // and turns the hint into an error. The dialog is not
                                        // dismissed, so the user can retry.
                                        if (!StringUtils.inputIsSecurityCode(pass)) {
                                            inputText.getText().clear();
                                            inputText.setHint(R.string.input_pass_security_error);
                                            inputText.setHintTextColor(DialogUtils.getColor(mContext,
                                                    R.color.md_edittext_error));
                                        } else {
                                            dialog.dismiss();
                                            startConfirmPass(pass);
                                        }
                                    }
                                }

                                @Override
                                public void onPositiveClick(@NonNull LoadingDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, new LoadingDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (controlPassword.equals(manger.getControlPass())) {
                            startEncrypt(controlPassword);
                        }
                        // The confirmation dialog closes in both cases, also while the password
                        // prompt stays open.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAny(LoadingDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Reads the adapter's selected and canceled lists when it is called, which may be after
     * password verification, not when encrypt was pressed. On success the password is saved on the
     * manager, so later encrypts skip the prompt, and the encrypted items are removed from the
     * list.
     */
    private void startEncrypt(final String controlPassword) {
        final Collection<FileInfo> selectedList = multiChoiceAdapter.getSelectedList();
        Collection<FileInfo> unSelectList = multiChoiceAdapter.getCanceledList();
        final DeviceManger manger = getDeviceManger();

        if (mEncryptTask == null || mEncryptTask.isDone()) {
            if (null == manger || !manger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            } else {
                final DeviceCommand encryptCommand = onCreateEncryptListCommand(selectedList, unSelectList, controlPassword, getDirId(), mEditStatus == PickType.ALL_MODE);
                encryptCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        encryptCommand.setCanceled(false);
                        // The cancel dialog flags the command, detaches its listener and cancels
                        // the task. It also posts the manager's cancelTask to the main thread 800
                        // ms later.
                        showCancelDialog(null, getString(R.string.encrypt_file_loading), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                encryptCommand.setCanceled(true);
                                encryptCommand.setCommandListener(null);
                                mEncryptTask.cancel();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manger.cancelTask();
                                    }
                                }, 800);
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {
                        if (progress != null) {
                            // The progress percent is truncated to an int before the dialog is
                            // updated; a null progress is ignored.
                            updateDialog(progress.getMessage(), (int) progress.getProgressPercent());
                        }
                    }

                    @Override
                    public void onResult(Void result) {
                        showSuccessDialog(getString(R.string.encrypt_files_done), 0);
                        manger.setControlPass(controlPassword);
                        multiChoiceAdapter.removeData(selectedList);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        log.w("encrypt", " onError e" + e.getMessage());
                        showErrorDialog(getString(R.string.encrypt_files_error), 0);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mEncryptTask = manger.executeCommand(encryptCommand);
            }
        }
    }

    /**
     * Checks the typed password against the device with an EncryptpassConfirmCommand, showing a
     * loading dialog meanwhile. Only a successful check continues to startEncrypt with the same
     * value; the task is not stored, so nothing here can cancel it.
     */
    private void startConfirmPass(final String controlPassword) {
        DeviceManger deviceManger = getDeviceManger();
        if (null != deviceManger && deviceManger.isConnected()) {
            final EncryptpassConfirmCommand confirmCommand = new EncryptpassConfirmCommand(getActivity(), controlPassword);
            confirmCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {
                    showLoading(getString(R.string.encrypt_compare_pass));
                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onResult(Void result) {
                    showSuccessDialog(getString(R.string.encrypt_compare_succeed), 0);
                    dismissDialog();
                    startEncrypt(controlPassword);
                }

                @Override
                public void onError(Exception e) {
                    showErrorDialog(getString(R.string.encrypt_compare_failed), 0);
                }

                @Override
                public void onCancel() {
                    dismissDialog();
                }

                @Override
                public void onComplete() {

                }
            });
            deviceManger.executeCommand(confirmCommand);
        } else {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
        }
    }

    /**
     * The selected collection is captured when the delete starts, and the same reference is
     * removed from the adapter on success. The cancel dialog follows the same steps as encrypt,
     * including the manager's cancelTask 800 ms later.
     */
    private void startDelete() {
        final Collection<FileInfo> selectedList = multiChoiceAdapter.getSelectedList();
        Collection<FileInfo> unSelectList = multiChoiceAdapter.getCanceledList();
        DeviceManger deviceManger = getDeviceManger();

        if (mDeleteTask == null || mDeleteTask.isDone()) {
            if (null == deviceManger || !deviceManger.isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            } else {
                final DeviceManger manger = deviceManger;
                // The command comes from the overridable factory, so subclasses can supply a
                // different delete command while keeping this listener.
                deleteListCommand = onCreateDeleteListCommand(selectedList, unSelectList, getDirId(), mEditStatus == PickType.ALL_MODE);
                deleteListCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        deleteListCommand.setCanceled(false);
                        showCancelDialog(null, getString(R.string.delete_file_loading), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                deleteListCommand.setCanceled(true);
                                deleteListCommand.setCommandListener(null);
                                mDeleteTask.cancel();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manger.cancelTask();
                                    }
                                }, 800);
                                dialog.dismiss();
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
                    public void onResult(Void result) {
                        showSuccessDialog(getString(R.string.delete_file_done), 0);
                        multiChoiceAdapter.removeData(selectedList);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        log.w("hexiao", " startDelete onError" + e.getMessage());
                        showErrorDialog(getString(R.string.delete_file_error), 0);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mDeleteTask = manger.executeCommand(deleteListCommand);
            }
        }
    }

    /**
     * While editing, back only leaves edit mode and is reported as handled; a BaseTabActivity host
     * also gets its select-all flag cleared. Outside edit mode the parent decides.
     */
    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseTabActivity) {
            if (mIsOnEdit) {
                this.isAll = false;
                ((BaseTabActivity) activity).setAll(false);
            }
        }
        if (mIsOnEdit) {
            onEditModeChanged(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens a viewer chosen by the item's type, with request code 1 so results return to
     * onActivityResult. Music and photos pass the matching items of the loaded list through
     * DataTempStore and point at the tapped one by index. Video passes only the tapped file, and
     * any other type goes to FileUtils.openCloudFile.
     */
    protected void openUdiskFile(FileInfo info, String from) {
        if (info.getFileType() == FileType.Music || ImageUtils.isCloudMusic(info.getCloudUrl(), info.getName())) {
            Intent intent = MusicPlayActivity.getCallingIntent(mContext);
            ArrayList<FileInfo> musics = new ArrayList<>();
            for (FileInfo item : (Collection<FileInfo>) multiChoiceAdapter.getDataList()) {
                if (item.getFileType() == FileType.Music) {
                    // When opened from "from_security", every music item in the loaded list is
                    // marked as a security file on the shared objects, not on copies.
                    if (from.equals("from_security")) {
                        item.setSecurityFile(true);
                        info.setSecurityFile(true);
                    }
                    musics.add(item);
                }
            }
            DataTempStore.getInstance().firstFill(musics);
            intent.putExtra("musicInfo", info);
            // Position is the index of the tapped file among the collected music items, or 0 when
            // none were collected.
            intent.putExtra("position", !musics.isEmpty() ? musics.indexOf(info) : 0);
            intent.putExtra("dirId", getDirId());
            intent.putExtra("from", from);
            startActivityForResult(intent, 1);
        } else if (info.getFileType() == FileType.Photo) {
            List<FileInfo> photos = new ArrayList<>();
            // Counts the loaded items that are not photos, so the total passed on covers photos
            // only.
            int otherType = 0;
            for (FileInfo item : (Collection<FileInfo>) multiChoiceAdapter.getDataList()) {
                if (item.getFileType() == FileType.Photo) {
                    photos.add(item);
                } else {
                    otherType += 1;
                }
            }
            Intent intent = PhotoDetailActivity.getCallingIntent(mContext);
            DataTempStore.getInstance().firstFill(photos);
            intent.putExtra("from", from);
            intent.putExtra("position", photos.indexOf(info));
            int tmpTotalCount = totalCount;
            // In "$0" the total becomes totalCount minus the non-photo items plus 5, for example
            // 40 minus 3 plus 5 gives 42. In "$0$5" it is totalCount minus the non-photo items,
            // and in any other folder totalCount is passed unchanged.
            if (getDirId().equals("$0")) {
                tmpTotalCount = totalCount - otherType + 5;
            } else if (getDirId().equals("$0$5")) {
                tmpTotalCount = totalCount - otherType;
            }
            intent.putExtra("totalCount", tmpTotalCount);
            intent.putExtra("fileTypeCode", getFileType().getCode());
            startActivityForResult(intent, 1);
        } else if (info.getFileType() == FileType.Video) {
            Intent intent = VideoActivity.getCallingIntent(mContext);
            intent.putExtra("from", from);
            intent.putExtra("fileInfo", info);
            startActivityForResult(intent, 1);
        } else
            FileUtils.openCloudFile(getActivity(), info, getDeviceManger());
    }

    /**
     * Only request code 1 is handled. Result 1 with a "copyBundle" starts a download, results 2,
     * 4, 5 and 6 refresh the list when a photo came back, and results 8, 10, 11, 13 and 15 remove
     * the returned file. Result 17 starts a copy and 18 a move, both using the snapshot lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    Bundle moveBundle = data.getBundleExtra("copyBundle");
                    if (moveBundle != null) {
                        boolean isAll = moveBundle.getBoolean("isAll");
                        FileType fileType = FileType.getFileTypeByCode(moveBundle.getInt("fileType"));
                        String curDirId = moveBundle.getString("dirId");
                        String localDir = moveBundle.getString("localDir");
                        // Download settings come from the returned bundle, but the files come from
                        // selectList and unselectList taken before the picker opened.
                        downloadData(selectList, unselectList, isAll, fileType, localDir, curDirId);
                    }
                }
            } else if (resultCode == 2 || resultCode == 4 || resultCode == 5 || resultCode == 6) {
                if (data != null) {
                    FileInfo fileInfo = data.getParcelableExtra("fileInfo");
                    if (fileInfo != null && fileInfo.getFileType() == FileType.Photo) {
                        onDataRefresh();
                    }
                }

            } else if (resultCode == 10 || resultCode == 11 || resultCode == 8 || resultCode == 13 || resultCode == 15) {
                if (data != null) {
                    FileInfo fileInfo = data.getParcelableExtra("fileInfo");
                    if (fileInfo != null) {
                        List<FileInfo> photos = new ArrayList<>();
                        photos.addAll(multiChoiceAdapter.getDataList());
                        // Scans a copy of the loaded list from the end and removes only the first
                        // item whose id matches, so removing from the adapter does not disturb the
                        // loop.
                        for (int i = photos.size() - 1; i >= 0; i--) {
                            if (photos.get(i).getId().equals(fileInfo.getId())) {
                                multiChoiceAdapter.removeData(photos.get(i));
                                break;
                            }
                        }
                    }
                }
            } else if (resultCode == 17) {
                if (data != null) {
                    Bundle copyBundle = data.getBundleExtra("copyUdiskBundle");
                    if (copyBundle != null) {
                        boolean isAll = copyBundle.getBoolean("isAll");
                        FileType fileType = FileType.getFileTypeByCode(copyBundle.getInt("fileType"));
                        String dirId = copyBundle.getString("dirId");
                        String targetId = copyBundle.getString("targetDirId");
                        copyUdiskData(selectList, unselectList, isAll, fileType, dirId, targetId);
                    }
                }
            } else if (resultCode == 18) {
                if (data != null) {
                    Bundle moveBundle = data.getBundleExtra("moveUdiskBundle");
                    if (moveBundle != null) {
                        boolean isAll = moveBundle.getBoolean("isAll");
                        FileType fileType = FileType.getFileTypeByCode(moveBundle.getInt("fileType"));
                        String dirId = moveBundle.getString("dirId");
                        String targetId = moveBundle.getString("targetDirId");
                        moveUdiskData(selectList, unselectList, isAll, fileType, dirId, targetId);
                    }
                }
            }
        }
    }

    /**
     * Runs only when no copy is in flight and the device is connected; otherwise it shows the wifi
     * dialog. Success shows a dialog and leaves edit mode without touching the list, since copied
     * items stay in place. Both error callbacks leave edit mode and reset mCopyTask so a new copy
     * can start.
     */
    private void copyUdiskData(final Collection<FileInfo> selectList, final Collection<FileInfo> unSelectList, final boolean isAll, final FileType fileType, final String dirId, final String targetId) {
        if (mCopyTask == null || mCopyTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (null != deviceManger && deviceManger.isConnected()) {
                final CopyUdiskFileCommand command = new CopyUdiskFileCommand(mContext);
                command.setCanceled(false);
                command.setFileType(fileType);
                command.setTargetId(targetId);
                command.setDirId(dirId);
                command.setAll(isAll);
                // The canceled list and the isAll flag go to the command together; in ALL_MODE the
                // canceled items are the ones excluded.
                command.setCancelList(unSelectList);
                command.setSelectList(selectList);
                command.setCommandListener(new TransferFileCommandListener() {
                    @Override
                    public void onStart() {
                        command.setCanceled(false);
                        showCancelDialog(getString(R.string.copy), getString(R.string.copy_file_loading), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                dialog.dismiss();
                                command.setCanceled(true);
                                command.setCommandListener(null);
                                mCopyTask.cancel();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                                onEditModeChanged(false);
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
                    public void onResult(TransferDataListResult<FileInfo> result) {
                        showSuccessDialog(getString(R.string.copy_file_done), 0);
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        // A failure result that reports the disk's memory as exhausted gets its
                        // own message; other failures, including a null result, get the generic
                        // copy error.
                        if (result != null) {
                            if (result.isDiskMemOut()) {
                                showErrorDialog(getString(R.string.cloud_mem_out), 0);
                            } else {
                                showErrorDialog(getString(R.string.copy_file_failed), 0);
                            }
                        } else {
                            showErrorDialog("" + getString(R.string.copy_file_failed), 0);
                        }
                        onEditModeChanged(false);
                        if (mCopyTask != null) {
                            mCopyTask.cancel();
                            mCopyTask = null;
                        }
                    }

                    @Override
                    public void onDataComplete(FileInfo data) {

                    }

                    @Override
                    public void onError(Exception e) {
                        onEditModeChanged(false);
                        if (mCopyTask != null) {
                            mCopyTask.cancel();
                            mCopyTask = null;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mCopyTask = deviceManger.executeCommand(command);
            } else {
                showWifiSettingDialog(getString(R.string.setting_wifi), 0);
            }
        }
    }

    /**
     * Runs only when no move is in flight and the device is connected. On success totalCount drops
     * by the size of the current selection, for example 30 minus 4 gives 26, and those items are
     * removed from the list before edit mode ends.
     */
    private void moveUdiskData(final Collection<FileInfo> selectList, final Collection<FileInfo> unSelectList, final boolean isAll, final FileType fileType, final String dirId, final String targetId) {
        if (mMoveTask == null || mMoveTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (null != deviceManger && deviceManger.isConnected()) {
                final MoveUdiskFileCommand command = new MoveUdiskFileCommand(mContext);
                command.setCanceled(false);
                command.setFileType(fileType);
                command.setTargetId(targetId);
                command.setDirId(dirId);
                command.setAll(isAll);
                command.setCancelList(unSelectList);
                command.setSelectList(selectList);
                command.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {
                        command.setCanceled(false);
                        showCancelDialog(getString(R.string.move), getString(R.string.move_file_loading), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                dialog.dismiss();
                                command.setCanceled(true);
                                command.setCommandListener(null);
                                mMoveTask.cancel();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                                onEditModeChanged(false);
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
                    public void onResult(Void v) {
                        showSuccessDialog(getString(R.string.move_file_done), 0);
                        if (multiChoiceAdapter != null) {
                            // Uses the adapter's selection at the time of the result, not the
                            // selectList snapshot the command was given.
                            totalCount = totalCount - multiChoiceAdapter.getSelectedList().size();
                            multiChoiceAdapter.removeData(multiChoiceAdapter.getSelectedList());
                        }
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        showErrorDialog(getString(R.string.move_file_failed), 0);
                        onEditModeChanged(false);
                        if (mMoveTask != null) {
                            mMoveTask.cancel();
                            mMoveTask = null;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mMoveTask = deviceManger.executeCommand(command);
            } else {
                showWifiSettingDialog(getString(R.string.setting_wifi), 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //download
    protected void downloadData(final Collection<FileInfo> selectList, final Collection<FileInfo> unSelectList, final boolean isAll, final FileType fileType, final String localDir, final String dirId) {
        // Starts a download only when none is in flight and the device is connected, building the
        // command through onCreateDownloadCommand. The cancel dialog flags the command, detaches
        // its listener, cancels the task and leaves edit mode. Both error callbacks reset
        // mDownloadTask so a new download can begin.
        if (mDownloadTask == null || mDownloadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (null != deviceManger && deviceManger.isConnected()) {
                downloadCommand = onCreateDownloadCommand(selectList, unSelectList, dirId, isAll, fileType, localDir);
                downloadCommand.setCommandListener(new TransferFileCommandListener() {

                    @Override
                    public void onStart() {
                        downloadCommand.setCanceled(false);
                        showCancelDialog(getString(R.string.download), getString(R.string.download_file_loading), 0, new LoadingDialog.CancelCallback() {
                            @Override
                            public void onCancel(LoadingDialog dialog) {
                                dialog.dismiss();
                                downloadCommand.setCanceled(true);
                                downloadCommand.setCommandListener(null);
                                mDownloadTask.cancel();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceManger.cancelTask();
                                    }
                                }, 800);
                                onEditModeChanged(false);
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
                    public void onError(Exception e) {
                        showErrorDialog(getString(R.string.download_file_exception), 0);
                        onEditModeChanged(false);
                        if (mDownloadTask != null) {
                            mDownloadTask.cancel();
                            mDownloadTask = null;
                        }
                    }

                    @Override
                    public void onResult(TransferDataListResult<FileInfo> result) {
                        // The success dialog needs a non-null result, but edit mode is left in
                        // either case.
                        if (result != null) {
                            showSuccessDialog(getString(R.string.download_file_finish), 0);
                        }
                        onEditModeChanged(false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDataComplete(FileInfo data) {
                        // Logs the name of each file as it finishes; no list or count is updated
                        // here.
                        Log.i("hexiao", " onDataComplete info = " + data.getName());
                    }

                    @Override
                    public void onError(TransferDataListResult<FileInfo> result) {
                        if (result != null) {
                            // A result reporting local storage as full gets its own message; every
                            // other failure shows the generic download error.
                            if (result.isLocalMemOut()) {
                                showErrorDialog(getString(R.string.local_mem_out), 0);
                            } else {
                                showErrorDialog(getString(R.string.download_file_exception), 0);
                            }
                        } else {
                            showErrorDialog(getString(R.string.download_file_exception), 0);
                        }
                        onEditModeChanged(false);
                        if (mDownloadTask != null) {
                            mDownloadTask.cancel();
                            mDownloadTask = null;
                        }
                    }
                });
                mDownloadTask = deviceManger.executeCommand(downloadCommand);
            } else {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            }
        }
    }

    /**
     * Overridable factory that carries the picker's choices into a DownloadFileCommand. The
     * selection, the excluded items and the isAll flag together define which files are fetched
     * into localDir.
     */
    protected DeviceCommand<TransferDataListResult<FileInfo>> onCreateDownloadCommand(Collection<FileInfo> selectList, Collection<FileInfo> unSelectList, String dirId, boolean isAll, FileType fileType, String localDir) {
        DownloadFileCommand command = new DownloadFileCommand(getActivity());
        command.setDirId(dirId);
        command.setFileInfoList(selectList);
        command.setAll(isAll);
        command.setUnSelectList(unSelectList);
        command.setFileType(fileType);
        command.setLocalDir(localDir);
        command.setCanceled(false);
        return command;
    }

    /**
     * Overridable factory; the file type is read from getFileType() at creation time, not passed
     * in by the caller.
     */
    protected DeviceCommand<Void> onCreateDeleteListCommand(Collection<FileInfo> selectedList, Collection<FileInfo> unSelectList, String dirId, boolean isAll) {
        DeleteUdiskFileCommand command = new DeleteUdiskFileCommand(getActivity());
        command.setSelectList(selectedList);
        command.setCancelList(unSelectList);
        command.setDirId(dirId);
        command.setAll(isAll);
        command.setFileType(getFileType());
        command.setCanceled(false);
        return command;
    }

    /**
     * The password is handed to the command's constructor, and the same selection fields are set
     * as for delete.
     */
    private DeviceCommand<Void> onCreateEncryptListCommand(Collection<FileInfo> selectedList, Collection<FileInfo> unSelectList, String controlPassword, String dirId, boolean isAll) {
        EncryptFilesCommand encryptCommand = new EncryptFilesCommand(getActivity(), controlPassword);
        encryptCommand.setSelectList(selectedList);
        encryptCommand.setUnSelectList(unSelectList);
        encryptCommand.setFileType(getFileType());
        encryptCommand.setDirId(dirId);
        encryptCommand.setAll(isAll);
        encryptCommand.setCanceled(false);

        return encryptCommand;
    }

    /**
     * After a share (the isShare flag is inherited), the local download records for the share
     * directory are deleted and the flag is cleared. Then, in folder "$0$5" while visible and
     * attached, a missing control password on the manager opens the password prompt again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isShare) {
            File file = new File(Constants.HAME_SHARE);
            if (file.exists()) {
                LocalDownloadDao dao = new LocalDownloadDao(mContext);
                FileInfo fileInfo = new FileInfo(file);
                log.w("hexiao", "share done then delete share files all!!!");
                dao.deleteDataByDir(fileInfo);
                log.w("hexiao", "share delete success !!!");
            }
            isShare = false;
        }
        DeviceManger manger = getDeviceManger();
        if (null != manger && manger.isConnected() && getDirId().equals("$0$5") && isVisible() && isAdded()) {
            if (TextUtils.isEmpty(manger.getControlPass())) {
                startComfirmAgain();
            } else if (isShare) {
                manger.setControlPass(password);
                isShare = false;
            }
        }
    }

    /**
     * The negative button stops running tasks and finishes the host activity, so folder "$0$5"
     * cannot stay open without a password. A password passing the format check goes to
     * startConfirmPassOnly.
     */
    private void startComfirmAgain() {
        showInputPassDialog2(getString(R.string.security), getString(R.string.input_pass_encrypt_content), new LoadingDialog.InputCallback() {
            @Override
            public void onInput(@NonNull LoadingDialog dialog, EditText inputText) {
                String pass = inputText.getText().toString();
                if (!TextUtils.isEmpty(pass)) {
                    if (!StringUtils.inputIsSecurityCode(pass)) {
                        inputText.getText().clear();
                        inputText.setHint(R.string.input_pass_security_error);
                        inputText.setHintTextColor(DialogUtils.getColor(mContext,
                                R.color.md_edittext_error));
                    } else {
                        dialog.dismiss();
                        startConfirmPassOnly(pass);
                    }
                }
            }

            @Override
            public void onPositiveClick(@NonNull LoadingDialog dialog) {
                dialog.dismiss();
            }
        }, new LoadingDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                cancelRuningTask();
                dialog.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * Counts failed password checks in startConfirmPassOnly. The first two failures show a toast
     * and open the prompt again; the third resets the count to 0, stops running tasks and finishes
     * the activity.
     */
    protected int encryptCount = 0;

    /**
     * Checks the password on the device and, on success, saves it on the manager without starting
     * any file action. The command runs on a new single-thread executor through
     * executeCommandUseSpecifyPool instead of through executeCommand.
     */
    private void startConfirmPassOnly(final String controlPassword) {
        final DeviceManger deviceManger = getDeviceManger();
        if (null != deviceManger && deviceManger.isConnected()) {
            final EncryptpassConfirmCommand confirmCommand = new EncryptpassConfirmCommand(mContext, controlPassword);
            confirmCommand.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onResult(Void result) {
                    dismissDialog2();
                    deviceManger.setControlPass(controlPassword);
                }

                @Override
                public void onError(Exception e) {
                    encryptCount++;
                    dismissDialog2();
                    if (encryptCount < 3) {
                        ToastUtils.showToast(getString(R.string.encrypt_compare_failed));
                        startComfirmAgain();
                    } else {
                        encryptCount = 0;
                        cancelRuningTask();
                        getActivity().finish();
                    }
                }

                @Override
                public void onCancel() {
                    dismissDialog();
                }

                @Override
                public void onComplete() {

                }
            });
            deviceManger.executeCommandUseSpecifyPool(confirmCommand, Executors.newSingleThreadExecutor());
        } else {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing unless the host activity is a BaseActivity.
     */
    private void setToolbarTitle(String title, boolean isSelected) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showTitleView(title, isSelected);
        }
    }

    /**
     * Leaves edit mode after a rename like onEditModeChanged(false) does, but without
     * setSelectedAll or the pick-all label update, because onDataRefresh reloads the rows right
     * after.
     */
    private void notifyRenameFile() {
        mIsOnEdit = false;
        multiChoiceAdapter.setIsOnEditMode(false);
        swipeRefreshLayout.setEnabled(!mIsOnEdit);
        hideMenuItemPick(mIsOnEdit);
        showReturnParentView(mIsOnEdit);
        bottom.setMenu(getMenuId(mIsOnEdit));
        isAll = false;
        mEditStatus = PickType.NORMAL;
        multiChoiceAdapter.getSelectedList().clear();
        multiChoiceAdapter.getCanceledList().clear();
        if (mContext instanceof DisplayActivity) {
            ((DisplayActivity) mContext).onToolbarTitleChange(false, "", R.mipmap.ico_back);
        }
        bottom.hide();
        bottom.setBackGroundColor(Color.BLACK);
        bottom.show();
    }

    /**
     * Forwarded only when the context is a DisplayActivity; other hosts ignore it.
     */
    protected void hideMenuItemPick(boolean show) {
        if (mContext instanceof DisplayActivity) {
            ((DisplayActivity) mContext).hideMenuItemPick(show);
        }
    }

    /**
     * Passes the current isAll with the text, so callers must update isAll first.
     */
    protected void setMenuItemPickText(String text) {
        if (mContext instanceof DisplayActivity) {
            ((DisplayActivity) mContext).setMenuItemPickText(text, this.isAll);
        }
    }

    /**
     * Opens the pop-up only with a non-empty selection. The dialog is built once and reused, and
     * the listener is replaced on every call. Each click hides the dialog before dispatching, so a
     * follow-up dialog opened by the action is not covered by it.
     */
    protected void showPopMenuDialog() {
        if (multiChoiceAdapter != null && multiChoiceAdapter.getSelectedList() != null) {
            if (multiChoiceAdapter.getSelectedList().isEmpty()) {
                ToastUtils.showToast(getString(R.string.no_select));
                return;
            }
        }
        if (popCustomDialog == null) {
            popCustomDialog = new PopCustomDialog(mContext, R.style.CustomPopDialog, R.menu.pop_custom_dialog_menu);
            popCustomDialog.setCancelable(true, true);
            popCustomDialog.showDialog();
        } else if (!popCustomDialog.isShowing()) {
            popCustomDialog.showDialog();
        }
        if (popCustomDialog != null) {
            popCustomDialog.setOnMenuItemClickListener(new PopCustomDialog.OnMenuItemClickListener() {
                @Override
                public boolean onItemClick(View view) {
                    popCustomDialog.hideDialog();
                    switch (view.getId()) {
                        case R.id.copy:
                            copy();
                            break;
                        case R.id.move:
                            move();
                            break;
                        case R.id.rename:
                            rename();
                            break;
                        case R.id.delete_file:
                            delete();
                            break;
                        case R.id.cancel:
                            onEditModeChanged(false);
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
