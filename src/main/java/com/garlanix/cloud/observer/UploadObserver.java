/*
 * Upload status codes in the 0x4000 range, plus a callback receiving a single long progress value.
 */
package com.garlanix.cloud.observer;

public interface UploadObserver {
	public static final int UPLOADING = 0x4001;
	public static final int WAITTING = 0x4002;
	public static final int COMPLETED = 0x4003;
	public static final int CLOUD_EXCEPTION = 0x4004;
	public static final int NOT_DEVICE = 0x4005;
	public static final int UPLOAD_FAILED = 0x4006;

	public void upLoading(long pro);
}
