/*
 * Re-sends the photos and videos supplied through setTotalPhotoList and setTotalVideoList with
 * SyncFileDirCommand, one pass per type, each into a fixed target directory id. Outcomes merge
 * into one result that keeps separate photo and video success and failure lists. The setters must
 * be called before exec; otherwise both lists stay empty and both passes are skipped. A cancel
 * through setExTaskCanceled or HMIAdapter's ex-cancel flag makes exec return null rather than the
 * partial result. The inner listener forwards progress, records a cancel and files partial results
 * by type, and a failing pass posts an error and is rethrown wrapped in DeviceException.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;

import java.util.ArrayList;
import java.util.List;

public class SyncAllFailedCommand extends DeviceCommand<TransferDataListResult<FileInfo>>{
	
	private static final boolean DEBUG = false;
	private static final String TAG = SyncAllFailedCommand.class.getSimpleName();
	
	private String targetDir;
	private boolean isCanceled = false;
	private List<FileInfo> totalPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> totalVideoList = new ArrayList<FileInfo>();
	private List<FileInfo> successPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> successVideoList = new ArrayList<FileInfo>();
	private List<FileInfo> failPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> failVideoList = new ArrayList<FileInfo>();
	
	/**
	 * Created once with the command and reused by each exec. Only the four success and failure
	 * lists are cleared per run.
	 */
	private TransferDataListResult<FileInfo> result = new TransferDataListResult<FileInfo>();
	
	public SyncAllFailedCommand(Context mContext) {
		super(mContext);
	}

	@Override
	public TransferDataListResult<FileInfo> exec(DeviceManger deviceManger) throws Exception {
		DefaultProgress defaultProgress = new DefaultProgress();

		successPhotoList.clear();
		successVideoList.clear();
		failPhotoList.clear();
		failVideoList.clear();
		
		HMIAdapter hmiAdapter = HMIAdapter.getInstance();
		CommandListenerImpl commandListenerImpl = new CommandListenerImpl();
		
		// A loading message is posted before any transfer starts, so progress appears even if both
		// lists are empty.
		defaultProgress.setMessage(mContext.getString(R.string.sync_file_loading_data) + " ......");
		postProgressMessage(defaultProgress);
		
		SyncFileDirCommand syncFileDirCommand = new SyncFileDirCommand(mContext);
		result.setTransferFile(true);
		// The total starts as the photo count and is raised only when videos exist. For example, 4
		// photos with no videos give 4, and 4 photos with 3 videos give 7.
		result.setTotal(totalPhotoList.size());
		if(totalPhotoList!= null && !totalPhotoList.isEmpty()){
			syncFileDirCommand.setCanceled(false);
			// Both cancel flags on the sub-command are reset before the pass begins.
			syncFileDirCommand.setExTaskCanceled(false);
			syncFileDirCommand.setType(FileType.Photo);
			syncFileDirCommand.setTargetDir("$0$1");
			syncFileDirCommand.setAllSelect(false);
			syncFileDirCommand.setFileInfoList(totalPhotoList);
			
			syncFileDirCommand.setCommandListener(commandListenerImpl);
			try{
				// A cancel at this point returns null, so the caller gets no partial lists.
				if(isCanceled || hmiAdapter.isExCanceled()){
					return null;
				}
				TransferDataListResult<FileInfo> downloadResult = syncFileDirCommand.exec(deviceManger);
				if(downloadResult != null){
					successPhotoList.addAll(downloadResult.getSuccessList() != null ? downloadResult.getSuccessList() : new ArrayList<FileInfo>());
					failPhotoList.addAll(downloadResult.getFailedList() != null ? downloadResult.getFailedList() : new ArrayList<FileInfo>());
					result.addExist(downloadResult.getExist());
					result.setSuccessPhotoList(successPhotoList);
					result.setFailedPhotoList(failPhotoList);
					// The disk-memory flag takes the value from the latest pass.
					result.setDiskMemOut(downloadResult.isDiskMemOut());
				}
				
			}catch(Exception e){
				postDataError(result);
				throw new DeviceException(e);
			}
		}
		syncFileDirCommand.setCommandListener(null);
		if(isCanceled || hmiAdapter.isExCanceled()){
			return null;
		}
		// A fresh sub-command is used for videos, so no setting from the photo pass carries over.
		syncFileDirCommand = new SyncFileDirCommand(mContext);
		result.setTransferFile(true);
		if(totalVideoList != null && !totalVideoList.isEmpty()){
			result.setTotal(totalPhotoList.size() + totalVideoList.size());
			syncFileDirCommand.setCanceled(false);
			syncFileDirCommand.setExTaskCanceled(false);
			syncFileDirCommand.setType(FileType.Video);
			syncFileDirCommand.setTargetDir("$0$2");
			syncFileDirCommand.setAllSelect(false);
			syncFileDirCommand.setFileInfoList(totalVideoList);
			
			syncFileDirCommand.setCommandListener(commandListenerImpl);
			try{
				if(isCanceled || hmiAdapter.isExCanceled()){
					return null;
				}
				TransferDataListResult<FileInfo> downloadResult = syncFileDirCommand.exec(deviceManger);
				if(downloadResult != null){
					successVideoList.addAll(downloadResult.getSuccessList() != null ? downloadResult.getSuccessList() : new ArrayList<FileInfo>());
					failVideoList.addAll(downloadResult.getFailedList() != null ? downloadResult.getFailedList() : new ArrayList<FileInfo>());
					result.addExist(downloadResult.getExist());
					result.setSuccessVideoList(successVideoList);
					result.setFailedVideoList(failVideoList);
					result.setDiskMemOut(downloadResult.isDiskMemOut());
				}
				
			}catch(Exception e){
				postDataError(result);
				throw new DeviceException(e);
			}
		}
		syncFileDirCommand.setCommandListener(null);
		return result;
	}
	
	public void postDataComplete(final FileInfo fileInfo){
		final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
		if(listener != null){
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDataComplete(fileInfo);
				}
			});
		}
	}
	
	public void postDataError(final TransferDataListResult<FileInfo> result){
		final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
		if(listener != null){
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(result);
				}
			});
		}
	}
	
	/**
	 * Listener given to each SyncFileDirCommand. Only onError, onProgress and onCancel act.
	 */
	class  CommandListenerImpl implements TransferFileCommandListener{

		@Override
		public void onStart() {
			
		}

		@Override
		public void onComplete() {
			
		}

		@Override
		public void onResult(TransferDataListResult<FileInfo> result) {
			
		}

		@Override
		public void onError(TransferDataListResult<FileInfo> result) {
			// An error in the photo pass also marks every video in totalVideoList as failed,
			// because those videos were queued behind the photos.
			if(result.getFileType() == FileType.Photo){
				successPhotoList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				failPhotoList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
				failVideoList.addAll(totalVideoList);
			}else if(result.getFileType() == FileType.Video){
				successVideoList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				failVideoList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
			}
			// All four lists are re-pointed on the outer result whatever type was reported, and
			// the disk-memory flag is taken from the error result.
			SyncAllFailedCommand.this.result.setSuccessPhotoList(successPhotoList);
			SyncAllFailedCommand.this.result.setSuccessVideoList(successVideoList);
			SyncAllFailedCommand.this.result.setFailedPhotoList(failPhotoList);
			SyncAllFailedCommand.this.result.setFailedVideoList(failVideoList);
			SyncAllFailedCommand.this.result.setDiskMemOut(result.isDiskMemOut());
		}
		
		@Override
		public void onError(Exception e) {
			
		}

		@Override
		public void onProgress(CommandProgress commandProgress) {
			// Forwards the sub-command's progress to this command's own listener.
			postProgressMessage(commandProgress,true);
		}

		@Override
		public void onCancel() {
			// The cancel is recorded on the shared result before the cancel is posted, so the
			// returned result shows it.
			result.setCancel(true);
			postCancel();
		}

		@Override
		public void onDataComplete(FileInfo t) {
			
		}
		
	}
	
	@Override
	public void setExTaskCanceled(boolean flag) {
		isCanceled = flag;
		HMIAdapter.getInstance().setExCanceled(isCanceled);
	}
	
	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}
	
	public void setTotalPhotoList(List<FileInfo> totalPhotoList) {
		this.totalPhotoList = totalPhotoList;
	}
	
	public void setTotalVideoList(List<FileInfo> totalVideoList) {
		this.totalVideoList = totalVideoList;
	}
}
