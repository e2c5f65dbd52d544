/*
 * Parses and formats dates through SimpleDateFormat instances cached by pattern string in
 * formatMap. It also compares dates by calendar year, month or day in the default time zone. Each
 * cached formatter is locked while in use because SimpleDateFormat keeps mutable state.
 * formatMusicTime renders a millisecond duration as minutes and seconds.
 */
package com.garlanix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    /**
     * Keyed by pattern. Each formatter is created with Locale.CHINA on first use and then shared
     * by parseDate and formatDate.
     */
    private static Map<String, SimpleDateFormat> formatMap = new HashMap<>();

    public static Date parseDate(String str, String format) {
        if (str == null || "".equals(str)) {
            return null;
        }
        Date date = null;
        SimpleDateFormat sdf = formatMap.get(format);
        if (sdf == null) {
            sdf = new SimpleDateFormat(format, Locale.CHINA);
            formatMap.put(format, sdf);
        }
        try {
            synchronized (sdf) {
                date = sdf.parse(str);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        String formatStr = null;
        SimpleDateFormat sdf = formatMap.get(format);
        if (sdf == null) {
            sdf = new SimpleDateFormat(format, Locale.CHINA);
            formatMap.put(format, sdf);
        }
        synchronized (sdf) {
            formatStr = sdf.format(date);
        }
        return formatStr;
    }

    public static String formatDate(Long time, String format) {
        // The Long is unboxed here, so a null time throws NullPointerException.
        Date date = new Date(time);
        date.toGMTString();
        return formatDate(date, format);
    }

    public static boolean isSameYear(Date date1, Date date2){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int year1 = c1.get(Calendar.YEAR);
        c1.clear();
        c1.setTime(date2);
        int year2 = c1.get(Calendar.YEAR);
        return (year1 == year2);
    }

    /**
     * The month and the year are compared, so March of two different years is not the same month.
     */
    public static boolean isSameMonth(Date date1, Date date2){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int month1 = c1.get(Calendar.MONTH);
        c1.clear();
        c1.setTime(date2);
        int month2 = c1.get(Calendar.MONTH);
        return (month1 == month2) && isSameYear(date1, date2);
    }

    /**
     * The day of the year and the year are compared, so the same calendar day in different years
     * does not match.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int day1 = c1.get(Calendar.DAY_OF_YEAR);
        c1.clear();
        c1.setTime(date2);
        int day2 = c1.get(Calendar.DAY_OF_YEAR);
        return (day1 == day2) && isSameYear(date1, date2);
    }

    public static String formatMusicTime(int timeMill) {
        // The value -1 counts as zero and gives "00:00". Otherwise whole seconds are split into
        // minutes and seconds, so 125000 ms is 125 s, shown as "02:05". Minutes are not capped, so
        // 3600000 ms gives "60:00".
        int seconds = timeMill != -1 ? timeMill / 1000 : 0;
        int time = seconds;
        int minute = 0;
        if (time >= 60) {
            minute = time / 60;
            seconds = time % 60;
        }
        return String.format("%02d:%02d", minute, seconds);
    }
}
