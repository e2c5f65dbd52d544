/*
 * Wraps android.util.Log in a named logger. The level methods write only to logcat, while
 * writeImmediately also appends a timestamped line and a stack trace to a file named after the
 * logger. DEFAULT is the shared instance for callers that have no name of their own.
 */
package com.garlanix.cloud.disk.log;

import android.util.Log;

import com.garlanix.cloud.utils.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 日志: each HMLog is a named log; its lines go to logcat, and writeImmediately also appends to
 * the file log/&lt;name&gt;.log under Constants.ROOT_HAME.
 */
public class HMLog {

    private final String name;

    private static final HMLog DEFAULT = new HMLog("default");

    public HMLog(String name) {
        this.name = name;
    }

    public static HMLog getDefaultLog() {
        return DEFAULT;
    }

    public void i(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of passing null on to
        // Log.
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Logs the error and appends it to this log's file at once, for a process that is about to end.
     */
    public void writeImmediately(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
        File dir = new File(Constants.ROOT_HAME, "log");
        // mkdirs runs on every call and does nothing when the folder already exists; if creation
        // fails, it shows up as the FileWriter exception below.
        dir.mkdirs();
        // The true argument opens the file for appending, so earlier entries are kept;
        // try-with-resources closes and flushes the writer even when printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name + ".log"), true))) {
            writer.println(new Date() + " " + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(writer);
            }
        } catch (Exception e) {
            // A failed write is only logged and never thrown, so the caller's own error handling
            // carries on.
            Log.e(tag, "log file not written", e);
        }
    }
}
