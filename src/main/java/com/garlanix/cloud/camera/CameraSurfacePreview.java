/*
 * Shows a full-screen camera preview and drives photo capture, video recording and the hand-off of
 * each recorded file to a connected storage device. The camera opens in surfaceCreated with chosen
 * parameters and is released in surfaceDestroyed, so every capture call needs the surface to exist
 * first. Photos return through CameraHelper's picture callback and startViewCallBack. Videos go
 * through a MediaRecorder, and a background UploadTask opens a save of the file on HMIAdapter
 * while the recording thread waits on two volatile flags. UploadCheckTask later polls the save
 * state and reports to OnUploadListener through the main-thread handler.
 */
package com.garlanix.cloud.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileUploadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DefaultProgress;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.model.QualityType;
import com.garlanix.cloud.ui.activity.CustomCameraActivity;
import com.garlanix.cloud.utils.AppConfig;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.common.utils.AsyncTask;
import com.garlanix.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A SurfaceView that owns the Camera and the MediaRecorder and is the recorder's error listener;
 * several methods cast the context to CustomCameraActivity, so it must be built with that
 * activity.
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback, OnErrorListener {

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	/**
	 * Set true only in startVideo after MediaRecorder.start returns, and cleared by stopVideo,
	 * releaseMediaRecorder, reset and takeVideo.
	 */
	public boolean isVideoRecording = false;
	/**
	 * Set when a preview starts; takePicture clears it, so further shots are ignored until
	 * reStartPreview sets it again.
	 */
	private boolean isPreviewing = false;
	private Activity context;

	private OnStartVideoListener onStartVideoListener;

	private OnStopVideoListner onStopVideoListner;

	private OnErrorListener mOnErrorListener;

	private OnInfoListener mOnInfoListner;

	/**
	 * Kept so startUploadTask and startUploadCheckTask can tell whether an earlier task is still
	 * running before they start another.
	 */
	private UploadTask uploadTask;
	private UploadCheckTask uploadCheckTask;

	private OnUploadListener onUploadListener;


	/**
	 * Static and reassigned by each constructor; bound to the main looper so autofocus retries and
	 * upload-check results run on the UI thread.
	 */
	public static Handler handler;
	private LocalServerSocket lss;
	private LocalSocket receiver, sender;
	/**
	 * Output file of the latest recording, set in isMediaRecorderPrepare and read by stopVideo and
	 * both upload tasks.
	 */
	private String videoPath = "";
	private HMLog log = new HMLog("CameraLog");
	private Point screenPoint;
	/**
	 * Changed only by changeCamera, which uses it to decide which way to switch; surfaceCreated
	 * sets mCurCameraPosition but leaves this flag alone.
	 */
	private boolean isFront = false;
	/**
	 * Built in surfaceCreated; isMediaRecorderPrepare reads its preview sizes when no profile is
	 * available, and changeCamera works on a local set rather than this field.
	 */
	Camera.Parameters parameters;
	private CameraHelper cameraHelper;
	private CaptureType captureType;

	/**
	 * 0 后置摄像头 1 前置摄像头
	 */
	private int mCurCameraPosition = 0;

	/**
	 * Registers itself as holder callback so the surface lifecycle opens and releases the camera,
	 * and hands startViewCallBack to the CameraHelper singleton so saved captures come back here;
	 * the field is null at this point, so the helper is always fetched.
	 */
	public CameraSurfacePreview(Activity context, CaptureType captureType) {
		super(context);
		this.context = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		setClickable(true);

		handler = new Handler(Looper.getMainLooper());

		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if (cameraHelper == null) {
			cameraHelper = CameraHelper.getInstance(context);
			cameraHelper.setStartViewCallback(startViewCallBack);
		}

		this.captureType = captureType;
	}

	public void setOnStartVideoListener(OnStartVideoListener onStartVideoListener) {
		this.onStartVideoListener = onStartVideoListener;
	}

	public void setOnStopVideoListener(OnStopVideoListner onStopVideoListener) {
		this.onStopVideoListner = onStopVideoListener;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListner(OnInfoListener l) {
		mOnInfoListner = l;
	}

	public void setOnUploadListener(OnUploadListener uploadListener) {
		onUploadListener = uploadListener;
	}

	/**
	 * Builds a connected pair of local sockets under one abstract name: receiver connects first
	 * and is held in the server backlog until accept returns the other end as sender. An
	 * IOException leaves the fields partly set, with no report.
	 */
	private void initSocket() {
		receiver = new LocalSocket();
		try {

			lss = new LocalServerSocket("VideoCamera");
			receiver.connect(new LocalSocketAddress("VideoCamera"));
			receiver.setReceiveBufferSize(500000);
			receiver.setSendBufferSize(500000);
			sender = lss.accept();
			sender.setReceiveBufferSize(500000);
			sender.setSendBufferSize(500000);
		} catch (IOException e) {
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Reads the default display size in pixels, for example 1080x1920 in portrait; it never
	 * returns null, so callers' null checks always pass.
	 */
	private Point getCurrentDisplayMetrics() {

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		String strResolution = "Resolution: " + dm.widthPixels + "*" + dm.heightPixels;
		Log.i("denglin", "strResolution = " + strResolution);

		return new Point(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Log.i("denglin", "surfaceCreated() is called");
		try {

			// Without a capture type no camera is opened and mCamera stays null, which the other
			// methods guard against.
			if (captureType == null) {
				return;
			}

			int number = cameraHelper.getCameraNumber();
			// With exactly one camera and a helper result of 1, index 0 is opened but recorded as
			// position 1, so recording later uses the 270-degree hint and skips the profile size.
			if (number == 1 && cameraHelper.findBackFacingCamera() == 1) {

				mCamera = Camera.open(number - 1);
				mCurCameraPosition = 1;
			} else {
				mCamera = Camera.open();
				mCurCameraPosition = 0;
			}

			parameters = mCamera.getParameters();

			Point point = getCurrentDisplayMetrics();
			if (point != null) {
				// Sizes the view to the whole display so the preview fills the screen.
				setLayoutParams(new FrameLayout.LayoutParams(point.x, point.y));
			}

			// Flash is set only for photos; whichever of off or auto comes first in the supported
			// list wins.
			if (captureType != null && captureType == CaptureType.CAMERA) {
				List<String> flashModes = parameters.getSupportedFlashModes();
				if (flashModes != null) {
					for (String flash : flashModes) {
						Log.i("denglin", "flash =  " + flash);
						if (flash.equals(Camera.Parameters.FLASH_MODE_OFF)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							break;
						}
						if (flash.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
							break;
						}
					}
				}
			}

			// Picks the supported picture size with the largest area, e.g. 4000x3000 (12,000,000
			// pixels) over 1920x1080 (2,073,600).
			List<Size> sizeList = parameters.getSupportedPictureSizes();
			if (sizeList != null) {
				Size maxSize = null;
				for (Size size : sizeList) {
					Log.i("denglin", " getSupportedPictureSizes size.width = " + size.width + "  size.height = " + size.height);
					if (maxSize == null) {
						maxSize = size;
					} else {
						if ((maxSize.width * maxSize.height) < (size.width * size.height)) {
							maxSize = size;
						}
					}
				}

				if (maxSize != null) {
					parameters.setPictureSize(maxSize.width, maxSize.height);
				}

			}

			Point point1 = getBestCameraResolution(parameters, point);
			Log.i("denglin", " point1.x = " + point1.x + "  point1.y = " + point1.y);
			parameters.setPreviewSize(point1.x, point1.y);

			// 调整预览帧率
			List<int[]> listFps = parameters.getSupportedPreviewFpsRange();
			Log.i("denglin", " setPreviewFpsRange = " + listFps.get(0)[0] + " -- " + listFps.get(0)[1]);

			parameters.setPreviewFpsRange(listFps.get(0)[0], listFps.get(0)[1]);

			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewFormat(ImageFormat.NV21);

			// Rotation 90 tags JPEGs for a portrait back camera; setDisplayOrientation(90) turns
			// the preview itself the same way.
			parameters.setRotation(90);

			mCamera.setParameters(parameters);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreviewing = true;

			// Focus starts only after startPreview, because Camera.autoFocus needs a running
			// preview.
			autoFocus();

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
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

	}

	/**
	 * A tap release cancels any focus cycle in progress and starts a new one; the UP event is
	 * consumed even when no camera is open.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			if (mCamera != null) {
				mCamera.cancelAutoFocus();
				autoFocus();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The recorder is stopped and released before the camera, since it uses the camera; a stop
	 * that throws, for example with no frames written, is logged so release still runs.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		try {

			if (mCamera != null) {
				if (mMediaRecorder != null) {
					try {
						mMediaRecorder.stop();
					} catch (RuntimeException e) {
						Log.i("denglin", " stop fail: = " + e.getMessage());
					}
					mMediaRecorder.release();
					mMediaRecorder = null;
				}

				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;

				isPreviewing = false;
			}
		} catch (RuntimeException e) {
			Log.i("denglin", "Error open camera: " + e.getMessage());
		}

		Log.i("Dennis", "surfaceDestroyed() is called");
	}

	/**
	 * Focuses only in AUTO or MACRO mode; a failed attempt is retried every 1000 ms through the
	 * handler until it succeeds or mCamera becomes null after surfaceDestroyed. Other modes just
	 * show the failure toast. Calling it directly needs mCamera non-null.
	 */
	public void autoFocus() {
		if (mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						ToastUtils.show(context, "启用自动对焦");
					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mCamera != null) {
									autoFocus();
								}
							}
						}, 1000);
					}
				}
			});
		} else {
			ToastUtils.show(context, "自动对焦失败");
		}

	}

	/**
	 * 切换摄像头
	 *
	 * @throws Exception
	 */
	public void changeCamera() throws Exception {

		if (isStartUploadVideo || isVideoRecording) {
			ToastUtils.show(context, R.string.camera_change_fail);
			return;
		}

		if (mCamera == null || cameraHelper == null) {
			return;
		}
		int cameraCount = cameraHelper.getCameraNumber();// 获取摄像头个数
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
			Camera.getCameraInfo(cameraIndex, cameraInfo);// 获取摄像头信息
			if (isFront) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (mCamera != null) {
						mCamera.stopPreview();
						// lock takes the camera back in case a MediaRecorder had unlocked it,
						// before stopping and releasing it.
						mCamera.lock();
						mCamera.release();
						mCamera = null;
					}
					mCamera = Camera.open(0);
					// getParameters reads from the camera just opened, because mCamera is assigned
					// first; flag 0 gives rotation 90.
					mCamera.setParameters(getParameters(0));
					mCamera.setDisplayOrientation(90);
					try {
						mCamera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mCamera.startPreview();
					isFront = false;
					mCurCameraPosition = 0;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if (cameraCount == 1) {
						ToastUtils.show(context, R.string.has_no_front_camera);
						break;
					}
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.lock();
						mCamera.release();
						mCamera = null;
					}
					mCamera = Camera.open(1);
					mCamera.setParameters(getParameters(1));
					mCamera.setDisplayOrientation(90);
					try {
						mCamera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mCamera.startPreview();
					isFront = true;
					mCurCameraPosition = 1;
					break;
				}
			}

		}
	}

	/**
	 * Repeats surfaceCreated's choices of formats, flash, largest picture size, preview size and
	 * first fps range, but applies flash whatever the capture type, and sets rotation 270 for flag
	 * 1 and 90 otherwise. Returns null when no camera is open.
	 */
	private Parameters getParameters(int flag) {
		Parameters parameters = null;
		if (mCamera != null) {
			parameters = mCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewFormat(ImageFormat.NV21);
			Point point = getCurrentDisplayMetrics();
			if (point != null) {
				setLayoutParams(new FrameLayout.LayoutParams(point.x, point.y));
			}

			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null) {
				for (String flash : flashModes) {
					Log.i("denglin", "flash =  " + flash);
					if (flash.equals(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
					}
					if (flash.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					}
				}
			}

			List<Size> sizeList = parameters.getSupportedPictureSizes();
			if (sizeList != null) {
				Size maxSize = null;
				for (Size size : sizeList) {
					if (maxSize == null) {
						maxSize = size;
					} else {
						if ((maxSize.width * maxSize.height) < (size.width * size.height)) {
							maxSize = size;
						}
					}
				}

				if (maxSize != null) {
					parameters.setPictureSize(maxSize.width, maxSize.height);
				}

			}

			Point point1 = getBestCameraResolution(parameters, point);
			parameters.setPreviewSize(point1.x, point1.y);
			parameters.setPreviewSize(point1.x, point1.y);

			List<int[]> listFps = parameters.getSupportedPreviewFpsRange();

			parameters.setPreviewFpsRange(listFps.get(0)[0], listFps.get(0)[1]);

			if (flag == 1) {
				parameters.setRotation(270);
			} else {
				parameters.setRotation(90);
			}
			parameters.getSupportedPictureFormats();
			parameters.getSupportedVideoSizes();
		}
		return parameters;
	}

	public void setDisplayOrientation(int degress) {
		try {
			if (mCamera != null) {
				mCamera.setDisplayOrientation(90);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Maps the Surface rotation constants to degrees; any other value gives 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	/**
	 * Front example: sensor orientation 270 and display 90 give (270+90)%360=0, then (360-0)%360=0
	 * to undo the mirror. Back example: sensor 90 and display 0 give (90-0+360)%360=90.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = getDisplayRotation(activity);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Camera.takePicture stops the preview, so this restarts it and sets isPreviewing again so
	 * takePicture accepts the next shot.
	 */
	public void reStartPreview() {
		try {
			if (mCamera != null) {
				mCamera.startPreview();
				isPreviewing = true;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Receives the saved photo path through startViewCallBack and the recorded video path from
	 * stopVideo.
	 */
	private PreviewCallback previewCallback = null;

	public void setPreviewCallback(PreviewCallback previewCallback) {
		this.previewCallback = previewCallback;
	}

	// 锁定摄像机
	public void lockCamera() {
		if (mCamera != null) {
			mCamera.lock();
		}
	}

	/**
	 * MediaRecorder needs this order: camera unlocked before setCamera, sources before output
	 * format, format before encoders and size, everything before prepare. Returns true or throws;
	 * exceptions reach the takeVideo caller.
	 */
	private boolean isMediaRecorderPrepare() throws Exception {

		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setOnErrorListener(this);
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

		// The saved quality setting is mapped to a CamcorderProfile id; if the device lacks that
		// profile, QUALITY_HIGH is used.
		int defaultQuality = AppConfig.getCurVideoQuality(context);
		CamcorderProfile mProfile = null;
		if (CamcorderProfile.hasProfile(QualityType.getCamcorderProfile(defaultQuality))) {
			mProfile = CamcorderProfile.get(QualityType.getCamcorderProfile(defaultQuality));
		} else {
			mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		}
		if (mProfile != null) {
			mMediaRecorder.setOutputFormat(mProfile.fileFormat);
			mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
			mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
			// Frame size and frame rate come from the profile only for the back camera; the front
			// camera keeps the recorder defaults.
			if (mCurCameraPosition == 0) {
				mMediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
				mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
			}
			Log.i("denglin", " mProfile.videoFrameWidth " + mProfile.videoFrameWidth + " mProfile.videoFrameHeight = " + mProfile.videoFrameHeight);
			mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
			mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
			mMediaRecorder.setAudioChannels(mProfile.audioChannels);
			mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);

			mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
		} else {
			// With no profile, format and audio encoder 0 (defaults) and H264 are used. For the
			// front camera a preview size is picked: if the first width is below the second the
			// list counts as ascending and the last entry is taken, e.g. [176x144, 320x240,
			// 1280x720] gives 1280x720.
			mMediaRecorder.setOutputFormat(0);
			mMediaRecorder.setAudioEncoder(0);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

			if (mCurCameraPosition == 1) {

				if (parameters != null) {
					List<Size> sizeList = parameters.getSupportedPreviewSizes();
					Size sizeS = null;
					if (!sizeList.isEmpty()) {
						if (sizeList.size() > 1) {

							if (sizeList.get(0).width < sizeList.get(1).width) {
								sizeS = sizeList.get(sizeList.size() - 1);
							} else {
								sizeS = sizeList.get(0);
							}

						} else {
							sizeS = sizeList.get(0);
						}

						mMediaRecorder.setVideoSize(sizeS.width, sizeS.height);

					}
				}

			}
			mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
		}

		// Each recording gets the file path CameraHelper returns for a video.
		videoPath = CameraHelper.getInstance(context).getOutPutMeidiaFile(CaptureType.VIDEO);

		// 设置视频文件
		mMediaRecorder.setOutputFile(videoPath);
		// Zero disables the duration limit, so recording runs until it is stopped.
		mMediaRecorder.setMaxDuration(0);
		// Matches the still rotation: 90 for the back camera, 270 for the front.
		if (mCurCameraPosition == 0) {
			mMediaRecorder.setOrientationHint(90);
		} else {
			mMediaRecorder.setOrientationHint(270);
		}

		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {

			}
		});

		mMediaRecorder.prepare();

		return true;
	}

	/**
	 * 拍照方法
	 */
	public void takePicture() {

		// isPreviewing is cleared before the connection check, so after the not-connected toast
		// further calls also return until reStartPreview.
		if (mCamera != null && isPreviewing) {
			isPreviewing = false;
		} else {
			return;
		}

		DeviceManger deviceManger = ((CustomCameraActivity) context).getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {

			ToastUtils.show(context, R.string.not_cloud_disk);
			return;
		}

		// The JPEG goes to CameraHelper's picture callback, which reports back through
		// startViewCallBack.
		mCamera.takePicture(shutterCallback, null, cameraHelper.getPictureCallback());

	}

	// 拍摄视频
	public void takeVideo() throws Exception {

		if (!captureType.equals(CaptureType.VIDEO)) {
			return;
		}

		if (isVideoRecording) {
			isVideoRecording = false;
			stopVideo();
			releaseMediaRecorder();
		} else {

			DeviceManger deviceManger = ((CustomCameraActivity) context).getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				startVideoRecording();
			} else {

				ToastUtils.show(context, R.string.not_cloud_disk);
				isVideoRecording = false;
				stopVideo();
				releaseMediaRecorder();

				if (onUploadListener != null) {
					// 没有链接，服务器中断链接
					onUploadListener.onDisconnect();
				}

			}
		}

	}

	public boolean onUploading() {
		return isStartUploadVideo;
	}

	/**
	 * Locks the camera back from the recorder so preview and camera switching can use it, then
	 * drops the recorder.
	 */
	public void reset() {
		lockCamera();
		isVideoRecording = false;
		releaseMediaRecorder();

	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	/**
	 * The flag is set only after start returns, so a failed start leaves isVideoRecording false.
	 */
	private void startVideo() throws Exception {
		if (mMediaRecorder != null && mCamera != null) {
			mMediaRecorder.start();
			isVideoRecording = true;
			if (onStartVideoListener != null) {
				onStartVideoListener.onStartVideo();
			}
		}
	}

	/**
	 * Listeners and preview display are cleared before stop so no callbacks fire during teardown;
	 * a stop that throws (for example right after start) is logged and the path is still
	 * delivered. The recorder is not released here.
	 */
	public void stopVideo() {
		isVideoRecording = false;
		if (mMediaRecorder != null && mCamera != null) {
			mMediaRecorder.setOnInfoListener(null);
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.setPreviewDisplay(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.i("denglin", " stop fail: = " + e.getMessage());
			}
			previewCallback.previewCallback(CaptureType.VIDEO, videoPath);
		}
	}

	// 释放MediaRecorder
	public void releaseMediaRecorder() {
		try {
			if (mMediaRecorder != null) {
				if (isVideoRecording) {
					// 停止时可能抛出 Illegal state 异常
					try {
						mMediaRecorder.setOnErrorListener(null);
						mMediaRecorder.setOnInfoListener(null);
						mMediaRecorder.setPreviewDisplay(null);
						mMediaRecorder.stop(); // stop the recording
					} catch (RuntimeException e) {
						Log.i("denglin", " stop fail: = " + e.getMessage());
					}

					isVideoRecording = false;
				}

				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		} catch (Exception e) {
			Log.i("denglin", " releaseMediaRecorder e = " + e.toString());
		}
	}

	/**
	 * Resets the failing recorder, then passes the error on to the listener set through
	 * setOnErrorListener.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

		try {
			if (mr != null) {
				mr.reset();
			}

			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mr, what, extra);
			}
		} catch (IllegalStateException e) {
			Log.i("denglin", "stopRecord", e);
		} catch (Exception e) {
			Log.i("denglin", "stopRecord", e);
		}
	}

	/**
	 * Returns an exact screen-size match, in either orientation, if one is listed. The aspect
	 * search compares height/width with screen x/y because preview sizes are landscape; screen
	 * 1080x1920 gives 0.5625, which 1280x720 matches. When no exact match exists, that result is
	 * replaced: for VIDEO by the first size if it equals QUALITY_HIGH's frame, otherwise by the
	 * largest end of the list, e.g. [1920x1080, 1280x720, 640x480] gives 1920x1080.
	 */
	private Point getBestCameraResolution(Camera.Parameters parameters, Point screenResolution) {
		float mindiff = 100;
		float x_d_y = (float) screenResolution.x / (float) screenResolution.y;
		Size best = null;
		List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		if (!supportedPreviewSizes.isEmpty()) {
			for (Size s : supportedPreviewSizes) {
				Log.i("denglin", " supportedPreviewSizes Camera.width = " + s.width + " Camera.height = " + s.height);
				if (screenResolution.x == s.width && screenResolution.y == s.height || screenResolution.x == s.height && screenResolution.y == s.width) {
					best = s;
					break;
				}
				float tmp = Math.abs(((float) s.height / (float) s.width) - x_d_y);
				if (tmp < mindiff) {
					mindiff = tmp;
					best = s;
				}
			}

			if (best == null) {
				if (captureType == CaptureType.VIDEO) {
					CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
					if (mProfile != null) {
						return new Point(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
					}
				}
				return new Point(0, 0);
			}

			if ((screenResolution.x != best.width || screenResolution.y != best.height) && (screenResolution.x != best.height || screenResolution.y != best.width)) {
				Iterator<Size> iterator = supportedPreviewSizes.iterator();
				if (iterator.hasNext()) {
					Size s = iterator.next();
					if (captureType == CaptureType.VIDEO) {
						CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
						if (mProfile != null && s.width == mProfile.videoFrameWidth && s.height == mProfile.videoFrameHeight) {
							best = s;
						} else if (supportedPreviewSizes.size() > 1) {
							if (supportedPreviewSizes.get(0).width < supportedPreviewSizes.get(1).width) {
								best = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
							} else {
								best = supportedPreviewSizes.get(0);
							}
						} else {
							best = supportedPreviewSizes.get(0);
						}
					} else {
						if (supportedPreviewSizes.size() > 1) {
							if (supportedPreviewSizes.get(0).width < supportedPreviewSizes.get(1).width) {
								best = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
							} else {
								best = supportedPreviewSizes.get(0);
							}
						} else {
							best = supportedPreviewSizes.get(0);
						}
					}
				}
			}

			return new Point(best.width, best.height);
		} else {
			return new Point(0, 0);
		}
	}

	/**
	 * Written by UploadTask on a worker thread and read by the wait loop in startVideoRecording;
	 * volatile makes the writes visible across threads.
	 */
	private volatile boolean isStartUploadVideo = false;
	private volatile boolean isStartUploadFailed = false;

	/**
	 * Called by CameraHelper after a capture is saved; the path is forwarded only on success while
	 * the camera is still open.
	 */
	private CameraHelper.StartViewCallBack startViewCallBack = new CameraHelper.StartViewCallBack() {
		@Override
		public void onStartPreView(boolean isSuccess, String photoPath, CaptureType captureType) {
			if (isSuccess && mCamera != null) {
				Log.i("denglin", "onStartPreView again");
				if (previewCallback != null) {
					previewCallback.previewCallback(captureType, photoPath);
				}
			}
		}
	};

	/**
	 * Drops any old recorder, prepares and starts a new one, then with a connected device replaces
	 * the upload task and blocks the calling thread until UploadTask sets either flag. The loop
	 * has no timeout; lastSendTime only limits its logging to every 500 ms.
	 */
	private void startVideoRecording() throws Exception {

		releaseMediaRecorder();
		if (isMediaRecorderPrepare()) {
			startVideo();

			if (context != null && context instanceof CustomCameraActivity) {
				DeviceManger deviceManger = ((CustomCameraActivity) context).getDeviceManger();
				if (deviceManger != null && deviceManger.isConnected()) {

					long lastSendTime = 0;

					if (uploadTask != null) {
						uploadTask.cancel(true);
						uploadTask = null;
					}
					startUploadTask();

					// Copied once so a listener change during the wait does not change which one
					// gets onStart.
					OnUploadListener listener = onUploadListener;
					// 等待上传任务启动完成
					while (true) {
						if (isStartUploadVideo) {
							Log.i("denglin", "启动完成 = " + isStartUploadVideo);
							if (listener != null) {
								listener.onStart();
							}
							break;
						}
						if (isStartUploadFailed) {
							break;
						}

						long now = SystemClock.elapsedRealtime();
						if (lastSendTime != 0) {
							if (now - lastSendTime <= 500) {
								continue;
							}
						}
						Log.i("denglin", "启动 开始 isStartUploadVideo = " + isStartUploadVideo);
						if (isStartUploadVideo) {
							break;
						}
						lastSendTime = now;
					}

					// Runs when the upload could not start, so no task is kept.
					if (!isStartUploadVideo) {
						if (uploadTask != null) {
							uploadTask = null;
						}
					}
				}
			}

		} else {
			releaseMediaRecorder();
		}
	}

	/**
	 * Shows a toast when no device is connected but still starts the check task, which re-checks
	 * the connection and then does nothing.
	 */
	public void checkUploadStatus() {

		String videoPath = this.videoPath;
		DeviceManger deviceManger = ((CustomCameraActivity) context).getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			ToastUtils.show(context, R.string.not_cloud_disk);
		}

		startUploadCheckTask();
	}

	/**
	 * Runs on a worker: result 0 from checkVideoSaveAnd deletes the thumbnail next to the video
	 * (e.g. /x/VID_1.mp4 gives /x/VID_1.jpg) and posts onSuccess; result 1 records the file
	 * length, calls isSaveVideoAndOk and marks the upload started; other results do nothing.
	 * Exceptions post onError with the path.
	 */
	private class UploadCheckTask extends AsyncTask<Void, Void, Boolean> {

		public UploadCheckTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			final String videoPath = CameraSurfacePreview.this.videoPath;

			final OnUploadListener listener = onUploadListener;

			final DefaultProgress progress = new DefaultProgress();
			// Stores each size in a local progress object and logs at most every 300 ms; it does
			// not call the outer listener's onUpload.
			FileUploadListener fileUploadListener = new FileUploadListener() {

				long fileFinishSize = 0;
				long lastSendTime = 0;

				@Override
				public void onAlreadyUpload(boolean isRefresh, long currentSize) {

				}

				@Override
				public void onUpload(long totalSize, long currentSize) {
					fileFinishSize = currentSize;

					progress.setFinishSize(fileFinishSize);
					long now = SystemClock.elapsedRealtime();
					if (lastSendTime == 0 || (now - lastSendTime > 300)) {
						if (listener != null) {
							Log.i("denglin", "progress === " + progress.getFinishSize());
						}
						lastSendTime = now;
					}
				}
			};

			HMIAdapter hmiAdapter = HMIAdapter.getInstance(context);
			File outFile = new File(CameraSurfacePreview.this.videoPath);

			DeviceManger deviceManger = ((CustomCameraActivity) context).getDeviceManger();
			if (deviceManger != null && deviceManger.isConnected()) {
				try {
					Log.i("denglin", "开始检测 上传状态");
					int checkResult = hmiAdapter.checkVideoSaveAnd(0);
					if (checkResult == 0) {
						Log.i("denglin", "视频上传完成");
						// 上传完成
						String thumName = StringUtils.getNameExceptFormat(outFile.getName()) + ".jpg";
						File file = new File(outFile.getParent(), thumName);
						if (file.exists()) {
							file.delete();
						}

						if (listener != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									isStartUploadVideo = false;
									listener.onSuccess();
								}
							});
						}
					} else if (checkResult == 1) {
						if (outFile.length() > 0) {
							Log.i("denglin", "正在上传 file.length() = " + outFile.length());
							fileUploadListener.onUpload(0, outFile.length());
						}
						Log.i("denglin", "开始检查写入状态");
						hmiAdapter.isSaveVideoAndOk();
						isStartUploadVideo = true;
					}

				} catch (final Exception e) {
					Log.i("denglin", "非阻塞检测 失败 e = " + e.getMessage());
					if (listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								isStartUploadVideo = false;
								listener.onError(CameraSurfacePreview.this.videoPath);
							}
						});
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			Log.i("denglin", "check onPostExecute");
			super.onPostExecute(aBoolean);
		}
	}

	/**
	 * A new check starts only when none exists or the last one has finished; a running check is
	 * left alone.
	 */
	private synchronized void startUploadCheckTask() {
		if (uploadCheckTask == null || uploadCheckTask.getStatus() == AsyncTask.Status.FINISHED) {
			uploadCheckTask = new UploadCheckTask();
			uploadCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The same rule as for checks; startVideoRecording nulls a running task first, so each
	 * recording gets a new one.
	 */
	private synchronized void startUploadTask() throws Exception {
		if (uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
			uploadTask = new UploadTask();
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private CommandTask<Void> uploadVideoTask;

	/**
	 * Sets isStartUploadVideo before calling openVideoSaveAnd, so the wait loop can end while that
	 * call is still running; if it then throws, both flags end up true. A missing file or
	 * exception calls onError directly on the worker thread, not through the handler.
	 */
	private class UploadTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "denglin";

		public UploadTask() {
			// The flags are cleared when the task is constructed, so the wait loop in
			// startVideoRecording cannot see a value left over from an earlier upload.
			isStartUploadVideo = false;
			isStartUploadFailed = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			final String videoPath = CameraSurfacePreview.this.videoPath;

			Log.i(TAG, "启动 开始 上传" + CameraSurfacePreview.this.videoPath);
			File outFile = new File(CameraSurfacePreview.this.videoPath);

			final OnUploadListener listener = onUploadListener;

			try {

				if (outFile.exists()) {
					isStartUploadVideo = true;
					HMIAdapter hmiAdapter = HMIAdapter.getInstance(context);
					hmiAdapter.openVideoSaveAnd(outFile.getAbsolutePath());
				} else {
					isStartUploadFailed = true;
					if (listener != null) {
						listener.onError(CameraSurfacePreview.this.videoPath);
					}
				}
			} catch (Exception e) {
				isStartUploadFailed = true;
				Log.i(TAG, "启动上传失败");
				if (listener != null) {
					listener.onError(CameraSurfacePreview.this.videoPath);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			Log.i(TAG, "启动 开始 上传 onPostExecute");
			super.onPostExecute(aBoolean);
		}
	}

	/**
	 * onStart runs on the thread that called takeVideo, onSuccess and the check task's onError on
	 * the main thread, UploadTask's onError on a worker thread, and onDisconnect from takeVideo.
	 */
	public interface OnUploadListener {
		void onStart();

		void onUpload(long size);

		void onSuccess();

		void onError(String outputPath);

		void onDisconnect();
	}

	public interface PreviewCallback {
		
		/**
		 * 预览回调
		 * @param type CaptureType.CAMERA to be picture CaptureType.VIDEO to be video
		 * @param path file path
		 */
		void previewCallback(CaptureType type, String path);

	}

	/**
	 * Called from startVideo right after the recorder starts.
	 */
	public interface OnStartVideoListener {
		void onStartVideo();
	}

	public interface OnStopVideoListner {
		void onStopVideo();
	}

}
