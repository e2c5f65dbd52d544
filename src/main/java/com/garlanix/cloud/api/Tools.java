/*
 * Static helpers for an Android client. They build pressed and focused state drawables, show and
 * hide a loading dialog, the keyboard and toasts, and compose request URLs from a base address,
 * ".json" endpoint names and query maps. They also format byte counts and dates, scan markup text
 * for tags and image sources, size image views by bitmap aspect ratio and generate a random
 * identifier. The only shared state is the cache of date formatters used by formatDate.
 */
package com.garlanix.cloud.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Tools {

	/**
	 * Static initializers run in textual order, and this value is not a compile-time constant, so
	 * it must stay above every URL_ field that concatenates onto it.
	 */
	public static final String SERVER_URL = new String(ObfuseTableBase64.decode(new byte[] {83, 79,
			81, 75, 57, 65, 105, 74, 99, 121, 67, 119, 83, 82, 101, 87, 116, 78, 76, 95, 57, 98, 85,
			87, 57, 98, 111, 74, 83, 45, 72, 95, 70, 107, 76, 104, 70, 117, 90, 49, 116, 82, 111, 87,
			102, 107, 109, 115}));

	/**
	 * Appends ".json" to an endpoint name, so "list" becomes "list.json".
	 */
	private static String getKuangUrl(String detail) {
		StringBuilder sb = new StringBuilder();
		sb.append(detail);
		sb.append(".json");
		return sb.toString();
	}

	/**
	 * Cache of formatters keyed by pattern string, filled lazily by formatDate.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	public static final String URL_STAT = SERVER_URL + getKuangUrl("stats");

	public static final String URL_LIST = SERVER_URL + getKuangUrl("list");

	public static final String URL_DETAIL = SERVER_URL + getKuangUrl("detail");

	public static final String URL_NEED = SERVER_URL + getKuangUrl("need");

	public static final String URL_SORT = SERVER_URL + getKuangUrl("sort");

	public static final String URL_NETGAME = SERVER_URL + getKuangUrl("netgame");

	public static final String URL_ADVISERLIST = SERVER_URL + getKuangUrl("adviserlist");

	public static final String URL_ADVISER = SERVER_URL + getKuangUrl("adviser");

	public static final String URL_VERSION = SERVER_URL + getKuangUrl("version");

	public static final String URL_SEARCH = SERVER_URL + getKuangUrl("keyword");

	/**
	 * Ends with a slash rather than ".json", unlike the endpoints above.
	 */
	public static final String URL_DOWNLOAD = SERVER_URL + "down/";
	
	
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed) {
		// A resource id of -1 stands for no drawable, so that state gets null.
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		StateListDrawable bg = newSelector(context, normal, pressed);
		return bg;
	}

	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first entry whose states all match, so the catch-all empty
		// set must be added last or it would hide the pressed image.
		bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		bg.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
		bg.addState(new int[] {android.R.attr.state_focused}, pressed);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
		bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		bg.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
		// Any enabled view stops here or earlier, so the unable image below is reached only by a
		// disabled view whose window has focus.
		bg.addState(new int[] {android.R.attr.state_enabled}, normal);
		bg.addState(new int[] {android.R.attr.state_focused}, pressed);
		bg.addState(new int[] {android.R.attr.state_window_focused}, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	public final static ProgressDialog showDialogLoading(ProgressDialog dialog, Activity owner) {
		if (dialog == null) {
			// Passing null creates a dialog that is already showing, indeterminate and cancelable.
			// The owner must implement OnDismissListener or the cast below throws. Callers keep
			// the returned dialog and pass it back so it is reused.
			dialog = ProgressDialog.show(owner, "", "loading...", true, true);
			dialog.setOnDismissListener((DialogInterface.OnDismissListener) owner);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	public final static void hideDialogLoading(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				// Any exception from dismiss is printed and swallowed, so hiding never throws to
				// the caller.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void hideKeyboard(Activity owner) {
		try {
			InputMethodManager inputMag = (InputMethodManager) owner
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View v = owner.getCurrentFocus();
			// With no focused view there is no window token, and the keyboard is left as is.
			if (v != null) {
				inputMag.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUrl(String url, HashMap<String, String> params) {
		String fullUrl = appendUrlParam(url, params);
		return fullUrl;
	}

	/**
	 * The separator is "?" unless the URL already has one: "a.json" plus id=5 gives "a.json?id=5",
	 * then page=2 gives "a.json?id=5&page=2". Values are appended as-is, with no encoding, and a
	 * missing key leaves the URL unchanged.
	 */
	public static String appendUrlParam(String url, String param, HashMap<String, String> params,
			boolean remove) {
		String result = url;
		String value = params.get(param);
		if (value != null) {
			String cat = "?";
			if (url.contains("?")) {
				cat = "&";
			}
			result = result + cat + param + "=" + value;
			if (remove) {
				params.remove(param);
			}
		}
		return result;
	}

	/**
	 * Consumes the map: every key is removed, so it is empty afterwards. Parameter order follows
	 * HashMap iteration order.
	 */
	public static String appendUrlParam(String url, HashMap<String, String> params) {
		String result = url;
		String param = null;
		Iterator<String> i = params.keySet().iterator();
		while (i.hasNext()) {
			param = i.next();
			// remove is false because removing through the map during iteration would throw
			// ConcurrentModificationException; the iterator removes the key instead.
			result = appendUrlParam(result, param, params, false);
			i.remove();
		}
		return result;
	}

	public static void showToast(Context context, String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	public static String formatPhysicalSpace2Text(long space) {
		// Comparisons are strict, so any value up to and including 1024 returns this fixed text.
		// For example, 1536 gives 1536/1024 = 1.5 formatted by Const.DECIMAL_FORMAT plus "KB".
		String line = "0.0B";
		if (space > 1024 * 1024 * 1024) {
			line = Const.DECIMAL_FORMAT.format((space * 1.0) / (1024 * 1024 * 1024)) + "GB";
		} else if (space > 1024 * 1024) {
			line = Const.DECIMAL_FORMAT.format((space * 1.0) / (1024 * 1024)) + "MB";
		} else if (space > 1024) {
			line = Const.DECIMAL_FORMAT.format((space * 1.0) / (1024)) + "KB";
		}
		return line;
	}

	public static String makeuid() {
		Random r = new Random();
		int c1 = r.nextInt(9);
		// nextInt(9) yields 0 to 8, so c2 is 102 to 110.
		int c2 = r.nextInt(9) + 102;
		String c2s = String.valueOf((char) c2);// f-n
		String c3s = String.valueOf((char) (c1 + 97));// a-i
		int c4 = r.nextInt(9);
		int c5 = 0;
		// Recovers c2 minus 102 as a digit: c2=105 gives c5=3.
		for (int i = 0; i < 10; i++) {
			if (c2s.equals(String.valueOf((char) (i + 102)))) {
				c5 = i;
			}
		}
		String c6 = String.valueOf((char) (c4 + 107));
		int c7 = r.nextInt(9);
		if (c7 == 0) {
			c7 = 1;
		}
		int c8 = 8;
		// c7 is 1 to 8 after the zero bump, so this char is 114 to 121. Example: c1=3, c2=105,
		// c4=2, c7=5 gives "3id23m58v", always nine characters with an 8 in the eighth place.
		String c9s = String.valueOf((char) (c7 + 114 - 1));

		String uid = String.valueOf(c1) + c2s + c3s + c4 + c5 + c6 + c7 + c8 + c9s;
		return uid;
	}

	public static int findTagStart(String tag, String content, int fromindex) {
		String tagStart = "<" + tag;
		// Matches by prefix only, so "<im" would also be found inside "<img".
		int startIndex = content.indexOf(tagStart, fromindex);
		return startIndex;
	}

	public static int findTagEnd(String tag, String content, int fromindex) {
		String ret1 = "/>";// self-closing
		String ret2 = "/" + tag + ">";// closing tag
		int idx1 = content.indexOf(ret1, fromindex);
		int idx2 = content.indexOf(ret2, fromindex);
		int endIndex = -1;
		// When both markers occur, the one starting later wins. "/>" at 10 and "/img>" at 20 give
		// 20+5=25. If neither is found, the result stays -1.
		if (idx1 != -1 && idx2 != -1) {
			if (idx1 > idx2) {
				endIndex = idx1 + ret1.length();
			} else {
				// idx2>=idx1
				endIndex = idx2 + ret2.length();
			}
		} else if (idx1 != -1 && idx2 == -1) {
			// only self-closing found
			endIndex = idx1 + ret1.length();
		} else if (idx1 == -1 && idx2 != -1) {
			// only closing tag found
			endIndex = idx2 + ret2.length();
		}
		return endIndex;
	}

	public static String findSrcByImgTag(String imgTag) {
		String src = null;
		String fk = "src=\"";
		int idx1 = imgTag.indexOf(fk);
		int idx2 = imgTag.indexOf("\"", idx1 + fk.length());
		// For <img src="a.png"> idx1 is 5, the value starts at 10, idx2 is 15, and the result is
		// "a.png". Without a quoted src it returns null.
		if (idx1 != -1 && idx2 != -1 && idx1 < idx2) {
			src = imgTag.substring(idx1 + fk.length(), idx2);
		}
		return src;
	}

	/**
	 * 设置图片的大小限制并且设置居中
	 */
	public static void deployImageViewSize(ImageView imgView, int baseWidth, int baseHeight,
			Bitmap bitmap) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		// Width-to-height ratios above 3 get a fixed height of 30, so a 400x100 bitmap is 120x30.
		// Ratios from 0.75 to 3 take baseWidth, so 200x100 with baseWidth 300 becomes 300x150.
		// Taller images take baseHeight.
		if (bitmap.getWidth() * 1.0 / bitmap.getHeight() > 3.0) {
			param.height = 30;
			param.width = (int) (param.height * bitmap.getWidth() * 1.0 / bitmap.getHeight());

		} else if (bitmap.getWidth() * 1.0 / bitmap.getHeight() >= 0.75) {
			param.width = baseWidth;
			param.height = (int) (bitmap.getHeight() * param.width * 1.0 / bitmap.getWidth());
		} else {
			param.height = baseHeight;
			param.width = (int) (bitmap.getWidth() * param.height * 1.0 / bitmap.getHeight());
		}
		imgView.setLayoutParams(param);
	}

	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 格式化日期每次调用都实例化一个SimpleDateFormat造成性能浪费<br>
	 * 使用缓存的formatMap来优化性能
	 * 
	 * @param date
	 *            日期对象
	 * @param format
	 *            格式字符串
	 * @return 格式化后的内容
	 */
	public static String formatDate(Date date, String format) {
		String s = null;
		if (date == null)
			return null;
		// Formatters are fixed to Locale.CHINA and created once per pattern.
		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.CHINA);
			formatMap.put(format, sdf);
		}
		// SimpleDateFormat keeps mutable state while formatting, so a cached instance is locked
		// per call.
		synchronized (sdf) {
			s = sdf.format(date);
		}
		return s;
	}
}
