/*
 * One row of a timeline list, either an item or a section header, told apart by type.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;

public class TimeLineInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for type; the default of -1 matches neither.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	public String date = "";
	public Object object;
	public boolean isChecked = false;
	public int type = -1;	
}
