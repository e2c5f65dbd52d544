/*
 * Copies SMS messages to the device one at a time through the shared HMIAdapter, records each one
 * in a success or failed set, and posts progress after every successful insert. Messages come from
 * setSmsInfoList, or, after setAll(true), from all local messages minus those given to
 * setUnSelectList. exec calls initSmsUpload inside a try whose finally calls closeSmsUdisk.
 * Cancellation is read from the local flag and the adapter's two cancel flags, and the getters
 * return the sets built by the latest exec.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalSmsDao;
import com.garlanix.cloud.utils.DateUtils;
import com.garlanix.cloud.utils.EmojiCharacterUtil;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.cloud.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * copy sms from source device to device
 *
 */
public class SyncSMSCommand extends DeviceCommand<Void> {

    private static final String TAG = SyncSMSCommand.class.getSimpleName();
    
    private static final boolean DEBUG = false;
        
    private FileType type;
    
    private boolean isCanceled = false;
    
    private boolean isAll = false;
    
    private Collection<SMSInfo> smsInfoList;
    
    private Collection<SMSInfo> unSelectList;
    
    private Collection<SMSInfo> failedList;
    
    private Collection<SMSInfo> successList;
    
    private LocalSmsDao mLocalSmsProvider;
    
    public SyncSMSCommand(Context context) {
        super(context);
        mLocalSmsProvider = new LocalSmsDao(context);
    }
    
    private List<SMSInfo> getSmsList() throws Exception {
		return mLocalSmsProvider.getAllFromLocal();
	}

    @Override
    public Void exec(DeviceManger disk) throws Exception {
        HMIAdapter adapter = HMIAdapter.getInstance();
        DefaultProgress progress = new DefaultProgress();
        // Each run creates new sets, so results from an earlier exec are dropped; until exec runs,
        // both getters return null.
        failedList = new HashSet<SMSInfo>();
        successList = new HashSet<SMSInfo>();
    	progress.setFileType(FileType.SmsFile.getCode());
    	progress.setFinishCount(0);
        progress.setMessage(mContext.getString(R.string.sync_sms_loading)+" ......");
        postProgressMessage(progress);
        
        if (isCanceled || adapter.isCanceled() || adapter.isExCanceled()) {
            adapter.releaseTransferCallBack();
            postCancel();
        }
        
        // With isAll, the loaded list replaces any list given to setSmsInfoList. An empty local
        // store sets an empty list and returns before the upload is opened or the sync time is
        // stored.
        if (isAll) {
        	List<SMSInfo> smsList = getSmsList();
        	if (smsList.isEmpty()) {
        		smsInfoList = new ArrayList<SMSInfo>();
        		return null;
        	}
        	smsInfoList = ListUtils.getNeedDownloadSms(unSelectList, smsList);
        }
        
        try {
        		int count = 0;
        		adapter.initSmsUpload();
                // The last-sync time is stored before any message is written, so it is updated
                // even when the run is later canceled or fails.
                SPUtils.putString("sync_sms_time", mContext.getString(R.string.last_syc,DateUtils.formatDate(System.currentTimeMillis(), null)));
    	        // The total counts every selected message, including ones that later fail.
    	        progress.setTotalCount(smsInfoList.size());
    	        postProgressMessage(progress);
        		for (final SMSInfo info : smsInfoList) {
    				if (isCanceled || adapter.isCanceled() || adapter.isExCanceled()) {
    					adapter.releaseTransferCallBack();
    					postCancel();
    					break;
    				}
    				String msgBody = info.getMessage();
    				if (msgBody != null && !msgBody.isEmpty()) {
    					// Only a non-empty body is escaped; a null body becomes an empty string
    					// below.
    					msgBody = EmojiCharacterUtil.escape(msgBody);
					}
                    int msgType = info.getType();
                    String phoneNum = info.getPhone() == null ? "" : info.getPhone();
                    String personName = info.getPerson() == null ? "" : info.getPerson();
                    msgBody = msgBody == null ? "" : msgBody;
                    // Milliseconds become whole seconds stored in an int; for example, 1,500,999
                    // ms gives 1500.
                    int date = (int) (info.getDate().getTime() / 1000);
    				int ret = adapter.insertSmsUdisk(msgType, phoneNum, personName, msgBody, date);
                    // A negative return marks the message failed and skips the progress update, so
                    // finishCount counts only successful inserts.
                    if (ret < 0) {
                    	if (!failedList.contains(info)) {
                    		failedList.add(info);
    					}
                        continue;
                    }
                    if (!successList.contains(info)) {
                    	successList.add(info);
                    }
    				count++;
    				progress.setFinishCount(count);
    				// For example, 3 successes out of 12 messages give 3 * 100.0 / 12 = 25.0; both
    				// percentages get the same value.
    				progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                    progress.setAllProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                    progress.setMessage(mContext.getString(R.string.sync_sms_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
    				postProgressMessage(progress);
    			}
        } catch(DeviceException e) {
            // Device errors mark every unwritten message failed and are rethrown; all exceptions
            // leave the method after the upload is closed.
            for (SMSInfo pending : smsInfoList) {
                if (!successList.contains(pending)) {
                    failedList.add(pending);
                }
            }
            log.w(TAG, "sync sms failed failedList " + failedList.size());
            throw e;
        } finally {
            // Close errors are printed and swallowed so they cannot replace an exception already
            // leaving the try.
            try {
                adapter.closeSmsUdisk();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public Collection<SMSInfo> getFailedList() {
    	return failedList;
    }

    public Collection<SMSInfo> getSuccessList() {
        return successList;
    }
    
    public void setAll(boolean isAll) {
		this.isAll = isAll;
	}
    
    @Override
    public void setCanceled(boolean canceled) {
        // setCanceled and setExTaskCanceled share this local flag but set different adapter flags;
        // exec stops on any of the three.
        isCanceled = canceled;
	    HMIAdapter adapter = HMIAdapter.getInstance();
	    adapter.setCanceled(isCanceled);
    }    
    
    @Override
    public void setExTaskCanceled(boolean canceled) {
        isCanceled = canceled;
	    HMIAdapter adapter = HMIAdapter.getInstance();
	    adapter.setExCanceled(isCanceled);
    }
    
	public void setSmsInfoList(Collection<SMSInfo> smsInfoList) {
		this.smsInfoList = smsInfoList;
	}
	
	public void setType(FileType type) {
        this.type = type;
    }
	
	public void setUnSelectList(Collection<SMSInfo> unSelectList) {
		this.unSelectList = unSelectList;
	}
}
