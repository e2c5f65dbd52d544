/*
 * A camera preview surface that opens the device camera when its surface is created, sizes the
 * preview from the screen and the selected camcorder profile, and records video through
 * MediaRecorder into a file path supplied by CameraHelper. Starting a capture first checks the
 * hosting VideoCaptureActivity's DeviceManger connection, rebuilds and prepares the recorder, and
 * starts it. It then runs an UploadTask on the AsyncTask thread pool that hands the file to
 * HMIAdapter, and spins until that task reports it has begun or ended. The volatile flags
 * isStartUploadVideo and isUploadTaskDone are shared between the caller and that worker thread.
 * Stopping runs stopVideo and then releaseMediaRecorder, and surface destruction frees both the
 * recorder and the camera, so the camera must be opened by surfaceCreated before any capture
 * starts.
 */
package com.garlanix.cloud.controller.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.enums.QualityType;
import com.garlanix.cloud.utils.AppConfig;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.cloud.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Surface callbacks drive the camera's lifetime, and this view is also the recorder's error
 * listener so it can reset the recorder before forwarding errors.
 */
public class VideoSurfacePreview extends SurfaceView implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    private static final String TAG = "VideoSurfacePreview";
    private static final String VIDEO_CAPTURE_TAG = "video_capture";

    /**
     * Set true only after MediaRecorder.start succeeds in startVideo. stopVideo,
     * releaseMediaRecorder, reset and changeCamera clear it, and releaseMediaRecorder reads it to
     * decide whether stop must still be called.
     */
    public boolean isVideoRecording = false;//是否正在录制 true:录制中

    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Resolved once in the constructor. It supplies the encoder settings in
     * setOrientationAndPrepare and the upper bound on the preview size in setVideoPreviewSize.
     */
    private CamcorderProfile mProfile;
    private MediaRecorder mMediaRecorder;
    private Activity mContext;
    private String videoPath = "";
    private Camera.Parameters parameters;
    private MediaRecorder.OnErrorListener mOnErrorListener;

    private OnOpenCameraListener mOnOpenCameraListener;
    private UploadTask uploadTask;
    /**
     * Static, so each new instance replaces the previous value. It always posts to the main looper
     * and is used to schedule autofocus retries.
     */
    public static Handler mHandler;

    private HMLog log = new HMLog("CameraLog");
    private HMLog log2 = new HMLog("video_capture");

    /**
     * Chosen by setVideoPreviewSize and reused as the recorder's video size, so preview and
     * recording share one resolution.
     */
    private int mPrewiveHeight;
    private int mPreviewWidth;

    /**
     * Elapsed-realtime timestamp taken just before recording starts, usable for measuring
     * recording length.
     */
    public long timeNow = 0;

    /**
     * Flipped by changeCamera, and read by openCamera when the surface is created again.
     */
    private boolean isFront = false; // 是否使用前置摄像头
    /**
     * 0 when the default camera was opened and 1 when camera index 1 (or the only camera) was
     * opened. setOrientationAndPrepare picks its video-size branch from this value.
     */
    private int mCurCameraPosition = 0;
    private OnStartVideoListener onStartVideoListener;
    private OnStopVideoCallback stopVideoCallback = null;

    public interface OnStopVideoCallback {
        void onStopVideo(String videoPath);
    }

    public void setOnStopVideoCallback(OnStopVideoCallback stopVideoCallback) {
        this.stopVideoCallback = stopVideoCallback;
    }

    //=====上传参数=====
    private OnUploadListener onUploadListener;
    /**
     * Volatile because UploadTask writes both flags on a worker thread while startUploadThread
     * polls them in a loop on the calling thread.
     */
    private volatile boolean isStartUploadVideo = false;
    private volatile boolean isUploadTaskDone = false;


    /**
     * Registering the holder callback is what makes surfaceCreated and surfaceDestroyed open and
     * free the camera. The profile is chosen here, so a quality change only applies to views
     * created afterwards.
     */
    public VideoSurfacePreview(Activity c) {
        super(c);
        this.mContext = c;
        mHolder = getHolder();
        mHolder.addCallback(this);
        this.setClickable(true);
        mHandler = new Handler(Looper.getMainLooper());

        // Push-buffer type is needed for a camera preview on old platform versions; newer versions
        // set it automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mProfile = getProfile();
    }

    public interface OnOpenCameraListener {
        void onError();
    }

    public interface OnStartVideoListener {
        void onStartVideo();
    }

    public interface OnUploadListener {

        void onDisconnect();

        void onStart();

        void onUpload(long value);

        void onError(String path);

        void onSuccess();
    }

    /**
     * Constructing a task resets both shared flags, so a new task always begins as "not started,
     * not done" before it is executed.
     */
    private class UploadTask extends AsyncTask<Void, Void, Boolean> {
        public UploadTask() {
            isStartUploadVideo = false;
            isUploadTaskDone = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a pool thread, so any listener callbacks made from here also run off the
            // main thread.
            log2.w(VIDEO_CAPTURE_TAG, "upload task lunch:" + videoPath);
            File videoSavePath = new File(videoPath);
            // Taking the listener once means a concurrent setOnUploadListener cannot change which
            // listener receives errors part-way through one run.
            OnUploadListener listener = onUploadListener;
            try {
                if (videoSavePath.exists()) {
                    // Set before openVideoSaveAnd is called, so the polling loop in
                    // startUploadThread is released as soon as the upload begins rather than when
                    // it returns.
                    isStartUploadVideo = true;
                    int openCode = HMIAdapter.getInstance().
                            openVideoSaveAnd(videoSavePath.getAbsolutePath());
                    log2.w(VIDEO_CAPTURE_TAG, "uploadTask openCode" + openCode);
                } else {
                    log2.w(VIDEO_CAPTURE_TAG, "uploadTask video file not exsist");
                    if (listener != null) {
                        listener.onError(videoPath);
                    }
                }

            } catch (Exception e) {
                log2.w(VIDEO_CAPTURE_TAG, "upload task failed" + e.getMessage());
                if (listener != null) {
                    listener.onError(videoPath);
                }
            }
            // Reached on every path because exceptions are caught above, so the polling loop
            // always sees an end even when the file is missing or the upload throws.
            isUploadTaskDone = true;
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            log2.w(VIDEO_CAPTURE_TAG, "uploadTask onPostExecute");
            super.onPostExecute(result);
        }
    }

    /**
     * Maps the saved quality level through QualityType to a CamcorderProfile quality id. If the
     * device has no such profile, it falls back to QUALITY_HIGH, so a profile is always returned.
     */
    private CamcorderProfile getProfile() {
        int level = AppConfig.getCurVideoQuality(mContext);
        if (CamcorderProfile.hasProfile(QualityType.getCamcorderProfile(level))) {

            mProfile = CamcorderProfile.get(QualityType.getCamcorderProfile(level));
        } else {

            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }

        return mProfile;
    }

    /**
     * With exactly one camera, and findBackFacingCamera returning 1, it opens index 0 (cameraCount
     * - 1) but records position 1. Otherwise isFront selects index 1, and the default branch uses
     * Camera.open(), which opens the first back-facing camera.
     */
    private void openCamera() {
        int cameraCount = CameraHelper.getCameraNumber();
        if (cameraCount == 1 && CameraHelper.findBackFacingCamera() == 1) {
            mCamera = Camera.open(cameraCount - 1);
            mCurCameraPosition = 1;
        } else if (isFront) {
            mCamera = Camera.open(1);
            mCurCameraPosition = 1;
        } else {
            mCamera = Camera.open();
            mCurCameraPosition = 0;
        }
    }

    /**
     * Stretches this view to the full screen size, picks the preview size and frame-rate range,
     * and sets a portrait orientation before pushing the parameters to the camera.
     */
    private void setCameraParams() {
        parameters = mCamera.getParameters();
        Point metricsPoint = getCurrentDisplayMetrics();
        if (metricsPoint != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metricsPoint.x, metricsPoint.y);
            setLayoutParams(params);
        }
        // Reads and writes this.parameters, so it must run after getParameters and before
        // setParameters below, or the chosen size would be lost.
        setVideoPreviewSize();
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        Log.i("denglin", " setPreviewFpsRange = " + supportedPreviewFpsRanges.get(0)[0] + " -- " +
                supportedPreviewFpsRanges.get(0)[1]);
        // The platform lists preview fps ranges from smallest to largest, so this takes the first
        // (lowest) supported range.
        parameters.setPreviewFpsRange(supportedPreviewFpsRanges.get(0)[0],
                supportedPreviewFpsRanges.get(0)[1]);


        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Rotation 90 only tags captured JPEGs; setDisplayOrientation below rotates the on-screen
        // preview to match a portrait layout.
        parameters.setRotation(90);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(90);
    }

    /**
     * Follows the order MediaRecorder demands: unlock the camera, attach it, set the sources, then
     * the output format, then the encoders and sizes, then the output file, and prepare last. Any
     * step out of that order throws IllegalStateException to the caller. The camera stays unlocked
     * until lockCamera or releaseCamera relocks it.
     */
    private void setOrientationAndPrepare(int orientation) throws Exception {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnErrorListener(this);
        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // Setp 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        if (mProfile != null) {
            // Step 3: Apply the CamcorderProfile settings

            mMediaRecorder.setOutputFormat(mProfile.fileFormat);
            mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
            mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
            // Both branches set the video size to the preview size and the profile frame rate,
            // except when PhoneUtils.isSMT330() is true, where the recorder keeps its own
            // defaults. The front branch additionally requires parameters to have been loaded.
            if (mCurCameraPosition == 0) {
                if (!PhoneUtils.isSMT330()) {
                    mMediaRecorder.setVideoSize(mPreviewWidth, mPrewiveHeight);
                    mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
                }
            } else if (parameters != null) {
                if (!PhoneUtils.isSMT330()) {
                    mMediaRecorder.setVideoSize(mPreviewWidth, mPrewiveHeight);
                    mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
                }
            }

            mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
            mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
            mMediaRecorder.setAudioChannels(mProfile.audioChannels);

            mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        } else {
            // 没有可用的 CamcorderProfile 时使用默认设置
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); //录像输出编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); //音频编码格式
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //视频编码格式
            // Without a profile, only the position-1 camera gets an explicit size; position 0
            // records at the recorder's default size.
            if (mCurCameraPosition == 1) {
                if (parameters != null) {
                    mMediaRecorder.setVideoSize(mPreviewWidth, mPrewiveHeight);
                }
            }
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        }

        // A fresh path is taken for every recording. The upload task and checkUploadStatus later
        // read this same field, so it identifies the most recent recording.
        videoPath = CameraHelper.getOutPutMeidiaFile(CaptureType.VIDEO);
        mMediaRecorder.setOutputFile(videoPath);

        // Zero disables the duration limit, so recording runs until stopped.
        mMediaRecorder.setMaxDuration(0);
        // The value is only stored as a playback rotation hint; the platform accepts 0, 90, 180 or
        // 270 degrees.
        mMediaRecorder.setOrientationHint(orientation);

        mMediaRecorder.prepare();

    }

    public void setOnStartVideoListener(OnStartVideoListener onStartVideoListener) {
        this.onStartVideoListener = onStartVideoListener;
    }

    /**
     * Returns quietly when the recorder or camera is missing, leaving isVideoRecording false and
     * the start listener uncalled.
     */
    private void startVideo() throws Exception {
        if (mMediaRecorder == null || mCamera == null) {
            return;
        }
        timeNow = SystemClock.elapsedRealtime();
        mMediaRecorder.start();
        isVideoRecording = true;
        if (onStartVideoListener != null) {
            onStartVideoListener.onStartVideo();
        }

    }

    /**
     * Releasing first ensures a repeated start never leaves an older recorder holding the camera.
     * An exception from prepare or start propagates before any upload begins.
     */
    private void startVideoRecording(int orientation) throws Exception {

        releaseMediaRecorder(); //释放内存

        setOrientationAndPrepare(orientation);

        startVideo();

        startUploadThread();

    }

    /**
     * Returns without uploading unless the context is a VideoCaptureActivity with a connected
     * manager. Any earlier task is cancelled and dropped, so startUploadTask always creates a new
     * one here. The loop spins without sleeping, holding the calling thread until the task sets
     * isStartUploadVideo (then onStart is called) or the task is done, cancelled or gone.
     */
    private void startUploadThread() throws Exception {
        //开始上传
        if (mContext == null || !(mContext instanceof VideoCaptureActivity)) {
            return;
        }

        DeviceManger manager = ((VideoCaptureActivity) mContext).getDeviceManger();
        if (manager == null || !manager.isConnected()) {
            return;
        }

        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        startUploadTask();
        long time = 0L;
        OnUploadListener listener = onUploadListener;
        // 等待上传任务开始
        while (true) {
            // Evaluated before the started flag is read; because the task sets the started flag
            // before the done flag, a task that started and finished in between is still reported
            // as started.
            boolean taskEnded = isUploadTaskDone || uploadTask == null || uploadTask.isCancelled();
            if (isStartUploadVideo) {
                log.w(VIDEO_CAPTURE_TAG, "start = " + isStartUploadVideo);
                if (listener != null) {
                    listener.onStart();
                }
                break;
            } else {
                if (taskEnded) {
                    break;
                }
                long currentTime = SystemClock.elapsedRealtime();
                // Throttles logging: it logs on the first pass (time is 0) and then once more each
                // time over 500 ms have passed since the last log. For example, with polls at 0,
                // 300 and 600 ms, logging happens at 0 and 600.
                if (time == 0 || currentTime - time > 500) {
                    log.w(VIDEO_CAPTURE_TAG, "video capture start isStartUploadVideo = " + isStartUploadVideo);
                    if (isStartUploadVideo) {
                        break;
                    }
                    time = currentTime;
                }
                continue;
            }
        }
        // A task that ended without starting, for example because the file was missing, is
        // discarded so the next capture creates a fresh one.
        if (!isStartUploadVideo) {
            if (uploadTask != null) {
                uploadTask = null;
            }
        }
    }

    /**
     * Requires mContext to be a VideoCaptureActivity because of the cast. It shares this object's
     * lock with stopVideoCapture and the task starters. When the device is disconnected, it tears
     * down any recorder and reports onDisconnect instead of recording.
     */
    public synchronized void startVideoCapture(int orientation) throws Exception {
        DeviceManger manager = ((VideoCaptureActivity) mContext).getDeviceManger();
        if (manager != null && manager.isConnected()) {
            startVideoRecording(orientation);
            // Runs after recording and upload start, so DeviceService is given the new recording's
            // path.
            checkUploadStatus();
        } else {
            Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_LONG).show();
            isVideoRecording = false;
            stopVideo();
            releaseMediaRecorder(); //释放内存

            if (onUploadListener != null) {
                onUploadListener.onDisconnect();
            }
        }

    }

    public synchronized void stopVideoCapture() {
        stopVideo();
        releaseMediaRecorder(); //释放内存
    }

    /**
     * Clearing the flag first makes a following releaseMediaRecorder skip its own stop call. The
     * listeners are detached so errors raised during stop do not reach onError. stop throws a
     * RuntimeException when no valid data was recorded yet, which is logged, and
     * stopVideoCallback, which must already be set, still receives the path.
     */
    public void stopVideo() {
        Log.i("video_capture", "stopVideo");
        isVideoRecording = false;

        if (mMediaRecorder != null && mCamera != null) {
            // stop recording
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) { //MediaRecoder stop failed, e.g. no data yet
                Log.i("denglin", " stop fail: = " + e.getMessage());
            }

            stopVideoCallback.onStopVideo(videoPath);
        }
    }

    /**
     * The display must be attached before startPreview, and autofocus is only valid while the
     * preview runs, hence this order.
     */
    private void startCameraPreview() throws IOException {
        mCamera.setPreviewDisplay(mHolder);
        mCamera.startPreview();
        autoFocus();
    }

    /**
     * Stops only if still recording, then reset and release. Nulling the field makes later calls
     * no-ops. Every failure is only logged, so callers can call this at any time.
     */
    public void releaseMediaRecorder() {
        try {
            if (mMediaRecorder != null) {
                // stop recording if still running
                if (isVideoRecording) {
                    try {
                        mMediaRecorder.setOnErrorListener(null);
                        mMediaRecorder.setOnInfoListener(null);
                        mMediaRecorder.setPreviewDisplay(null);
                        mMediaRecorder.stop();

                    } catch (RuntimeException e) { //MediaRecoder IllegalStateException
                        Log.i("denglin", " stop fail: = " + e.getMessage());
                    }
                    isVideoRecording = false;
                }

                // clear recorder configuration
                mMediaRecorder.reset();
                // release the recorder object
                mMediaRecorder.release();
                mMediaRecorder = null;
                Log.i("video_capture", "releaseMediaRecorder");
            }
        } catch (Exception e) {
            Log.i("denglin", " releaseMediaRecorder e = " + e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("xiang", "surfaceChanged call");
    }

    /**
     * Any RuntimeException, such as the camera being unavailable to Camera.open, releases a partly
     * opened camera and notifies the open listener. An IOException from setPreviewDisplay releases
     * the camera without notifying anyone.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("xiang", "surfaceCreated() is called");
        try {
            openCamera(); //打开摄像头
            setCameraParams();
            startCameraPreview();
        } catch (IOException e) {
            Log.i("denglin", "Error setting camera preview: " + e.getMessage());
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        } catch (RuntimeException e) {
            Log.i("denglin", "Error open camera: " + e.getMessage());
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mOnOpenCameraListener != null) {
                mOnOpenCameraListener.onError();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("video_capture", "surfaceDestroyed call");
        // Stops and frees an active recording first. A recorder that was prepared but never
        // started is still handled in the block below.
        if (isVideoRecording) {
            stopVideo();
            releaseMediaRecorder();
        }

        try {
            if (mCamera != null) {
                // The recorder is released before the camera, since it holds the unlocked camera.
                // Stopping a recorder that never started throws IllegalStateException, which is
                // caught and logged.
                if (mMediaRecorder != null) {
                    try {
                        mMediaRecorder.stop(); // stop the recording
                    } catch (RuntimeException e) {
                        Log.i("denglin", " stop fail: = " + e.getMessage());
                    }
                    mMediaRecorder.release(); // release the MediaRecorder object
                    mMediaRecorder = null;
                }
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (RuntimeException e) {
            Log.i("denglin", "Error open camera: " + e.getMessage());
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mediaRecorder, what, extra);
            }
        } catch (IllegalStateException e) {
            Log.i("denglin", "stopRecord", e);
        } catch (Exception e) {
            Log.i("denglin", "stopRecord", e);
        }
    }

    public void setOnErrorListener(MediaRecorder.OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    public void setOnOpenCameraListener(OnOpenCameraListener onOpenCameraListener) {
        this.mOnOpenCameraListener = onOpenCameraListener;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * 聚焦
     */
    private void autoFocus() {
        // 聚焦模式
        if (mCamera != null)
            if (mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)
                    || mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    || mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (!success) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoFocus();
                                }
                            }, 1000);
                        }
                    }
                });
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
                autoFocus();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 重置
     */
    public void reset() {
        lockCamera();
        isVideoRecording = false;
        releaseMediaRecorder();
    }

    public void lockCamera() {
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * The loop only checks that a camera of the opposite facing exists, then opens fixed index 0
     * (back) or 1 (front). For example, with back at index 0 and front at index 1 and isFront
     * false, i = 0 matches back, so index 1 is opened and isFront becomes true. With a single
     * camera a toast is shown and nothing changes. The recorder is not released here, only the
     * flag is cleared.
     */
    public void changeCamera() throws Exception { // 切换摄像头
        isVideoRecording = false;

        if (mCamera != null) {
            int numberOfCameras = CameraHelper.getCameraNumber();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (isFront) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        releaseCamera();
                        mCamera = Camera.open(0);
                        setCameraParams();
                        startCameraPreview();
                        isFront = false;
                        mCurCameraPosition = 0;
                        break;
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        if (numberOfCameras == 1) {
                            Toast.makeText(mContext, R.string.has_no_front_camera, Toast.LENGTH_LONG).show();
                            break;
                        }
                        releaseCamera();
                        mCamera = Camera.open(1);
                        setCameraParams();
                        startCameraPreview();
                        isFront = true;
                        mCurCameraPosition = 1;
                        break;
                    }
                }
            }

        }

    }

    /**
     * Stops the preview and relocks the camera, which a recorder may have unlocked, before
     * releasing it.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isFrontOpen() {
        return isFront;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * Shows a toast when disconnected but still starts the status check for the current videoPath.
     * Requires mContext to be a VideoCaptureActivity.
     */
    public void checkUploadStatus() {

        String videoSavePath = videoPath;
        DeviceManger manager = ((VideoCaptureActivity) mContext).getDeviceManger();
        if (manager == null || !manager.isConnected()) {
            Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_LONG).show();
        }

        startUploadCheckTask();
    }

    /**
     * Starts a task only when none exists or the previous one has finished; a pending or running
     * task is left alone. The thread-pool executor lets it run alongside other AsyncTasks instead
     * of queueing behind them.
     */
    private synchronized void startUploadTask() throws Exception {
        if (uploadTask == null) {
            uploadTask = new UploadTask();
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
            uploadTask = new UploadTask();
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private synchronized void startUploadCheckTask() {
        DeviceService.startCheckUploadStatus(mContext, videoPath);
    }

    /**
     * True from the moment an upload task found the file until the next UploadTask is constructed.
     */
    public boolean onUploading() {
        return isStartUploadVideo;
    }

    /**
     * 获取最佳的摄像头显示尺寸
     *
     * @param parameters 摄像头参数
     * @param screenSize 屏幕尺寸
     * @return 重新设定最佳的尺寸
     */
    private Point getBestCameraResolution(Camera.Parameters parameters, Point screenSize) {
        float tmpRadio, minRadio;
        float mScreenRate = screenSize.x / (float) screenSize.y;// 屏幕宽高比
        minRadio = 100;
        Camera.Size tmpSmallSize = null;
        Camera.Size tmpPreviewSize = null;
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        if (list.isEmpty()) {
            return new Point(0, 0);
        }
        for (Camera.Size s : list) {
            Log.i("denglin", " supportedPreviewSizes Camera.width = " + s.width + " Camera.height = " + s.height);
            if ((screenSize.x == s.width && screenSize.y == s.height) || (screenSize.x == s.height && screenSize.y == s.width)) {
                // 有相同尺寸时直接使用
                tmpSmallSize = s;
                break;
            } else {
                tmpRadio = Math.abs((s.height / (float) s.width) - mScreenRate);
                if (tmpRadio < minRadio) {
                    minRadio = tmpRadio;
                    tmpSmallSize = s;
                }
            }
        }

        if (tmpSmallSize == null) {//找不到合适的尺寸，则采用高质量配置的视频尺寸
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (profile != null) {
                return new Point(profile.videoFrameWidth, profile.videoFrameHeight);
            } else {
                return new Point(0, 0);
            }

        }

        // For a non-exact match, the closest-ratio size is not returned. Both loop branches exit
        // on the first entry, so the result is that entry if it equals the QUALITY_HIGH frame
        // size, else whichever end of the list the first two widths suggest is larger. For
        // example, in [640x480, 1280x720, 1920x1080] with a 1280x720 profile, 640 < 1280 selects
        // 1920x1080.
        if ((screenSize.x == tmpSmallSize.width && screenSize.y == tmpSmallSize.height) || (screenSize.x == tmpSmallSize.height && screenSize.y == tmpSmallSize.width)) {
            tmpPreviewSize = tmpSmallSize;
        } else {
            for (Camera.Size s : list) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                if (profile != null && s.width == profile.videoFrameWidth && s.height == profile.videoFrameHeight) {
                    return new Point(s.width, s.height);
                } else {
                    if (list.size() > 1) {
                        tmpPreviewSize = list.get(0).width < list.get(1).width ? list.get(list.size() - 1) : list.get(0);
                    } else {
                        tmpPreviewSize = list.get(0);
                    }

                    break;
                }

            }
        }
        return new Point(tmpPreviewSize.width, tmpPreviewSize.height);
    }

    /**
     * 获取当前屏幕宽高
     */
    private Point getCurrentDisplayMetrics() {
        // Screen width and height come straight from ViewUtils, and a Point is always returned.
        Point point = new Point();
        int width = ViewUtils.getScreenWidth(mContext);
        int height = ViewUtils.getScreenHeight(mContext);

        point.x = width;
        point.y = height;
        return point;
    }

    /**
     * Caps the preview at the profile's frame size. For example, a best size of 1920x1080 with a
     * 1280x720 profile gives 1280x720, while a best size of 1280x720 with a 1920x1080 profile
     * keeps 1280x720. The chosen size is also stored for the recorder.
     */
    private void setVideoPreviewSize() {
        Point point1 = getBestCameraResolution(parameters, getCurrentDisplayMetrics());
        Log.i("xiang_video", " point1.x = " + point1.x + "  point1.y = " + point1.y);
        if (point1.x >= mProfile.videoFrameWidth && point1.y >= mProfile.videoFrameHeight) {
            parameters.setPreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            Log.i("xiang_video", "mProfile.videoFrameWidth:" + mProfile.videoFrameWidth
                    + ",mProfile.videoFrameHeight:" + mProfile.videoFrameHeight);
            mPreviewWidth = mProfile.videoFrameWidth;
            mPrewiveHeight = mProfile.videoFrameHeight;
        } else {
            parameters.setPreviewSize(point1.x, point1.y);
            mPreviewWidth = point1.x;
            mPrewiveHeight = point1.y;
        }
    }

}
