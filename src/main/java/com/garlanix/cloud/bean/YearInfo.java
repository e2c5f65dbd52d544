/*
 * Groups one year's day entries and phone entries.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class YearInfo implements Serializable {  
	  
	public int year;
	public ArrayList<DayInfo> dayList;
	public ArrayList<PhoneInfo> phoneList;
	
	public YearInfo() {
	  dayList = new ArrayList<DayInfo>();
	  phoneList = new ArrayList<PhoneInfo>();
	}
	
	/**
	 * 获取是否有该天的标识
	 * @param month
	 * @param day
	 * @return DayInfo
	 */
	public DayInfo getIsHaveDay(int month,int day) {
        DayInfo dayInfo = null;
        // Linear search that returns the first entry matching both month and day, or null if none
        // matches; later duplicates are never reached.
        for (DayInfo item : this.dayList) {
        	if(item.day == day && item.month == month){
        		dayInfo = item;
        		break;
        	}
        }          
        return dayInfo;       
	}     	
	
}
