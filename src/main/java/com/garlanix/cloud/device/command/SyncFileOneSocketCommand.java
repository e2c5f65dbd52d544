/*
 * Stores a file list, an id collection and a type from its setters, but exec only creates a
 * progress object and returns null without reading them or contacting the device.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import java.util.Collection;

/**
 * 已废弃，exec 不执行任何同步
 * 
 */
@Deprecated
public class SyncFileOneSocketCommand extends DeviceCommand<Void> {

	private FileType type;
	private Collection<FileInfo> fileInfoList;
	private Collection<Long> ids;
	private static final String TAG = SyncFileOneSocketCommand.class
			.getSimpleName();
	private static final boolean DEBUG = false;

	public SyncFileOneSocketCommand(Context context) {
		super(context);
	}

	public void setFileInfoList(Collection<FileInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}

	/**
	 * The ids and the type are set together; nothing in this class reads either.
	 */
	public void setIds(Collection<Long> ids, FileType type) {
		this.ids = ids;
		this.type = type;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		final DefaultProgress progress = new DefaultProgress();

		return null;
	}
}
