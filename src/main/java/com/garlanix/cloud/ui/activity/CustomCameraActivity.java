/*
 * Camera screen that takes photos or records videos, with the mode set by launch through static
 * fields before the activity starts; onCreate finishes at once if no mode was set. initView builds
 * a CameraSurfacePreview for the mode and wires its callbacks. Photo results are posted on
 * EventBus as a FileInfo, and video results go to stopRecorderVideoCallback. After a 3-second
 * delay, that method works on a background thread: it writes a thumbnail and calls HMIAdapter
 * while the device is connected, and otherwise registers the file locally. The capture button
 * works only while the device is connected with at least 10485760 bytes free, and a screen-bright
 * wake lock is held from onStart to onStop.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.camera.CameraSurfacePreview;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.common.utils.StorageUtils;
import com.garlanix.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashSet;

/**
 * 自定义相机
 */
public class CustomCameraActivity extends BaseActivity implements View.OnClickListener {
    	private Activity mContext;
	private CameraSurfacePreview cameraSurfacePreview;
	
	private FrameLayout cameraLayout = null;
	private FrameLayout cameraPreview = null;
	private FrameLayout cameraSurfacePreviewContainer;
	private RelativeLayout captureLayout = null;
	private Button capture = null;
	private ImageView frontCamera;
	
	private RelativeLayout loadingLayout;
	private TextView videoLoadingSize;
	
	private TextView videoTime;
	/**
	 * Elapsed recording time, advanced by videoTimeRunnable and reset to zero when recording
	 * actually starts.
	 */
	private int second = 0;
	private int minute = 0;
	/**
	 * Static, so launch can set them before an instance exists; every instance reads the latest
	 * values.
	 */
	private static String imagePath = "";
	private static CaptureType type ;
	
	/**
	 * Time of the last accepted record click, in elapsed-realtime milliseconds; 0 means no click
	 * yet.
	 */
	long lastSendTime1 =0;
	private boolean iswakeLock = true;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Used only to post delayed runnables (the clock tick and the post-recording work) on the
	 * looper it is built with; messages trigger no action.
	 */
	private static final class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}
	
	/**
	 * Static and replaced in each onCreate with a handler on the current thread's looper.
	 */
	private static EventHandler handler = null;
	/**
	 * Ticks once per second and re-posts itself until removed, rolling 60 seconds into a minute.
	 * Example: 01:59 becomes second 60, then minute 2 and second 0, shown as "02:00".
	 */
	private Runnable videoTimeRunnable = new Runnable() {

		@Override
		public void run() {
			second++;
			if (second == 60) {
				minute++;
				second = 0;
			}
			String time = String.format("%02d:%02d", minute, second);
			videoTime.setText(time);
			handler.postDelayed(videoTimeRunnable, 1000);
		}
	};
	
	private boolean screenChanged = false;
	
	private OrientationEventListener mOrientationListener;
	/**
	 * Set to 1 for near-upright or upside-down rotations and to 0 for sideways ones.
	 */
	private int mCurrentOrient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
        mContext = this;
        handler = new EventHandler(Looper.myLooper());
		// A null type means launch was not called in this process, and there is no mode to show.
		if (type == null) {
			finish();
			return;
		}
		initView();
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger != null &&deviceManger.getDeviceInfo() != null) {
			CloudDiskInfo cloudDiskInfo = deviceManger.getDeviceInfo().getCloudDiskInfo();
			// 10485760 bytes is 10 × 1024 × 1024. Here it only warns; onClick refuses to capture
			// below the same limit.
			if (null != cloudDiskInfo && cloudDiskInfo.getAvailable() < 10485760L) {
				ToastUtils.show(mContext, ExceptionString.getErrorMessage(mContext, "-99"));
			}
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made on every onStart, and onStop releases it.
		wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA"); // 屏幕常亮锁
		if (iswakeLock) {
			wakeLock.acquire();
		}
	}
	
	private void initView() {
		cameraLayout = (FrameLayout) findViewById(R.id.camera_layout);
		cameraPreview = (FrameLayout) findViewById(R.id.camera_preview);
		captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.img_loading_layout);
		capture = (Button) findViewById(R.id.button_recover);
		videoTime = (TextView) findViewById(R.id.text_time);
		videoLoadingSize = (TextView) findViewById(R.id.img_loading_text);
		frontCamera = (ImageView) findViewById(R.id.camera_front_focus);
		cameraSurfacePreviewContainer = (FrameLayout) findViewById(R.id.cameraSurfacePreviewContainer);
		capture.setOnClickListener(this);
		// Detaches any earlier preview before a new one is created and added.
		if (cameraSurfacePreviewContainer != null && cameraSurfacePreview != null) {
			cameraSurfacePreviewContainer.removeView(cameraSurfacePreview);
		}
		// CAMERA sets the title and the photo label, while VIDEO uses the record label and shows
		// the timer.
		if (type.equals(CaptureType.CAMERA)) {
			startOrientationChangeListener();
			setTitle(R.string.my_camera);
			capture.setText(R.string.camera_pic);
			cameraSurfacePreview = new CameraSurfacePreview(mContext,CaptureType.CAMERA);
		}else if (type.equals(CaptureType.VIDEO)) { 
			startOrientationChangeListener();
			capture.setText(R.string.camera_video);
			videoTime.setVisibility(View.VISIBLE);
			cameraSurfacePreview = new CameraSurfacePreview(mContext,CaptureType.VIDEO);
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cameraSurfacePreviewContainer.addView(cameraSurfacePreview, layoutParams);
		if (cameraSurfacePreview != null) {
			cameraSurfacePreview.setPreviewCallback(new CameraSurfacePreview.PreviewCallback() {
				
				@Override
				public void previewCallback(CaptureType type, String path) {
					Log.i("CameraDebug", " previewCallback path = "+path);
					if (type.equals(CaptureType.CAMERA)) {
						capture.setText(R.string.camera_pic);
						// The preview is restarted so another photo can be taken, and the FileInfo
						// is filled from the saved file on disk.
						cameraSurfacePreview.reStartPreview();
						File file = new File(path);
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileType(FileType.Photo);
						fileInfo.setPath(path);
						fileInfo.setParent(file.getParent());
						fileInfo.setSize(file.length());
						fileInfo.setName(file.getName());
						EventBus.getDefault().post(new SimpleEvent<FileInfo>(fileInfo));
					}else {
						stopRecorderVideoCallback(path);
					}
				}
			});
			//拍照与视频上传监听
			cameraSurfacePreview.setOnUploadListener(new CameraSurfacePreview.OnUploadListener() {
				
				@Override
				public void onStart() {
					if(loadingLayout.getVisibility() == View.GONE){
					}
				}
				
				@Override
				public void onUpload(long size) {
					videoLoadingSize.setText(StorageUtils.translateSize(size));
				}
				
				@Override
				public void onSuccess() {
					// Hides the loading area and stops any recording; an exception from stopping
					// is ignored.
					loadingLayout.setVisibility(View.GONE);
					try {
						cameraSurfacePreview.stopVideo();
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onError(String path) {
					videoLoadingSize.setText(R.string.upload_failed);
					ToastUtils.show(mContext, R.string.camera_upload_failed);
					try {
						cameraSurfacePreview.stopVideo();
						cameraSurfacePreview.releaseMediaRecorder();
						// After a failed upload the screen stays open only while the device is
						// still connected.
						DeviceManger deviceManger = getDeviceManger();
						if (deviceManger != null && deviceManger.isConnected()) {
							
						}else {
							finish();
						}
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onDisconnect() {
					// Clearing the preview makes the null checks in onBackPressed, onStop and
					// onDeviceStateChanged skip it.
					cameraSurfacePreview = null;
					finish();
				}
			});
			frontCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("CameraDebug", " frontCamera click");
					if (cameraSurfacePreview != null) {
						try {
							cameraSurfacePreview.changeCamera();
						} catch (Exception e) {
							ToastUtils.show(mContext, R.string.oprate_failure);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 结束录制视频后生成缩略图并交给U盘处理
	 * @param path
	 */
	private void stopRecorderVideoCallback(final String path) {
		// Stops the clock and resets the button label and timer text, before the delayed work
		// runs.
		handler.removeCallbacks(videoTimeRunnable);
		capture.setText(R.string.camera_video);
		videoTime.setText("00:00");
		// Waits 3000 ms, then does file writing and the device call on a new thread so they stay
		// off the handler's thread.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							DeviceManger deviceManger = getDeviceManger();
							if (deviceManger != null && deviceManger.isConnected()) {
								Bitmap bitMap = null;
								File fileVideo = new File(path);
								if (fileVideo.exists()) {
									bitMap = BitmapUtils.createVideoThumbnails(path);
								}
								// The thumbnail is named from StringUtils.getNameExceptFormat plus
								// ".jpg" and written beside the video; if no bitmap was made, an
								// empty file is still created.
								String thumName = StringUtils.getNameExceptFormat(fileVideo.getName()) + ".jpg";
								FileOutputStream fileOutputStream = new FileOutputStream(
										new File(fileVideo.getParent(), thumName));
								if (null == bitMap) {
									Log.i("CameraDebug", "缩略图制作不成功"+cameraSurfacePreview.onUploading());
								} else {
									byte[] bs = BitmapUtils.transform2ByteArray(bitMap);
									fileOutputStream.write(bs);
								}
								fileOutputStream.close();
								
								// A result code of 0 leads to deleting the thumbnail file written
								// beside the video.
								int code = HMIAdapter.getInstance(mContext).closeVideoSaveAnd(path);
								Log.i("CameraDebug", "停止录制 视频后 code = "+code);
								if (code == 0) {
									// Resolved in the video's folder, where the thumbnail was
									// written.
									File thum = new File(fileVideo.getParent(), thumName);
									if (thum.exists()) {
										thum.delete();
									}
								}
						} else {
							File file = new File(path);
							// With no device connected, below API 19 the video is saved through
							// LocalVideoDao; on 19 and above the media scanner is asked to index
							// the file.
							if(Build.VERSION.SDK_INT < 19){
								int id = (int) SystemClock.elapsedRealtime();
								FileInfo fileInfo = new FileInfo();
								fileInfo.setFileType(FileType.Video);
								fileInfo.setPath(file.getAbsolutePath());
								fileInfo.setParent(file.getParent());
								fileInfo.setSize(file.length());
								fileInfo.setName(file.getName());	
								Collection<FileInfo> failedList = new HashSet<FileInfo>();
								LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
								localVideoDao.saveData(fileInfo,failedList);
							}else{
								MediaScannerConnection.scanFile(mContext,new String[]{file.getAbsolutePath()},null, new MediaScannerConnection.OnScanCompletedListener() {
									
									@Override
									public void onScanCompleted(String path, Uri uri) {
										Log.i("CameraDebug", "未连接U盘 扫描位置 path = "+path + "  uri = "+uri);
									}
								});
							}
						}
					} catch (Exception e) {
						// Any failure in this background work is only logged.
						Log.i("CameraDebug", "停止录制 视频后，U盘处理失败");
					}
						
					}
				}).start();
			}
		}, 3000);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any recording, releases the recorder and resets the clock display; exceptions are
		// swallowed so onStop always completes.
		if (wakeLock != null)
			wakeLock.release();
		try {
			if (cameraSurfacePreview != null) {
				cameraSurfacePreview.stopVideo();
				cameraSurfacePreview.releaseMediaRecorder();
				handler.removeCallbacks(videoTimeRunnable);
				capture.setText(R.string.camera_video);
				videoTime.setText("00:00");
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		// Stops orientation callbacks, which would otherwise keep arriving after the screen is
		// gone.
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
			if (cameraSurfacePreview != null) {
				// Back leaves the screen only when no upload is in progress; otherwise a toast is
				// shown.
				cameraSurfacePreview.checkUploadStatus();
				if (cameraSurfacePreview.onUploading()) {
					ToastUtils.show(mContext, R.string.camera_uploading);
				} else {
					super.onBackPressed();
				}
			}
	}

	/**
	 * When image is null or empty, the imagePath from an earlier call is kept.
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	public static void launch(Context context, CaptureType captureType, String image) {
		type = captureType;
		if (image != null && !image.equals("")) {
			imagePath = image;
		}
		Intent intent = new Intent(context,CustomCameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		DeviceManger deviceManger = getDeviceManger();
		// Without a connected device, a toast is shown and the screen closes.
		if (deviceManger != null && deviceManger.isConnected()) {
			if (deviceManger.getDeviceInfo() != null) {
				CloudDiskInfo cloudDiskInfo = deviceManger.getDeviceInfo().getCloudDiskInfo();
				if (null != cloudDiskInfo && cloudDiskInfo.getAvailable() < 10485760L) {
					ToastUtils.show(mContext, ExceptionString.getErrorMessage(mContext, "-99"));
					return;
				}
			}
			switch (v.getId()) {
			case R.id.button_recover:
				// A photo is taken in CAMERA mode or whenever the button shows the photo label.
				if (type.equals(CaptureType.CAMERA) || capture.getText().equals(getString(R.string.camera_pic))) {
					if (cameraSurfacePreview != null) {
						if(cameraSurfacePreview.getVisibility() == View.VISIBLE)
							cameraSurfacePreview.takePicture();
					}
				} else if (type.equals(CaptureType.VIDEO)) {
					if (cameraSurfacePreview != null) {
						if(cameraSurfacePreview.getVisibility() == View.VISIBLE){
							videoTime.setVisibility(View.VISIBLE);
							// The clock starts only when the preview reports that recording has
							// begun, not at the click.
							cameraSurfacePreview.setOnStartVideoListener(new CameraSurfacePreview.OnStartVideoListener() {
								
								@Override
								public void onStartVideo() {
									minute = 0;
									second = 0;
									handler.removeCallbacks(videoTimeRunnable);
									handler.postDelayed(videoTimeRunnable, 1000);
								}
							});
							try {
								long now  = SystemClock.elapsedRealtime();
								// Ignores clicks within 1000 ms of the last accepted one. Example:
								// last 5000, now 5600 gives 600, so the click is rejected with a
								// toast.
								if (lastSendTime1 == 0 || now - lastSendTime1 > 1000) {
									capture.setText(R.string.camera_stop);
									cameraSurfacePreview.takeVideo();
									lastSendTime1 = now;
								}else {
									ToastUtils.show(mContext, "正在保存");
									return;
								}
								
							} catch (Exception e) {
								Log.i("CameraDebug", "启动视频录制失败"+e.toString());
								capture.setText(R.string.camera_video);
								ToastUtils.show(mContext, "启动视频录制失败");
								// After a start failure, the preview is reset and the label and
								// clock go back to their idle state.
								cameraSurfacePreview.reset();
								handler.removeCallbacks(videoTimeRunnable);
								videoTime.setText("00:00");
							}
							
						}
					}
				}
		
				break;
			default:
				break;
			}
		} else {
			ToastUtils.show(mContext, R.string.not_cloud_disk);
			finish();
		}
	}

	private void orientationChanged(int orientation , int newhOrient) {
		if (orientation == 0) {// 横屏
			// Only the sideways case (0) marks the screen as changed.
			screenChanged = true;
			if (type.equals(CaptureType.CAMERA)) {
				if (cameraSurfacePreview != null) {
				}
			}
		}
	}

	private final void startOrientationChangeListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Maps degrees to two states: for example 90 gives 0, and 180 or 10 give 1.
				// OrientationEventListener reports -1 when the device lies flat, which matches
				// neither branch and leaves the state unchanged.
				if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315)
						|| ((rotation >= 135) && (rotation <= 225))) {
					mCurrentOrient = 1;
					orientationChanged(mCurrentOrient,rotation);
				} else if (((rotation > 45) && (rotation < 135))
						|| ((rotation > 225) && (rotation < 315))) {
					mCurrentOrient = 0;
					orientationChanged(mCurrentOrient,rotation);
				}
			}
		};
		mOrientationListener.enable();
	}
	

	@Override
	public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {
		switch (deviceState) {
		case Disconnected:
			// On disconnect, any recording is stopped and the recorder released; errors are
			// ignored.
			try {
				if (cameraSurfacePreview != null) {
					cameraSurfacePreview.stopVideo();
					cameraSurfacePreview.releaseMediaRecorder();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

}
