/*
 * Downloads files over HTTP on a cached thread pool, resuming from a partial .temp file and
 * reporting to a listener on the main thread. One process-wide instance holds a map from URL to
 * its running DownloadTask. The synchronized startDownload overloads refuse a URL already in the
 * map, and each task removes its own entry when it ends, so the URL can be queued again. Each task
 * asks the server for the total size, requests the remaining byte range, appends it to the temp
 * file, checks the final size and renames the file into place.
 */
package com.garlanix.cloud.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @描述 文件下载辅助类
 */
public class FileDownloadManger {
    /**
     * In milliseconds, used for both the connect and the read timeout on every connection.
     */
    public static final int TIME_OUT = 20000;
    /**
     * Minimum number of milliseconds between throttled onProgress posts inside the read loop.
     */
    public static final long PROGRESS_DELAY_TIME = 1000;
    /**
     * Declared volatile so the double-checked lock in getInstance never hands another thread a
     * partially constructed instance.
     */
    private static volatile FileDownloadManger instance;
    private Context mContext;
    private ExecutorService mExecutorService;
    /**
     * A plain HashMap, so every access goes through a synchronized method or a block on this same
     * instance, including the removal at the end of DownloadTask.run.
     */
    private Map<String, DownloadTask> mDownloadTaskMap = new HashMap<>();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread rather than a
     * pool thread.
     */
    private Handler mainHandler;

    private FileDownloadManger(Context context) {
        // Keeping only the application context stops the singleton from holding on to whichever
        // Activity first called getInstance.
        mContext = context.getApplicationContext();
        mExecutorService = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static FileDownloadManger getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloadManger.class) {
                if (instance == null) {
                    instance = new FileDownloadManger(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始下载
     * 同一个路径的文件只能列队为一个下载任务
     *
     * @param downloadListener 下载状态监听器
     * @return 列队成功或失败
     */
    public synchronized boolean startDownload(String urlStr, DownloadListener downloadListener) {
        DownloadTask downloadTask = mDownloadTaskMap.get(urlStr);
        if (downloadTask == null) {
            // The empty file name makes the task derive the name from the URL, and the null dir
            // puts the temp file under the cache directory.
            downloadTask = new DownloadTask(urlStr, null, "", downloadListener);
            mDownloadTaskMap.put(urlStr, downloadTask);
            mExecutorService.execute(downloadTask);
            return true;
        }
        // Returns false when a task for this exact URL string is still queued or running. The
        // listener passed here is not attached to that task.
        return false;
    }


    /**
     * 开始下载
     * 同一个路径的文件只能列队为一个下载任务
     *
     * @param localDir         本地文件夹路径  如果为null 则缓存目录下下载
     * @param fileName         本地文件名  如果为空 则取下载地址中的文件名
     * @param downloadListener 下载状态监听器
     * @return 列队成功或失败
     */
    public synchronized boolean startDownload(String urlStr, String localDir, String fileName, DownloadListener downloadListener) {
        DownloadTask downloadTask = mDownloadTaskMap.get(urlStr);
        if (downloadTask == null) {
            downloadTask = new DownloadTask(urlStr, localDir, fileName, downloadListener);
            mDownloadTaskMap.put(urlStr, downloadTask);
            mExecutorService.execute(downloadTask);
            return true;
        }
        return false;
    }


    /**
     * 该文件是否正在下载
     *
     * @return true：正在下载  反之
     */
    public synchronized boolean isDownloading(String url) {
        // True from the moment a task is queued until the finally block of its run method removes
        // it, including while it waits in the pool.
        return mDownloadTaskMap.get(url) != null;
    }

    /**
     * Each post helper wraps one listener call in a Runnable for mainHandler, so callbacks arrive
     * on the main thread in the order the task posted them.
     */
    private void postStartMessage(final DownloadListener listener, final String fileName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(fileName);
            }
        });
    }

    private void postExceptionMessage(final DownloadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(e);
            }
        });
    }

    private void postProgress(final DownloadListener listener, final String fileName, final int progress, final long finishLength, final long contentLength) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(fileName, progress, finishLength, contentLength);
            }
        });
    }


    private void postFinished(final DownloadListener listener, final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(file);
            }
        });
    }

    /**
     * 获取文件大小
     *
     * @param urlStr 源下载路径
     * @return 文件大小 单位字节
     */
    public long getContentLength(String urlStr) throws IOException {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(TIME_OUT);
            httpURLConnection.setReadTimeout(TIME_OUT);
            int httpCode = httpURLConnection.getResponseCode();
            // Only 200 and 206 are accepted. Any other status, or a length of zero or below
            // (HttpURLConnection reports -1 when the size is unknown), becomes an IOException that
            // DownloadTask reports through onFailed.
            if ((httpCode == HttpURLConnection.HTTP_OK) || (httpCode == HttpURLConnection.HTTP_PARTIAL)) {
                long contentLength = httpURLConnection.getContentLength();
                if (contentLength > 0) {
                    return contentLength;
                } else {
                    throw new IOException("contentLength = " + contentLength);
                }
            } else {
                throw new IOException("httpCode = " + httpCode);
            }
        } finally {
            if (httpURLConnection != null) {
                // The connection is closed whether the size was returned or an exception was
                // thrown.
                httpURLConnection.disconnect();
            }
        }
    }


    /**
     * All callbacks are posted through mainHandler. A successful run sends onStart, throttled
     * onProgress calls, a final onProgress with 100 and then onFinished. A failure ends with
     * onFailed instead of onFinished.
     */
    public interface DownloadListener {

        /**
         * 下载开始中
         *
         * @param fileName 文件名
         */
        void onStart(String fileName);

        /**
         * 下载失败
         *
         * @param e 失败原因
         */
        void onFailed(Exception e);


        /**
         * 下载中，会被过滤一秒内多次调用
         */
        void onProgress(String fileName, int progress, long finishLength, long totalLength);

        /**
         * 下载成功后
         *
         * @param file 文件
         */
        void onFinished(File file);

    }

    /**
     * 下载任务
     */
    private class DownloadTask implements Runnable {
        private String fileName;
        private String urlStr;
        private String localDir;
        private DownloadListener downloadListener;

        public DownloadTask(String urlStr, String localDir, String fileName, DownloadListener downloadListener) {
            this.urlStr = urlStr;
            this.downloadListener = downloadListener;
            this.localDir = localDir;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                if (fileName.isEmpty()) {
                    // For example, a URL ending in /app/update.apk yields update.apk, and a URL
                    // ending with a slash yields an empty name.
                    this.fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                }
                postStartMessage(downloadListener, fileName);
                File localDirFile;
                if (localDir == null) {
                    localDirFile = mContext.getCacheDir();
                } else {
                    localDirFile = new File(localDir);
                }
                File cacheFile = new File(localDirFile, fileName + ".temp");
                long finishedLength = 0; //已经下载的文件大小
                // This is a separate request made before the download itself. Its IOException
                // skips straight to the catch block and onFailed.
                long contentLength = getContentLength(urlStr); //文件的总大小
                if (cacheFile.exists()) {
                    finishedLength = cacheFile.length();
                    // A leftover temp file at least as large as the server file is removed, and
                    // the download restarts from zero. For example, 1500 bytes on disk against
                    // 1200 on the server.
                    if (finishedLength >= contentLength) {
                        cacheFile.delete();
                        finishedLength = 0;
                    }
                }
                URL url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(TIME_OUT);
                httpURLConnection.setReadTimeout(TIME_OUT);
                // Asks for the bytes after what the temp file already holds. With 400 of 1000
                // bytes saved, the header reads bytes=400-1000.
                httpURLConnection.setRequestProperty("Range", "bytes=" + finishedLength + "-" + contentLength);
                int httpCode = httpURLConnection.getResponseCode();
                if ((httpCode == HttpURLConnection.HTTP_OK) || (httpCode == HttpURLConnection.HTTP_PARTIAL)) {
                    is = httpURLConnection.getInputStream();
                    // Append mode keeps the bytes already in the temp file, so the new data
                    // continues after them.
                    os = new FileOutputStream(cacheFile, true);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    int progress = 0;
                    long time = SystemClock.elapsedRealtime();
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                        finishedLength += length;
                        // finishedLength is a long, so multiplying by 100 before dividing does not
                        // overflow for large files. For example, 512000 of 1024000 bytes gives 50.
                        progress = (int) (finishedLength * 100 / contentLength);
                        long nowTime = SystemClock.elapsedRealtime();
                        // Posts at most once per PROGRESS_DELAY_TIME, and reads that arrive in
                        // between only update the counters.
                        if (nowTime - time > PROGRESS_DELAY_TIME) {
                            time = nowTime;
                            postProgress(downloadListener, fileName, progress, finishedLength, contentLength);
                        }
                    }
                    // Sent every time the stream ends, so the listener sees 100 even when the last
                    // throttled post was lower.
                    postProgress(downloadListener, fileName, 100, finishedLength, contentLength);
                    long fileLength = cacheFile.length();
                    //核对下载的文件和网络文件大小
                    if (contentLength == fileLength) {
                        // Without a local dir, the temp file lives in the cache directory but the
                        // finished file goes to the files directory.
                        File file = new File(localDir == null ? mContext.getFilesDir() : localDirFile, fileName);
                        if (file.exists()) {
                            // An older file with the same name is deleted first so the rename has
                            // a free target.
                            file.delete();
                        }
                        if (cacheFile.renameTo(file)) {
                            // Makes the file readable by everyone, not only the owner.
                            file.setReadable(true, false);
                            postFinished(downloadListener, file);
                        } else {
                            postExceptionMessage(downloadListener, new Exception("move file failed!"));
                        }
                    } else {
                        // The mismatched temp file is deleted so the next attempt starts from zero
                        // instead of resuming it.
                        cacheFile.delete(); //文件大小不正确，删除文件
                        postExceptionMessage(downloadListener, new Exception("contentLength = " + contentLength + "  file length = " + fileLength));
                    }
                } else {
                    postExceptionMessage(downloadListener, new Exception("httpCode = " + httpCode));
                }
            } catch (Exception e) {
                postExceptionMessage(downloadListener, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                // Locks the manager instance, the same monitor its synchronized methods use, so
                // this removal cannot interleave with startDownload or isDownloading.
                synchronized (FileDownloadManger.this) {
                    mDownloadTaskMap.remove(urlStr);
                }
            }

        }
    }
}
