/*
 * Lists the device's local SMS messages in a vertical list with dividers, loaded through a
 * LocalSmsDao, and turns the user's choice into a SyncSMSCommand for upload. The base list
 * fragment asks for the data provider, adapter and layout manager, and calls one of the two
 * command factories. Selection changes from the adapter feed the base class's count label and
 * bottom bar. Tapping a row opens a text dialog with the message title and body.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.SyncSMSCommand;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.TextAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.Collection;

public class LocalSMSFragment extends SmsPermissionFragment {

    private TextAdapter<SMSInfo> mAdapter;

    @Override
    protected void onRequestSmsPermission(boolean isSuccess) {

    }

    /**
     * Used for an explicit selection: the command carries exactly the messages the user ticked.
     */
    @Override
    protected DeviceCommand<Void> onCreateUploadCommand(Collection<SMSInfo> upLoadDataList) {
        SyncSMSCommand syncSMSCommand = new SyncSMSCommand(getActivity());
        syncSMSCommand.setSmsInfoList(upLoadDataList);
        return syncSMSCommand;
    }
    /**
     * Used in select-all mode: the command gets the messages the user deselected, not a full list
     * of what to upload.
     */
    @Override
    protected DeviceCommand<Void> onCreateUploadAllCommand(Collection<SMSInfo> unSelectList) {
        SyncSMSCommand syncSMSCommand = new SyncSMSCommand(getActivity());
        syncSMSCommand.setUnSelectList(unSelectList);
        return syncSMSCommand;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected LocalDataInfoDao<SMSInfo> onCreateLocalDataInfoProvider() {
        return new LocalSmsDao(getActivity());
    }

    @Override
    public FileType getFileType() {
        return FileType.SmsFile;
    }

    @Override
    protected int getMenu() {
        return R.menu.local_contact_menu;
    }

    @Override
    protected MultiChoiceAdapter<SMSInfo, ?> onCreateAdapter() {
        // The divider is added every time this runs, while the adapter below is built only on the
        // first call and then reused.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new TextAdapter<>();
            mAdapter.setTextAdapterListener(new TextAdapter.TextAdapterListener() {
                @Override
                public void onSelectedChanged(int num, boolean isAllBtClick) {
                    // The same count drives both the selection label and the bottom bar state in
                    // the base class.
                    setSelectNumStr(num, isAllBtClick);
                    onChangeBottomStatu(num);
                }

                @Override
                public void onItemClick(int pos) {
                    SMSInfo smsInfo = mAdapter.getData(pos);
                    LocalContactsDao contactsDao = new LocalContactsDao(getContext());
                    contactsDao.getNameByPhone(smsInfo.getPhone());

                    if (smsInfo != null) {
                        // The message body is shown in a dialog whose second argument is left
                        // null.
                        showTextDetailDialog(smsInfo.getTitle(), null, smsInfo.getContent());
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }
}
