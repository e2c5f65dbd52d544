/*
 * Event wrapper that carries a single FileInfo, set in the constructor and replaceable through
 * setData.
 */
package com.garlanix.cloud.api;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.FileType;

import java.util.List;

public class MusicEvent {
	private FileInfo data;
	private List<FileInfo> dataList;
	private FileType fileType;

	public MusicEvent(FileInfo data) {
		super();
		this.data = data;
	}

	public FileInfo getData() {
		return data;
	}

	public void setData(FileInfo data) {
		this.data = data;
	}

}
