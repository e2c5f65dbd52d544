/*
 * Wraps one FileInfo given at construction; getData and setData read and replace it.
 */
package com.garlanix.cloud.controller.display.events;

import com.garlanix.cloud.model.FileInfo;

import java.util.List;

public class SecurityEvent {

	private FileInfo data;
	
	private List<FileInfo> dataList;

	public SecurityEvent(FileInfo data) {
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
