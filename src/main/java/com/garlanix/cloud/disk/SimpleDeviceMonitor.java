/*
 * Polls the adapter for an external drive on a private background thread and reports what it finds
 * through the base monitor callbacks. Each poll runs sendMessage on that thread's looper and
 * queues the next poll three seconds later, so a single pending message keeps the loop going. A
 * found device triggers onDeviceDiscover and resets the failure count; once the count passes
 * three, a null result stops polling and calls onMonitorError. startMonitor begins the loop only
 * while the device is not marked initialised, and release quits the thread for good.
 */
package com.garlanix.cloud.disk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.DeviceInfo;

import java.lang.ref.WeakReference;

public class SimpleDeviceMonitor extends AbsDeviceMonitor {
    /**
     * Gap between polls in milliseconds, 3 * 1000 = 3000.
     */
    private static final long DELAY_TIME = 3 * 1000;
    private static final int WHAT_SEND_MSG = 1;
    private static final String TAG = SimpleDeviceMonitor.class.getSimpleName();
    private CheckHandler mCheckHandler;
    /**
     * Looper of the polling thread; release quits it, and polls still queued then never run.
     */
    private volatile Looper mCheckLooper;
    private static Object object = new Object();

    private HMLog log = new HMLog("device");
    // 设备获取失败次数
    private int count = 0;
    /**
     * Set from outside via setDeviceInit; while it is true, startMonitor queues no poll.
     * stopMonitor and release clear it.
     */
    private boolean isDeviceInit = false;
    private boolean isStopped = false;

    public SimpleDeviceMonitor() {
        HandlerThread checkHandlerThread = new HandlerThread("SimpleDeviceMonitor");
        checkHandlerThread.start();
        mCheckLooper = checkHandlerThread.getLooper();
        mCheckHandler = new CheckHandler(mCheckLooper, this);
    }

    /**
     * Runs on the polling thread. Removing before each resend keeps at most one poll queued. Trace
     * of the null branch: failures one to three leave count at 1, 2 and 3 with the next poll
     * queued; the fourth makes it 4 > 3, so stopMonitor removes the poll just queued and the error
     * is reported.
     */
    private void sendMessage() {
        try {
            DeviceInfo deviceInfo = HMIAdapter.getInstance().searchUdiskInfo();
            if (deviceInfo != null) {
                log.w(TAG, "searchUdiskInfo deviceInfo " + deviceInfo.toString());
                log.w(TAG, " get deviceInfo ok--> count: " + count);
                onDeviceDiscover(deviceInfo);
                mCheckHandler.removeMessages(WHAT_SEND_MSG);
                mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
                count = 0;
            } else {
                mCheckHandler.removeMessages(WHAT_SEND_MSG);
                mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
                count++;
                log.w(TAG, " get deviceInfo fail count++: " + count);

                if (count > 3) {
                    log.w(TAG, " count > 3 onMonitorError ");
                    stopMonitor();
                    isStopped = true;
                    count = 0;
                    onMonitorError();
                }
            }
        } catch (Exception e) {
            // An exception reports an error but keeps polling, and unlike the null branch it does
            // not test the count against the limit.
            mCheckHandler.removeMessages(WHAT_SEND_MSG);
            log.w(TAG, "sendMessage error" + e.toString());
            count++;
            log.w(TAG, " get deviceInfo exception count++: " + count);
            onMonitorError();
            mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
        }
    }

    @Override
    public boolean isInitted() {
        return isDeviceInit;
    }

    @Override
    public boolean isMonitorStopped() {
        // True once sendMessage has stopped polling after the fourth failure in a row, until the
        // next startMonitor.
        return isStopped;
    }

    @Override
    public synchronized void release() {
        stopMonitor();
        isDeviceInit = false;
        mCheckLooper.quit();
    }

    @Override
    public void setDeviceInit(boolean deviceInit) {
        isDeviceInit = deviceInit;
    }

    @Override
    public synchronized void startMonitor(boolean isFirst) {
        log.w(TAG, "SimpleDeviceMonitor startMonitor isDeviceInit = " + isDeviceInit);
        // A poll is queued only when the device is not marked initialised, but onStartMonitor runs
        // either way. With isFirst the first poll waits one full interval; otherwise polling
        // starts at once.
        if (!isDeviceInit) {
            isStopped = false;
            mCheckHandler.removeMessages(WHAT_SEND_MSG);
            if (isFirst) {
                mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
            } else {
                mCheckHandler.sendEmptyMessage(WHAT_SEND_MSG);
            }
        }
        onStartMonitor();
    }

    @Override
    public synchronized void stopMonitor() {
        // Removing the pending poll ends the loop, because a poll queues the next one only while
        // it runs.
        mCheckHandler.removeMessages(WHAT_SEND_MSG);
        count = 0;
        isDeviceInit = false;
        onStopMonitor();

    }

    /**
     * Holds the monitor through a weak reference, so queued messages do not keep it alive; once it
     * has been collected, messages are dropped.
     */
    private static final class CheckHandler extends Handler {
        private WeakReference<SimpleDeviceMonitor> weakReference;

        public CheckHandler(Looper looper, SimpleDeviceMonitor monitor) {
            super(looper);
            this.weakReference = new WeakReference<>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            SimpleDeviceMonitor monitor = weakReference.get();
            if (monitor == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_SEND_MSG: {
                    monitor.sendMessage();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

}
