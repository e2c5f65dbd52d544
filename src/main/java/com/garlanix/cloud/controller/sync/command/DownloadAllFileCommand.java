/*
 * Downloads every photo and then every video from the device into local folders, and merges both
 * passes into one shared TransferDataListResult. Each pass first pages through the remote listing
 * with GetDiskFileListCommand. It then hands that list to a fresh DownloadFileCommand, whose
 * listener is the inner class and writes into the same success, failed and invalid lists as exec.
 * Between stages exec polls the process-wide HMIAdapter cancel flag, which setCanceled writes, and
 * a cancel returns the partial result instead of throwing. A failing pass posts an error to this
 * command's listener and is rethrown wrapped in DeviceException.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;

import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DownloadAllFileCommand extends DeviceCommand<TransferDataListResult<FileInfo>>{
	
	private static final boolean DEBUG = false;
	private static final String TAG = DownloadAllFileCommand.class.getSimpleName();
	
	/**
	 * Written by setCanceled, but exec and the listing loop read the HMIAdapter flag, not this
	 * field.
	 */
	private boolean isCanceled = false;
	/**
	 * These lists accumulate across both passes and are cleared at the start of each exec. exec
	 * and CommandListenerImpl.onError both append to them, and the result is pointed at these same
	 * list objects.
	 */
	private List<FileInfo> successList = new ArrayList<FileInfo>();
	private List<FileInfo> failedList = new ArrayList<FileInfo>();
	private List<FileInfo> invalidList = new ArrayList<FileInfo>();
	private List<FileInfo> totalPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> totalVideoList = new ArrayList<FileInfo>();
	
	/**
	 * Created once with the command and not reset in exec, so a second exec reuses this object
	 * while only the lists above are cleared.
	 */
	private TransferDataListResult<FileInfo> result = new TransferDataListResult<FileInfo>();
	
	public DownloadAllFileCommand(Context context) {
		super(context);
	}

	/**
	 * Pages through the device listing, using the count gathered so far as the next offset. For
	 * example, pages of 20, 20 and then 0 entries give offsets 0, 20 and 40 and return 40 files.
	 * The loop stops on an empty getResult(), on a null reply, or when HMIAdapter reports a
	 * cancel.
	 */
	private List<FileInfo> getUdiskFileList(DeviceManger deviceManger,FileType fileType,String parentId) throws Exception{
		GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(mContext, fileType);
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		GetFileListResult getFileListResult = null;
		do {
			getDiskFileListCommand.setOffset(fileInfoList.size());
			getDiskFileListCommand.setDirId(parentId);
			// A null reply keeps what was gathered and ends the loop through the null check in the
			// while condition.
			getFileListResult = getDiskFileListCommand.exec(deviceManger);
			if(getFileListResult != null){
				fileInfoList.addAll(getFileListResult.getFileInfoList());
			}
		} while (!HMIAdapter.getInstance().isCanceled() && getFileListResult != null && getFileListResult.getResult().size() > 0);
		return fileInfoList;
	}
	
	@Override
	public TransferDataListResult<FileInfo> exec(DeviceManger deviceManger) throws Exception {
		DefaultProgress defaultProgress = new DefaultProgress();
		
		successList.clear();
		failedList.clear();
		invalidList.clear();
		totalPhotoList.clear();
		totalVideoList.clear();
		
		HMIAdapter hmiAdapter = HMIAdapter.getInstance();
		CommandListenerImpl commandListenerImpl = new CommandListenerImpl();
		
		DownloadFileCommand downloadFileCommand = new DownloadFileCommand(mContext);
		// The photo listing comes first; an empty listing skips the whole photo pass.
		totalPhotoList = getUdiskFileList(deviceManger, FileType.Photo, "$0$1");
		if(totalPhotoList!= null && !totalPhotoList.isEmpty()){
			downloadFileCommand.setCanceled(false);
			downloadFileCommand.setFileType(FileType.Photo);
			downloadFileCommand.setLocalDir(Constants.HAME_DOWNLOAD_PICTURE);
			downloadFileCommand.setFileInfoList(totalPhotoList);
			
			// Attaching the inner listener makes partial outcomes reported through onError land in
			// the shared lists.
			downloadFileCommand.setCommandListener(commandListenerImpl);
			try{
				// The total is set before the cancel check, so a run cancelled here still reports
				// the photo count.
				result.setTotal(totalPhotoList.size());
				if(hmiAdapter.isCanceled()){
					return result;
				}
				TransferDataListResult<FileInfo> downloadResult = downloadFileCommand.exec(deviceManger);
				if(downloadResult != null){
					// A null list from the download is replaced by an empty one, so addAll never
					// receives null.
					successList.addAll(downloadResult.getSuccessList() != null ? downloadResult.getSuccessList() : new ArrayList<FileInfo>());
					invalidList.addAll(downloadResult.getInvalidList() != null ? downloadResult.getInvalidList() : new ArrayList<FileInfo>());
					failedList.addAll(downloadResult.getFailedList() != null ? downloadResult.getFailedList() : new ArrayList<FileInfo>());
					result.addExist(downloadResult.getExist());
					// After each pass the result is re-pointed at the accumulated lists. Its
					// local-memory flag takes the value from the latest pass.
					result.setSuccessList(successList);
					result.setFailedList(failedList);
					result.setInvalidList(invalidList);
					result.setLocalMemOut(downloadResult.isLocalMemOut());
				}
				
			}catch(Exception e){
				// The partial result is posted to the outer listener on sHandler before the
				// exception propagates to the caller.
				postDataError(result);
				throw new DeviceException(e);
			}
		}
		// Detaching the listener stops the finished sub-command from feeding the shared lists.
		downloadFileCommand.setCommandListener(null);
		//取消下载
		if(hmiAdapter.isCanceled()){
			return result;
		}
		// A fresh sub-command is used for videos, so no setting from the photo pass carries over.
		downloadFileCommand = new DownloadFileCommand(mContext);
		totalVideoList = getUdiskFileList(deviceManger, FileType.Video, "$0$2");
		if(totalVideoList != null && !totalVideoList.isEmpty()){
			downloadFileCommand.setCanceled(false);
			downloadFileCommand.setFileType(FileType.Video);
			downloadFileCommand.setLocalDir(Constants.HAME_DOWNLOAD_VIDEO);
			downloadFileCommand.setFileInfoList(totalVideoList);
			
			downloadFileCommand.setCommandListener(commandListenerImpl);
			try{
				// The total grows to photos plus videos, so 12 photos and 5 videos give 17.
				result.setTotal(totalPhotoList.size() + totalVideoList.size());
				if(hmiAdapter.isCanceled()){
					return result;
				}
				TransferDataListResult<FileInfo> downloadResult = downloadFileCommand.exec(deviceManger);
				if(downloadResult != null){
					successList.addAll(downloadResult.getSuccessList() != null ? downloadResult.getSuccessList() : new ArrayList<FileInfo>());
					invalidList.addAll(downloadResult.getInvalidList() != null ? downloadResult.getInvalidList() : new ArrayList<FileInfo>());
					failedList.addAll(downloadResult.getFailedList() != null ? downloadResult.getFailedList() : new ArrayList<FileInfo>());
					result.addExist(downloadResult.getExist());
					result.setSuccessList(successList);
					result.setFailedList(failedList);
					result.setInvalidList(invalidList);
					result.setLocalMemOut(downloadResult.isLocalMemOut());
				}
				
			}catch(Exception e){
				postDataError(result);
				throw new DeviceException(e);
			}
		}
		downloadFileCommand.setCommandListener(null);
		return result;
	}
	
	/**
	 * Runs the outer listener's onDataComplete on sHandler's thread. commandListener must be a
	 * TransferFileCommandListener, or the cast throws ClassCastException; a null listener is
	 * skipped.
	 */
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
	
	/**
	 * Like postDataComplete, but delivers onError with the given result on sHandler's thread.
	 */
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
	 * Listener given to each DownloadFileCommand. Only onError and onProgress act; the other
	 * callbacks do nothing.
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
			// Sorts partial results by the file type reported in the error result. Any other type
			// adds nothing, but the result's list references and memory flag are still refreshed
			// below.
			if(result.getFileType() == FileType.Photo){
				successList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				invalidList.addAll(result.getInvalidList() != null ? result.getInvalidList() : new ArrayList<FileInfo>());
				failedList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
				failedList.addAll(totalVideoList);
			}else if(result.getFileType() == FileType.Video){
				successList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				invalidList.addAll(result.getInvalidList() != null ? result.getInvalidList() : new ArrayList<FileInfo>());
				failedList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
			}
			DownloadAllFileCommand.this.result.setSuccessList(successList);
			DownloadAllFileCommand.this.result.setFailedList(failedList);
			DownloadAllFileCommand.this.result.setInvalidList(invalidList);
			// The memory flag from the error result overwrites whatever the last completed pass
			// set.
			DownloadAllFileCommand.this.result.setLocalMemOut(result.isLocalMemOut());
		}
		
		@Override
		public void onError(Exception e) {
			
		}

		@Override
		public void onProgress(CommandProgress commandProgress) {
			// Already on the main thread: passed on at once, so it can't land after the result.
			directPostProgressMessage(commandProgress);
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onDataComplete(FileInfo t) {
			
		}
		
	}
	
	/**
	 * Also sets the global HMIAdapter flag, which is the flag exec and getUdiskFileList actually
	 * poll.
	 */
	@Override
	public void setCanceled(boolean flag) {
		isCanceled = flag;
		HMIAdapter.getInstance().setCanceled(isCanceled);
	}
}
