/*
 * Generic event holding either a single item of type Data or a list of items together with its
 * FileType. Each constructor fills only its own fields and leaves the others null until a setter
 * is called, so receivers must know which form was posted.
 */
package com.garlanix.cloud.controller.display.events;

import com.garlanix.cloud.model.enums.FileType;

import java.util.List;

public class SimpleEvent<Data> {
	private Data data;
	private List<Data> dataList;
	private FileType fileType;

	public SimpleEvent(List<Data> dataList, FileType fileType) {
		super();
		this.dataList = dataList;
		this.fileType = fileType;
	}

	public SimpleEvent(Data data) {
		super();
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public List<Data> getDataList() {
		return dataList;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

}
