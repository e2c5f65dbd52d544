/*
 * Event pairing a FileInfo with a from string, both set by the constructor; idList starts null and
 * is filled only through setIdList. Any of the three fields can be replaced later through its
 * setter.
 */
package com.garlanix.cloud.controller.display.events;

import com.garlanix.cloud.model.FileInfo;

import java.util.List;

public class LoadFileEvent {

	private FileInfo data;
	private String from;
	private List<String> idList;

	public LoadFileEvent(String from, FileInfo data) {
		super();
		this.data = data;
		this.from = from;
	}

	public FileInfo getData() {
		return data;
	}

	public String getFrom() {
		return from;
	}

	public List<String> getIdList() {
		return idList;
	}

	public void setData(FileInfo data) {
		this.data = data;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

}
