/*
 * Keeps history grouped by year. getIsHaveYear returns the first entry with a matching year, or
 * null when there is none.
 */
package com.garlanix.cloud.bean;

import java.util.ArrayList;

public class HistoryInfo {
    public ArrayList<YearInfo> yearList = new ArrayList<YearInfo>();

    public YearInfo getIsHaveYear(int year) {
        YearInfo yearInfo = null;

        for (YearInfo temp : yearList) {
            if (temp.year == year) {
                yearInfo = temp;
                break;
            }
        }

        return yearInfo;

    }

}
