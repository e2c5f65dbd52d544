/*
 * Works out which cloud records are missing locally, for contacts, SMS, files and a generic
 * element type, and returns them in their cloud order. Each method returns an empty list when the
 * cloud side is empty, and a copy of every cloud record when the local side is null or empty.
 * Otherwise it copies the cloud collection and gathers the local identifiers into a list. It then
 * walks the copy from the end, dropping entries whose identifier is found, and returns what
 * remains. Duplicate cloud entries are checked one by one, so each survives or goes on its own.
 */
package com.garlanix.cloud.utils;

import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The type parameter is used only by the instance method getNeedData; the static methods each fix
 * their own element type and ignore it.
 */
public class ListUtils<T> {

    private static HMLog log = new HMLog("ListUtils");

    /**
     * Compares contacts by getId, so two objects with the same id count as the same contact even
     * if other fields differ. For example, cloud ids [1, 2, 3] against local ids [2] give the
     * contacts with ids 1 and 3.
     */
    public static List<ContactsInfo> getNeedDownloadContacts(
            Collection<ContactsInfo> local_info, Collection<ContactsInfo> cloud_info) {
        List<ContactsInfo> needDownloadedInfo = new ArrayList<ContactsInfo>();
        if(cloud_info==null||cloud_info.isEmpty()) return needDownloadedInfo;
        try {
            if(local_info==null||local_info.isEmpty()){
                needDownloadedInfo.addAll(cloud_info);
                return needDownloadedInfo;
            }
            final List<ContactsInfo> duplicate = new ArrayList<ContactsInfo>();
            duplicate.addAll(cloud_info);
            List<Long> ids = new ArrayList<Long>();
            for (ContactsInfo info : local_info) {
                ids.add(info.getId());
            }
            // Walking from the last index down means a removal only shifts elements already
            // visited, so no entry is skipped. Each lookup scans the whole id list, so the cost
            // grows with local size times cloud size.
            for (int i = duplicate.size() - 1; i >= 0; i--) {
                if (ids.contains(duplicate.get(i).getId())) {
                    duplicate.remove(i);
                }
            }
            needDownloadedInfo.addAll(duplicate);
        }catch (Exception e){
            // The result list is filled only at the end, so an exception thrown while copying or
            // comparing is logged and usually leaves the returned list empty.
            log.i("sync_debug"," e = "+e.getMessage());
        }
        return needDownloadedInfo;
    }

    /**
     * Same id difference, but keyed on getF_id and with no try block, so exceptions reach the
     * caller.
     */
    public static List<FileInfo> getNeedDownloadFile(
            Collection<FileInfo> local_info, Collection<FileInfo> cloud_info) {
        List<FileInfo> needDownloadedInfo = new ArrayList<FileInfo>();
        if(cloud_info==null||cloud_info.isEmpty()) return needDownloadedInfo;
        if(local_info==null||local_info.isEmpty()){
            needDownloadedInfo.addAll(cloud_info);
            return needDownloadedInfo;
        }
        final List<FileInfo> duplicate = new ArrayList<FileInfo>();
        duplicate.addAll(cloud_info);
        List<Integer> ids = new ArrayList<Integer>();
        for (FileInfo info : local_info) {
            ids.add(info.getF_id());
        }
        for (int i = duplicate.size() - 1; i >= 0; i--) {
            if (ids.contains(duplicate.get(i).getF_id())) {
                duplicate.remove(i);
            }
        }
        needDownloadedInfo.addAll(duplicate);
        return needDownloadedInfo;
    }

    public static List<SMSInfo> getNeedDownloadSms(
            Collection<SMSInfo> local_info, Collection<SMSInfo> cloud_info) {
        List<SMSInfo> needDownloadedInfo = new ArrayList<SMSInfo>();
        if(cloud_info.isEmpty()) return needDownloadedInfo;
        try {
            if(local_info==null||local_info.isEmpty()){
                needDownloadedInfo.addAll(cloud_info);
                return needDownloadedInfo;
            }
            final List<SMSInfo> duplicate = new ArrayList<SMSInfo>();
            duplicate.addAll(cloud_info);
            List<Long> ids = new ArrayList<Long>();
            for (SMSInfo info : local_info) {
                ids.add(info.getId());
            }
            for (int i = duplicate.size() - 1; i >= 0; i--) {
                if (ids.contains(duplicate.get(i).getId())) {
                    duplicate.remove(i);
                }
            }
            needDownloadedInfo.addAll(duplicate);
        }catch (Exception e){
            log.i("sync_debug", "getNeedDownloadSms  e = " + e.getMessage());
        }
        return needDownloadedInfo;
    }

    /**
     * Keys files on the string getId and compares them with equals, so ids must match exactly,
     * including case.
     */
    public static List<FileInfo> getUDiskNeededFile(
            Collection<FileInfo> local_info, Collection<FileInfo> cloud_info) {
        List<FileInfo> needDownloadedInfo = new ArrayList<FileInfo>();
        if(cloud_info.isEmpty()) return needDownloadedInfo;
        if(local_info==null||local_info.isEmpty()){
            needDownloadedInfo.addAll(cloud_info);
            return needDownloadedInfo;
        }
        final List<FileInfo> duplicate = new ArrayList<FileInfo>();
        duplicate.addAll(cloud_info);
        List<String> ids = new ArrayList<String>();
        for (FileInfo info : local_info) {
            ids.add(info.getId());
        }
        for (int i = duplicate.size() - 1; i >= 0; i--) {
            if (ids.contains(duplicate.get(i).getId())) {
                duplicate.remove(i);
            }
        }
        needDownloadedInfo.addAll(duplicate);
        return needDownloadedInfo;
    }

    /**
     * Same string-id difference as getUDiskNeededFile, kept as a separate entry point.
     */
    public static List<FileInfo> getUDiskShareFile(
            Collection<FileInfo> local_info, Collection<FileInfo> cloud_info) {
        List<FileInfo> needDownloadedInfo = new ArrayList<FileInfo>();
        if(cloud_info.isEmpty()) return needDownloadedInfo;
        if(local_info==null||local_info.isEmpty()){
            needDownloadedInfo.addAll(cloud_info);
            return needDownloadedInfo;
        }
        final List<FileInfo> duplicate = new ArrayList<FileInfo>();
        duplicate.addAll(cloud_info);
        List<String> ids = new ArrayList<String>();
        for (FileInfo info : local_info) {
            ids.add(info.getId());
        }
        for (int i = duplicate.size() - 1; i >= 0; i--) {
            if (ids.contains(duplicate.get(i).getId())) {
                duplicate.remove(i);
            }
        }
        needDownloadedInfo.addAll(duplicate);
        return needDownloadedInfo;
    }


    /**
     * Matches elements with local_info.contains, which relies on the element type's own equals;
     * with identity-based equals only the very same objects are removed.
     */
    public List<T> getNeedData(Collection<T> local_info, Collection<T> cloud_info) {
        List<T> needDownloadedInfo = new ArrayList<T>();
        if(cloud_info.isEmpty()) return needDownloadedInfo;
        if(local_info==null||local_info.isEmpty()){
            needDownloadedInfo.addAll(cloud_info);
            return needDownloadedInfo;
        }
        final List<T> duplicate = new ArrayList<T>();
        duplicate.addAll(cloud_info);
        for (int i = duplicate.size() - 1; i >= 0; i--) {
            if (local_info.contains(duplicate.get(i))) {
                duplicate.remove(i);
            }
        }
        needDownloadedInfo.addAll(duplicate);
        return needDownloadedInfo;
    }

}
