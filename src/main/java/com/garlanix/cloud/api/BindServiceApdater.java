/*
 * Keeps one process-wide binding to DeviceService and hands out the service's binder as a
 * DeviceManger. The first getInstance call stores its context and binds with BIND_AUTO_CREATE, so
 * the service is created if needed. Later calls return the same instance and ignore their context.
 * When the connection comes up, the binder is cast, and the BinderCallBack registered at that
 * moment is told whether the device is connected. getDeviceManger returns null before then and
 * after the service disconnects.
 */
package com.garlanix.cloud.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceService;
import com.garlanix.cloud.device.DeviceState;

public class BindServiceApdater {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BindServiceApdater instance;
    private Context mContext;
    private DeviceManger mDeviceManger;

    private BindServiceApdater() {
    }

    // 绑定服务
    private BindServiceApdater(Context context) {

        this.mContext = context;
        // 启动并绑定后台DeviceService
        context.bindService(new Intent(context, DeviceService.class), mDeviceServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 单例
     */
    public static BindServiceApdater getInstance(Context context) {

        if (instance == null) {
            synchronized (BindServiceApdater.class) {
                // The second check, made under the lock, stops two threads that both saw null from
                // binding twice.
                if (instance == null) {
                    instance = new BindServiceApdater(context);
                }
            }
        }
        return instance;
    }

    /**
     * 与服务进行绑定
     */
    private ServiceConnection mDeviceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            mDeviceManger = (DeviceManger) iBinder;

            BinderCallBack callBack = binderCallBack;

            // When connected, the disk type is sent as text, or as an empty string if there is no
            // device info; when disconnected, an empty string is always sent.
            if (mDeviceManger.isConnected()) {
                if (callBack != null)
                    callBack.onDeviceStateChanged(DeviceState.Connected, mDeviceManger.getDeviceInfo() != null ? "" + mDeviceManger.getDeviceInfo().getUdiskType() : "");
            } else {
                if (callBack != null)
                    callBack.onDeviceStateChanged(DeviceState.Disconnected, "");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            mDeviceManger = null;
        }
    };
    private BinderCallBack binderCallBack;

    public void setBinderCallBack(BinderCallBack binderCallBack) {
        this.binderCallBack = binderCallBack;
    }

    public DeviceManger getDeviceManger() {

        return mDeviceManger;
    }

    public interface BinderCallBack {

        void onDeviceStateChanged(DeviceState state, String udiskType);
    }

    public void unbindService() {
        // Uses the context stored by the first getInstance call; the instance stays set, so a
        // later getInstance does not bind again.
        mContext.unbindService(mDeviceServiceConnection);
    }
}
