/*
 * Checks once how far a camera video has got in reaching the device and acts on the adapter's
 * answer. A result of 0 deletes the local video and its jpg thumbnail. A result of 1 reports the
 * current file length through the listener, then blocks until the adapter returns the write status
 * and throws on any positive status. Any other result throws. Without a connected device it
 * returns before asking.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.api.FileUploadListener;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.common.utils.StringUtils;

import java.io.File;

public class UploadCameraVideoCommand extends DeviceCommand<Void>{
	private String videoPath;
	private Context context;
	public UploadCameraVideoCommand(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		final DefaultProgress progress = new DefaultProgress();
		
		final FileUploadListener fileUploadListener = new FileUploadListener() {
			long fileFinishSize = 0;
			long lastSendTime = 0;

			@Override
			public void onUpload(long fileTotalSize, long uploadSize) {
				
					fileFinishSize = uploadSize;
					// Only the finish size is updated; no total is ever set on this progress
					// object.
					progress.setFinishSize(fileFinishSize);
	

					long now = SystemClock.elapsedRealtime();
					if (lastSendTime == 0L || now - lastSendTime > 300L) {
						postProgressMessage(progress);
						lastSendTime = now;
					}
		
			}

			@Override
			public void onAlreadyUpload(boolean isAlreadyUpload, long fileSize) {

			}
		};
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(context);
		long lastCheckTime = 0;
		// Built before the connection check, so videoPath must be set even when nothing is
		// uploaded; File rejects a null path.
		File video = new File(videoPath);
		if (deviceManger == null || !deviceManger.isConnected()) {
			return null;
		}
		
		long now = SystemClock.elapsedRealtime();
		// lastCheckTime is a local that starts at 0, so this condition is true and the check runs
		// on every exec.
		if (lastCheckTime == 0L || now - lastCheckTime > 1000L) {
			Log.i("denglin","开始检测 上传状态");
			int res = hmiAdapter.checkVideoSaveAnd(0);
			if (res == 0) {
				Log.i("denglin","视频上传完成");
				String thumName = StringUtils.getNameExceptFormat(video.getName())+".jpg";
				// The thumbnail is looked up beside the video, named from getNameExceptFormat of
				// the video name plus ".jpg".
				File thumFile = new File(video.getParent(),thumName);
				if (thumFile.exists()) {
					thumFile.delete();
				}
				if (video.exists()) {
					video.delete();
				}
				return null;
			}else if (res == 1) {
				if (video.length()>0) {
					Log.i("denglin","正在上传 file.length() = "+video.length());
					// Passes 0 as the total; the listener uses only the byte count.
					fileUploadListener.onUpload(0, video.length());
				}
				Log.i("denglin","开始检查写入状态");
				//阻塞检测 是否写入完成 如果器其他错误也报告出去
				int errorStatus = hmiAdapter.isSaveVideoAndOk();
				if (errorStatus>0) {
					Log.i("denglin","检查 写入数据出错");
					throw new DeviceException("写入数据出错");
				}else {
					Log.i("denglin","正常写入");
				}
			}else{
				Log.i("denglin","非阻塞检测 失败");
				throw new DeviceException("检测 上传状态 失败");
			}
		}
		
		return null;
		
	}
	
	private int uploadThum(File thum,String thumName){
		// Returns -1 without calling HMI when the thumbnail is null or absent, otherwise the
		// result of uploadUDriverFile.
		int res = -1;
		if (thum == null||!thum.exists()) {
			return res;
		}
		String removePath = thum.getAbsolutePath();
		res = HMI.uploadUDriverFile(thumName, removePath);
		return res;
	}

}
