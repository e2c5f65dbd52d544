/*
 * Installs a single process-wide handler for uncaught exceptions. It writes each crash at once to
 * the "error" log, tagged with the package name and message. It then passes the crash to whatever
 * default handler existed before attach, so normal crash handling still runs.
 */
package com.garlanix.cloud.common.exeption;

import android.content.Context;

import com.garlanix.cloud.disk.log.HMLog;

/**
 * 
 * @Description 全局捕获的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static volatile CrashHandler crashHandler;
	private HMLog log = new HMLog("error");
	
	private CrashHandler(Context cx) {
		// The application context is kept rather than the caller's context, so a crash handler
		// that lives for the whole process does not hold an activity.
		mContext = cx.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Double-checked locking on the volatile field makes later calls do nothing. This stops the
	 * handler from capturing itself as the earlier default and then calling itself in a loop.
	 */
	public static void attach(Context context){
		if(crashHandler == null){
			synchronized (CrashHandler.class) {
				if(crashHandler == null){
					crashHandler = new CrashHandler(context);
					Thread.setDefaultUncaughtExceptionHandler(crashHandler);
				}
			}		
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		log.writeImmediately(mContext.getPackageName(), ex.getMessage(), ex);
		if(mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
