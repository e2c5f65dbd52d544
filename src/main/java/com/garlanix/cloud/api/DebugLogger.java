/*
 * Appends timestamped lines to one debug file at the external storage root, and can delete that
 * file. Normal entries are dropped when AppConfig.LOG_SWITCH is off. It also turns a Throwable's
 * stack trace into a string. One shared instance is obtained from logger().
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.garlanix.cloud.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 日志记录
 */

@SuppressLint("SimpleDateFormat")
public class DebugLogger {
	private static DebugLogger m_logger = null;

	/**
	 * Created on the first call and reused after that.
	 */
	public static DebugLogger logger() {
		if (null == m_logger) {
			m_logger = new DebugLogger();
		}
		return m_logger;
	}

	// 记录日志
	public void write(String text, Context context, boolean isException) {
		// An entry is written if the switch is on or isException is true; only a normal entry with
		// the switch off is dropped.
		if (!AppConfig.LOG_SWITCH && !isException) { // 异常日志不受控制,必须记录下来
			return;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		FileOutputStream fout = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/hamecloud_debug.txt");
			// Append mode creates the file if it is missing and adds to it, so entries accumulate
			// across runs until clean() deletes the file.
			fout = new FileOutputStream(file, true);
			// Each entry is encoded as GBK: a locale-formatted time, a tab, the text and a
			// newline, followed by an extra CRLF.
			fout.write((new Date().toLocaleString() + "\t" + text + "\n")
					.getBytes("gbk"));
			fout.write("\r\n".getBytes("gbk"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fout) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 清除日志
	public void clean() {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/hamecloud_debug.txt");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string for null, otherwise the full printStackTrace output including
	 * causes.
	 */
	public static String getExceptionStackTrace(Throwable e) {
		String exinfo = "";
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String s = sw.toString();
			exinfo = s;
		}
		return exinfo;
	}
}
