/*
 * Generic event that holds either one item, from the single-argument constructor, or a list with
 * its FileType, from the two-argument one. Fields the chosen constructor leaves unset stay null
 * until a setter fills them.
 */
package com.garlanix.cloud.api;

import com.garlanix.cloud.model.FileType;

import java.util.List;

public class SimpleEvent<Data> {
	private Data data;
	private List<Data> dataList;
	private FileType fileType;

	public SimpleEvent(Data data) {
		super();
		this.data = data;
	}

	public SimpleEvent(List<Data> dataList, FileType fileType) {
		super();
		this.dataList = dataList;
		this.fileType = fileType;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public List<Data> getDataList() {
		return dataList;
	}

	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}

}
