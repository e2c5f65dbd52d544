/*
 * Base class for device monitors: subclasses do the discovery work and report through the
 * protected on* methods, which pass each event to one registered DeviceMonitorListener on the main
 * thread through a Handler bound to the main Looper. The listener is checked when the event is
 * raised, so an event raised before setDeviceMonitorListener is dropped, not queued. Subclasses
 * supply the lifecycle: startMonitor, stopMonitor, release, and setDeviceInit, which
 * DeviceMangerImpl calls to report whether setting up a found device worked.
 */
package com.garlanix.cloud.device;

import android.os.Handler;
import android.os.Looper;

import com.garlanix.cloud.model.DeviceInfo;

public abstract class AbsDeviceMonitor {
    private Handler mMainHandler;
    private DeviceMonitorListener mDeviceMonitorListener;

    public AbsDeviceMonitor() {
        // The Handler uses the main Looper whatever thread builds the monitor, so every posted
        // callback runs on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    protected void onDeviceDiscover(final DeviceInfo deviceInfo) {
        if (mDeviceMonitorListener != null) {
            // 回调在主线程执行
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the Runnable runs, so a listener cleared
                    // between posting and running is not called, and one swapped in meanwhile gets
                    // the event.
                    DeviceMonitorListener listener = mDeviceMonitorListener;
                    if (listener != null) {
                        listener.onDeviceDiscover(AbsDeviceMonitor.this, deviceInfo);
                    }
                }
            });
        }
    }

    protected void onStartMonitor() {
        if (mDeviceMonitorListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceMonitorListener.onStartMonitor(AbsDeviceMonitor.this);
                }
            });
        }
    }

    protected void onStopMonitor() {
        if (mDeviceMonitorListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceMonitorListener.onStopMonitor(AbsDeviceMonitor.this);
                }
            });
        }
    }

    protected void onMonitorError() {
        if (mDeviceMonitorListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceMonitorListener.onMonitorError(AbsDeviceMonitor.this);
                }
            });
        }
    }

    /**
     * Receives whether initialisation of the discovered device succeeded; each subclass decides
     * how to use it.
     */
    public abstract void setDeviceInit(boolean isSuccess);
    public abstract void startMonitor();
    public abstract void stopMonitor();
    public abstract void release();

    /**
     * Only one listener is held; a second call replaces the first, and null makes later events be
     * dropped.
     */
    public void setDeviceMonitorListener(DeviceMonitorListener listener) {
        this.mDeviceMonitorListener = listener;
    }

    public interface DeviceMonitorListener {

        void onStartMonitor(AbsDeviceMonitor deviceMonitor);

        void onStopMonitor(AbsDeviceMonitor deviceMonitor);

        void onDeviceDiscover(AbsDeviceMonitor deviceMonitor, DeviceInfo deviceInfo);

        void onMonitorError(AbsDeviceMonitor deviceMonitor);
    }
}
