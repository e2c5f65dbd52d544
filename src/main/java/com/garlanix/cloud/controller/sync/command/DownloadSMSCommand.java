/*
 * Fetches the SMS messages of each selected folder from the device page by page, then saves them
 * one at a time through LocalSmsDao and posts progress after each save. setSelectList must be
 * called before exec; with a null or empty selection exec returns at once. Saved messages collect
 * in successList, and LocalSmsDao is handed failedList to fill. Both sets are recreated on each
 * exec and read afterwards through the getters. A cancel through this command's flag or
 * HMIAdapter's flag stops the loop and posts a cancel, and a failed save throws DeviceException.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;
import android.net.Uri;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.provider.LocalSmsDao;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DownloadSMSCommand extends DeviceCommand<Void>{
	
	/**
	 * Messages requested per call. For example, 130 messages take pages of 60, 60 and 10, and then
	 * a fourth call returns an empty page that ends the loop.
	 */
	private static int PAGE_SIZE = 60;
	
	private String dirId;
	private List<FileInfo> selectList = new ArrayList<FileInfo>();
	
	private List<SMSInfo> smsInfoList = new ArrayList<SMSInfo>();
	
	/**
	 * Hash sets keep a message that is equal by SMSInfo's equals only once.
	 */
	private Collection<SMSInfo> failedList = new HashSet<SMSInfo>();
	private Collection<SMSInfo> successList = new HashSet<SMSInfo>();
	
	private boolean isCanceled = false;
	
	public DownloadSMSCommand(Context context) {
		super(context);
	}
	
	/**
	 * Joins the messages of all selected folders in selectList order. Any exception from
	 * HMIAdapter propagates to exec.
	 */
	private List<SMSInfo> getAllSmsList() throws DeviceException{
		List<SMSInfo> result = new ArrayList<SMSInfo>();
		for(FileInfo selectFileInfo : selectList){
			List<SMSInfo> smsList = new ArrayList<SMSInfo>();
			int offset = 0;
			List<SMSInfo> smsBufferList;
			// page through the messages until an empty page is returned
			do {
				// The offset is the number of messages already fetched for this folder, so each
				// page continues where the last one ended.
				offset = smsList.size();
				smsBufferList = HMIAdapter.getInstance().getSMSListUdisk(selectFileInfo.getId(), selectFileInfo.getName(), "", offset, PAGE_SIZE);
				if(smsBufferList != null){
					smsList.addAll(smsBufferList);
				}
				log.i("denglin", "smsBufferList = " + (smsBufferList != null ? smsBufferList.size() : 0));
			} while (smsBufferList!= null && !smsBufferList.isEmpty());
			result.addAll(smsList);
		}
		return result;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		
		LocalSmsDao localSmsDao = new LocalSmsDao(mContext);
		int number;
		DefaultProgress defaultProgress = new DefaultProgress();
		// Fresh sets per run, so sets returned by the getters after an earlier run are left
		// unchanged.
		failedList = new HashSet<SMSInfo>();
		successList = new HashSet<SMSInfo>();
		if(selectList == null || selectList.isEmpty()){
			return null;
		}
		for(FileInfo selectFileInfo : selectList){
			number = StringUtils.getStrInBrackets(selectFileInfo.getName());
		}
		try {
			// Listing failures are logged and rethrown as DeviceException before anything is
			// saved.
			smsInfoList = getAllSmsList();
		}catch(Exception e){
			log.w("denglin", " getAllSmsList e = " + e.getMessage());
			throw new DeviceException(e);
		}
		defaultProgress.setTotalCount(smsInfoList.size());
		Uri SMS_INBOX = Uri.parse("content://sms/");
		if(SMS_INBOX == null){
			return null;
		}
		
		for(int i = 0; i < smsInfoList.size(); i++){
			// Cancel is checked before each message, so it takes effect between saves and messages
			// already saved stay saved.
			if(!isCanceled && !HMIAdapter.getInstance().isCanceled()){
				SMSInfo smsInfo = smsInfoList.get(i);
				// A false return aborts the whole run. Messages saved before this one remain in
				// successList.
				if(!localSmsDao.saveData(smsInfo,failedList)){
					log.w("denglin", " saveData failed  " + smsInfo.getPhone() + smsInfo.getMessage());
					throw new DeviceException("-67");
				}
				if(!successList.contains(smsInfo)){
					successList.add(smsInfo);
				}
				defaultProgress.setFinishCount(i + 1);
				// The percentage is finished over total, so 3 of 8 gives 37.5.
				defaultProgress.setProgressPercent(defaultProgress.getFinishCount() * 100.0 / defaultProgress.getTotalCount());
				defaultProgress.setMessage(mContext.getString(R.string.download_sms_loading) + " " + defaultProgress.getFinishCount() + "/" + defaultProgress.getTotalCount());
				postProgressMessage(defaultProgress);
			}else{
				postCancel();
				break;
			}
		}
		log.w("denglin", " saveData successList.size  " + successList.size());
		return null;
	}
	
	public Collection<SMSInfo> getFailedList(){
		return failedList;
	}
	
	public Collection<SMSInfo> getSuccessList(){
		return successList;
	}
	
	@Override
	public void setCanceled(boolean flag){
		isCanceled = flag;
		HMIAdapter.getInstance().setCanceled(isCanceled);
	}
	
	public void setDirId(String dirId){
		this.dirId = dirId;
	}
	
	public void setSelectList(List<FileInfo> selectList){
		this.selectList = selectList;
	}
}
