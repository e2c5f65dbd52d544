/*
 * Shows toasts from text or a string resource. Every overload ends in showToast(String, int),
 * which uses one shared Toast built from the application context: the first call creates it, and
 * later calls change its text and show it again.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.widget.Toast;

import com.garlanix.cloud.CloudApplication;

/**
 * @info Toast工具类
 */
public class ToastUtils {
	/**
	 * These values match Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
	 */
	public static final int TIME_SHORT = 0;
	public static final int TIME_LONG = 1;

	private static Context mContext = CloudApplication.getContext();
	private static Toast mToast;

	/**
	 * The context argument is ignored, and the stored application context is used instead.
	 */
	public static void show(Context context, int resId) {
		showToast(resId);
	}

	public static void show(Context context, String text) {
		showToast(text);
	}

	public static void showToast(int resId) {
        showToast(mContext.getResources().getString(resId));
	}

	public static void showToast(int resId, int duration) {
        showToast(mContext.getResources().getString(resId), duration);
	}
	
	public static void showToast(String text) {
        showToast(text, TIME_SHORT);
	}

	public static void showToast(String text, int duration) {
        //mToast设置一个固定的引用。我们创建这个Toast对象只有一次。然后每次我们需要显示一个新的toast信息，改变它的信息setText()
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, duration);
        } else {
            // A reused toast keeps the duration from the first call, so later duration arguments
            // are not applied.
            mToast.setText(text);
        }
        mToast.show();
	}

}
