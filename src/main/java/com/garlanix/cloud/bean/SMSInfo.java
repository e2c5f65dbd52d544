/*
 * One SMS message's fields, with contact ids, selection state and an id of -1 by default.
 */
package com.garlanix.cloud.bean;

public class SMSInfo {
	
	public String name = "";
	public String number = "";
	public String content = "";
	public String dateTime = "";
	public int type;
	public int read;
	public int from = 0;
	public String look_mo_id = "0"; 
	public Long contactId = Long.parseLong("0");
	public Long photoId = Long.parseLong("0");
	public int nameId;
	public boolean selected = false;
	public int id = -1;
}
