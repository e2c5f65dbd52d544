/*
 * Lists one page of up to 20 U-disk files, in one of two modes chosen by category. One mode lists
 * a directory; the other lists encrypted files using a password. Callers set the category and the
 * matching fields before exec.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

public class GetUdiskFileCommand extends DeviceCommand<GetFileListResult>{

	private static final String TAG = GetUdiskFileCommand.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	
	private FileType fileType;
	private int moId;
	private String dirId;
	/**
	 * Must be set before exec, or equals throws. Values other than the two handled ones make exec
	 * return null.
	 */
	private String category;
	/**
	 * Position of the first entry to return; it starts at 0, and EncryptFilesCommand sets it to
	 * the count already gathered.
	 */
	private int offset = 0;
	private String pass;
	private String lastName;

	public GetUdiskFileCommand(Context context, int moId,FileType fileType) {
		super(context);
		this.moId = moId;
		this.fileType = fileType;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public GetFileListResult exec(DeviceManger deviceManger) throws Exception {
		GetFileListResult result = null;
		if(category.equals("all_disk_file")){
			// A null lastName is sent as an empty string; dirId and offset come from their
			// setters.
			result = HMIAdapter.getInstance(mContext).getUdiskFileInfoList(dirId, offset, 20,fileType,lastName==null?"":lastName);
		}else if(category.equals("all_encrypt_file")){
			// This mode ignores dirId and lastName and relies on pass.
			result = HMIAdapter.getInstance(mContext).getEncryptFiles(offset, 20,fileType,pass);
		}
		return result;
	}
}
