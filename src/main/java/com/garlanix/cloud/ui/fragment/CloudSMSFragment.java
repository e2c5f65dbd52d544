/*
 * Supplies the SMS-specific pieces of a cloud backup list screen: a vertical list, a text adapter,
 * and factory methods that build device commands to page through, delete and download the SMS
 * records of a given backup. The single-item factories receive the records the user selected. The
 * "all" variants receive the records the user deselected and hand them to the command as its
 * unselect list. No encryption is offered for SMS, so both encryption factories return null.
 * Tapping a row opens a text dialog with the message's title and content.
 */
package com.garlanix.cloud.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.DeleteAllCommand;
import com.garlanix.cloud.device.command.DeleteSMSCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadAllCommand;
import com.garlanix.cloud.device.command.DownloadSMSCommand;
import com.garlanix.cloud.device.command.GetSMSListCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.GetCloudSMSListResult;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.TextAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

public class CloudSMSFragment extends BaseCloudDataListFragment<SMSInfo, GetCloudSMSListResult, Void, Void, Void> {

    /**
     * Created lazily in onCreateAdapter and then reused, so the click listener's getData lookups
     * read from the same adapter that was handed to the list.
     */
    private TextAdapter<SMSInfo> mAdapter;

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public FileType getFileType() {
        return FileType.SmsFile;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.cloud_contact_menu;
    }

    @Override
    protected String getRootShareLocalDir(boolean isShared) {
        return null;
    }

    @Override
    protected int getTotalCount(BackupInfo mBackupInfo) {
        // Falls back to the base count when no backup is loaded. With a backup whose SMS count is
        // 120, the method reports 120 no matter how many rows have been paged in so far.
        return mBackupInfo != null ? mBackupInfo.getSmsCount() : super.getTotalCount(mBackupInfo);
    }

    @Override
    protected DeviceCommand<GetCloudSMSListResult> onCreateGetListCommand(BackupInfo backupInfo, int offset) {
        // The backup's mo id is read without a null check, so this factory needs a loaded backup;
        // the paging offset is passed through setNum.
        GetSMSListCommand getSMSListCommand = new GetSMSListCommand(getActivity(), backupInfo.getMoId());
        getSMSListCommand.setNum(offset);
        return getSMSListCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteCommand(BackupInfo backupInfo, Collection<SMSInfo> selectList) {
        DeleteSMSCommand deleteSMSCommand = new DeleteSMSCommand(getActivity(), backupInfo.getMoId());
        deleteSMSCommand.setDeleteList(selectList);
        return deleteSMSCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<SMSInfo> unSelectList) {
        // Delete-all sends the whole backup, the records the user deselected, and the SMS file
        // type, so the command knows which kind of data to clear and which records to keep.
        DeleteAllCommand deleteAllCommand = new DeleteAllCommand(getActivity(), backupInfo.getMoId());
        deleteAllCommand.setUnSelectSmsList(unSelectList);
        deleteAllCommand.setBackupInfo(backupInfo);
        deleteAllCommand.setFileType(FileType.SmsFile);
        return deleteAllCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadCommand(BackupInfo backupInfo, Collection<SMSInfo> selectList, boolean isShare) {
        // Only the selected records are handed to the command; neither the backup info nor the
        // share flag is used for SMS downloads.
        DownloadSMSCommand downloadSMSCommand = new DownloadSMSCommand(getActivity());
        downloadSMSCommand.setSmsInfoList(selectList);
        return downloadSMSCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<SMSInfo> unSelectList) {
        DownloadAllCommand downloadFileCommand = new DownloadAllCommand(getActivity());
        downloadFileCommand.setBackupInfo(backupInfo);
        downloadFileCommand.setFileType(FileType.SmsFile);
        downloadFileCommand.setUnSelectSmsList(unSelectList);
        return downloadFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptCommand(Collection<SMSInfo> selectList, String pwd, String from) {
        // No encryption command exists for SMS, so this hook and the encrypt-all hook below both
        // return null.
        return null;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptAllCommand(Collection<SMSInfo> unSelectList, String pwd, String from) {
        return null;
    }

    @Override
    protected MultiChoiceAdapter<SMSInfo, ?> onCreateAdapter() {
        // Adds a one-unit divider drawn with R.drawable.diliver between rows; this runs on every
        // call, outside the adapter null check below.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new TextAdapter<>();
            mAdapter.setTextAdapterListener(new TextAdapter.TextAdapterListener() {
                @Override
                public void onSelectedChanged(int selectCount, boolean flag) {
                    // Refreshes the selection counter text and the bottom action area for the new
                    // selection count.
                    setSelectNumStr(selectCount, flag);
                    onChangeBottomStatu(selectCount);
                }

                @Override
                public void onItemClick(int position) {
                    SMSInfo info = mAdapter.getData(position);
                    // getData can give null for a position without a record, so the dialog opens
                    // only for a real message; null is passed as the list callback because the
                    // detail view has no selectable items.
                    if (info != null) {
                        showTextDetailDialog(info.getTitle(), null, info.getContent());
                    }
                }
            });
        }
        return mAdapter;
    }
}
