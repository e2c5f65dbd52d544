/*
 * Base for device monitors. Subclasses implement init, start, stop and release, and call the
 * protected on* hooks to report events. Each hook posts to a Handler built on the main looper in
 * the constructor, so the listener is always called on the main thread, whatever thread raised the
 * event. isMonitorStopped reports false unless a subclass overrides it.
 */
package com.garlanix.cloud.disk;

import android.os.Handler;
import android.os.Looper;

import com.garlanix.cloud.model.DeviceInfo;

public abstract class AbsDeviceMonitor {

    private Handler mMainHandler;
    private DeviceMonitorListener mDeviceMonitorListener;

    public abstract void setDeviceInit(boolean init);

    public abstract boolean isInitted();

    public abstract void startMonitor(boolean init);

    public abstract void stopMonitor();

    public abstract void release();

    public AbsDeviceMonitor() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops event delivery.
     */
    public void setDeviceMonitorListener(DeviceMonitorListener listener) {
        mDeviceMonitorListener = listener;
    }

    public boolean isMonitorStopped() {
        return false;
    }

    protected void onStartMonitor() {
        // The listener is captured when the event is posted, so the callback goes to whoever was
        // registered when it was raised.
        final DeviceMonitorListener listener = mDeviceMonitorListener;
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartMonitor(AbsDeviceMonitor.this);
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

    /**
     * deviceInfo is final so the posted Runnable can carry it to the main thread.
     */
    protected void onDeviceDiscover(final DeviceInfo deviceInfo) {
        if (mDeviceMonitorListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceMonitorListener.onDeviceDiscover(AbsDeviceMonitor.this, deviceInfo);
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
     * Each callback receives the monitor that raised it and runs on the main thread.
     */
    public interface DeviceMonitorListener {

        void onStartMonitor(AbsDeviceMonitor monitor);


        void onStopMonitor(AbsDeviceMonitor monitor);


        void onDeviceDiscover(AbsDeviceMonitor monitor, DeviceInfo deviceInfo);


        void onMonitorError(AbsDeviceMonitor monitor);
    }
}
