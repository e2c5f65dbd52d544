/*
 * HTTP helpers for an Android client: text pages are fetched with Apache HttpClient, and binary
 * transfers use HttpURLConnection in a fixed order: openUrl builds a configured connection,
 * connect sends it and yields the status, then download2File or fetchData_doClose reads the body
 * and disconnect releases it. The DownloadBean overload runs that whole chain itself, writing into
 * a ".apk.tmp" file and resuming with a Range request when the bean already knows the total size.
 * The class holds no state besides its constants; hasNetwork and getNetworkType only query
 * ConnectivityManager.
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.DownloadBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class NetworkTool {
	// These codes are what getNetworkType returns; CONN_WIFI works out to 2.
	public static final int CONN_NOT = 0;
	public static final int CONN_MOBILE = 1;
	public static final int CONN_WIFI = CONN_MOBILE + 1;

	// Returns the body with line breaks removed, because readLine strips them and no separator is
	// appended. It returns "" for any non-200 status and null when the request or the read throws.
	public static String getHttpContent(final String url) {

		final HttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		// 设置连接超时和 Socket 超时,单位毫秒
		HttpConnectionParams.setConnectionTimeout(params, 12000);
		HttpConnectionParams.setSoTimeout(params, 12000);

		final StringBuilder content = new StringBuilder();
		// Only spaces are escaped, so "a b" becomes "a%20b"; other unsafe characters reach HttpGet
		// unchanged.
		final String tmpUrl = url.replace(" ", "%20");
		AppContext.writeLog("wifi_log", "request url:"+tmpUrl);
		final HttpGet get = new HttpGet(tmpUrl);
		HttpResponse resposne = null;
		try {
			resposne = client.execute(get);
			if (resposne.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			final InputStream in = resposne.getEntity().getContent();

			// No charset is given, so the platform default decodes the body.
			final BufferedReader br = new BufferedReader(
					new InputStreamReader(in));
			String line = br.readLine();
			while (line != null) {
				content.append(line);
				line = br.readLine();
			}
			br.close();
			return content.toString();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    // Returns null when there is no active network or opening throws. Nothing is sent yet, so
    // callers may still add request headers before calling connect.
    public static HttpURLConnection openUrl(Context context, String urlStr) {
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlStr);

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNet = connMgr.getActiveNetworkInfo();
            if (null != aNet) {
                if (aNet.getType() == ConnectivityManager.TYPE_MOBILE) {// CMNET
                                                                        // "wap"
                    String proxyHost = android.net.Proxy.getDefaultHost();
                    int proxyPort = android.net.Proxy.getDefaultPort();

                    // The proxy is used only when the system reports both a host and a real port;
                    // -1 means no port is set.
                    if (proxyHost != null && proxyPort != -1) {
                        SocketAddress sa = new InetSocketAddress(proxyHost,
                                proxyPort);
                        // The system proxy is an HTTP proxy, which also carries secure URLs
                        // through CONNECT, so Proxy.Type.HTTP is used for every scheme.
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                        httpConn = (HttpURLConnection) url.openConnection(proxy);
                    }
                    else{
                        httpConn = (HttpURLConnection) url.openConnection();
                    }
                } else {
                    httpConn = (HttpURLConnection) url.openConnection();
                }
                // Timeouts are set only here, inside the non-null branch, so every connection
                // returned carries the 60-second limits.
                httpConn.setConnectTimeout(60 * 1000);
                httpConn.setReadTimeout(60*1000);
                httpConn.setDoInput(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpConn;

    }

	// Like getHttpContent, but with 2-second timeouts and GB2312 decoding, and it returns null
	// rather than "" on a non-200 status.
	public static String getHttpContent2(final String url) {

		final HttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		// 设置连接超时和 Socket 超时,单位毫秒
		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 2000);

		final StringBuilder content = new StringBuilder();
		final String tmpUrl = url.replace(" ", "%20");
		final HttpGet get = new HttpGet(tmpUrl);
		HttpResponse resposne = null;
		try {
			resposne = client.execute(get);
			if (resposne.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final InputStream in = resposne.getEntity().getContent();

				final BufferedReader br = new BufferedReader(
						new InputStreamReader(in, "GB2312"), 8192);
				String line = br.readLine();
				while (line != null) {
					content.append(line);
					line = br.readLine();
				}
				br.close();
				return content.toString();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    // Returns -1 both for a null connection and when connecting or reading the status throws, so
    // callers cannot tell the two apart.
    public static int connect(HttpURLConnection httpConn) {
        int respondCode =- 1;
        try {
            if (httpConn != null) {
                httpConn.connect();
                respondCode = httpConn.getResponseCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return respondCode;
    }

    // FileOutputStream truncates any existing file at filePath. The result turns false only on an
    // IOException and stays true even for an empty body.
    public static boolean download2File(HttpURLConnection httpConn, String filePath) {
        boolean result = true;
        File file = new File(filePath);
        FileOutputStream fos = null;
        byte[] data = new byte[1024];
        int readLength = -1;
        InputStream input = null;
        try {
            fos = new FileOutputStream(file);
            input = httpConn.getInputStream();
            // Flushing after every 1 KB chunk leaves the file current as data arrives.
            while ((readLength = input.read(data)) != -1) {
                fos.write(data, 0, readLength);
                fos.flush();
            }
            fos.flush();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    // Outcome is reported through the bean and not a return value: failures set mDownloadStatus to
    // 12292, and progress grows through setLoadedSize.
    public static void download2File(Context context,DownloadBean bean){
        String filePath = Const.FILE_FOLDER+bean.name+".apk.tmp";
        File file = new File(filePath);
        FileOutputStream fos = null;
        int dataBlockLength = 1024*32;
        byte[] data = new byte[dataBlockLength];
        int readLength = -1;
        InputStream input = null;
        RandomAccessFile fileOutStream = null;
        HttpURLConnection httpConn = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            bean.notifyDownloadStatus(12289);
            // A size of zero or less means a fresh download from byte 0; otherwise the transfer
            // resumes from getLoadedSize.
            if (bean.size<=0) {
                fos = new FileOutputStream(file);
                // If openUrl returns null, connect yields -1, so this branch records 12292 without
                // throwing.
                httpConn = NetworkTool.openUrl(context, bean.url);
                int respondCode = NetworkTool.connect(httpConn);
                if (200 == respondCode) {
                    // getContentLength is -1 when the server sends no length, which keeps size at
                    // or below zero and skips the rename below.
                    bean.size = httpConn.getContentLength();
                    input = httpConn.getInputStream();
                    while ((readLength = input.read(data)) != -1) {
                        fos.write(data, 0, readLength);
                        bean.setLoadedSize(bean.getLoadedSize()+readLength);
                    }
                }else{
                    bean.mDownloadStatus = 12292;
                }
            } else {
                // The file is set to its full expected length at once, so seeks beyond the bytes
                // already written stay inside it.
                fileOutStream  = new RandomAccessFile(file, "rw");
                fileOutStream.setLength(bean.size);
                httpConn = NetworkTool.openUrl(context, bean.url);
                // The range runs from the loaded count to the last byte. For size 1000 and 400
                // loaded, this sends "bytes=400-999". If openUrl returned null, this call throws
                // and the catch records 12292.
                httpConn.setRequestProperty("Range", "bytes=" + bean.getLoadedSize() + "-"+ (bean.size - 1));//设置获取实体数据的范围
                int respondCode = NetworkTool.connect(httpConn);
                // Only 206 Partial Content is accepted, so a server that ignores Range and answers
                // 200 is treated as a failure.
                if (206 == respondCode) {
                    input = httpConn.getInputStream();
                    while ((readLength = input.read(data)) != -1) {
                        // Seeking to the loaded count before every write puts each chunk straight
                        // after the previous one; with 400 loaded, a 32 KB chunk lands at offset
                        // 400.
                        fileOutStream.seek(bean.getLoadedSize());
                        fileOutStream.write(data, 0, readLength);
                        bean.setLoadedSize(bean.getLoadedSize()+readLength);
                    }
                }else{
                    bean.mDownloadStatus = 12292;
                }
            }
            String savePath = Const.FILE_FOLDER+bean.name+".apk";
            // When fewer bytes arrived than expected, the ".tmp" file is kept for resuming;
            // otherwise it replaces the finished ".apk" file.
            if (bean.size>0 && bean.size<=bean.getLoadedSize()) {
                FileUtil.deleteFile(savePath);
                file.renameTo(new File(savePath));
            }
        } catch (Exception e) {
            // Any exception, including a failed rename or file creation, ends up as status 12292.
            bean.mDownloadStatus = 12292;
            e.printStackTrace();
        } finally {
            // One try covers all four closes, so an exception from an earlier close skips the ones
            // after it.
            try {
                if (input != null) {
                    input.close();
                }
                if (httpConn !=null) {
                    NetworkTool.disconnect(httpConn);
                }
                if (fos != null) {
                    fos.close();
                }
                if (fileOutStream!=null) {
                    fileOutStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Reads the whole body into memory one byte at a time and always disconnects afterwards, so
    // the connection cannot be reused. It returns null if reading throws.
    public static byte[] fetchData_doClose(HttpURLConnection httpConn) {
        byte[] data = null;
        InputStream input = null;
        ByteArrayOutputStream bytes = null;
        try {
            bytes = new ByteArrayOutputStream();
            int readLength = -1;
            input = httpConn.getInputStream();
            while ((readLength = input.read()) != -1) {
                bytes.write(readLength);
            }
            data = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (bytes != null) {
                    bytes.close();
                }
                if(httpConn != null){
                    httpConn.disconnect();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return data;
    }

    // Null-tolerant, so cleanup code can pass whatever openUrl returned.
    public static void disconnect(HttpURLConnection httpConn){
        if (null!=httpConn) {
            httpConn.disconnect();
        }
    }

	// True whenever an active network is reported, even one that is still connecting.
	public static boolean hasNetwork(final Context caller) {
	    ConnectivityManager cm = (ConnectivityManager) 
	    	caller.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		return (null != ni);
	}
	
	/**
	 * @param context
	 * @return 0-没网络 1-移动网络 2-wifi,其他网络返回系统类型值
	 */
	public static int getNetworkType(Context context){
		int connType = CONN_NOT;
		
		ConnectivityManager cm = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if (null != ni) {
			// Network types other than mobile or Wi-Fi are passed through unchanged.
			int type = ni.getType();
			connType = type;
			if (type == ConnectivityManager.TYPE_MOBILE) {
				connType = CONN_MOBILE;
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				connType = CONN_WIFI;
			}
		}
		
		return connType;
	}
}
