/*
 * Download status codes in the 0x3000 range, plus a progress callback that receives the bytes
 * received so far and the total file size.
 */
package com.garlanix.cloud.observer;

public interface DownloadObserver {
	public static final int DOWNLOADING = 0x3001;
	public static final int WAITTING = 0x3002;
	public static final int COMPLETED = 0x3003;
	public static final int NET_EXCEPTION = 0x3004;
	public static final int NOT_DEVICE = 0x3005;
	public static final int DOWNLOAD_FAILED = 0x3006;
	public static final int SPACE_NOT_ENOUGH = 0x3007;
	public static final int ALREADY_DOWNLOAD = 0x3008;

	public void onDownloading(long recieved_bytes, long file_size);
}
