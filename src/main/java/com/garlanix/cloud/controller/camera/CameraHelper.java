/*
 * Builds storage paths and millisecond-timestamp file names for captured photos and videos on
 * external storage, and queries the device's camera hardware through the legacy Camera API.
 * getOutPutMeidiaFile uses getDir to pick and create the photo or video folder, then appends a
 * timestamped name. An empty string means storage is not mounted or the folder could not be
 * created.
 */
package com.garlanix.cloud.controller.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();
    // 图片文件夹
    public static final String CAMERQ_DIR = Environment.getExternalStorageDirectory()
            + "/hame/camera/";
    // 视频文件夹
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory()
            + "/hame/video/";

    public static final String CAMERQ_TEMP_DIR = Environment.getExternalStorageDirectory()
            + "/hame/camera/temp/";

    /**
     * Same photo folder as CAMERQ_DIR, but relative, without the external storage root in front.
     */
    public static final String CAMERA_DIR_PATH = "/hame/camera/";

    /**
     * The name is local time to the millisecond plus an extension, e.g. a VIDEO at 09:05:03.007
     * ends in "090503007.mp4". Every type other than VIDEO, IMAGE included, gets ".jpg". Two calls
     * in the same millisecond give the same name.
     */
    public String generateCurrentFileName(CaptureType type) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        StringBuilder fileName = new StringBuilder(
                dateFormat.format(new Date()));

        if (type.equals(CaptureType.VIDEO)) {
            fileName.append(".mp4");
        } else {
            fileName.append(".jpg");
        }

        return fileName.toString();
    }


	/***
	 * 当前手机是否有可用的照相机引用
	 */
	public static boolean hasCamera(Context context) {

		PackageManager pm = context.getPackageManager();

		// True if any one of the four camera features is reported, so a device with only a front
		// or external camera also counts.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL);
	}

	/**
	 * 获取照相机个数
	 */
	public static int getCameraNumber() {

		return Camera.getNumberOfCameras();
	}

    /**
     * Returns null when external storage is not mounted or building the folder throws. CAMERA maps
     * to the photo folder, while VIDEO and IMAGE both map to the video folder.
     */
    public static File getDir(CaptureType type) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File dir;

                if (type.equals(CaptureType.CAMERA)) {
                    dir = new File(CAMERQ_DIR);
                } else {
                    dir = new File(VIDEO_DIR);
                }

                if (!dir.exists()) {
                    // The mkdirs result is ignored here, so the returned folder may still be
                    // missing; getOutPutMeidiaFile checks again.
                    dir.mkdirs();
                }

                return dir;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

	public static String getOutPutMeidiaFile(CaptureType type) {

        File outDir = getDir(type);
		if (outDir == null)
			return "";

		// Second existence check, because getDir does not report a failed mkdirs.
		if (!outDir.exists()) {
			if (!outDir.mkdirs()) {
				return "";
			}
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS");
		String timeStamp = dateFormat.format(new Date());

		String path;

		// Videos are named "<timestamp>.mp4"; every other type is named "Picture_<timestamp>.jpg",
		// e.g. ".../hame/camera/Picture_<17 digits>.jpg" for CAMERA.
		if (type.equals(CaptureType.VIDEO)) {
			File mediaFile = new File(outDir, timeStamp + ".mp4");
            path = mediaFile.getAbsolutePath();
		} else {
			String pictureName = "Picture_" + timeStamp + ".jpg";
            path = outDir.getAbsolutePath() + "/" + pictureName;
		}

		return path;
	}

    /**
     * Returns CAMERA_FACING_FRONT as soon as any front camera is seen. Otherwise it returns
     * CAMERA_FACING_BACK if a back camera was seen, or -1 when there is none. The result is a
     * facing constant, not the loop index i.
     */
    public static int findBackFacingCamera() {
        int cameraId = -1;
        // A front facing camera wins; otherwise the back facing one is used
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Log.i(TAG, "back Camera found");
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.i(TAG, "front Camera found");
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return cameraId;
    }
}
