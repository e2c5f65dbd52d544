/*
 * Records video through a VideoSurfacePreview hosted in a FrameLayout, drives an on-screen mm:ss
 * timer and hands each finished file to a background thread. A record button toggles recording:
 * starting needs at least 50 MiB free locally and on the connected device, and stopping is refused
 * for the first 4 seconds. When the preview reports a stop, VideoOverThread either writes a
 * thumbnail and finalizes the file on the connected device, or registers the file locally. Upload
 * results arrive as VideoUploadOverEvent on the main thread; most failure codes stop recording and
 * show a dialog, and currentStatus decides whether an uploading loader appears.
 */
package com.garlanix.cloud.controller.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.events.VideoUploadOverEvent;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.GetTypeListCommand;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener {

	private Button capture;
	private VideoSurfacePreview cameraSurfacePreview;

	private EventHandler handler = null;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Elapsed recording time shown in videoTime; videoTimeRunnable advances it and onStartVideo
	 * resets it to zero.
	 */
	private int second = 0;
	private int minute = 0;
	private TextView videoTime;
	/**
	 * Set from elapsedRealtime just before a start request; captureStop measures the 4-second
	 * minimum from it.
	 */
	private long lastVideoStartTime = 0;
	private ImageView frontCamera;
	private boolean iswakeLock = true;

	private ImageView cameraCancel;
	private TextView videoLoadingSize;
	private FrameLayout cameraSurfacePreviewContainer;

	/**
	 * Last raw degree reported by the orientation listener; getVideoHintOrietation maps it to a
	 * rotation when recording starts.
	 */
	private int mOrientation = 0;

	private OrientationEventListener mOrientationListener;

	public static void launch(Context context) {
		Intent intent = new Intent(context, VideoCaptureActivity.class);
		// NEW_TASK lets launch be called with a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	HMLog log = new HMLog("video_capture");
	/**
	 * Status from the latest VideoUploadOverEvent; a nonzero value makes the stop paths show the
	 * uploading loader.
	 */
	private int currentStatus;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_camera;
	}

	@Override
	protected void initView() {
		capture = (Button) findViewById(R.id.button_recover);
		videoTime = (TextView) findViewById(R.id.text_time);
		videoLoadingSize = (TextView) findViewById(R.id.img_loading_text);
		frontCamera = (ImageView) findViewById(R.id.camera_front_focus);
		cameraCancel = (ImageView) findViewById(R.id.camera_cancel);
		cameraSurfacePreviewContainer = (FrameLayout) findViewById(R.id.cameraSurfacePreviewContainer);
		capture.setOnClickListener(this);
		cameraCancel.setOnClickListener(this);
		frontCamera.setOnClickListener(this);

		cameraCancel.setVisibility(View.VISIBLE);
		videoTime.setVisibility(View.VISIBLE);
		initCameraSurfacePreview();
	}

	@Override
	public void onBackPressed() {

		// While recording, back acts as the stop button, so the 4-second minimum in captureStop
		// also applies to leaving the screen.
		if (cameraSurfacePreview != null
				&& cameraSurfacePreview.isVideoRecording) {

			if (cameraSurfacePreview.isVideoRecording) {
				capture();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.camera_front_focus:
			switchFrontCamera();
			break;

		case R.id.camera_cancel:
			onBackPressed();
			break;

		case R.id.button_recover:
			capture();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The permission result comes back through onRequestPermissionsResult with request code 1.
		requestPermissions();
		EventBus.getDefault().register(this);
		// Bound to the main looper; used to post videoTimeRunnable and the delayed camera switch.
		handler = new EventHandler(Looper.myLooper());
		// The boolean is ignored here, but low space still shows a dialog whose button finishes
		// the activity before any recording.
		checkLocalAndCloudSize();
		startOrientationChangeListener();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		super.onDestroy();
	}

	/**
	 * Codes handled: 0 success dialog; -1 stop and error dialog; -2 toast only, recording
	 * continues; -3, -4 and -5 stop and show a dialog whose button runs overCaputrueCallback. Any
	 * other code is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(VideoUploadOverEvent event) {
		if (event != null) {
			int result = event.getResult();
			currentStatus = event.getStatus();
			if (result == 0) {
				showSuccessDialog(
						getString(R.string.video_capture_upload_video_success),
						0, false);
				log.w("video_capture", "upload over context = "
						+ context);
			} else if (result == -1) {
				overCaputrue();
				showErrorDialog(
						getString(R.string.video_capture_upload_video_fail),
						0, false);
				log.w("video_capture",
						"Upload video failed due to WiFi interrupt or other exception");
			} else if (result == -2) {
				ToastUtils
						.showToast(
								getString(R.string.video_capture_video_size_over_35g),
								Toast.LENGTH_LONG);
				log.w("video_capture",
						"the current video has 3.5G");
			} else if (result == -3) {
				overCaputrue();
				showSingleCallbackDialog(
						getString(R.string.video_capture_video_size_over_36g),
						getString(R.string.positive), false, overCaputrueCallback);
				log.w("video_capture",
						"he current video over 3.6G");
			} else if (result == -5) {
				overCaputrue();
				showSingleCallbackDialog(
						getString(R.string.video_capture_phone_size_not_enough),
						getString(R.string.positive), false, overCaputrueCallback);
				log.w("video_capture",
						"Your current phone space is not enough, the video recording has been stopped");
			} else if (result == -4) {
				overCaputrue();
				showSingleCallbackDialog(
						getString(R.string.video_capture_udisk_size_not_enough),
						getString(R.string.positive), false, overCaputrueCallback);
				log.w("video_capture",
						"Your current U disk space is insufficient, video recording has been stopped");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 matches requestPermissions. An empty grantResults array (an interrupted request)
		// leaves the activity unchanged.
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				boolean hasAllGranted = true;
				for (int grant : grantResults) {
					if (grant == PackageManager.PERMISSION_DENIED)
						hasAllGranted = false;
				}
				// One denied permission is enough to finish; otherwise the preview is rebuilt so
				// the camera opens again now that access is granted.
				if (!hasAllGranted) {
					finish();
				} else {
					initCameraSurfacePreview();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MusicPlayManagerImpl musicPlayManager = MusicPlayManagerImpl
				.getInstance();

		// Music playback is paused and its floating control removed whenever this screen resumes.
		if (musicPlayManager.isInPlaybackState()) {
			musicPlayManager.pause();
			removePlayFloatView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new lock is created on every onStart and released in onStop; ON_AFTER_RELEASE keeps
		// the screen lit briefly after release.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "DPA");
		if (iswakeLock) {
			wakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Leaving the foreground stops recording, releases the recorder and clears the timer;
		// exceptions are swallowed so onStop always finishes.
		try {
			if (cameraSurfacePreview != null) {
				cameraSurfacePreview.stopVideo();
				cameraSurfacePreview.releaseMediaRecorder();
				handler.removeCallbacks(videoTimeRunnable);
				videoTime.setText("00:00");
			}
		} catch (Exception e) {
		}

	}

	private static final class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}

	};

	/**
	 * Start only proceeds when the space check passes; otherwise its dialog is already shown.
	 */
	private void capture() {

		if (!cameraSurfacePreview.isVideoRecording) {

			if (checkLocalAndCloudSize()) {
				captureStart();
			}

		} else {
			captureStop();
		}
	}

	/**
	 * Runs after each stopped recording. With a connected device it writes a .jpg thumbnail beside
	 * the video, calls closeVideoSaveAnd, and only on 0 uploads the thumbnail bytes and deletes
	 * the local .jpg. Without one it records the file locally: before KitKat through
	 * LocalVideoDao, later through the media scanner.
	 */
	private class VideoOverThread extends Thread {
		String path;

		public VideoOverThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {

			try {
				log.w("video_capture", "VideoOverThread run");
				DeviceManger deviceManger = getDeviceManger();
				if (deviceManger != null && deviceManger.isConnected()) {
					byte[] bytes = null;
					File f = new File(path);
					Bitmap bitmap = null;
					if (f.exists()) {
						bitmap = BitmapUtils.createVideoThumbnails(path);
					}
					// Thumbnail name is the video file name passed through getNameExceptFormat
					// with ".jpg" appended, kept in the video's folder.
					String name = StringUtils
							.getNameExceptFormat(f.getName())
							+ ".jpg";
					// The stream opens before the bitmap check, so an empty .jpg is created when
					// no thumbnail could be made, and bytes stays null for the upload call.
					FileOutputStream fos = new FileOutputStream(new File(
							f.getParent(), name));
					if (bitmap != null) {
						bytes = BitmapUtils.transform2ByteArray(bitmap);
						fos.write(bytes);
						log.w("video_capture",
								"video caputre over create thumnail："+name);
					} else {
						log.w("video_capture",
								"video captue create thumnail fail"
										+ cameraSurfacePreview.onUploading());
					}

					fos.close();
					int over = HMIAdapter.getInstance().closeVideoSaveAnd(path);
					log.w("video_capture", "closeVideoSaveAnd:"
							+ over + "," + f.length());
					// Any nonzero result skips the thumbnail upload and leaves the .jpg on disk.
					if (over == 0) {
						HMIAdapter.getInstance().uploadFileThumToUdisk(f, bytes);
						log.w("video_capture",f.getAbsolutePath()+ "upload thumnail:"+ over);
						File formFile = new File(f.getParent(),name);
						if(formFile.exists()){
							formFile.delete();
						}
					}
				} else {
					File f = new File(path);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						long current = SystemClock.elapsedRealtime();
						// The video is saved with an empty HashSet as the second argument of
						// saveData.
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileType(FileType.Video);
						fileInfo.setPath(f.getAbsolutePath());
						fileInfo.setParent(f.getParent());
						fileInfo.setSize(f.length());
						fileInfo.setName(f.getName());
						HashSet<FileInfo> dataSet = new HashSet<FileInfo>();
						LocalVideoDao localVideoDao = new LocalVideoDao(context);
						localVideoDao.saveData(fileInfo, dataSet);

					} else {
						MediaScannerConnection.scanFile(context,
								new String[] { f.getAbsolutePath() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String s, Uri uri) {
										log.w("video_capture",
												"not conncet udisk scan file path = "
														+ s + "  uri = " + uri);
									}
								});
					}

				}
			} catch (Exception e) {
				// Any exception ends the thread after a log line; nothing is reported to the UI.
				log.w("video_capture", "fail:" + e.getMessage());
			}

		}
	}

	private void captureStart() {
		// Recording starts only while the preview is visible. The timer is not started here but by
		// the onStartVideo callback.
		if (cameraSurfacePreview != null
				&& cameraSurfacePreview.getVisibility() == View.VISIBLE) {
			videoTime.setVisibility(View.VISIBLE);
			try {
				lastVideoStartTime = SystemClock.elapsedRealtime();
				cameraSurfacePreview
						.startVideoCapture(getVideoHintOrietation());
			} catch (Exception e) {
				log.w("video_capture",
						"strat video fail:" + e.toString());
				Toast.makeText(context, R.string.camera_start_failed,
						Toast.LENGTH_LONG).show();

				cameraSurfacePreview.reset();
				handler.removeCallbacks(videoTimeRunnable);
				videoTime.setText("00:00");
			}
		}
	}

	private void captureStop() {

		// Example: start at 10000 ms, stop pressed at 13500 gives 3500 < 4000, so a toast is shown
		// and recording continues; pressing at 14000 stops it.
		if (SystemClock.elapsedRealtime() - lastVideoStartTime < 4000) {
			Toast.makeText(context, R.string.video_least_time, Toast.LENGTH_LONG)
					.show();
			return;
		}
		cameraSurfacePreview.stopVideoCapture();
	}

	/**
	 * Re-posts itself every 1000 ms until removed. Example: 00:59 ticks to second 60, which
	 * becomes minute 1, second 0, shown as "01:00".
	 */
	private Runnable videoTimeRunnable = new Runnable() {

		@Override
		public void run() {
			second++;
			if (second == 60) {
				minute++;
				second = 0;
			}

			String text = String.format("%02d:%02d", minute, second);
			videoTime.setText(text);
			handler.postDelayed(videoTimeRunnable, 1000);
		}
	};

	/**
	 * Threshold 50 * 1024 * 1024 = 52,428,800 bytes. Local space is checked first, then the device
	 * through GetTypeListCommand. An exception from that command is only printed, and the result
	 * stays true.
	 */
	private boolean checkLocalAndCloudSize() {
		boolean isSizeEnough = true;
		if (HMIAdapter.getInstance().getLocalDiskInfo().getAvailable() < 50 * 1024 * 1024) {
			showSingleCallbackDialog(
					getString(R.string.camera_capture_local_size_not_enough),
					getString(R.string.positive), false, new LoadingDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LoadingDialog dialog,
								@NonNull LoadingDialog.DialogAction which) {
							dismissDialog();
							finish();
						}
					});
			isSizeEnough = false;
			return false;
		}
		DeviceManger deviceManger = getDeviceManger();
		GetTypeListCommand command = new GetTypeListCommand(context);
		try {
			if (command.exec(deviceManger).getAvailable() < 50 * 1024 * 1024) {
				showSingleCallbackDialog(getString(R.string.camera_capture_udisk_size_not_enough),
						getString(R.string.positive), false, new LoadingDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull LoadingDialog dialog,
												@NonNull LoadingDialog.DialogAction which) {
								dismissDialog();
								finish();
							}
						});
                isSizeEnough = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSizeEnough;
    }
	
	/**
	 * Front camera: 226–314 gives 0, 46–134 gives 180, 135–225 gives 90, anything else (0–45, 315
	 * and up, or a negative unknown value) gives 270. Back camera: same except 135–225 gives 270
	 * and the default is 90. Example: upright phone at 0 with back camera gives 90.
	 */
	private int getVideoHintOrietation() {
		if(null != cameraSurfacePreview && cameraSurfacePreview.isFrontOpen()) {
			if (mOrientation > 45 && mOrientation < 315) {
				if (mOrientation > 225 && mOrientation < 315) {
					return 0;
				}
				if (mOrientation > 45 && mOrientation < 135) {
					return 180;
				}
				if (mOrientation >= 135 && mOrientation <= 225) {
					return 90;
				}
			}
			return 270;
		} else {
			if (mOrientation > 45 && mOrientation < 315) {
				if (mOrientation > 225 && mOrientation < 315) {
					return 0;
				}
				if (mOrientation > 45 && mOrientation < 135) {
					return 180;
				}
				if (mOrientation >= 135 && mOrientation <= 225) {
					return 270;
				}
			}
			return 90;
		}
	}

	/**
	 * Runs from the stop dialogs; shows the uploading loader when the last status was nonzero,
	 * then asks the preview to check its upload state.
	 */
	LoadingDialog.SingleButtonCallback overCaputrueCallback = new LoadingDialog.SingleButtonCallback() {
		@Override
		public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
			if (cameraSurfacePreview != null) {
				if (currentStatus != 0){
					showLoading(getString(R.string.uploading_video), false);
				}
				cameraSurfacePreview
						.checkUploadStatus();
			}
		}
	};

	/**
	 * Exceptions are printed and dropped, so a call with no active recording does no harm to the
	 * event handler.
	 */
	private void overCaputrue() {
		try{
			if (cameraSurfacePreview != null) {
				cameraSurfacePreview.stopVideoCapture();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	private void requestPermissions() {
		// Runtime requests are needed only on API 23 and later; earlier versions grant these at
		// install.
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {  Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(getContext(),
					permissions, 1);
		}
	}

	/**
	 * Recreates the camera preview and attaches its callbacks.
	 */
	private void initCameraSurfacePreview() {
		// The old preview is removed first so the container never holds two previews when this
		// runs again after a permission grant.
		if (cameraSurfacePreviewContainer != null && cameraSurfacePreview != null) {
			cameraSurfacePreviewContainer.removeView(cameraSurfacePreview);
		}
		cameraSurfacePreview = new VideoSurfacePreview(context);
		if (cameraSurfacePreview != null) {
			cameraSurfacePreviewContainer.addView(cameraSurfacePreview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cameraSurfacePreview.setOnStopVideoCallback(new VideoSurfacePreview.OnStopVideoCallback() {
				@Override
				public void onStopVideo(String url) {
					stopRecorderVideoCallback(url);
				}
			});
			cameraSurfacePreview.setOnOpenCameraListener(new VideoSurfacePreview.OnOpenCameraListener() {
				@Override
				public void onError() {
					showPermissonDialog();
				}
			});
			// removeCallbacks before posting keeps only one timer chain running; the camera switch
			// icon stays hidden until the stop callback shows it again.
			cameraSurfacePreview.setOnStartVideoListener(new VideoSurfacePreview.OnStartVideoListener() {
				@Override
				public void onStartVideo() {
					minute = 0;
					second = 0;
					handler.removeCallbacks(videoTimeRunnable);
					handler.postDelayed(videoTimeRunnable, 1000);
					frontCamera.setVisibility(View.INVISIBLE);
					log.w("video_capture","onStartVideo...");
				}
			});
		}

	}

	/**
	 * The dialog appears only below API 23; on later versions an open-camera error shows nothing
	 * here.
	 */
	private void showPermissonDialog(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			showSingleCallbackDialog(getString(R.string.no_camera_permisson),
					getString(R.string.positive), false, new LoadingDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull LoadingDialog dialog,
											@NonNull LoadingDialog.DialogAction which) {
							// Opens the system settings screen, then closes the dialog and this
							// activity.
							startActivity(new Intent(Settings.ACTION_SETTINGS));
							dismissDialog();
							finish();
						}
					});
		}
	}


	private final void startOrientationChangeListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// Stored unprocessed; getVideoHintOrietation reads it only when a recording
				// starts.
				mOrientation = rotation;
			}
		};

		mOrientationListener.enable();
	}

	/**
	 * Restores the switch icon, resets the timer to "00:00" and hands the file path to
	 * VideoOverThread; the loader shows only when the last upload status was nonzero.
	 */
	private void stopRecorderVideoCallback(String path){
		log.w("video_cpature","stopRecorderVideoCallback");
		frontCamera.setVisibility(View.VISIBLE);
		handler.removeCallbacks(videoTimeRunnable);
		videoTime.setText("00:00");
		new VideoOverThread(path).start();
		if (currentStatus != 0) {
			showLoading(getString(R.string.uploading_video), false);
		}
	}


	private void switchFrontCamera(){
		if(cameraSurfacePreview != null){
			// The switch runs 500 ms later on the main thread; any failure shows a toast instead
			// of propagating.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						cameraSurfacePreview.changeCamera();
					}catch (Exception e){
						Toast.makeText(context,"error!!",Toast.LENGTH_LONG).show();
					}
				}
			},500);
		}
	}
}
