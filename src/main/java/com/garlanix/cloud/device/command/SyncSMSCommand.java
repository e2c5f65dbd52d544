/*
 * Uploads SMS messages from the local store to the device, one adapter call per message, and posts
 * count-based progress. The messages come from explicit ids if any were set, otherwise from the
 * list the caller set, otherwise from a full scan filtered by unSelectList. Each run records
 * outcomes into fresh failure and success sets the caller can read afterwards. The upload session
 * opened by uploadSMSInfoInit is always released.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SyncSMSCommand extends DeviceCommand<Void> {

    private Collection<SMSInfo> smsInfoList;
    private Collection<SMSInfo> unSelectList;
    /**
     * Null until the first exec; each exec replaces both with new empty HashSets and passes them
     * to every uploadSMSInfo call.
     */
    private Collection<SMSInfo> failedList;
    private Collection<SMSInfo> successList;
    private Collection<Long> ids;
    private FileType type;

    private LocalSmsDao mLocalSmsProvider;

    private static final String TAG = SyncSMSCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    public SyncSMSCommand(Context context) {
        super(context);
        mLocalSmsProvider = new LocalSmsDao(context);
    }

    public void setSmsInfoList(Collection<SMSInfo> smsInfoList) {
        this.smsInfoList = smsInfoList;
    }

    public void setUnSelectList(Collection<SMSInfo> unSelectList){
        this.unSelectList = unSelectList;
    }

    public Collection<SMSInfo> getFailedList() {
        return failedList;
    }

    public Collection<SMSInfo> getSuccessList() {
        return successList;
    }

    public void setIds(Collection<Long> ids){
        this.ids = ids;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {

        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        DefaultProgress progress = new DefaultProgress();

        failedList = new HashSet<SMSInfo>();
        successList = new HashSet<SMSInfo>();

        // Ids take priority and overwrite any list set through setSmsInfoList.
        if (ids != null && ids.size() > 0) {
            smsInfoList = mLocalSmsProvider.getDataByIds(ids);
        }

        progress.setFileType(FileType.SmsFile);
        // 如果是全盘扫描，smsInfoList为空
        if (smsInfoList == null || smsInfoList.isEmpty()) {
            progress.setFinishCount(0);
            progress.setMessage(mContext
                    .getString(R.string.sync_sms_loading) + " ......");
            progress.setProgressPercent(progress.getFinishCount() * 100.0
                    / progress.getTotalCount());
            postProgressMessage(progress);

            // The full scan is filtered through ListUtils with unSelectList as set, null included.
            List<SMSInfo> list = getSmsList();
            // 已经没有可以下载的资源了
            if (list.isEmpty()) {
                smsInfoList = new ArrayList<SMSInfo>();
                // This return comes before uploadSMSInfoInit, so there is no session to release.
                return null;
            }

            // 过滤掉不需要下载的文件
            smsInfoList = ListUtils.getNeedDownloadSms(unSelectList, list);

        }

        // Called outside the try, so if it throws no release is attempted.
        hmiAdapter.uploadSMSInfoInit();

        int totalCount = 0;
        int finishCount = 0;

        try {
            totalCount = smsInfoList.size();
            progress.setTotalCount(totalCount);

            postProgressMessage(progress);

            for (SMSInfo temp : smsInfoList) {
                // Progress is updated after each call returns, so with 12 messages the third
                // finished one shows 3/12 and 25.0 percent. The loop has no cancel check.
                hmiAdapter.uploadSMSInfo(temp, totalCount, failedList, successList);
                finishCount++;
                progress.setFinishCount(finishCount);
                progress.setProgressPercent(progress.getFinishCount() * 100.0
                        / progress.getTotalCount());
                progress.setMessage(mContext
                        .getString(R.string.sync_sms_loading)
                        + " "
                        + progress.getFinishCount()
                        + "/"
                        + progress.getTotalCount());
                postProgressMessage(progress);

            }
            GetTypeListCommand getTypeListCommand = new GetTypeListCommand(
                    mContext);
            // Reached only after every message was handed over; an exception from uploadSMSInfo
            // skips this refresh.
            getTypeListCommand.exec(deviceManger);
        } finally {
            try {
                hmiAdapter.uploadSMSInfoRelease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private List<SMSInfo> getSmsList() throws Exception {
        List<SMSInfo> list = mLocalSmsProvider.getAllFromLocal();
        return list;
    }

}
