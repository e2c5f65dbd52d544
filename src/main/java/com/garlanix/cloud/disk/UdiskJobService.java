/*
 * Runs as a scheduled job that starts a drive search when none is connected and relays each device
 * state change to the app as a local broadcast. onStartJob registers the service as the device
 * manager's delegate and starts the search. onDeviceStateChanged then receives the results,
 * finishes the job on the first connection and searches again while the drive is still
 * disconnected.
 */
package com.garlanix.cloud.disk;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garlanix.cloud.model.DeviceInfo;

@TargetApi(21)
public class UdiskJobService extends JobService implements DeviceDelegate {
    private int jobId = -1;
    private DeviceMangerImpl deviceManger;
    /**
     * Parameters of the running job; cleared after jobFinished so the job is finished only once.
     */
    JobParameters params;
    /**
     * False for the job's first search and set true once it starts, so every later search passes
     * true.
     */
    private boolean isInit = false;

    @Override
    public void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo) {
        Log.i("UdiskDebug", " job service onDeviceStateChanged deviceState = " + deviceState + " deviceInfo= " + deviceInfo);
        Intent intent = new Intent("com.garlanix.cloud.deviceStateChanged");
        intent.putExtra("state", deviceState);
        intent.putExtra("deviceInfo", deviceInfo);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (deviceState == DeviceState.Connected && params != null) {
            // Passing false asks the scheduler not to reschedule the job.
            jobFinished(params, false);
            params = null;
        }
        // A connected drive whose type reads as 1 gets no further handling here.
        if (deviceState == DeviceState.Connected && deviceInfo != null &&
                String.valueOf(deviceInfo.getUdiskType()).equals("1")) {
            return;
        }

        if (!deviceManger.isConnected()) {
            deviceManger.searchDevice(isInit);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        this.jobId = params.getJobId();
        this.params = params;
        deviceManger = DeviceMangerImpl.getInstance();
        boolean searching = false;

        if (!deviceManger.isConnected()) {
            searching = true;
            deviceManger.setDeviceDelegate(this);
            deviceManger.searchDevice(false);
            isInit = true;
        }
        Log.i("UdiskDebug", " schedule job onStartJob");
        // Returning true keeps the job running after this method returns. jobFinished is
        // called once the device connects.
        return searching;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to retry the job after it is stopped.
        return false;
    }
}
