/*
 * Searches the local network for a device by repeatedly multicasting an SSDP M-SEARCH request and
 * turning each reply into a DeviceInfo. startMonitor opens a socket and posts the first message to
 * a private HandlerThread. Each sendMessage run sends one request, waits up to 10 s for a reply,
 * and reports it through onDeviceDiscover or reports onMonitorError; it then schedules the next
 * run 3 s later. The loop continues only while the same socket stays open, so stopMonitor ends it
 * by closing and clearing mSocket, and release also quits the thread.
 */
package com.garlanix.cloud.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.disk.log.HMLog;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SimpleDeviceMonitor extends AbsDeviceMonitor {
    private static final String TAG = SimpleDeviceMonitor.class.getSimpleName();
    private static final int WHAT_SEND_MSG = 1;
    private DatagramSocket mSocket;
    /**
     * The defaults are the standard SSDP multicast address and port; both can be overridden with
     * system properties.
     */
    private static final String sHost = System.getProperty("garlanix.ssdp.host", "239.255.255.250");
    private static final int sPort = Integer.getInteger("garlanix.ssdp.port", 1900);
    /**
     * Random number from 0 to 65534, fixed per instance and sent in the Hame header of every
     * request.
     */
    private String mRandom = String.valueOf((int) (Math.random() * 0xFFFF));
    private final String mSendData = "HameCould \r\nM-SEARCH * HTTP/1.1\r\nMX: 3\r\nST:urn:schemas-upnp-org:device:MediaServer:1\r\nHOST: " + sHost + ":" + sPort + "\r\nMAN:\"ssdp:discover\"\r\nHame:" + mRandom + "\r\n\r\n";
    private static final long DELAY_TIME = 3000;
    private CheckHandler mCheckHandler;
    private volatile Looper mCheckLooper;
    private HMLog log = new HMLog("device");
    private static Object object = new Object();
    private boolean isDeviceInit = false;

    public SimpleDeviceMonitor() {
        HandlerThread thread = new HandlerThread("SimpleDeviceMonitor");
        thread.start();
        mCheckLooper = thread.getLooper();
        mCheckHandler = new CheckHandler(mCheckLooper, this);
    }

    private void sendMessage() {
        // Takes a local copy so the check at the end can tell whether stopMonitor or a restart
        // replaced or cleared the socket during this run.
        DatagramSocket socket = mSocket;
        try {
            log.i(TAG, "正在发送");
            byte[] sendData = mSendData.getBytes();
            InetAddress inetAddress = InetAddress.getByName(sHost);
            DatagramPacket dp = new DatagramPacket(sendData, sendData.length, inetAddress, sPort);
            socket.send(dp);
            log.i(TAG, "正在接收");
            byte[] recData = new byte[1024];
            // Only the first 1024 bytes of a reply are read. The receive blocks for up to the 10 s
            // timeout; a timeout, or a socket closed by stopMonitor, throws and leads to
            // onMonitorError.
            DatagramPacket dpRec = new DatagramPacket(recData, 1024, InetAddress.getByName(sHost), sPort);
            socket.receive(dpRec);
            byte[] reData = dpRec.getData();
            String res = new String(reData, 0, dpRec.getLength());
            log.i(TAG, "接收到:" + res);
            // Only one reply is taken per run.
            DeviceInfo info = DeviceInfo.builder(res);
            onDeviceDiscover(info);
        } catch (Exception e) {
            log.i(TAG, "send error" + e.toString());
            onMonitorError();
        }
        Log.i("devtrace", "未知原因停止了设备监听 mSocket= " + mSocket);
        // Synchronized with startMonitor and stopMonitor. With no replies, each cycle takes about
        // 13 s: up to 10 s of waiting plus the 3 s delay.
        synchronized (this) {
            if (mSocket != null && mSocket == socket && !mSocket.isClosed()) {
                mCheckHandler.sendEmptyMessageDelayed(WHAT_SEND_MSG, DELAY_TIME);
            }
        }
    }

    @Override
    public synchronized void startMonitor() {

        Log.i("devtrace", "startMonitor  mSocket= " + mSocket + " isDeviceInit = " + isDeviceInit);
        // A second call while a socket is open does nothing, so the loop is never started twice.
        if (mSocket == null) {
            Log.i("devtrace", "开始监听设备-------------------");
            try {
                mSocket = new DatagramSocket();
                mSocket.setSoTimeout(1000 * 10);
                // The first request is sent at once on the handler thread; later ones are
                // scheduled by sendMessage itself.
                mCheckHandler.sendEmptyMessage(WHAT_SEND_MSG);
                onStartMonitor();
            } catch (Exception e) {
                log.e(TAG, e.getMessage(), e);
            }
        }

    }

    @Override
    public synchronized void stopMonitor() {
        // Pending runs are removed first; a run already on the handler thread sees the socket gone
        // and does not reschedule.
        mCheckHandler.removeMessages(WHAT_SEND_MSG);
        if (mSocket != null) {
            Log.i("devtrace", "停止监听设备-------------------");
            mSocket.close();
            mSocket = null;

            onStopMonitor();
        }
    }

    @Override
    public void release() {
        stopMonitor();
        // Quitting the looper is final: messages posted after release are not handled, so
        // startMonitor cannot restart the loop on this instance.
        mCheckLooper.quit();
    }

    @Override
    public void setDeviceInit(boolean deviceInit) {
        this.isDeviceInit = deviceInit;
    }

    private static final class CheckHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the monitor alive; once it is collected,
         * messages are ignored.
         */
        private WeakReference<SimpleDeviceMonitor> weakReference;

        public CheckHandler(Looper looper, SimpleDeviceMonitor monitor) {
            super(looper);
            weakReference = new WeakReference<>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            SimpleDeviceMonitor monitor = weakReference.get();
            if (monitor != null) {
                int what = msg.what;
                switch (what) {
                    case WHAT_SEND_MSG: {
                        monitor.sendMessage();
                        break;
                    }
                }
            }
        }
    }
}
