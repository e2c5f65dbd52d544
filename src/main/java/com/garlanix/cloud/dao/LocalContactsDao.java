/*
 * Adapts the provider-package contacts DAO to the LocalDataInfoDao interface by forwarding every
 * call to one instance built with the same context. It keeps no state of its own, so results,
 * errors and side effects are those of the provider class.
 */
package com.garlanix.cloud.dao;

import android.content.Context;

import com.garlanix.cloud.model.ContactsInfo;

import java.util.Collection;
import java.util.List;

/**
 * 本地通讯录: the phone's contacts for the V2 screens and commands, through the provider's DAO.
 */
public class LocalContactsDao extends LocalDataInfoDao<ContactsInfo> {

    /**
     * Written fully qualified because the provider class has the same simple name as this class.
     */
    private final com.garlanix.cloud.provider.LocalContactsDao contacts;

    public LocalContactsDao(Context context) {
        super(context);
        contacts = new com.garlanix.cloud.provider.LocalContactsDao(context);
    }

    @Override
    public boolean saveData(ContactsInfo info, Collection<ContactsInfo> failedList) {
        return contacts.saveData(info, failedList);
    }

    @Override
    public boolean saveData(ContactsInfo info, String localdir) {
        // The provider's method takes an extra middle argument; null is passed for it, since this
        // interface does not expose it.
        return contacts.saveData(info, null, localdir);
    }

    @Override
    public boolean saveData2LocalDb(ContactsInfo info) {
        return contacts.saveData2LocalDb(info);
    }

    @Override
    public List<ContactsInfo> getAllFromLocal() {
        return contacts.getAllFromLocal();
    }

    @Override
    public boolean deleteDataInfo(ContactsInfo dataInfo) {
        return contacts.deleteDataInfo(dataInfo);
    }

    @Override
    public boolean deleteDataInfo(Collection<ContactsInfo> dataInfoList) {
        // The provider's overload takes a second argument; null is passed for it here, as in
        // deleteExceptDataInfo.
        return contacts.deleteDataInfo(dataInfoList, null);
    }

    @Override
    public boolean deleteDataInfoById(Collection<Long> ids) {
        return contacts.deleteDataInfoById(ids);
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<ContactsInfo> list) {
        return contacts.deleteExceptDataInfo(list, null);
    }

    @Override
    public int getTotalNum() {
        return contacts.getTotalNum();
    }

    @Override
    public List<ContactsInfo> getListByPage(int offset, int size) {
        return contacts.getListByPage(offset, size);
    }

    @Override
    public boolean deleteAll() {
        return contacts.deleteAll();
    }

    @Override
    public List<ContactsInfo> getDataByIds(Collection<Long> ids) {
        return contacts.getDataByIds(ids);
    }

    /**
     * Not part of LocalDataInfoDao, so callers need this concrete type to look up a name by phone
     * number.
     */
    public String getNameByPhone(String phone) {
        return contacts.getNameByPhone(phone);
    }
}
