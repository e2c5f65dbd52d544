/*
 * Installs one process-wide handler for uncaught exceptions that writes the crash to the "crash"
 * log and then kills the process. attach creates the single instance under double-checked locking
 * and registers it as the default handler for all threads.
 */
package com.garlanix.cloud.utils;

import android.content.Context;

import com.garlanix.cloud.disk.log.HMLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler crashHandler;
    private Context mContext;
    private HMLog log = new HMLog("crash");
    private Thread.UncaughtExceptionHandler mDefaultHandler;


    private CrashHandler(Context context) {
        // Keeps the application context, so the handler does not hold on to whatever context
        // attach was called with.
        this.mContext = context.getApplicationContext();
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void attach(Context context) {
        if (crashHandler == null) {
            synchronized (CrashHandler.class) {
                if (crashHandler == null) {
                    crashHandler = new CrashHandler(context);
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        log.writeImmediately(mContext.getPackageName(), ex.getMessage(), ex);
        // The log is written first because nothing in this process runs after killProcess.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
