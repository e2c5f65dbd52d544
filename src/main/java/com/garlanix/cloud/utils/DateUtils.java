/*
 * Date formatting, parsing and comparison helpers. Formatters are cached per pattern in formatMap
 * and created with Locale.CHINA. Each format or parse call locks its SimpleDateFormat, because
 * that class is not thread-safe. The Calendar-based helpers use the default time zone.
 */
package com.garlanix.cloud.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<>();

	/**
	 * Treats time as milliseconds since the epoch; a null Long throws when it is unboxed.
	 */
	public static String formatDate(Long time, String pattern) {
		Date date = new Date(time);
		date.toGMTString();
		return formatDate(date, pattern);
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss", and the same fallback
		// applies in parseDate.
		if (TextUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat format = formatMap.get(pattern);
		if (format == null) {
			format = new SimpleDateFormat(pattern, Locale.CHINA);
			formatMap.put(pattern, format);
		}
		try {
			synchronized (format) {
				return format.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes milliseconds, and -1 shows "00:00". Minutes are not capped: 3,725,000 ms is 3725 s,
	 * which gives 62 minutes and 5 seconds, "62:05".
	 */
	public static String formatMusicTime(int time) {
		int minute = 0;
		int second = time != -1 ? time / 1000 : 0;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Adds an hours field only when there is at least one hour: 3,725,000 ms gives "01:02:05",
	 * while 65,000 ms gives "01:05".
	 */
	public static String generateTime(int time) {
		int totalSeconds = time / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes,
				seconds);
	}

	public static int getDayOfMonth(Date date) {
		int day;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		day = calendar.get(Calendar.DATE);
		return day;
	}

	public static int getMonth(Date date) {
		int month;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH is zero-based, so adding 1 makes January 1.
		month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}

	/**
	 * Compares the day of the year and then the year, so the same calendar date in two different
	 * years is not the same day.
	 */
	public static boolean isSameDay(Date date, Date anotherDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.clear();
		calendar.setTime(anotherDate);
		int anotherDay = calendar.get(Calendar.DAY_OF_YEAR);
		return day == anotherDay && isSameYear(date, anotherDate);
	}

	public static boolean isSameMonth(Date date, Date anotherDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		calendar.clear();
		calendar.setTime(anotherDate);
		int anotherMonth = calendar.get(Calendar.MONTH);
		return month == anotherMonth && isSameYear(date, anotherDate);
	}

	public static boolean isSameYear(Date date, Date anotherDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		calendar.clear();
		calendar.setTime(anotherDate);
		int anotherYear = calendar.get(Calendar.YEAR);
		return year == anotherYear;
	}

	public static Date parseDate(String str, String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		// Null or empty text returns null; text that fails to parse prints the trace and returns
		// null.
		if (str == null || "".equals(str)) {
			return null;
		}
		SimpleDateFormat format = formatMap.get(pattern);
		if (format == null) {
			format = new SimpleDateFormat(pattern, Locale.CHINA);
			formatMap.put(pattern, format);
		}
		try {
			synchronized (format) {
				return format.parse(str);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

}
