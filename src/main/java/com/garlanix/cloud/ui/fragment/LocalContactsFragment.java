/*
 * Supplies the contact-specific pieces of a list of contacts stored on the phone, read through
 * LocalContactsDao, which can be uploaded. Uploading a selection hands the chosen contacts to a
 * SyncContactsCommand; uploading everything hands the same command type the deselected contacts
 * instead. Rows appear in a vertical list with dividers. Tapping a row shows the contact's number
 * details in a dialog, and long-press is given an empty handler.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.SyncContactsCommand;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.TextAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

public class LocalContactsFragment extends BaseLocalDataListFragment<ContactsInfo, Void> {
    /**
     * Built once in onCreateAdapter; the click listener reads rows back from it by position.
     */
    private TextAdapter<ContactsInfo> mAdapter;

    @Override
    protected DeviceCommand<Void> onCreateUploadCommand(Collection<ContactsInfo> upLoadDataList) {
        SyncContactsCommand contactsCommand = new SyncContactsCommand(getActivity());
        contactsCommand.setContactsInfoList(upLoadDataList);
        return contactsCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateUploadAllCommand(Collection<ContactsInfo> unSelectList) {
        // Same command type as the selection upload; it differs only in getting the unselect list
        // rather than a contact list.
        SyncContactsCommand contactsCommand = new SyncContactsCommand(getActivity());
        contactsCommand.setUnSelectList(unSelectList);
        return contactsCommand;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected LocalDataInfoDao<ContactsInfo> onCreateLocalDataInfoProvider() {
        // Each call creates a new DAO bound to the current activity.
        return new LocalContactsDao(getActivity());
    }

    @Override
    public FileType getFileType() {
        return FileType.ContactFile;
    }

    @Override
    protected int getMenu() {
        return R.menu.local_contact_menu;
    }

    @Override
    protected MultiChoiceAdapter<ContactsInfo, ?> onCreateAdapter() {
        // Adds the divider on every call, outside the adapter null check below.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new TextAdapter<>();
            mAdapter.setTextAdapterListener(new TextAdapter.TextAdapterListener() {
                @Override
                public void onSelectedChanged(int selectCount, boolean flag) {
                    setSelectNumStr(selectCount, flag);
                    // Refreshes the selection counter text and the bottom action area for the new
                    // count.
                    onChangeBottomStatu(selectCount);
                }

                @Override
                public void onItemClick(int position) {
                    ContactsInfo contactsInfo = mAdapter.getData(position);
                    if (contactsInfo != null) {
                        // Copies the number details into an array sized to match; a contact with
                        // three numbers gives a three-entry array and three dialog rows.
                        String[] data = new String[contactsInfo.getAllNumberDetails().size()];
                        contactsInfo.getAllNumberDetails().toArray(data);
                        showTextDetailDialog(contactsInfo.getTitle(), new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence charSequence) {
                                // Choosing any number row only closes the dialog.
                                dialog.dismiss();
                            }
                        }, data);
                    }
                }
            });
            mAdapter.setOnLongClickListener(new MultiChoiceAdapter.OnLongClickListener() {
                @Override
                public void onLongItemClick(int pos) {
                    // do nothing
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // Vertical single-column list, matching the text rows of the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }
}
