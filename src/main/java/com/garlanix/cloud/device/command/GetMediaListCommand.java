/*
 * Fetches one page of photo or video media from the device, starting at a given offset. Each media
 * type is mapped to a fixed container string that is passed to the adapter.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

public class GetMediaListCommand extends DeviceCommand<GetFileListResult>{

	private static final String TAG = GetMediaListCommand.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Number of items requested per call; EncryptFilesCommand passes 20.
	 */
	private int pageSize;
	private int offset;
	private FileType fileType;
	private String dirId;
	
	public GetMediaListCommand(Context context,int pageSize, FileType fileType) {
		super(context);
		this.fileType = fileType;
		this.pageSize = pageSize;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	@Override
	public GetFileListResult exec(DeviceManger deviceManger) throws Exception {
		GetFileListResult result = null;
		// fileType must be non-null, because equals is called on it. Any type other than Photo or
		// Video leaves the result null.
		if (fileType.equals(FileType.Photo)) {
			// Photos and videos each use their own fixed string in the request.
			result = HMIAdapter.getInstance(mContext).getMediaListResult(fileType, "$0$1",offset, pageSize);
		}else if(fileType.equals(FileType.Video)){
			result = HMIAdapter.getInstance(mContext).getMediaListResult(fileType, "$0$2",offset, pageSize);
		}
		return result;
	}
}
