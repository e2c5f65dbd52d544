/*
 * Supplies storage locations, capture callbacks and camera checks for the app's camera flow.
 * getDir picks the photo or video folder on mounted external storage and creates it if needed.
 * getOutPutMeidiaFile turns that folder into a timestamped file path. The picture callback writes
 * the captured bytes to such a path and reports it through StartViewCallBack. startCamera checks
 * storage first, then hasCamera, which relies on findBackFacingCamera, before opening
 * CustomCameraActivity.
 */
package com.garlanix.cloud.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.ui.activity.CustomCameraActivity;
import com.garlanix.cloud.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {

    private static final String TAG = CameraHelper.class.getSimpleName();

    /**
     * Keeps the Context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private static CameraHelper instance = null;

    /**
     * These paths are computed once, when the class loads.
     */
    public static final String CAMERQ_DIR = Environment.getExternalStorageDirectory() + "/hame/camera/";
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory() + "/hame/video/";

    private StartViewCallBack startViewCallBack;
    private Context context;
    private static final int REQUEST_CODE_TAKE_VIDEO = 1;
    /**
     * Written by hasCamera with the facing constant that findBackFacingCamera returns; -1 means no
     * back or front camera was found.
     */
    private int cameraBack = -1;

    private Camera.PictureCallback pictureCallback;
    private RandomAccessFile randomAccessFile = null;

    public CameraHelper(Context context) {
        this.pictureCallback = new Camera.PictureCallback() {

            // The path is made at capture time. If it comes back empty, because storage is missing
            // or the folder can't be made, the bytes are dropped without writing.
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.i("denglin", " pictureCallback data = " + data.length);
                String photoPath = getOutPutMeidiaFile(CaptureType.CAMERA);

                if (photoPath == null || photoPath.equals(""))
                    return;

                File pictureFile = new File(photoPath);
                // A write failure is only logged, so StartViewCallBack is not told about that
                // capture.
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);

                    fos.write(data);
                    fos.close();

                    // With no callback registered, the file is still saved but nobody is notified.
                    if (startViewCallBack != null) {
                        startViewCallBack.onStartPreView(true, pictureFile.getAbsolutePath(), CaptureType.CAMERA);
                    }
                } catch (Exception error) {
                    Log.d("denglin", "File" + photoPath + "not saved: "
                            + error.toString());
                }
            }
        };
        this.context = context;
    }

    /**
     * The lock stops two threads on their first call from each building an instance.
     */
    public static CameraHelper getInstance(Context context) {

        synchronized (CameraHelper.class) {
            if (instance == null) {
                instance = new CameraHelper(context);
            }
        }

        return instance;
    }

    public void setPictureCallBack(Camera.PictureCallback pictureCallback) {

    }

    /**
     * Returns null when external storage is not mounted or an exception is thrown. Every type
     * other than CAMERA gets the video folder. The mkdirs result is not checked here;
     * getOutPutMeidiaFile checks the folder again.
     */
    public File getDir(CaptureType type) {
        boolean m_external_storage_avaible = false;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            m_external_storage_avaible = true;
        }

        try {
            if (m_external_storage_avaible) {
                if (type.equals(CaptureType.CAMERA)) {
                    File picturedir = new File(CAMERQ_DIR);

                    if (!picturedir.exists()) {
                        picturedir.mkdirs();
                    }

                    return picturedir;
                } else {
                    File videodir = new File(VIDEO_DIR);

                    if (!videodir.exists()) {
                        videodir.mkdirs();
                    }
                    return videodir;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public RandomAccessFile getRandomAccessFile() {
        return randomAccessFile;
    }

    /**
     * Returns "" on failure, after showing a toast. Names use a yyyyMMddHHmmss stamp, so two
     * captures in the same second get the same name. For example, VIDEO gives "<stamp>.mp4" in the
     * video folder, and CAMERA gives "Picture_<stamp>.jpg" in the camera folder.
     */
    public String getOutPutMeidiaFile(CaptureType type) {
        String localpathString = "";
        File pictureFileDir = getDir(type);

        if (pictureFileDir == null) {
            ToastUtils.show(context, "Can't find sdcard !");
        } else {
            // Covers a folder that getDir could not create or that has vanished since that call.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                ToastUtils.show(context, "Can't create directory to save image.");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = dateFormat.format(new Date());
                String photoFile;

                if (type.equals(CaptureType.VIDEO)) {
                    photoFile = date + ".mp4";

                    File file = new File(pictureFileDir, photoFile);
                    localpathString = file.getAbsolutePath();
                } else {
                    photoFile = "Picture_" + date + ".jpg";
                    localpathString = pictureFileDir.getAbsolutePath() + "/" + photoFile;
                }
            }
        }
        return localpathString;
    }

    public void setStartViewCallback(StartViewCallBack callback) {
        this.startViewCallBack = callback;
    }

    public interface StartViewCallBack {
        void onStartPreView(boolean bStartPreview, String outputPath, CaptureType type);
    }

    /**
     * Only logs the size of the raw data it gets.
     */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i("denglin", " rawCallback data = " + data.length);
        }
    };

    public Camera.PictureCallback getRawCallback() {
        return rawCallback;
    }

    public Camera.PictureCallback getPictureCallback() {
        return pictureCallback;
    }

    public Camera.ShutterCallback getShutterCallback() {
        return shutterCallback;
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /**
     * The storage check always uses the CAMERA folder, so it creates that folder even for a video
     * capture.
     */
    public void startCamera(CaptureType captureType) {
        File picturedir = getDir(CaptureType.CAMERA);

        if (picturedir == null) {
            ToastUtils.show(context, "no sdcard!");
        } else {
            try {
                // Below ICE_CREAM_SANDWICH any captureType is launched; from that version on, only
                // CAMERA and VIDEO are. When hasCamera fails it has already shown its own toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (hasCamera()) {
                        CustomCameraActivity.launch(context, captureType, "");
                    }
                } else {
                    if (!hasCamera()) {
                        return;
                    }

                    Intent intent = new Intent();

                    if (captureType == CaptureType.CAMERA) {
                        CustomCameraActivity.launch(context, captureType, "");
                    } else if (captureType == CaptureType.VIDEO) {
                        CustomCameraActivity.launch(context, captureType, "");
                    }
                }
            } catch (Exception e) {
                Log.i("denglin", "");
            }
        }
    }

    /**
     * Returns true only when a camera feature is declared, a back or front camera exists, and the
     * camera count is above zero. Each failed check shows its own toast. As a side effect it
     * updates cameraBack.
     */
    private boolean hasCamera() {
        boolean has = false;
        boolean haveCamera = false;

        haveCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL);

        if (!haveCamera) {
            ToastUtils.show(context, R.string.no_camera_points);
        } else {
            cameraBack = findBackFacingCamera();
            if (cameraBack < 0) {
                ToastUtils.show(context, R.string.no_camera_use);
            } else {
                if (getCameraNumber() > 0)
                    has = true;
            }
        }

        return has;
    }

    public int getCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    // Returns the facing constant of the camera found (front preferred), or -1 if none.
    public int findBackFacingCamera() {
        int cameraId = -1;

        // A back camera sets the result but the search goes on, while the first front camera ends
        // the loop. For example, cameras [back, front] give CAMERA_FACING_FRONT (1), [back] gives
        // CAMERA_FACING_BACK (0), and none gives -1.
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Log.i(TAG, "back Camera found");
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.i(TAG, "front Camera found");
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            }
        }
        return cameraId;
    }

}
