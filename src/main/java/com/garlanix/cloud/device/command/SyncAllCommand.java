/*
 * Uploads contacts, SMS, photos and videos in that fixed order, one sub-command per kind, all
 * sharing a listener that forwards progress. For each kind it resends the previous failed set if
 * that set is non-empty; otherwise it loads everything from the local DAO, unless that kind is
 * flagged as already uploaded. After a kind finishes, its failed set is refilled from the
 * sub-command's failed list. If a sub-command throws, that kind's failed set is rebuilt through
 * ListUtils from the success list and the list that was sent, the counts of the later kinds become
 * their full local totals, and a DeviceException ends the run. Callers read the sets and counts,
 * and can feed the sets back through the setters for a retry.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.util.Log;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SyncAllCommand extends DeviceCommand<Void> {

	private boolean isCanceled = false;

	/**
	 * Start as empty HashSets. exec clears and refills the current sets in place, so a collection
	 * handed in through a setter is itself modified by exec.
	 */
	private Collection<ContactsInfo> contactFailedList = new HashSet<ContactsInfo>();
	private Collection<SMSInfo> smsFailedList = new HashSet<SMSInfo>();
    private Collection<FileInfo> photoFailedList = new HashSet<FileInfo>();
    private Collection<FileInfo> videoFailedList = new HashSet<FileInfo>();
	/**
	 * Each count is set from its failed set's size, or from the DAO's total when an earlier kind
	 * threw.
	 */
	private int contactFailedCount = 0;
	private int smsFailedCount = 0;
	private int photoFailedCount = 0;
	private int videoFailedCount = 0;

	/**
	 * When a flag is true, that kind's sub-command exec is skipped, but its failed set is still
	 * cleared and refilled from the getFailedList of a command that never ran.
	 */
	private boolean isContactsUploaded = false; 
	private boolean isSmsUploaded = false; 
	private boolean isPhotosUploaded = false; 
	private boolean isVideosUploaded = false; 

	public SyncAllCommand(Context context) {
		super(context);
	}
	
	public void setContactFailedList(Collection<ContactsInfo> contactFailedList){
		this.contactFailedList = contactFailedList;
	}
	
	public void setSmsFailedList(Collection<SMSInfo> smsFailedList){
		this.smsFailedList = smsFailedList;
	}
	
	public void setPhotoFailedList(Collection<FileInfo> photoFailedList){
		this.photoFailedList = photoFailedList;
	}
	
	public void setVideoFailedList(Collection<FileInfo> videoFailedList){
		this.videoFailedList = videoFailedList;
	}
	
	public Collection<ContactsInfo> getContactFailedList(){
		return contactFailedList;
	}
	public Collection<SMSInfo> getSmsFailedList(){
		return smsFailedList;
	}
	public Collection<FileInfo> getPhotoFailedList(){
		return photoFailedList;
	}
	
	public Collection<FileInfo> getVideoFailedList(){
		return videoFailedList;
	}

	public int getVideoFailedCount() {
		return videoFailedCount;
	}

	public int getPhotoFailedCount() {
		return photoFailedCount;
	}

	public int getSmsFailedCount() {
		return smsFailedCount;
	}

	public int getContactFailedCount() {
		return contactFailedCount;
	}

	/**
	 * Records the flag and forwards it to the upload-cancel setting of the HMIAdapter singleton.
	 */
	@Override
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		HMIAdapter hm = HMIAdapter.getInstance(this.getContext());
		hm.setCancelUpload(isCanceled);
	}

	/**
	 * True only when all four failed sets are empty; for example, a run in which two photos failed
	 * returns false.
	 */
	public boolean isAllUploaded() {
		boolean isAllUploaded = contactFailedList.isEmpty()
				  && smsFailedList.isEmpty() 
				  && photoFailedList.isEmpty() 
				  && videoFailedList.isEmpty();

		return isAllUploaded;
	}

	public void setVideosUploaded(boolean isVideosUploaded) {
		this.isVideosUploaded = isVideosUploaded;
	}

	public void setPhotosUploaded(boolean isPhotosUploaded) {
		this.isPhotosUploaded = isPhotosUploaded;
	}

	public void setSmsUploaded(boolean isSmsUploaded) {
		this.isSmsUploaded = isSmsUploaded;
	}

	public void setContactsUploaded(boolean isContactsUploaded) {
		this.isContactsUploaded = isContactsUploaded;
	}

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
    	// One listener instance serves all four sub-commands and is detached from each after that
    	// command succeeds.
    	CommandListenerImpl listener = new CommandListenerImpl();
    	
        // 同步联系人
    	LocalContactsDao localContactsProvider = new LocalContactsDao(mContext);
        SyncContactsCommand syncContactsCommand = new SyncContactsCommand(mContext);

		List<ContactsInfo> totalList = new ArrayList<ContactsInfo>();
		// In the retry path, the failed set is copied into totalList, so a failure rebuild
		// compares against what was actually sent.
		if(contactFailedList != null && !contactFailedList.isEmpty()){
        	syncContactsCommand.setContactsInfoList(contactFailedList);
			totalList.clear();
			totalList.addAll(contactFailedList);
        }else if(!isContactsUploaded){
			totalList = localContactsProvider.getAllFromLocal();
			syncContactsCommand.setContactsInfoList(totalList);
        }

        syncContactsCommand.setType(FileType.ContactFile);
        syncContactsCommand.setCommandListener(listener);
		Log.i("denglin"," contactFailedList size = " + contactFailedList.size());
        try{
			if(!isContactsUploaded)
            	syncContactsCommand.exec(deviceManger);
        }catch (Exception e){
			// The failed set is rebuilt from the sub-command's success list and the list that was
			// sent.
			contactFailedList.clear();
			contactFailedList.addAll(ListUtils.getNeedDownloadContacts(syncContactsCommand.getSuccessList(),totalList));
			contactFailedCount = contactFailedList.size();
			Log.i("denglin"," contactFailedCount = " + contactFailedCount);
			// SMS, photos and videos were not attempted, so their counts are set to the full local
			// totals.
			smsFailedCount = new LocalSmsDao(mContext).getTotalNum();
			photoFailedCount = new LocalPhotoDao(mContext).getTotalNum();
			videoFailedCount = new LocalVideoDao(mContext).getTotalNum();
			// The message is taken from e.getCause() when present, otherwise from e itself.
			throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
		}
        syncContactsCommand.setCommandListener(null);
        // Replaced by the command's failed list; a null list leaves the set empty.
        contactFailedList.clear();
        if(syncContactsCommand.getFailedList() != null){
            contactFailedList.addAll(syncContactsCommand.getFailedList());
        }
		contactFailedCount = contactFailedList.size();


        // 同步短信
        LocalSmsDao localSmsProvider = new LocalSmsDao(mContext);
        SyncSMSCommand syncSMSCommand = new SyncSMSCommand(mContext);

		List<SMSInfo> smsTotalList = new ArrayList<SMSInfo>();
		// SMS follow the contacts pattern; a failure here sets only the photo and video counts to
		// their local totals.
		if(smsFailedList != null && !smsFailedList.isEmpty()){
			syncSMSCommand.setSmsInfoList(smsFailedList);
			smsTotalList.clear();
			smsTotalList.addAll(smsFailedList);
		}else if(!isSmsUploaded){
			smsTotalList = localSmsProvider.getAllFromLocal();
			syncSMSCommand.setSmsInfoList(smsTotalList);
		}

        syncSMSCommand.setType(FileType.SmsFile);
        syncSMSCommand.setCommandListener(listener);
		Log.i("denglin"," smsFailedList size = " + smsFailedList.size());
		try{
			if(!isSmsUploaded)
            	syncSMSCommand.exec(deviceManger);
        }catch (Exception e){
			smsFailedList.clear();
			smsFailedList.addAll(ListUtils.getNeedDownloadSms(syncSMSCommand.getSuccessList(), smsTotalList));
			smsFailedCount = smsFailedList.size();
			Log.i("denglin"," smsFailedCount = " + smsFailedCount);
			photoFailedCount = new LocalPhotoDao(mContext).getTotalNum();
			videoFailedCount = new LocalVideoDao(mContext).getTotalNum();
			throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
        syncSMSCommand.setCommandListener(null);
        smsFailedList.clear();
		if(syncSMSCommand.getFailedList() != null){
			smsFailedList.addAll(syncSMSCommand.getFailedList());
		}
		smsFailedCount = smsFailedList.size();
		
		
        // 同步照片
    	SyncFileCommand syncPhotoCommand = new SyncFileCommand(mContext);

		// Photos use the same selection. A failure sets only the video count to its local total.
		List<FileInfo> photoTotalList = new ArrayList<FileInfo>();
		if(photoFailedList != null && !photoFailedList.isEmpty()){
			Log.i("denglin"," photoFailedList size = " + photoFailedList.size());
			syncPhotoCommand.setFileInfoList(photoFailedList);
			photoTotalList.clear();
			photoTotalList.addAll(photoFailedList);
		}else if(!isPhotosUploaded){
			photoTotalList = new LocalPhotoDao(mContext).getAllFromLocal();
			syncPhotoCommand.setFileInfoList(photoTotalList);
		}

		syncPhotoCommand.setType(FileType.Photo);
		syncPhotoCommand.setCommandListener(listener);
		try{
			if(!isPhotosUploaded)
            	syncPhotoCommand.exec(deviceManger);
        }catch (Exception e){
			photoFailedList.clear();
			photoFailedList.addAll(ListUtils.getNeedDownloadFile(syncPhotoCommand.getSuccessList(),photoTotalList));
			photoFailedCount = photoFailedList.size();
            Log.i("denglin"," photoFailedCount = " + photoFailedCount);
			videoFailedCount = new LocalVideoDao(mContext).getTotalNum();
			throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
		syncPhotoCommand.setCommandListener(null);
		photoFailedList.clear();
		if(syncPhotoCommand.getFailedList() != null){
			photoFailedList.addAll(syncPhotoCommand.getFailedList());
		}
		photoFailedCount = photoFailedList.size();

        // 同步视频
        SyncFileCommand syncVideoCommand = new SyncFileCommand(mContext);

		// Videos run last, so a failure here affects only their own set and count.
		List<FileInfo> videoTotalList = new ArrayList<FileInfo>();
		if(videoFailedList != null && !videoFailedList.isEmpty()){
			syncVideoCommand.setFileInfoList(videoFailedList);
			videoTotalList.clear();
			videoTotalList.addAll(videoFailedList);
		}else if(!isVideosUploaded){
			videoTotalList = new LocalVideoDao(mContext).getAllFromLocal();
			syncVideoCommand.setFileInfoList(videoTotalList);
		}

		syncVideoCommand.setType(FileType.Video);
		syncVideoCommand.setCommandListener(listener);
		Log.i("denglin"," videoFailedList size = " + videoFailedList.size());
		try{
			if(!isVideosUploaded)
            	syncVideoCommand.exec(deviceManger);
        }catch (Exception e){
			videoFailedList.clear();
			videoFailedList.addAll(ListUtils.getNeedDownloadFile(syncVideoCommand.getSuccessList(),videoTotalList));
			videoFailedCount = videoFailedList.size();
			Log.i("denglin"," videoFailedCount = " + videoFailedCount);
			throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
		syncVideoCommand.setCommandListener(null);
		videoFailedList.clear();
		if(syncVideoCommand.getFailedList() != null){
			videoFailedList.addAll(syncVideoCommand.getFailedList());
		}
		videoFailedCount = videoFailedList.size();

        return null;
    }
    
	/**
	 * Every callback except onProgress is empty; progress from each sub-command is reposted
	 * through this command's directPostProgressMessage.
	 */
	class CommandListenerImpl  implements CommandListener<Void> {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(Void result) {
		}

		@Override
		public void onError(Exception e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onProgress(CommandProgress progress) {
			directPostProgressMessage(progress);
		}

		@Override
		public void onComplete() {
		}
		
	}

}
