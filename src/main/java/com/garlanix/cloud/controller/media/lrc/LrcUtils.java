/*
 * Loads lyric text from an HTTP URL or a local file. The charset comes from
 * FileUtils.charsetDetect, and the text is read line by line, dropping blank lines and ending each
 * kept line with CRLF. By convention null means there was no stream or file, and an empty string
 * means an error happened while reading.
 */
package com.garlanix.cloud.controller.media.lrc;

import android.util.Log;

import com.garlanix.cloud.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LrcUtils {

	/**
	 * In milliseconds (20 seconds), used for both the connect and the read timeout.
	 */
	public static final int TIME_OUT = 20*1000;

	public static InputStream getInputStream(String urlStr) {
		InputStream inputStream = null;
		try {
			// A probe request runs first; if it throws because of a bad status or a missing or
			// non-positive Content-Length, the catch below returns null and no stream is opened.
			getContentLength(urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Only 200 and 206 give a stream; any other code leaves the result null.
			int httpCode = conn.getResponseCode();
			if (httpCode == HttpURLConnection.HTTP_OK
					|| httpCode == HttpURLConnection.HTTP_PARTIAL) {
				inputStream = conn.getInputStream();
			}

		} catch (Exception e) {
		}
		return inputStream;
	}

	/**
	 * Makes its own request and always disconnects it in finally. HttpURLConnection reports -1
	 * when the length is unknown, so such responses throw here just like a non-200/206 status.
	 */
	public static long getContentLength(String urlString) throws IOException {
        HttpURLConnection httpUrlConnection = null;
        long contentLength;
        int httpCode;
        try {
            URL url = new URL(urlString);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(TIME_OUT);
            httpUrlConnection.setReadTimeout(TIME_OUT);
            httpCode = httpUrlConnection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK
                    && httpCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("httpCode = " + httpCode);
            }
            contentLength = httpUrlConnection.getContentLength();
            if (contentLength <= 0) {
                throw new IOException("contentLength = " + contentLength);
            }
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return contentLength;
    }

    /**
     * Returns null for a null stream and "" on a read error. For example, the lines "[00:01]a", ""
     * and "[00:02]b" give "[00:01]a\r\n[00:02]b\r\n"; lines that hold only whitespace are dropped
     * too.
     */
    public static String getLrcContent(InputStream inputStream,String fileEncode) {
		if(inputStream==null){
			return null;
		}
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		StringBuilder lrcBuilder = new StringBuilder();
		try {
			// The charset name comes from the caller, and an unsupported name throws here, which
			// ends in "".
			inputReader = new InputStreamReader(inputStream, fileEncode);
			bufReader = new BufferedReader(inputReader);
			String line;
			while((line = bufReader.readLine()) != null){
				if(!line.trim().equals("")){
					lrcBuilder.append(line).append("\r\n");
				}
			}
			if (inputStream != null) {
				inputStream.close();
				bufReader.close();
			}
		} catch (Exception e) {
			Log.i("denglin", " getLrcContent  e = " + e.getMessage());
			e.printStackTrace();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
			return "";
		}
		return lrcBuilder.toString();
	}

	/**
	 * Returns null when the path does not exist, and "" on any exception.
	 */
	public static String getLrcFromFile(String lrcPath) {
		try {
			File filepath = new File(lrcPath);
			if (!filepath.exists()) {
				return null;
			}
			String encoding = FileUtils.charsetDetect(filepath.getAbsolutePath());
			return getLrcContent(new FileInputStream(filepath), encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getLrcFromUrl(String urlStr) {
		try {
			URL url = new URL(urlStr);
			// The charset is detected from the URL before getInputStream makes its own requests,
			// and a malformed URL returns "".
			String encoding = FileUtils.charsetDetect(url);
			return getLrcContent(getInputStream(urlStr),encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
