/*
 * Deletes downloaded files and folders from storage and lists the contents of a download folder.
 * Deleting a collection sends folders to a recursive helper that empties them before removing
 * them. After each photo or video is removed, LocalPhotoDao or LocalVideoDao drops the matching
 * entry. Listing a folder fills totalCount, which getTotalNum reports, so the count reflects only
 * the most recent getDataListFromDir call.
 */
package com.garlanix.cloud.dao;

import android.content.Context;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LocalDownloadDao extends LocalDataInfoDao<FileInfo> {

    private int totalCount = 0;
    private static LocalDownloadDao mLocalDownloadDao;

    /**
     * Created on the first call from the static mContext, so some dao must have been constructed
     * with a Context beforehand for this instance to carry one.
     */
    public static LocalDownloadDao getInstance(){
        if(mLocalDownloadDao==null){
            mLocalDownloadDao = new LocalDownloadDao(mContext);
        }
        return mLocalDownloadDao;
    }

    public LocalDownloadDao(Context mContext) {
        super(mContext);
    }

    public FileInfo getInfoById(int id){
        return null;
    }

    public FileInfo getInfoById(String id){
        return null;
    }

    public List<FileInfo> getInfoByValue(FileInfo fileInfo){
        List<FileInfo> info = new ArrayList<>();
        return info;
    }

    @Override
    public synchronized List<FileInfo> getAllFromLocal() {
        List<FileInfo> list = new ArrayList<>();
        return list;
    }

    @Override
    public List<FileInfo> getDataByIds(Collection<Long> ids) {
        List<FileInfo> list = new ArrayList<>();
        return list;
    }

    @Override
    public boolean deleteExceptDataInfo(Collection<FileInfo> list) {
        // Asks ListUtils.getNeedDownloadFile to pick entries from the given list against
        // everything stored locally, then deletes that selection through
        // deleteDataInfo(Collection) and passes on its result.
        List<FileInfo> totalList = getAllFromLocal();
        List<FileInfo> selectList = new ArrayList<>();
        selectList = ListUtils.getNeedDownloadFile(list,totalList);
        boolean isSuccess = deleteDataInfo(selectList);
        return isSuccess;
    }

    @Override
    public boolean deleteDataInfo(Collection<FileInfo> dataInfoList) {
        if (dataInfoList == null) {
            return false;
        } else {
            List<FileInfo> list = new ArrayList<>();
            list.addAll(dataInfoList);
            try{
                // Walks from the last item to the first; folders go to deleteDataByDir, and plain
                // files are removed here.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).isDirectory()){
                        deleteDataByDir(list.get(i));
                    } else{

                        File file = new File(list.get(i).getPath());
                        file.delete();
                        // Once the file is gone, the photo or video dao drops its entry for it;
                        // other file types need no such step.
                        if(list.get(i).getFileType().equals(FileType.Photo))
                            new LocalPhotoDao(mContext).deleteDataInfo(list.get(i));
                        if(list.get(i).getFileType().equals(FileType.Video))
                            new LocalVideoDao(mContext).deleteDataInfo(list.get(i));
                    }
                }
                // Any exception from any item stops the loop and returns false, leaving the items
                // handled before it already deleted.
                return true;
            }catch (Exception e){
                return false;
            }
        }
    }

    /**
     * Removes a folder tree depth first: each child is wrapped in a new FileInfo and handled by
     * this same method before the folder itself is deleted, because File.delete does not remove a
     * directory that still has entries. A folder that no longer exists is skipped with no dao
     * update.
     */
    private void deleteDataByDir(FileInfo fileInfo){

        if (fileInfo.isDirectory()){
            File file = new File(fileInfo.getPath());
            if(file.exists()) {
                File[] childFile = file.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory; that
                // case and an empty folder both take the direct-delete branch.
                if (childFile != null && childFile.length != 0) {
                    for (File f: childFile) {
                        deleteDataByDir(new FileInfo(f));
                    }
                    file.delete();
                    if(fileInfo.getFileType().equals(FileType.Photo))
                        new LocalPhotoDao(mContext).deleteDataInfo(fileInfo);
                    if(fileInfo.getFileType().equals(FileType.Video))
                        new LocalVideoDao(mContext).deleteDataInfo(fileInfo);
                }else {    // 如果文件夹为空，直接删除
                    file.delete();
                    if(fileInfo.getFileType().equals(FileType.Photo))
                        new LocalPhotoDao(mContext).deleteDataInfo(fileInfo);
                    if(fileInfo.getFileType().equals(FileType.Video))
                        new LocalVideoDao(mContext).deleteDataInfo(fileInfo);
                }
            }
        } else {
            File file = new File(fileInfo.getPath());
            file.delete();
            if(fileInfo.getFileType().equals(FileType.Photo))
                new LocalPhotoDao(mContext).deleteDataInfo(fileInfo);
            if(fileInfo.getFileType().equals(FileType.Video))
                new LocalVideoDao(mContext).deleteDataInfo(fileInfo);
        }
    }
    @Override
    public boolean deleteDataInfoById(Collection<Long> Ids) {
        return false;
    }

    @Override
    public boolean deleteDataInfo(FileInfo dataInfo){
        return false;
    }

    @Override
    public int getTotalNum() {
        return totalCount;
    }

    public boolean add(FileInfo downloadInfo){
        return true;
    }

    public boolean update(FileInfo downloadInfo){
        return true;
    }

    @Override
    public boolean saveData2LocalDb(FileInfo dataInfo) {
        return false;
    }

    @Override
    public boolean saveData(FileInfo info, String localdir) {
        return false;
    }

    @Override
    public boolean saveData(FileInfo dataInfo, Collection<FileInfo> failedList) {
        return false;
    }

    /**
     * Creates the folder if it is missing, lists its direct children, skips names starting with a
     * dot, and sorts the rest by FileInfo's natural order. For a folder holding a.jpg, .nomedia
     * and b.mp4, the result has two entries and totalCount becomes 2.
     */
    public List<FileInfo> getDataListFromDir(String path){
        List<FileInfo> listResult = new ArrayList<>();
        try {
            File file = new File(path);
            if(!file.exists())
                file.mkdirs();
            // Any exception here, for example listFiles returning null, ends the method with the
            // entries gathered so far and leaves totalCount at its previous value.
            for (File f: file.listFiles()) {
                FileInfo fileInfo = new FileInfo(f);
                String name = fileInfo.getName();
                name.replace(" ","");
                if(!name.startsWith("."))
                    listResult.add(fileInfo);
            }
            Collections.sort(listResult);
            totalCount = listResult.size();
        }catch (Exception e){

        }
        return listResult;
    }

    @Override
    public List<FileInfo> getListByPage(int page, int size) {
        List<FileInfo> listResult = new ArrayList<>();
        return listResult;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }
}
