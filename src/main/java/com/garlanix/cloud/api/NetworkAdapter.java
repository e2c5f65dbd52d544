/*
 * Static network helpers. urlConnect opens a URL with 35-second timeouts and returns the response
 * body stream, which fits parseInputStream. That method reads the stream as UTF-8 into one string
 * and unescapes angle-bracket entities. The resulting text fits getString, which pulls out every
 * span lying between a start marker and an end marker.
 */
package com.garlanix.cloud.api;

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

public class NetworkAdapter {
    /**
     * 网络检测未实现，始终返回false
     */
    public static boolean isContectNetwork(Context context, boolean canRunOnWifiOrMobile) {
        boolean flag = false;
        return flag;
    }

    /**
     * The caller owns the returned stream and must close it; getInputStream throws IOException on
     * connection failure, on timeout, and on HTTP error statuses.
     */
    public static InputStream urlConnect(String strurl) throws Resources.NotFoundException, IOException {
        InputStream inputStream;
        // A malformed URL throws MalformedURLException, which is an IOException subclass.
        URL path = new URL(strurl);
        HttpURLConnection httpUrlCon = null;
            /*进行连接操作*/
        httpUrlCon = (HttpURLConnection) path.openConnection();
        // Both timeouts are in milliseconds, so 35000 means 35 seconds each for connecting and for
        // reading.
        httpUrlCon.setConnectTimeout(35000);
        httpUrlCon.setReadTimeout(35000);
            /*得到返回的网络信息流*/
        inputStream = httpUrlCon.getInputStream();
        return inputStream;
    }

    public static String parseInputStream(InputStream inputStream) {
        String page;

        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader ireader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader breader = new BufferedReader(ireader);

            // readLine drops line terminators, so the lines are joined with no separator, for
            // example "a\nb" becomes "ab".
            while ((page = breader.readLine()) != null) {
                sb.append(page);
            }
            // Logs the whole body under the tag router_debug before it is unescaped.
            Log.d("router_debug", sb.toString());
            // Unescapes only &lt; and &gt;; other entities such as &amp; are left as they are.
            sb = new StringBuffer(Pattern.compile("&lt;",
                    Pattern.LITERAL).matcher(sb).replaceAll("<"));
            sb = new StringBuffer(Pattern.compile("&gt;",
                    Pattern.LITERAL).matcher(sb).replaceAll(">"));

            breader.close();
            ireader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * start and end are regex fragments, not literal text, so metacharacters in them must be
     * escaped. The lazy group needs at least one character and matches ignore case: with start
     * "<a>" and end "</a>", "<A>x</A><a>y</a>" gives ["x","y"].
     */
    public static List<String> getString(String start, String end, String src) {
        List<String> list = new ArrayList<String>();
        Pattern p = Pattern.compile(start + "(.+?)" + end,
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(src);
        while (m.find()) {
            // Adding at list.size() appends, so results keep their match order.
            list.add(list.size(), m.group(1));
        }
        return list;
    }

}
