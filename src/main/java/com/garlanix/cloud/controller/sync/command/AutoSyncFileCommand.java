/*
 * Runs an automatic backup in a fixed order: local contacts are uploaded first, then local SMS,
 * then local photos, then local videos. Each stage is handed to its own command object and
 * executed against the same DeviceManger. A stage whose local list is null or empty is skipped,
 * and before each stage the command returns null if its own cancel flag or the HMIAdapter
 * singleton's ex-cancel flag is set. Photo and video outcomes are merged into shared success,
 * failed and invalid lists and published on one TransferDataListResult field, either after a stage
 * returns or from CommandListenerImpl when an inner transfer reports an error.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;
import android.text.TextUtils;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalSmsDao;
import com.garlanix.cloud.provider.LocalVideoDao;

import java.util.ArrayList;
import java.util.List;

public class AutoSyncFileCommand extends DeviceCommand<TransferDataListResult<FileInfo>> {
	private static final String TAG = AutoSyncFileCommand.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Set only through setExTaskCanceled; exec checks it together with HMIAdapter's ex-cancel flag
	 * before every stage.
	 */
	private boolean isCanceled = false;

	private String targetDir;

	/**
	 * These aggregate lists span both the photo and video stages, and the per-type lists below
	 * hold the same entries split by type. exec clears them at its start, and both exec and
	 * CommandListenerImpl.onError append to them.
	 */
	private List<FileInfo> successList = new ArrayList<FileInfo>();
	private List<FileInfo> failedList = new ArrayList<FileInfo>();
	private List<FileInfo> invalidList = new ArrayList<FileInfo>();
	private List<ContactsInfo> totalContactsList = new ArrayList<ContactsInfo>();
	private List<SMSInfo> totalSmsList = new ArrayList<SMSInfo>();
	private List<FileInfo> totalPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> totalVideoList = new ArrayList<FileInfo>();
	private List<FileInfo> successPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> successVideoList = new ArrayList<FileInfo>();
	private List<FileInfo> failPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> failVideoList = new ArrayList<FileInfo>();
	/**
	 * One result object is returned by exec and also changed by both inner listeners, so a cancel
	 * or an error report shows up in the value exec returns.
	 */
	private TransferDataListResult<FileInfo> result = new TransferDataListResult<FileInfo>();

	public AutoSyncFileCommand(Context context) {
		super(context);
	}

	private List<ContactsInfo> getContactsList() throws Exception {
		return new LocalContactsDao(mContext).getAllDisplayName();
	}

	/**
	 * Photos are read through LocalPhotoDao, which receives the progress object, the listener and
	 * the sync id. Videos come from LocalVideoDao without them. Any other type yields an empty
	 * list.
	 */
	private List<FileInfo> getFileList(FileType type, DefaultProgress progress,
			CommandListener<TransferDataListResult<FileInfo>> commandListener, int autoSyncId) {
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		if (type.equals(FileType.Photo)) {
			fileList = new LocalPhotoDao(mContext).getAllFromLocal(progress, commandListener, autoSyncId);
		} else if (type.equals(FileType.Video)) {
			fileList = new LocalVideoDao(mContext).getAllFromLocal();
		}
		return fileList;
	}

	private List<SMSInfo> getSmsList() throws Exception {
		return new LocalSmsDao(mContext).getAllFromLocal();
	}

	@Override
	public TransferDataListResult<FileInfo> exec(DeviceManger manger) throws Exception {
		// The loading message and the photo scan in getFileList share this progress object.
		DefaultProgress progress = new DefaultProgress();

		// Clearing the accumulators makes a repeated exec start from empty lists instead of
		// appending to the previous run's entries.
		successList.clear();
		failedList.clear();
		invalidList.clear();
		totalPhotoList.clear();
		totalVideoList.clear();
		successPhotoList.clear();
		successVideoList.clear();
		failPhotoList.clear();
		failVideoList.clear();

		HMIAdapter nasAdapter = HMIAdapter.getInstance();

		CommandListenerImpl commandListenerImpl = new CommandListenerImpl();

		CommandListenerContact commandListenerContact = new CommandListenerContact();

		try {
			progress.setMessage(mContext.getString(R.string.sync_file_loading_data) + " ......");
			postProgressMessage(progress);
			UploadContactsCommand uploadContactCommand = new UploadContactsCommand(mContext);
			totalContactsList = getContactsList();
			// In the contacts stage the transfer-file flag is false, as it is for SMS, and true in
			// both media stages. The contact total is recorded before the last cancel check, so it
			// is set even when exec returns null there.
			if (totalContactsList != null && !totalContactsList.isEmpty()) {
				result.setTransferFile(false);
				uploadContactCommand.setCanceled(false);
				uploadContactCommand.setContactsInfoList(totalContactsList);
				uploadContactCommand.setCommandListener(commandListenerContact);
				try {
					result.setTotalContacts(totalContactsList.size());
					if (isCanceled || nasAdapter.isExCanceled()) {
						return null;
					}
					uploadContactCommand.exec(manger);
				} catch (Exception e) {
					// A failing stage publishes the result through postDataError and rethrows the
					// exception wrapped in DeviceException, so later stages never run. An
					// exception message of exactly "-1013" also sets the disk-memory-out flag
					// before the error is posted.
					if(!TextUtils.isEmpty(e.getLocalizedMessage())&&e.getLocalizedMessage().equals("-1013")){
						result.setDiskMemOut(true);
					}
					postDataError(result);
					throw new DeviceException(e);
				}
			}
			uploadContactCommand.setCommandListener(null);

			if (isCanceled || nasAdapter.isExCanceled()) {
				return null;
			}

			SyncSMSCommand syncSMSCommand = new SyncSMSCommand(mContext);
			totalSmsList = getSmsList();
			// The SMS stage mirrors the contacts stage and reports progress through the same
			// CommandListenerContact instance.
			if (totalSmsList != null && !totalSmsList.isEmpty()) {
				result.setTransferFile(false);
				syncSMSCommand.setSmsInfoList(totalSmsList);
				syncSMSCommand.setCommandListener(commandListenerContact);
				try {
					result.setTotalSms(totalSmsList.size());
					if (isCanceled || nasAdapter.isExCanceled()) {
						return null;
					}
					syncSMSCommand.exec(manger);
				} catch (Exception e) {
					if(!TextUtils.isEmpty(e.getLocalizedMessage())&&e.getLocalizedMessage().equals("-1013")){
						result.setDiskMemOut(true);
					}
					postDataError(result);
					throw new DeviceException(e);
				}
			}
			uploadContactCommand.setCommandListener(null);

			if (isCanceled || nasAdapter.isExCanceled()) {
				return null;
			}

			SyncFileDirCommand syncPhotoCommand = new SyncFileDirCommand(mContext);
			// Both media lists are read before either transfer starts. This puts both totals on
			// the result even if the photo stage fails, and it lets onError mark every video as
			// failed after a photo failure.
			totalPhotoList = getFileList(FileType.Photo, progress, getCommandListener(), 0);
			totalVideoList = getFileList(FileType.Video, progress, getCommandListener(), 0);

			result.setTotalPhotoList(totalPhotoList);
			result.setTotalVideoList(totalVideoList);

			if (totalPhotoList != null && !totalPhotoList.isEmpty()) {
				result.setTransferFile(true);
				syncPhotoCommand.setCanceled(false);
				syncPhotoCommand.setExTaskCanceled(false);
				syncPhotoCommand.setType(FileType.Photo);
				syncPhotoCommand.setTargetDir("$0" + "$1");
				syncPhotoCommand.setAllSelect(false);
				syncPhotoCommand.setFileInfoList(totalPhotoList);
				syncPhotoCommand.setCommandListener(commandListenerImpl);

				try {
					// Here the total is the photo count only; the video stage overwrites it with
					// the combined count. For example, 30 photos and 12 videos give 30 and then
					// 42.
					result.setTotal(totalPhotoList.size());
					if (isCanceled || nasAdapter.isExCanceled()) {
						return null;
					}
					TransferDataListResult<FileInfo> resultSingle = syncPhotoCommand.exec(manger);

					// A null stage result leaves the aggregate lists untouched. Null sub-lists are
					// replaced by empty ones, so addAll never receives null.
					if (resultSingle != null) {
						successList.addAll(resultSingle.getSuccessList() != null ? resultSingle.getSuccessList()
								: new ArrayList<FileInfo>());
						invalidList.addAll(resultSingle.getInvalidList() != null ? resultSingle.getInvalidList()
								: new ArrayList<FileInfo>());
						failedList.addAll(resultSingle.getFailedList() != null ? resultSingle.getFailedList()
								: new ArrayList<FileInfo>());
						successPhotoList.addAll(resultSingle.getSuccessList() != null ? resultSingle.getSuccessList()
								: new ArrayList<FileInfo>());
						failPhotoList.addAll(resultSingle.getFailedList() != null ? resultSingle.getFailedList()
								: new ArrayList<FileInfo>());

						result.addExist(resultSingle.getExist());
						result.setSuccessList(successList);
						result.setSuccessPhotoList(successPhotoList);
						result.setFailedPhotoList(failPhotoList);
						result.setFailedList(failedList);
						result.setInvalidList(invalidList);
						// The disk-memory-out flag is overwritten with this stage's value, not
						// combined with earlier values.
						result.setDiskMemOut(resultSingle.isDiskMemOut());
						log.w("denglin", " AutoSyncFileCommand syncPhotoCommand result = " + result.toString());
					}
				} catch (Exception e) {
					log.w("denglin", " AutoSyncFileCommand syncPhotoCommand Exception result = " + result.toString());
					postDataError(result);
					throw new DeviceException(e);
				}
			}
			syncPhotoCommand.setCommandListener(null);

			if (isCanceled || nasAdapter.isExCanceled()) {
				return null;
			}
			
			// When the photo stage reports the disk-memory-out condition, the video stage is
			// skipped and the partial result is returned.
			if(result.isDiskMemOut()){
				return result;
			}
			

			SyncFileDirCommand syncVideoCommand = new SyncFileDirCommand(mContext);

			if (totalVideoList != null && !totalVideoList.isEmpty()) {
				result.setTransferFile(true);
				syncVideoCommand.setCanceled(false);
				syncVideoCommand.setExTaskCanceled(false);
				syncVideoCommand.setType(FileType.Video);
				syncVideoCommand.setTargetDir("$0" + "$2");
				syncVideoCommand.setAllSelect(false);
				syncVideoCommand.setFileInfoList(totalVideoList);
				syncVideoCommand.setCommandListener(commandListenerImpl);

				try {
					// The full photo list size is used even when the photo stage was skipped as
					// empty, so 0 photos and 12 videos give a total of 12.
					result.setTotal(totalPhotoList.size() + totalVideoList.size());
					if (isCanceled || nasAdapter.isExCanceled()) {
						return null;
					}
					// The video stage's result is merged the same way, into the shared lists and
					// the video-specific lists.
					TransferDataListResult<FileInfo> resultSingle = syncVideoCommand.exec(manger);

					if (resultSingle != null) {
						successList.addAll(resultSingle.getSuccessList() != null ? resultSingle.getSuccessList()
								: new ArrayList<FileInfo>());
						successVideoList.addAll(resultSingle.getSuccessList() != null ? resultSingle.getSuccessList()
								: new ArrayList<FileInfo>());
						invalidList.addAll(resultSingle.getInvalidList() != null ? resultSingle.getInvalidList()
								: new ArrayList<FileInfo>());
						failedList.addAll(resultSingle.getFailedList() != null ? resultSingle.getFailedList()
								: new ArrayList<FileInfo>());
						failVideoList.addAll(resultSingle.getFailedList() != null ? resultSingle.getFailedList()
								: new ArrayList<FileInfo>());

						result.addExist(resultSingle.getExist());
						result.setSuccessList(successList);
						result.setSuccessVideoList(successVideoList);
						result.setFailedVideoList(failVideoList);
						result.setFailedList(failedList);
						result.setInvalidList(invalidList);
						result.setDiskMemOut(resultSingle.isDiskMemOut());
						log.w("denglin", " AutoSyncFileCommand syncVideoCommand result = " + result.toString());
					}
				} catch (Exception e) {
					log.w("denglin", " AutoSyncFileCommand syncVideoCommand Exception result = " + result.toString());
					postDataError(result);
					throw new DeviceException(e);
				}
			}
			syncVideoCommand.setCommandListener(null);

			// This is reached after all four stages ran or were skipped. The result may also carry
			// the cancel flag set by either listener.
			return result;
		} finally {
		}
	}

	/**
	 * Relays progress from the contacts and SMS stages unchanged. On cancel it flags the shared
	 * result and posts cancel to this command's own listener. All other callbacks are ignored.
	 */
	class CommandListenerContact implements CommandListener<Void> {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(Void object) {
		}

		@Override
		public void onProgress(CommandProgress commandProgress) {
			postProgressMessage(commandProgress);
		}

		@Override
		public void onError(Exception e) {
		}

		@Override
		public void onCancel() {
			result.setCancel(true);
			postCancel();
		}

		@Override
		public void onComplete() {
		}

	}

	/**
	 * Serves both media stages. Progress is forwarded with the extra true argument, and onError
	 * folds the failing stage's partial result into the aggregate lists.
	 */
	class CommandListenerImpl implements TransferFileCommandListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onResult(TransferDataListResult<FileInfo> resultObj) {

		}

		@Override
		public void onProgress(CommandProgress commandProgress) {
			postProgressMessage(commandProgress, true);
		}

		@Override
		public void onDataComplete(FileInfo fileInfo) {

		}

		@Override
		public void onError(TransferDataListResult<FileInfo> resultObj) {

			// The branch is chosen by the file type carried on the reported result. A type other
			// than Photo or Video adds nothing, but the lists below are still republished.
			if (resultObj.getFileType() == FileType.Photo) {
				successList.addAll(resultObj.getSuccessList() != null ? resultObj.getSuccessList()
						: new ArrayList<FileInfo>());
				successPhotoList.addAll(resultObj.getSuccessList() != null ? resultObj.getSuccessList()
						: new ArrayList<FileInfo>());
				invalidList.addAll(resultObj.getInvalidList() != null ? resultObj.getInvalidList()
						: new ArrayList<FileInfo>());
				failedList.addAll(resultObj.getFailedList() != null ? resultObj.getFailedList()
						: new ArrayList<FileInfo>());
				failPhotoList.addAll(resultObj.getFailedList() != null ? resultObj.getFailedList()
						: new ArrayList<FileInfo>());
				// videos were not attempted after the photo failure
				failVideoList.addAll(totalVideoList);
				log.w("denglin", " Photo onError resultSingle successPhotoList = " + successPhotoList.size());
			} else if (resultObj.getFileType() == FileType.Video) {
				successList.addAll(resultObj.getSuccessList() != null ? resultObj.getSuccessList()
						: new ArrayList<FileInfo>());
				successVideoList.addAll(resultObj.getSuccessList() != null ? resultObj.getSuccessList()
						: new ArrayList<FileInfo>());
				invalidList.addAll(resultObj.getInvalidList() != null ? resultObj.getInvalidList()
						: new ArrayList<FileInfo>());
				failedList.addAll(resultObj.getFailedList() != null ? resultObj.getFailedList()
						: new ArrayList<FileInfo>());
				failVideoList.addAll(resultObj.getFailedList() != null ? resultObj.getFailedList()
						: new ArrayList<FileInfo>());
				log.w("denglin", " Video onError resultSingle successVideoList = " + successVideoList.size());
			}

			// All lists are republished, not only those of the failing type, so the result holds
			// every list after either branch.
			result.setDiskMemOut(resultObj.isDiskMemOut());
			result.setSuccessList(successList);
			result.setSuccessPhotoList(successPhotoList);
			result.setSuccessVideoList(successVideoList);
			result.setFailedList(failedList);
			result.setInvalidList(invalidList);
			result.setFailedPhotoList(failPhotoList);
			result.setFailedVideoList(failVideoList);
		}

		@Override
		public void onCancel() {
			result.setCancel(true);
			postCancel();
		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onError(Exception e) {

		}

	}

	public void postDataComplete(final FileInfo data) {
		// The registered listener is cast to TransferFileCommandListener, so when it is non-null
		// it must implement that interface. The callback runs later through sHandler, not on the
		// caller's thread.
		final TransferFileCommandListener commandListener = (TransferFileCommandListener) this.commandListener;
		if (commandListener != null) {
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					commandListener.onDataComplete(data);
				}

			});
		}
	}

	/**
	 * exec calls this for every failing stage with the shared result field. The listener therefore
	 * sees the result's contents when the runnable runs, not as they were when it was posted.
	 */
	public void postDataError(final TransferDataListResult<FileInfo> result) {
		final TransferFileCommandListener commandListener = (TransferFileCommandListener) this.commandListener;
		if (commandListener != null) {
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					commandListener.onError(result);
				}

			});
		}
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	/**
	 * Stores the flag locally and on the HMIAdapter singleton. exec checks both, so setting either
	 * one stops the run before the next stage.
	 */
	@Override
	public void setExTaskCanceled(boolean exTaskCanceled) {
		isCanceled = exTaskCanceled;
		HMIAdapter.getInstance().setExCanceled(isCanceled);
	}

}
