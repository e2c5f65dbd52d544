/*
 * Activity that shows a live camera preview through a GPUImage view, takes photos, saves each one
 * as a JPEG with an EXIF orientation tag, shows a thumbnail and hands the file to DeviceService
 * for upload. The camera is opened in onResume through setUpCamera and released in onPause, onStop
 * and onDestroy, so mCamera is null whenever the activity is not in the foreground. A shutter
 * press goes takePicture, then the Camera callbacks, then SaveTask on a single-thread executor,
 * then endSavePicture back on the main thread. safeToTakePicture gates this path so a new capture
 * starts only after the previous save has finished. mOrientation is written by the orientation
 * listener and read by SaveTask to mirror the image and choose the EXIF value.
 */
package com.garlanix.cloud.controller.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.events.PictureUploadEvent;
import com.garlanix.cloud.controller.camera.filter.GPUImageBeautyFilter;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.GetTypeListCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.EventCollector;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraCaptureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Milliseconds the splash overlay stays visible after the shutter fires, before splashRunable
	 * hides it again.
	 */
	private static final int SPLASH_TIME = 100;
	/**
	 * Request code passed to ActivityCompat.requestPermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST = 1;

	/********** View **********/
	private RelativeLayout cameraLayout;
	private GPUImageView mGpuImageView;
	private ImageView cameraFrontFocus;
	private ImageView cameraBeauty;
	private ImageView switchCameraImage;
	private View splashView;
	private Button buttonRecover;
	private ImageView thumb;

	/********** Variable **********/
	private GPUImageFilter normalFilter = new GPUImageFilter();
	/**
	 * Applied while the beauty toggle is on and normalFilter while it is off; the chosen filter
	 * also shapes the saved photo, because with beauty on SaveTask saves the rendered GPU frame
	 * rather than the camera's JPEG bytes.
	 */
	private final GPUImageFilter beautifyFilter = new GPUImageBeautyFilter();
	/**
	 * When true, or when mCurrentCameraId is 1, SaveTask saves mGpuImageView.capture() instead of
	 * the raw bytes and lowers the EXIF degree by 90.
	 */
	private boolean isCameraBeautyOpen;
	/**
	 * Every saved path in capture order; the whole list goes to ImageScanActivity when the
	 * thumbnail is tapped.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Stays empty until the first save completes, and moveToImageScanActivity uses that emptiness
	 * to tell whether anything has been captured yet.
	 */
	private String captureImagePath = "";
	private Camera mCamera;
	/**
	 * Index passed to Camera.open; switchCamera cycles it through the device's cameras, and
	 * SaveTask mirrors the image when it equals 1.
	 */
	private int mCurrentCameraId = 0;
	/**
	 * Set true once a camera is opened or a save finishes, and false as soon as takePicture is
	 * issued, so a second press cannot start another capture mid-save; focusHandler also skips
	 * refocusing while it is false.
	 */
	private boolean safeToTakePicture = false;
	/**
	 * A single thread, so SaveTasks write their files one at a time, in the order the pictures
	 * were taken.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Handler handler;

	/**
	 * Message code for the delayed refocus; FOCUS_DURATION below is the delay in milliseconds.
	 */
	private final int FLAG_AUTO_FOCUS = 1001;
	private final int FOCUS_DURATION = 100;

	private Handler mHandler = new Handler();

	OrientationEventListener mOrientationListener;
	/**
	 * Always one of 0, 90, 180 or 270; it starts at 90, the same value a device held at sensor
	 * angle 0 produces.
	 */
	int mOrientation = 90;

	/**
	 * Starts the activity from any Context with no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, CameraCaptureActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_camera_capture;
	}

	/**
	 * Finds the views and routes taps on the beauty toggle, shutter, thumbnail and camera-switch
	 * icon to onClick.
	 */
	@Override
	protected void initView() {
		cameraLayout = (RelativeLayout) findViewById(R.id.camera_layout);
		mGpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
		cameraFrontFocus = (ImageView) findViewById(R.id.camera_front_focus);
		cameraBeauty = (ImageView) findViewById(R.id.camera_beauty);
		switchCameraImage = (ImageView) findViewById(R.id.switch_camera_image);
		splashView = findViewById(R.id.splash_view);
		buttonRecover = (Button) findViewById(R.id.button_recover);
		thumb = (ImageView) findViewById(R.id.thumb);
		cameraBeauty.setOnClickListener(this);
		buttonRecover.setOnClickListener(this);
		thumb.setOnClickListener(this);
		cameraFrontFocus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_front_focus:
			switchCamera();
			break;
		case R.id.camera_beauty:
			switchCameraBeauty();
			break;
		// The pending refocus is cancelled first so focusHandler cannot restart the preview or
		// autofocus while the capture is running.
		case R.id.button_recover:
			stopFocus();
			takePicture();
			break;
		case R.id.thumb:
			moveToImageScanActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		requestPermissions();
		handler = new Handler();
		// Kept set for the whole life of the activity; onDestroy clears it and then runs
		// instantExecuteEvent.
		EventCollector.getInstance().setFobbiden(true);

		// Runs once at creation; if either disk is below the space threshold, a dialog closes the
		// activity when confirmed.
		checkLocalAndCloudSize();

		mOrientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Maps the sensor angle onto four buckets; for example 10 gives 90, 90 gives 180,
				// 180 gives 270 and 300 gives 0, with 45 and 315 going to 90 and 135 and 225 going
				// to 270.
				if ((orientation <= 45) || (orientation >= 315)) {
					mOrientation = 90;
				}
				if ((orientation > 225) && (orientation < 315))
					mOrientation = 0;
				if ((orientation > 45) && (orientation < 135))
					mOrientation = 180;
				if ((orientation >= 135) && (orientation <= 225))
					mOrientation = 270;
			}
		};

		// If the device cannot report orientation, the listener stays disabled and mOrientation
		// keeps its starting value of 90.
		if (mOrientationListener.canDetectOrientation() == true) {
			mOrientationListener.enable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOrientationListener.canDetectOrientation() == true) {
			mOrientationListener.disable();
		}

		releaseCamera();
		// Drops any pending hide of the splash view, so the runnable cannot fire after the
		// activity is gone.
		handler.removeCallbacks(splashRunable);
		EventCollector.getInstance().setFobbiden(false);
		EventCollector.getInstance().instantExecuteEvent();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread; a result of -1 shows a dialog whose only button closes the
	 * activity, and any other result is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(PictureUploadEvent event) {
		if (event != null) {
			if (-1 == event.getResult()) {
				showSingleCallbackDialog(
						getString(R.string.camera_capture_udisk_size_not_enough),
						getString(R.string.positive), false,
						new LoadingDialog.SingleButtonCallback() {

							@Override
							public void onClick(@NonNull LoadingDialog dialog,
									@NonNull LoadingDialog.DialogAction which) {
								finish();
							}
						});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here lets other apps open the camera; onResume opens it again with the same
		// mCurrentCameraId.
		releaseCamera();
		Log.i("xinag", "onPause");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case PERMISSION_REQUEST:
			// Any denied permission closes the activity; an empty result array, which comes with a
			// cancelled request, leaves it open.
			if (grantResults.length > 0) {
				boolean permissionGranted = true;
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						permissionGranted = false;
					}
				}
				if (!permissionGranted) {
					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing if a camera is already held, so a resume that follows no release keeps the
		// existing preview.
		setUpCamera(mCurrentCameraId);
		Log.i("xinag", "onResume");
		MusicPlayManagerImpl musicPlayManager = MusicPlayManagerImpl
				.getInstance();
		// Pauses any music that is playing and removes its floating player view while the camera
		// is shown.
		if (musicPlayManager.isInPlaybackState()) {
			musicPlayManager.pause();
			removePlayFloatView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("xinag", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseCamera();
		Log.i("xinag", "onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift on the activity schedules a refocus FOCUS_DURATION ms later and
		// consumes the event; other actions go to the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mCamera != null) {
				startFocus();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The current camera is released before the next one opens, and the GPU image is cleared; with
	 * two cameras, id 1 wraps to (1 + 1) % 2 = 0.
	 */
	public void switchCamera() {
		releaseCamera();
		mGpuImageView.getGPUImage().deleteImage();
		mCurrentCameraId = (mCurrentCameraId + 1) % CameraHelper.getCameraNumber();
		setUpCamera(mCurrentCameraId);
	}

	/**
	 * Runs on the main thread from SaveTask.onPostExecute; the preview is restarted because the
	 * Camera API stops it after takePicture, and safeToTakePicture is set only at the end so the
	 * next capture waits until this one is fully handled.
	 */
	private void endSavePicture(String filePath) {
		Log.i("xiang", captureImagePath);
		captureImagePath = filePath;
		imagePaths.add(captureImagePath);
		int degree = BitmapUtils.getBitmapDegree(captureImagePath);
		showThumb(degree);
		uploadPicture(captureImagePath, degree);
		if (mCamera != null) {
			mCamera.startPreview();
		}
		safeToTakePicture = true;
		dismissDialog();
	}

	/**
	 * Returns null when no camera is open; otherwise it picks flash OFF or AUTO, whichever comes
	 * first in the supported list, and the largest picture size, and returns the parameters
	 * without applying them.
	 */
	private Camera.Parameters getParameters(int cameraId) {
		Camera.Parameters parameters = null;
		if (mCamera != null) {
			parameters = mCamera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);// Set jpeg
			parameters.setPreviewFormat(ImageFormat.NV21);
			List<String> listFlashMode = parameters.getSupportedFlashModes();
			if (listFlashMode != null) {
				for (String flashMode : listFlashMode) {
					Log.i("denglin", "flash =  " + flashMode);
					if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
					}

					if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					}
				}
			}
			List<Camera.Size> list = parameters.getSupportedPictureSizes();
			Camera.Size s = null;
			if (list != null) {
				for (Camera.Size size : list) {
					// Keeps the size with the largest area, for example 1920x1080 (2,073,600) over
					// 1280x720 and 640x480; on equal areas the earlier entry stays.
					if (s != null && s.width * s.height >= size.width * size.height) {
						continue;
					}
					s = size;
				}
			}
			if (s != null) {
				parameters.setPictureSize(s.width, s.height);
			}
		}
		return parameters;
	}

	private void moveToImageScanActivity() {
		// Opens the viewer only once at least one picture has been saved.
		if (!TextUtils.isEmpty(captureImagePath)) {
			String[] paths = imagePaths.toArray(new String[imagePaths.size()]);
			ImageScanActivity.launch(getContext(), paths);
		}
	}

	/**
	 * Safe to call repeatedly: the null check skips work once released, nulling the field lets
	 * setUpCamera reopen, and any exception is only printed.
	 */
	private void releaseCamera() {
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestPermissions() {
		// Runtime permission requests exist only from API 23; on older versions the permissions
		// come from the manifest at install time.
		if (Build.VERSION.SDK_INT >= 23) {
			ActivityCompat.requestPermissions(getContext(),
					new String[] { Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE },
					PERMISSION_REQUEST);
		}
	}
	/**
	 * Must run right after Camera.open because it dereferences mCamera; it applies the same
	 * largest-area picture size choice as getParameters.
	 */
	private void setCamearParameters() {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> list = parameters.getSupportedPictureSizes();
		Camera.Size s = null;
		if (list != null) {
			for (Camera.Size size : list) {
				Log.i("denglin", " getSupportedPictureSizes size.width = " + size.width + "  size.height = " + size.height);
				if (s != null && s.width * s.height >= size.width * size.height) {
					continue;
				}
				s = size;
			}
		}
		if (s != null) {
			parameters.setPictureSize(s.width, s.height);
		}
		mCamera.setParameters(parameters);
	}

	/**
	 * Opens the camera only when none is held; any exception while opening or configuring it is
	 * printed and leads to showTip.
	 */
	private void setUpCamera(int id) {
		try {
			if (mCamera == null) {
				mCamera = Camera.open(id);
				setCamearParameters();
				// The display-corrected angle and the front-facing flip go to GPUImage so the
				// preview appears upright, and mirrored for the front camera.
				int orientation = getCameraDisplayOrientation(this, id);
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(id, info);
				boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				mGpuImageView.getGPUImage().setUpCamera(mCamera, orientation,
						flipHorizontal, false);

				safeToTakePicture = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			showTip();
		}
	}

	/**
	 * Decodes the saved file at the thumbnail view's size and turns it by the degree read back
	 * from the file's EXIF data.
	 */
	private void showThumb(int degree) {
		Bitmap bitmap = BitmapUtils.getImageThumbnail(captureImagePath,
				thumb.getWidth(), thumb.getHeight());
		bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, degree);
		thumb.setImageBitmap(bitmap);
		thumb.setVisibility(View.VISIBLE);
	}

	private void showTip() {
		// The settings dialog appears only below Android M; from M on, this method shows nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			showSingleCallbackDialog(
					getString(R.string.no_camera_permisson),
					getString(R.string.positive), false,
					new LoadingDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
							startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
							dismissDialog();
							finish();
						}
					});
		}
	}

	private void startFocus() {
		// Removing the pending message first means rapid taps produce a single refocus
		// FOCUS_DURATION ms after the last one.
		stopFocus();
		focusHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
	}

	private void stopFocus() {
		focusHandler.removeMessages(FLAG_AUTO_FOCUS);
	}

	/**
	 * Flips the beauty state, swapping both the toggle icon and the preview filter.
	 */
	private void switchCameraBeauty() {
		if (!isCameraBeautyOpen) {
			cameraBeauty.setImageResource(R.mipmap.ico_camera_beauty_nor);
			mGpuImageView.setFilter(beautifyFilter);
			isCameraBeautyOpen = true;
		} else {
			cameraBeauty.setImageResource(R.mipmap.ico_camera_beauty_close);
			mGpuImageView.setFilter(normalFilter);
			isCameraBeautyOpen = false;
		}
	}

	private void takePicture() {

		// Returns early when local space is below the threshold, which also shows a dialog that
		// closes the activity.
		if (!checkLocalSizeWhenCapture() || mCamera == null) {
			return;
		}

		// Nothing is captured if the camera could not be opened or has been released.
		Camera.Parameters parameters = mCamera.getParameters();
		// Rotation 0 keeps the camera from turning the JPEG itself; SaveTask records the device
		// orientation in the EXIF tag instead.
		parameters.setRotation(0);
		mCamera.setParameters(parameters);
		if (safeToTakePicture) {
			// takePicture is called only when the gate is open, and the gate closes right away;
			// endSavePicture opens it again.
			mCamera.takePicture(shutterCallback, null, pictureCallback);
			safeToTakePicture = false;
		}
	}

	/**
	 * Hands the JPEG bytes to a SaveTask on mExecutor so file writing stays off the main thread.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			SaveTask task = new SaveTask(data);
			task.executeOnExecutor(mExecutor);
		}
	};

	/**
	 * Shows the splash view at the moment of capture as a flash effect and schedules its hide
	 * SPLASH_TIME ms later.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			splashView.setVisibility(View.VISIBLE);
			handler.postDelayed(splashRunable, SPLASH_TIME);
		}
	};

	/**
	 * Describes the saved file as a Photo, with its size, name, parent folder and rotation degree,
	 * and passes it to DeviceService.startUploadCaptureFile.
	 */
	private void uploadPicture(String path, int degree) {
		Log.i("picture_cloud_take", "path:" + path + ",degree:" + degree);
		File file = new File(path);
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileType(FileType.Photo);
		fileInfo.setPath(path);
		fileInfo.setParent(file.getParent());
		fileInfo.setSize(file.length());
		fileInfo.setName(file.getName());
		fileInfo.setDegree(degree);
		DeviceService.startUploadCaptureFile(context, fileInfo);
	}

	/**
	 * Saves one captured picture: data holds the camera's JPEG bytes, and filePath is set in
	 * doInBackground and read in onPostExecute.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {
		byte[] data;
		File file;
		String filePath;

		public SaveTask(byte[] data) {
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// CameraHelper supplies a new output path for each capture.
			filePath = CameraHelper.getOutPutMeidiaFile(CaptureType.CAMERA);
			file = new File(filePath);
			// Beauty mode or camera 1 saves the GPU-rendered frame, so the filter and mirroring
			// show in the file; otherwise the camera's JPEG bytes are written unchanged.
			if (isCameraBeautyOpen || mCurrentCameraId == 1) {
				Bitmap shootBitmap = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					try {
						shootBitmap = mGpuImageView.capture();
						// Mirrors the captured frame for camera 1: a vertical flip at orientation
						// 0 or 180 and a horizontal flip at 90 or 270.
						if (mCurrentCameraId == 1) {
							Matrix matrix = new Matrix();
							if (mOrientation == 0 || mOrientation == 180) {
								matrix.postScale(1, -1);
							} else if (mOrientation == 90 || mOrientation == 270) {
								matrix.postScale(-1, 1);
							}
							shootBitmap = Bitmap.createBitmap(shootBitmap, 0, 0, shootBitmap.getWidth(), shootBitmap.getHeight(), matrix, true);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FileOutputStream fos = new FileOutputStream(file);
					// Re-encodes the rendered frame as JPEG at quality 80.
					shootBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					shootBitmap.recycle();
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (shootBitmap != null) {
						shootBitmap.recycle();
					}
				}
			} else {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					// The bytes are already JPEG because the picture format is set to JPEG, so
					// they are written directly.
					fos.write(data);
					fos.close();
				} catch (FileNotFoundException e) {
					Log.d("ASDF", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d("ASDF", "Error accessing file: " + e.getMessage());
				}
			}

			try {
				if (file.exists()) {
					ExifInterface exifInterface = new ExifInterface(
							file.getAbsolutePath());
					// The GPU path is lowered by 90 degrees; for example, beauty on with
					// mOrientation 0 gives -90, which maps to "8", while a raw capture at 90 maps
					// to "6".
					int degree = mOrientation;
					if (isCameraBeautyOpen || mCurrentCameraId == 1) {
						degree -= 90;
					}
					String rotation = "" + 1;
					// Standard EXIF orientation values: 1 for normal, 3 for 180 degrees, 6 for 90
					// degrees clockwise and 8 for 270 degrees clockwise; any other degree keeps 1.
					switch (degree) {
						case 90:
							rotation = "" + 6;
							break;
						case 180:
							rotation = "" + 3;
							break;
						case 270:
						case -90:
							rotation = "" + 8;
							break;
					}
					exifInterface.setAttribute("Orientation", rotation);
					// Any failure while tagging is ignored, so the file stays saved without the
					// orientation value.
					exifInterface.saveAttributes();
				}
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Runs on the main thread, so endSavePicture can touch views and the camera.
		 */
		@Override
		protected void onPostExecute(Void v) {
			endSavePicture(filePath);
		}
	}

	/**
	 * Hides the shutter splash; it is posted from shutterCallback and removed in onDestroy.
	 */
	Runnable splashRunable = new Runnable() {

		@Override
		public void run() {
			splashView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Handles the delayed refocus on the main thread: it restarts the preview and autofocuses only
	 * while a camera is held and no capture is in progress.
	 */
	Handler focusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLAG_AUTO_FOCUS:
					if (null != mCamera && safeToTakePicture) {
						mCamera.startPreview();
						autoFocus();
					}
					break;
			}
		}
	};

	/**
	 * Turns the display rotation into the preview angle; a back camera with sensor angle 90 at
	 * ROTATION_0 gives (90 - 0 + 360) % 360 = 90, and a front camera with sensor angle 270 at
	 * ROTATION_90 gives (270 + 90) % 360 = 0.
	 */
	public int getCameraDisplayOrientation(Activity activity,
			int cameraId) {

		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Starts autofocus only in the auto, macro or continuous focus modes; the callback and any
	 * exception only write to the log.
	 */
	private void autoFocus() {
		try {
			if (null != mCamera) {
				String focusMode = mCamera.getParameters().getFocusMode();
				if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
						|| focusMode
								.equals(Camera.Parameters.FOCUS_MODE_MACRO)
						|| focusMode
								.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
						|| focusMode
								.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								Log.i("xiang_auto_focus", "autoFocus success");
							} else {
								Log.i("xiang_auto_focus", "autoFocus failed");
							}
						}
					});
				}
			}
		} catch (Exception e) {
			Log.i("xiang_auto_focus", "autoFous exception");
		}
	}

	/**
	 * The threshold is 50 MiB (52,428,800 bytes); the disk behind GetTypeListCommand is queried
	 * synchronously only when local space is enough, and a failed query is printed without showing
	 * a dialog.
	 */
	private void checkLocalAndCloudSize() {

		if (HMIAdapter.getInstance().getLocalDiskInfo().getAvailable() < 50 * 1024 * 1024) {
			showSingleCallbackDialog(
					getString(R.string.camera_capture_local_size_not_enough),
					getString(R.string.positive), false,
					new LoadingDialog.SingleButtonCallback() {

						@Override
						public void onClick(@NonNull LoadingDialog dialog,
								@NonNull LoadingDialog.DialogAction which) {
							dismissDialog();
							finish();
						}
					});
		} else {
			DeviceManger manger = getDeviceManger();
			GetTypeListCommand getTypeListCommand = new GetTypeListCommand(
					context);
			try {
				long cloudAvailable = getTypeListCommand.exec(manger).getAvailable();
				// an available size of 0 is not treated as a full disk
				if (cloudAvailable != 0 && cloudAvailable < 50 * 1024 * 1024) {
					showSingleCallbackDialog(
							getString(R.string.camera_capture_udisk_size_not_enough),
							getString(R.string.positive), false,
							new LoadingDialog.SingleButtonCallback() {

								@Override
								public void onClick(
										@NonNull LoadingDialog dialog,
										@NonNull LoadingDialog.DialogAction which) {
									dismissDialog();
									finish();
								}
							});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same 50 MiB local threshold at each shutter press, returning false and showing the
	 * closing dialog when space is short.
	 */
	private boolean checkLocalSizeWhenCapture() {
		boolean result = true;
		if (HMIAdapter.getInstance().getLocalDiskInfo().getAvailable() < 50 * 1024 * 1024) {
			showSingleCallbackDialog(
					getString(R.string.camera_capture_local_size_not_enough),
					getString(R.string.positive), false,
					new LoadingDialog.SingleButtonCallback() {

						@Override
						public void onClick(@NonNull LoadingDialog dialog,
								@NonNull LoadingDialog.DialogAction which) {
							dismissDialog();
							finish();
						}
					});
			result = false;
		}
		return result;
	}

	/**
	 * Plain holder for a camera's facing direction and sensor orientation.
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
