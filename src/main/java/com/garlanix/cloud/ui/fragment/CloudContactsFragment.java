/*
 * Shows a backup's contacts as a vertical list and supplies the device commands that the shared
 * cloud-list base runs to list, download and delete them. The list, single-delete and delete-all
 * factories call getMoId() on the backup, so they need a non-null one. The download factories do
 * not read a backup id. Both encrypt factories return null, because contacts have no encrypt
 * command here. The adapter keeps the selection label and bottom bar in step, and a tap opens a
 * dialog listing the contact's numbers.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.DeleteAllCommand;
import com.garlanix.cloud.device.command.DeleteContactsCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadAllCommand;
import com.garlanix.cloud.device.command.DownloadContactsCommand;
import com.garlanix.cloud.device.command.GetContactsListCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetContactListResult;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.TextAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

/**
 * 云通讯录列表
 */
public class CloudContactsFragment extends BaseCloudDataListFragment<ContactsInfo, GetContactListResult, Void, Void, Void> {
    /**
     * Built once in onCreateAdapter and returned again on later calls.
     */
    private TextAdapter<ContactsInfo> mAdapter;

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // A vertical linear layout puts one contact on each row.
        LinearLayoutManager fillLayoutManager = new LinearLayoutManager(getActivity());
        fillLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return fillLayoutManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public FileType getFileType() {
        return FileType.ContactFile;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.cloud_contact_menu;
    }

    @Override
    protected String getRootShareLocalDir(boolean isShare) {
        return null;
    }

    @Override
    protected int getTotalCount(BackupInfo mBackupInfo) {
        // With a backup, the total comes from the backup's stored contact count. With no backup,
        // the base class decides.
        return mBackupInfo != null ? mBackupInfo.getContactsCount() : super.getTotalCount(mBackupInfo);
    }

    @Override
    protected DeviceCommand<GetContactListResult> onCreateGetListCommand(BackupInfo mBackupInfo, int offset) {
        // The paging offset from the base is handed to the command as its num.
        GetContactsListCommand command = new GetContactsListCommand(getActivity(), mBackupInfo.getMoId());
        command.setNum(offset);
        return command;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadCommand(BackupInfo mBackupInfo, Collection<ContactsInfo> selectList, boolean isMove) {
        // Only the selected ContactsInfo entries are needed; no backup id is passed, and isMove is
        // ignored.
        DownloadContactsCommand command = new DownloadContactsCommand(getActivity());
        command.setContactsInfoList(selectList);
        return command;
    }


    @Override
    protected DeviceCommand<Void> onCreateDeleteCommand(BackupInfo mBackupInfo, Collection<ContactsInfo> selectList) {
        DeleteContactsCommand command = new DeleteContactsCommand(getActivity(), mBackupInfo.getMoId());
        command.setDeleteList(selectList);
        return command;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<ContactsInfo> unSelectList) {
        DeleteAllCommand deleteAllFileCommand = new DeleteAllCommand(getActivity(), backupInfo.getMoId());
        deleteAllFileCommand.setUnSelectContactList(unSelectList);
        deleteAllFileCommand.setBackupInfo(backupInfo);
        deleteAllFileCommand.setFileType(FileType.ContactFile);
        return deleteAllFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<ContactsInfo> unSelectList) {
        // Like delete-all, it gets the unselected entries plus the backup and file type, but it
        // does not dereference the backup.
        DownloadAllCommand downloadAllCommand = new DownloadAllCommand(getActivity());
        downloadAllCommand.setBackupInfo(backupInfo);
        downloadAllCommand.setFileType(FileType.ContactFile);
        downloadAllCommand.setUnSelectContactList(unSelectList);
        return downloadAllCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptCommand(Collection<ContactsInfo> mSelectList, String password, String from) {
        return null;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptAllCommand(Collection<ContactsInfo> unSelectList, String password, String from) {
        return null;
    }

    @Override
    protected MultiChoiceAdapter<ContactsInfo, ?> onCreateAdapter() {
        // Adds a divider drawable between rows before the adapter is returned.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        // The adapter and its listeners are created only on the first call.
        if (mAdapter == null) {
            mAdapter = new TextAdapter<>();
            mAdapter.setTextAdapterListener(new TextAdapter.TextAdapterListener() {
                @Override
                public void onSelectedChanged(int selectNum, boolean forceChanged) {
                    // Keeps the selection counter text and the bottom action bar matched to the
                    // adapter's current selection.
                    setSelectNumStr(selectNum, forceChanged);
                    onChangeBottomStatu(selectNum);
                }

                @Override
                public void onItemClick(final int pos) {
                    ContactsInfo contactsInfo = mAdapter.getData(pos);
                    // getData may give null for a position, and a null result makes the tap do
                    // nothing.
                    if (contactsInfo != null) {
                        // Copies all of the contact's number details into an array so they fill
                        // the dialog's varargs list. The empty selection callback means picking a
                        // line does nothing.
                        String[] dataStrings = new String[contactsInfo.getAllNumberDetails().size()];
                        contactsInfo.getAllNumberDetails().toArray(dataStrings);
                        showTextDetailDialog(contactsInfo.getTitle(), new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            }
                        }, dataStrings);
                    }
                }
            });
            // Long presses get a listener that does nothing.
            mAdapter.setOnLongClickListener(new MultiChoiceAdapter.OnLongClickListener() {
                @Override
                public void onLongItemClick(int position) {

                }
            });
        }
        return mAdapter;
    }
}
