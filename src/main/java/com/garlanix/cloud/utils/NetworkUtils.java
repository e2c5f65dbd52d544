/*
 * Text and network helpers: extracting the values found between two regex delimiters, reading a
 * whole stream as UTF-8 text with &lt; and &gt; turned back into angle brackets, and opening an
 * HTTP connection with fixed timeouts. urlConnect hands back the raw response stream, and
 * parseInputStream can turn it into a single string.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
	/**
	 *
	 * @param strRegex
	 *            正则的开头
	 * @param strSegRegex
	 *            正则的结尾
	 * @param strtext
	 *            要匹配的文本
	 * @return 正则内的值
	 */
	public static List<String> getString(String strRegex, String strSegRegex,
										 String strtext) {
		List<String> list = new ArrayList<String>();
		// Both delimiters are inserted as regex fragments, so metacharacters in them must be
		// escaped. The lazy group takes the shortest non-empty text between them: start "<a>", end
		// "</a>" and text "<a>x</a><a>y</a>" give ["x", "y"]. By default "." does not cross line
		// breaks.
		Pattern pt = Pattern.compile(strRegex + "(.+?)" + strSegRegex,
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher mc = pt.matcher(strtext);

		while (mc.find()) {
			list.add(list.size(), mc.group(1));
		}

		return list;
	}

	/**
	 * 网络检测未实现，始终返回 false
	 *
	 * @param context
	 *            上下文
	 * @param isCheckMobile
	 *            是否需要检测3G网络
	 */
	public static boolean isContectNetwork(Context context,
			boolean isCheckMobile) {
		return false;
	}

	public static String parseInputStream(InputStream in) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");

			BufferedReader reader = new BufferedReader(inputStreamReader);

			String line;
			// readLine drops line terminators and the lines are joined with no separator, so
			// multi-line input comes back as one line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			Log.d("router_debug", sb.toString());

			// Only &lt; and &gt; are unescaped; other entities such as &amp; stay as they are.
			Pattern pattern = Pattern.compile("&lt;", Pattern.LITERAL);
			Matcher matcher = pattern.matcher(sb);
			sb = new StringBuffer(matcher.replaceAll("<"));

			pattern = Pattern.compile("&gt;", Pattern.LITERAL);
			matcher = pattern.matcher(sb);
			sb = new StringBuffer(matcher.replaceAll(">"));

			reader.close();
			inputStreamReader.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();

	}

	public static InputStream urlConnect(String url)
			throws Resources.NotFoundException, IOException {
		URL urlConnection = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlConnection
				.openConnection();

		// Both timeouts are in milliseconds. getInputStream sends the request, and the caller owns
		// and must close the returned stream.
		connection.setConnectTimeout(35000);
		connection.setReadTimeout(35000);
		return connection.getInputStream();

	}

}
