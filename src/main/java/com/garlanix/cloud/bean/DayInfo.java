/*
 * Groups the phones recorded for one day of a month.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DayInfo implements Serializable {
    public int day;
    public int month;
    public ArrayList<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
}
