/*
 * Syncs every local photo and then every local video to the device by running one
 * SyncFileDirCommand per media type, and merges their outcomes into one TransferDataListResult.
 * exec loads both lists first, finishes the photo phase before starting the video phase, and
 * copies each phase's success, failed and invalid files into shared accumulator lists. The inner
 * listener also writes to those lists when a sub-command reports an error. Cancellation is read
 * from the local flag and the shared HMIAdapter before each phase, and a canceled run returns
 * null. Progress from the sub-commands reaches this command's own listener through the inner
 * listener.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;

import java.util.ArrayList;
import java.util.List;

public class SyncAllFileCommand extends DeviceCommand<TransferDataListResult<FileInfo>>{
	
    private static final String TAG = SyncAllFileCommand.class.getSimpleName();
    
    private static final boolean DEBUG = false;
    
    /**
     * Set by setExTaskCanceled together with the adapter's external cancel flag; exec stops before
     * the next phase when either one is set.
     */
    private boolean isCanceled = false;
    
    private String targetDir;
    
    /**
     * Accumulators shared by exec and CommandListenerImpl. The combined lists hold photo and video
     * entries together, while the per-type lists below keep them apart. exec clears all of them at
     * the start of each run, so an instance can be run again.
     */
    private List<FileInfo> successList = new ArrayList<FileInfo>();
    
    private List<FileInfo> failedList = new ArrayList<FileInfo>();
    
    private List<FileInfo> invalidList = new ArrayList<FileInfo>();
    
    /**
     * exec replaces these with the lists the DAOs return rather than filling them in place.
     * onError reads totalVideoList to mark videos failed after a photo error.
     */
    private List<FileInfo> totalPhotoList = new ArrayList<FileInfo>();
    
    private List<FileInfo> totalVideoList = new ArrayList<FileInfo>();
    
    private List<FileInfo> successPhotoList = new ArrayList<FileInfo>();
    
    private List<FileInfo> successVideoList = new ArrayList<FileInfo>();
    
    private List<FileInfo> failPhotoList = new ArrayList<FileInfo>();
    
    private List<FileInfo> failVideoList = new ArrayList<FileInfo>();
    
    /**
     * Created once per instance and returned by exec; each run sets its lists and flags on this
     * same object instead of making a new one.
     */
    private TransferDataListResult<FileInfo> result = new TransferDataListResult<FileInfo>();
	
    public SyncAllFileCommand(Context context) {
        super(context);
    }
    
    /**
     * Photos come from LocalPhotoDao, which also receives the progress object, the listener and a
     * 0 argument. Videos come from LocalVideoDao with no arguments. Any other type returns an
     * empty list.
     */
    private List<FileInfo> getFileList(FileType type, DefaultProgress progress, CommandListener<TransferDataListResult<FileInfo>> commandListener) {
        List<FileInfo> dataList = new ArrayList<FileInfo>();
        if (type.equals(FileType.Photo)) {
            dataList = new LocalPhotoDao(mContext).getAllFromLocal(progress, commandListener, 0);
        } else if (type.equals(FileType.Video)) {
            dataList = new LocalVideoDao(mContext).getAllFromLocal();
        }
        return dataList;
    }
    
    /**
     * Returns the merged result, or null when canceled before or between phases. A sub-command
     * exception posts the partial result through postDataError and is rethrown wrapped in
     * DeviceException, so the video phase does not run after a photo failure.
     */
    @Override
    public TransferDataListResult<FileInfo> exec(DeviceManger disk) throws Exception {
        DefaultProgress progress = new DefaultProgress();
        
        // Clearing here keeps a repeated exec from adding onto the previous run's lists.
        successList.clear();
        failedList.clear();
        invalidList.clear();
        totalPhotoList.clear();
        totalVideoList.clear();
        successPhotoList.clear();
        successVideoList.clear();
        failPhotoList.clear();
        failVideoList.clear();
        HMIAdapter adapter = HMIAdapter.getInstance();
        // The same listener instance serves both sub-commands, so progress and errors from either
        // phase land in the same accumulator lists.
        CommandListenerImpl commandListener = new CommandListenerImpl();
        try {  
            progress.setMessage(mContext.getString(R.string.sync_file_loading_data)+" ......");
            postProgressMessage(progress);
            
            SyncFileDirCommand syncPhotoCommand = new SyncFileDirCommand(mContext);
        	result.setTransferFile(true);
        	// Both lists are loaded before any transfer begins, and the photo DAO is given this
        	// command's own listener.
        	totalPhotoList = getFileList(FileType.Photo, progress, getCommandListener());
        	totalVideoList = getFileList(FileType.Video, progress, getCommandListener());
    		result.setTotalPhotoList(totalPhotoList);
    		result.setTotalVideoList(totalVideoList);
			if (totalPhotoList != null && !totalPhotoList.isEmpty()) {
				//同步照片
				syncPhotoCommand.setCanceled(false);
				syncPhotoCommand.setExTaskCanceled(false);
				syncPhotoCommand.setType(FileType.Photo);
				// The photo and video phases get different target directories, built from these
				// strings.
				syncPhotoCommand.setTargetDir("$0"+"$1");
				syncPhotoCommand.setAllSelect(false);
				syncPhotoCommand.setFileInfoList(totalPhotoList);
				syncPhotoCommand.setCommandListener(commandListener);
				try {
		    		//先传完所有照片再传视频
		    		result.setTotal(totalPhotoList.size());
					if (isCanceled || adapter.isExCanceled()) {
						return null;
					}
					// Runs the photo transfer synchronously on this thread. When its result is
					// merged below, null lists are replaced by empty ones so that addAll is never
					// given null.
					TransferDataListResult<FileInfo> photoResult = syncPhotoCommand.exec(disk);
					if (photoResult != null) {
					    successList.addAll(photoResult.getSuccessList() != null ? photoResult.getSuccessList() : new ArrayList<FileInfo>());
						invalidList.addAll(photoResult.getInvalidList() != null ? photoResult.getInvalidList() : new ArrayList<FileInfo>());
						failedList.addAll(photoResult.getFailedList() != null ? photoResult.getFailedList() : new ArrayList<FileInfo>());
						successPhotoList.addAll(photoResult.getSuccessList() != null ? photoResult.getSuccessList() : new ArrayList<FileInfo>());
						failPhotoList.addAll(photoResult.getFailedList() != null ? photoResult.getFailedList() : new ArrayList<FileInfo>());
						// When the video phase runs, its disk-full value replaces the one set
						// here.
						result.addExist(photoResult.getExist());
						result.setSuccessList(successList);
						result.setFailedList(failedList);
						result.setInvalidList(invalidList);
						result.setSuccessPhotoList(successPhotoList);
						result.setFailedPhotoList(failPhotoList);
						result.setDiskMemOut(photoResult.isDiskMemOut());
						log.w("jsmith", " SyncAllFileCommand syncPhotoCommand result = " + result.toString());
					}
		    	} catch(Exception e) {
		    		log.w("jsmith", " SyncAllFileCommand syncPhotoCommand Exception result = " + e.getMessage());
		    		// The partial result is posted to the listener through the handler before the
		    		// exception is wrapped and rethrown; the callback runs asynchronously.
		    		postDataError(result);
		    		throw new DeviceException(e);
		    	}
			}
			// Drops the photo command's reference to the shared listener once its phase is over.
			syncPhotoCommand.setCommandListener(null);
			
			// A cancel set during the photo phase skips the video phase, and exec returns null
			// instead of the photo results.
			if (isCanceled || adapter.isExCanceled()) {
				return null;
			}
			SyncFileDirCommand syncVideoCommand = new SyncFileDirCommand(mContext);
        	result.setTransferFile(true);
			if (totalVideoList != null && !totalVideoList.isEmpty()) {
				//同步视频
				syncVideoCommand.setCanceled(false);
				syncVideoCommand.setExTaskCanceled(false);
				syncVideoCommand.setType(FileType.Video);
				syncVideoCommand.setTargetDir("$0"+"$2");
				syncVideoCommand.setAllSelect(false);
				syncVideoCommand.setFileInfoList(totalVideoList);
				syncVideoCommand.setCommandListener(commandListener);
				try {
		    		result.setTotal(totalPhotoList.size() + totalVideoList.size());
					if (isCanceled || adapter.isExCanceled()) {
						return null;
					}
					TransferDataListResult<FileInfo> videoResult = syncVideoCommand.exec(disk);
					if (videoResult != null) {
						// For example, 3 photo successes and 2 video successes give a combined
						// successList of 5, while successPhotoList and successVideoList hold 3 and
						// 2.
						successList.addAll(videoResult.getSuccessList() != null ? videoResult.getSuccessList() : new ArrayList<FileInfo>());
						invalidList.addAll(videoResult.getInvalidList() != null ? videoResult.getInvalidList() : new ArrayList<FileInfo>());
						failedList.addAll(videoResult.getFailedList() != null ? videoResult.getFailedList() : new ArrayList<FileInfo>());
						successVideoList.addAll(videoResult.getSuccessList() != null ? videoResult.getSuccessList() : new ArrayList<FileInfo>());
						failVideoList.addAll(videoResult.getFailedList() != null ? videoResult.getFailedList() : new ArrayList<FileInfo>());
						result.addExist(videoResult.getExist());
						result.setSuccessList(successList);
						result.setFailedList(failedList);
						result.setInvalidList(invalidList);
						result.setSuccessVideoList(successVideoList);
						result.setFailedVideoList(failVideoList);
						result.setDiskMemOut(videoResult.isDiskMemOut());
						log.w("jsmith", " SyncAllFileCommand syncVideoCommand result = " + result.toString());
					}
		    	} catch(Exception e) {
		    		log.w("jsmith", " SyncAllFileCommand syncVideoCommand Exception e = " + e.getMessage());
		    		postDataError(result);
		    		throw new DeviceException(e);
		    	}
			}
			syncVideoCommand.setCommandListener(null);
        } finally {
        }
        // Also returned when both lists were empty; it then carries the loaded total lists but no
        // transfer outcomes from this run.
        return result;
    }
    
	/**
	 * Listener handed to both sub-commands. It forwards progress to this command's listener,
	 * merges partial results on error and marks the result canceled; the start, per-file,
	 * completion and result callbacks do nothing.
	 */
	class CommandListenerImpl implements TransferFileCommandListener {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onProgress(CommandProgress progress) {
			postProgressMessage(progress, true);
		}

		@Override
		public void onDataComplete(FileInfo data) {
			
		}

		@Override
		public void onComplete() {
			
		}

		@Override
		public void onError(final Exception ex) {
		}

		@Override
		public void onError(final TransferDataListResult<FileInfo> result) {
			if (result.getFileType() == FileType.Photo) {
				successList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				invalidList.addAll(result.getInvalidList() != null ? result.getInvalidList() : new ArrayList<FileInfo>());
				failedList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
				// A photo-phase error also adds the whole video list to failedList and
				// failVideoList. For example, 2 failed photos and 5 loaded videos add 7 entries to
				// failedList.
				failedList.addAll(totalVideoList);
				successPhotoList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				failPhotoList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
				failVideoList.addAll(totalVideoList);
			} else if (result.getFileType() == FileType.Video) {
				successList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				invalidList.addAll(result.getInvalidList() != null ? result.getInvalidList() : new ArrayList<FileInfo>());
				failedList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
				successVideoList.addAll(result.getSuccessList() != null ? result.getSuccessList() : new ArrayList<FileInfo>());
				failVideoList.addAll(result.getFailedList() != null ? result.getFailedList() : new ArrayList<FileInfo>());
			}
			SyncAllFileCommand.this.result.setSuccessList(successList);
			SyncAllFileCommand.this.result.setFailedList(failedList);
			SyncAllFileCommand.this.result.setInvalidList(invalidList);
			SyncAllFileCommand.this.result.setSuccessPhotoList(successPhotoList);
			SyncAllFileCommand.this.result.setSuccessVideoList(successVideoList);
			SyncAllFileCommand.this.result.setFailedPhotoList(failPhotoList);
			SyncAllFileCommand.this.result.setFailedVideoList(failVideoList);
			// The disk-full state is taken from the error result and replaces any value set
			// earlier.
			SyncAllFileCommand.this.result.setDiskMemOut(result.isDiskMemOut());
		}

		@Override
		public void onResult(TransferDataListResult<FileInfo> result) {
		    
		}

		@Override
		public void onCancel() {
			// This method has no parameter, so result is the outer field: the merged result is
			// marked canceled before the cancel is posted.
			result.setCancel(true);
			postCancel();
		}
		
	}
	
	public void postDataComplete(final FileInfo data) {
		// The inherited listener is cast to TransferFileCommandListener, so a listener of another
		// type throws ClassCastException here. A null listener makes the call do nothing.
		final TransferFileCommandListener finalCommandListener = (TransferFileCommandListener) commandListener;
		if (finalCommandListener != null) {
			// The callback runs later on the handler's thread, not on the caller's thread, so data
			// is captured as a final parameter for the Runnable.
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					finalCommandListener.onDataComplete(data);
				}
			});
		}
	}
	
	public void postDataError(final TransferDataListResult<FileInfo> result) {
		final TransferFileCommandListener finalCommandListener = (TransferFileCommandListener) commandListener;
		if (finalCommandListener != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					finalCommandListener.onError(result);
				}
			});
		}
	}

	@Override
	public void setExTaskCanceled(boolean canceled) {
	    // Sets both the local flag and the shared HMIAdapter's external cancel flag. exec checks
	    // each of them, and other commands that read the same adapter see the adapter flag too.
	    isCanceled = canceled;
	    HMIAdapter adapter = HMIAdapter.getInstance();
	    adapter.setExCanceled(isCanceled);
	}

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }
}
