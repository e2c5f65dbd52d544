/*
 * Searches for a device on the local network over UDP: a text search request is multicast to
 * mHost:mPort every DELAY_TIME ms from a HandlerThread, while a ReceiveTask thread blocks on the
 * same socket reading replies. Each reply is parsed by DeviceInfo.builder, and the first one
 * reporting storage is posted to the OnCheckDeviceListener on the main thread and ends monitoring.
 * isChecking links the parts: startMonitor and stopMonitor flip it under the object's lock, and
 * the receive loop runs only while it is true. release quits the HandlerThread's looper, so
 * periodic sending cannot run again afterwards.
 */
package com.garlanix.cloud.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.garlanix.cloud.model.DeviceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 描述：设备 监控 代理 (用于监控设备)--仅Udp 有效
 */
@Deprecated
public class DeviceMonitorDelegate {
    private static final String TAG = DeviceMonitorDelegate.class.getSimpleName();

    private static final boolean DEBUG = false;
    /**
     * 端口
     */
    private int mPort = 1900;
    /**
     * 地址
     */
    private final String mHost = "239.255.255.250";
    /**
     * 发送间隔
     */
    private static final long DELAY_TIME = 3 * 1000;

    /**
     * Built once per instance, so the random tag stays fixed for its lifetime.
     */
    private final String mSendData;
    private OnCheckDeviceListener mListener;
    private boolean isChecking;

    private DatagramSocket mClient;
    private String mRandom;

    private volatile Looper mCheckLooper;
    private Handler mHandler;
    private CheckHandler mCheckHandler;

    public DeviceMonitorDelegate() {
        // A tag from 0 to 65534, e.g. 0.5 * 65535 truncates to 32767, written into every search
        // request.
        mRandom = String.valueOf((int) (Math.random() * 65535));
        // 通信协议
        mSendData = "HameCould \r\n" +
                "M-SEARCH * HTTP/1.1\r\n" +
                "MX: 3\r\n" +
                "ST:urn:schemas-upnp-org:device:MediaServer:1\r\n" +
                "HOST: 239.255.255.250:" + mPort + "\r\n" +
                "MAN:\"ssdp:discover\"\r\n" +
                "Hame:" + mRandom + "\r\n\r\n";

        isChecking = false;
        // 用于定时发送搜索消息
        HandlerThread thread = new HandlerThread("DeviceMonitorDelegate");
        // The thread starts here and stops only in release; its Looper drives the timed sends.
        thread.start();
        mCheckLooper = thread.getLooper();
        mCheckHandler = new CheckHandler(mCheckLooper, this);
    }


    public synchronized void startMonitor() {
        // Calls made while already checking do nothing.
        if (!isChecking) {
            isChecking = true;
            try {
                // A socket or receive thread left from an earlier run is closed or interrupted
                // before new ones are made.
                if (mClient != null) {
                    mClient.close();
                }
                if (receiveTask != null && receiveTask.isAlive()) {

                    receiveTask.interrupt();
                }
                mClient = new DatagramSocket();
                // Timeout 0 makes receive block with no limit; the loop ends only after the socket
                // is closed, which throws out of receive, and isChecking is false.
                mClient.setSoTimeout(0); // 阻塞
                receiveTask = new ReceiveTask();
                receiveTask.start();
                // Sends the first request at once; each sendMessage then schedules the next.
                mCheckHandler.sendEmptyMessage(WHAT_SEND_MSG);  //执行发送
                // 通知开始查找设备
                Handler handler = new Handler(Looper.getMainLooper());
                // The listener is captured now, so one set after this point misses this start
                // notice.
                final OnCheckDeviceListener listener = mListener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStartFind();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure here leaves isChecking true, so later startMonitor calls are ignored
                // until stopMonitor runs.
                e.printStackTrace();
            }
        }
    }

    ReceiveTask receiveTask;

    public synchronized void stopMonitor() {
        if (isChecking) {
            // Removing the pending send ends the periodic loop, since each send schedules the
            // next.
            mCheckHandler.removeMessages(WHAT_SEND_MSG);

            if (mClient != null) {
                // Closing the socket is what unblocks the receive thread: a blocking
                // DatagramSocket.receive does not react to interrupt.
                mClient.close();
                mClient = null;
            }
            if (receiveTask != null && receiveTask.isAlive()) {

                receiveTask.interrupt();
                receiveTask = null;

            }
            receiveTask = null;
            isChecking = false;
        }
    }

    class ReceiveTask extends Thread {
        @Override
        public void run() {
            try {
                byte[] message = new byte[1024];
                // The buffer holds 1024 bytes, so a longer reply is truncated; each receive
                // overwrites the packet's address and port with the sender's.
                final DatagramPacket responsePacket = new DatagramPacket(message, message.length, InetAddress.getByName(mHost), mPort);
                // 启动接收消息
                while (isChecking) {
                    try {
                        mClient.receive(responsePacket); // 收不到消息就一直阻塞
                        byte[] data = responsePacket.getData();
                        // Only the getLength() bytes of the current reply are decoded, so bytes
                        // left over from a longer earlier reply are not included.
                        String responseMessage = new String(data, responsePacket.getOffset(), responsePacket.getLength());
                        final DeviceInfo deviceInfo = DeviceInfo.builder(responseMessage);
                        // Replies without storage are ignored and the loop keeps waiting.
                        if (deviceInfo.isExistSD()) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            final OnCheckDeviceListener listener = mListener;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDeviceFound(deviceInfo);
                                    }
                                }
                            });
                            // Runs on the receive thread itself; it closes the socket and clears
                            // isChecking, so the loop ends after this reply.
                            stopMonitor();
                        }
                    } catch (IOException e) {
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 释放搜索任务
     */
    public void release() {
        // The looper quits before stopMonitor, so no queued send runs afterwards.
        mCheckLooper.quit();

        stopMonitor();
    }

    private static final int WHAT_SEND_MSG = 1;

    /**
     * 设备信息的回调,注意可能的异步问题
     *
     * @param listener
     */
    public void setOnCheckDeviceListener(OnCheckDeviceListener listener) {
        mListener = listener;
    }


    /**
     * 发送消息
     */
    private void sendMessage() {
        // send data
        try {
            byte[] sendBuf = mSendData.getBytes();
            InetAddress addr = InetAddress.getByName(mHost);
            DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr, mPort);
            // Send failures are swallowed, and the next attempt is still scheduled DELAY_TIME
            // (3000 ms) later.
            mClient.send(sendPacket);
        } catch (Exception e) {
        }
        // 延时消息
        mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME); // 3秒发送一次
    }

    private static final class CheckHandler extends Handler {

        /**
         * A weak reference lets the delegate be collected while delayed messages sit on the
         * looper.
         */
        private WeakReference<DeviceMonitorDelegate> weakReference;

        public CheckHandler(Looper looper, DeviceMonitorDelegate delegate) {
            super(looper);
            weakReference = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceMonitorDelegate delegate = weakReference.get();
            // Once the delegate is collected, the message is dropped and no further send is
            // scheduled, which ends the loop.
            if (delegate != null) {
                int what = msg.what;
                switch (what) {
                    case WHAT_SEND_MSG: // 发送消息
                        delegate.sendMessage();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    public interface OnCheckDeviceListener {
        void onStartFind();

        void onDeviceFound(@NonNull DeviceInfo deviceInfo);
    }
}
