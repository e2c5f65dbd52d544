/*
 * Encrypts files on the device one at a time and posts a progress message after each file. The
 * files come either from an explicit selection or, when nothing is selected, from the full listing
 * for the source named by from, minus an exclusion list. Full listings are gathered by paging
 * through GetFileListCommand, GetMediaListCommand or GetUdiskFileCommand until a page comes back
 * null or empty. Callers set the lists, from, fileType, dirId and moId through the setters before
 * exec runs.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EncryptFilesCommand extends DeviceCommand<Void>{
	/**
	 * Files picked explicitly; when non-empty, it takes precedence and unSelectList is ignored.
	 */
	private Collection<FileInfo> selectList;
	/**
	 * Files to leave out of a full listing; used only when selectList is null or empty.
	 */
	private Collection<FileInfo> unSelectList;
	private String password;
	/**
	 * Source tag, compared with "from_history", "from_udisk" and "from_media"; it must be non-null
	 * before exec, because equals is called on it.
	 */
	private String from;
	private FileType fileType;
	private String dirId;
	private int moId;
	/**
	 * Holds the id of the file currently being encrypted and is overwritten on each iteration.
	 */
	private String idStr;
	
	public EncryptFilesCommand(Context context, String password) {
		super(context);
		this.password = password;
	}
	
	public void setSelectList(Collection<FileInfo> selectList) {
		this.selectList = selectList;
	}
	
	public void setUnSelectList(Collection<FileInfo> unSelectList) {
		this.unSelectList = unSelectList;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}
	
	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
	public int getMoId(){
		return moId;
	}

	public void setMoId(int moId) {
		this.moId = moId;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		// Every file encrypted updates this progress object and posts it again. With 8 files,
		// after the 2nd file the percent is 2 * 100d / 8 = 25.0.
		DefaultProgress progress = new DefaultProgress();
		int count = 0;
		if(selectList != null && !selectList.isEmpty()){
			progress.setTotalCount(selectList.size());
			List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
			fileInfoList.addAll(selectList);
			int size = fileInfoList.size();
			// Walks backwards so that removing an index does not shift the elements that are still
			// to be checked.
			for(int i = size - 1 ; i >= 0; i--){
				if(fileInfoList.get(i).isDirectory()){
					fileInfoList.remove(i);
				}
			}
			if(fileInfoList.isEmpty()){
				// Thrown when the selection holds only directories, so nothing is sent for
				// encryption.
				throw new DeviceException("-61");
			}
			for (FileInfo temp : fileInfoList) {
				if(from.equals("from_history")){
					idStr = "" + temp.getId();
				}else{
					idStr = temp.getId();
				}
				// Files are encrypted one per call and in order; an exception from any call stops
				// the loop and leaves later files untouched.
				HMIAdapter.getInstance(mContext).encryptUdiskFiles(idStr, password, from);
				count++;
				progress.setFinishCount(count);
				progress.setProgressPercent(progress.getFinishCount() * 100d / progress.getTotalCount());
				progress.setMessage(mContext.getString(R.string.encrypt_file_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
				postProgressMessage(progress);
			}
		}else{
			if(unSelectList != null){
				// This local list shadows the field and starts empty. If from matches none of the
				// three tags, the total stays 0 and nothing is encrypted.
				List<FileInfo> selectList = new ArrayList<FileInfo>();
				if(from.equals("from_history")){
					// moId is the backup's, set by the caller; without a backup it stays 0.
					List<FileInfo> allHistoryFiles = getHistoryFileList(moId,deviceManger,fileType);
					selectList = ListUtils.getNeedDownloadFile(unSelectList,allHistoryFiles);
				}else if(from.equals("from_udisk")){
					List<FileInfo> allUdiskFiles = getUdiskFileList(deviceManger,fileType);
					selectList = ListUtils.getUDiskNeededFile(unSelectList,allUdiskFiles);
					int size = selectList.size();
					// Only the U-disk branch drops directories from the computed list.
					for( int i = size - 1 ; i >= 0 ; i--){
						if(selectList.get(i).isDirectory()){
							selectList.remove(i);
						}
					}
				}else if(from.equals("from_media")){
					List<FileInfo> allMediaFiles = getMediaFileList(deviceManger,fileType);
					selectList = ListUtils.getUDiskNeededFile(unSelectList,allMediaFiles);
				}
				progress.setTotalCount(selectList.size());
				for (FileInfo temp : selectList) {
					if(from.equals("from_history")){
						idStr = "" + temp.getId();
					}else{
						idStr = temp.getId();
					}
					HMIAdapter.getInstance(mContext).encryptUdiskFiles(idStr, password, from);
					count++;
					progress.setFinishCount(count);
					progress.setProgressPercent(progress.getFinishCount() * 100d / progress.getTotalCount());
					progress.setMessage(mContext.getString(R.string.encrypt_file_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
					postProgressMessage(progress);
				}
			}
		}
		return null;
	}
	
	/**
	 * Pages through the backup's files. Each request uses the count gathered so far, so after a
	 * first page of 20 the next call passes 20.
	 */
	private List<FileInfo> getHistoryFileList(int moId, DeviceManger deviceManger, FileType type) throws Exception{
		GetFileListCommand getFileListCommand = new GetFileListCommand(mContext,moId,type);
		GetFileListResult fileInfoBufferList;
		int offset;
		List<FileInfo> fileInfoTotalList = new ArrayList<FileInfo>();
		do{
			offset = fileInfoTotalList.size();
			getFileListCommand.setNum(offset);
			fileInfoBufferList = getFileListCommand.exec(deviceManger);
			if (fileInfoBufferList != null) {
				fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
			}
		}while(fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
		return fileInfoTotalList;
	}
	
	private List<FileInfo> getMediaFileList(DeviceManger deviceManger,FileType type) throws Exception{
		// Requests media in pages of 20. For a file type that GetMediaListCommand does not handle,
		// the first page is null and the loop stops at once.
		GetMediaListCommand getMediaListCommand = new GetMediaListCommand(mContext,20,type);
		GetFileListResult fileInfoBufferList;
		int offset;
		List<FileInfo> fileInfoTotalList = new ArrayList<FileInfo>();
		do{
			offset = fileInfoTotalList.size();
			getMediaListCommand.setOffset(offset);
			fileInfoBufferList = getMediaListCommand.exec(deviceManger);
			if (fileInfoBufferList != null) {
				fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
			}
		}while(fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
		return fileInfoTotalList;
	}
	
	private List<FileInfo> getUdiskFileList(DeviceManger deviceManger,FileType type) throws Exception{
		// With no directory set, this returns null without asking the device.
		if(dirId == null || dirId.isEmpty())return null;
		GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(mContext,20,type);
		GetFileListResult fileInfoBufferList;
		int offset;
		List<FileInfo> fileInfoTotalList = new ArrayList<FileInfo>();
		do{
			offset = fileInfoTotalList.size();
			getUdiskFileCommand.setOffset(offset);
			getUdiskFileCommand.setDirId(dirId);
			// The category selects the directory-listing path in GetUdiskFileCommand.exec.
			getUdiskFileCommand.setCategory("all_disk_file");
			fileInfoBufferList = getUdiskFileCommand.exec(deviceManger);
			if (fileInfoBufferList != null) {
				fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
			}
		}while(fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
		return fileInfoTotalList;
	}
}
