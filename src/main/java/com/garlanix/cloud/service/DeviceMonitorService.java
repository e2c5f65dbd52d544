/*
 * Finds storage devices on the local network by repeatedly multicasting an SSDP-style M-SEARCH
 * datagram and parsing the replies. onCreate registers an exit receiver, and onStart builds the
 * shared socket and packet before starting a sender thread and a receiver thread. Both threads use
 * mSendSocket and run until mThreadDisable becomes true. A reply creates a new DiskInfo in
 * AppContext.mDiskHelper only while no cloud disk is listed; otherwise it just refreshes the port
 * stored for that IP. Every parsed reply ends with an update broadcast.
 */
package com.garlanix.cloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.helper.PhoneHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 
 * 设备检测服务
 * 
 */
public class DeviceMonitorService extends Service {
	private Context mContext;
	private boolean mThreadDisable = false;
	private DatagramSocket mSendSocket = null;
	private DatagramPacket mSendPacket = null;
	/**
	 * Read from a system property, defaulting to 1900, the standard SSDP port; it is also written
	 * into the HOST header below.
	 */
	private int mPort = Integer.getInteger("garlanix.ssdp.port", 1900);
	final String mHost = System.getProperty("garlanix.ssdp.host", "239.255.255.250");
	public final String TAG = "disk_device_monitor";
	/**
	 * Random value from 0 to 65534, sent in the Hame header; field initializers run in order, so
	 * mSendData already sees mPort and mRandom.
	 */
	private String mRandom = String.valueOf((int) (Math.random() * 65535));
	final String mSendData = "HameCould " + "\r\n" + "M-SEARCH * HTTP/1.1\r\n" + "MX: 3\r\n"
	        + "ST:urn:schemas-upnp-org:device:MediaServer:1\r\n" + "HOST: 239.255.255.250:" + mPort + "\r\n"
	        + "MAN:\"ssdp:discover\"\r\n" + "Hame:" + mRandom + "\r\n" + "\r\n";

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Registered once per instance and undone by unregisterReceiver in onDestroy.
		registerMessage();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The socket must exist before the two threads start, because both read mSendSocket.
		super.onStart(intent, startId);
		// 初始化UDP连接
		initUDPSocket();
		// 持续发起搜索请求广播
		startMonitor();
		// 启动接收监听
		monitorBoxResponse();
	}

	public void initUDPSocket() {
		// Clearing the flag lets the loops run again after an earlier stop.
		mThreadDisable = false;
		try {
			// The system picks the local port, and replies come back to it, so this one socket
			// both sends and receives.
			mSendSocket = new DatagramSocket();
			// The 2-second timeout makes receive throw; the inner catch absorbs it, so the loop
			// rechecks mThreadDisable at least every 2 seconds.
			mSendSocket.setSoTimeout(2000);
			// If anything here fails, the fields keep their old values or stay null;
			// searchDMRDevices skips sending when the socket is null.
			mSendPacket = new DatagramPacket(mSendData.getBytes(), mSendData.length(), InetAddress.getByName(mHost), mPort);
		} catch (Exception e) {
			AppContext.writeLog(TAG, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the flag ends every loop, and closing the socket makes a blocked receive fail at
		// once.
		mThreadDisable = true;
		unregisterReceiver(mListenerReceiver);
		if (mSendSocket != null) {
			mSendSocket.close();
		}
	}

	/**
	 * The argument is in milliseconds; an interrupt only ends the sleep early and is logged.
	 */
	private void waitMin(int min) {
		try {
			Thread.sleep(min);
		} catch (InterruptedException e) {
			Log.d("xiege", e.toString());
		}
	}

	/**
	 * 确认盒子响应
	 */
	public void monitorBoxResponse() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {    
					// One 1024-byte buffer is reused for every reply, so longer datagrams are cut
					// off.
					byte[] message = new byte[1024];
					DatagramPacket response = new DatagramPacket(message, message.length, InetAddress.getByName(mHost), mPort);

					while (!mThreadDisable) {
						try {
							mSendSocket.receive(response);
							String strResponse = new String(response.getData());
							// 解析SSID字段
							int hame_pos = strResponse.indexOf("SSID:");
							// Each field is the text after its label up to the next CRLF, trimmed;
							// for example, "SSID: Box1\r\n" gives "Box1". A missing label or CRLF
							// leaves the value empty.
							String hameSSID = "";
							if (hame_pos >= 0) {
								String hameStr = strResponse.substring(hame_pos + 5, strResponse.length());
								int endPos = hameStr.indexOf("\r\n");
								if (endPos > 0) {
									hameSSID = hameStr.substring(0, endPos).trim();
								}
							}
							// 解析Mac字段
							int mac_pos = strResponse.indexOf("MAC:");
							String mac = "";
							if (mac_pos >= 0) {
								String macStr = strResponse.substring(mac_pos + 4);
								int end_pos = macStr.indexOf("\r\n");
								if (end_pos > 0) {
									mac = macStr.substring(0, end_pos).trim();
								}
							}
							// 解析SD字段
							int sd = strResponse.indexOf("SD:");
							String sd_exsit = "";
							if (sd >= 0) {
								String sdStr = strResponse.substring(sd + 3);
								int end_pos = sdStr.indexOf("\r\n");
								if (end_pos > 0) {
									sd_exsit = sdStr.substring(0, end_pos).trim();
								}
							}
							// 获取dmr描述文件的路径
							String dmrPath = StringUtil.parserPacket(strResponse);
							// If no CRLF follows, substring(0, -1) throws, and the inner catch
							// drops the whole reply without a broadcast.
							String usn = strResponse.substring(strResponse.indexOf("USN:") + 4);
							int pos = usn.indexOf("\r\n");
							usn = usn.substring(0, pos);

							String str1 = dmrPath.substring(dmrPath.indexOf("//") + 2);
							String dmrIp = str1.substring(0, str1.indexOf(":"));

							int dmrPort = Integer.parseInt(str1.substring(str1.indexOf(":") + 1, str1.length()));
							// 判断容错性及确认当前客户端没有连接设备
							if (!AppContext.mDiskHelper.checkDiskExists(dmrIp) && AppContext.mDiskHelper.getCloudDiskList().size() == 0) {
								DiskInfo disk = new DiskInfo();
								disk.name = hameSSID;
								disk.type = 1;
								disk.mac = mac;
								disk.port = dmrPort;
								disk.udn = usn;
								disk.url = dmrIp;
								disk.sd = sd_exsit;
								AppContext.writeLog("denglin", "search device disk.name = " + disk.name + "  sd_exsit disk.sd= " + sd_exsit);
								// Only devices reporting SD value "1" are initialised and added to
								// the list, but others can still become the current device below.
								if (sd_exsit.equals("1")) {
									// 初始化Server
									disk.initDevice(mContext);
									// 添加到列表
									AppContext.mDiskHelper.insertDisk(disk);
								}
								// 如果当前没有设备连接,保存最近搜索到设备IP
								if (AppContext.mDiskHelper.getCurDiskType() == 0) {
									AppContext.mDiskHelper.setCurDisk(dmrIp);
									AppContext.writeLog(TAG, "set disk is current:" + dmrIp);
								}
								// 搜索到一次盒子，便不再检查更新
								AppConfig.setIsCheckUpdate(mContext, false);
								AppContext.writeLog(TAG, " url " + dmrIp + ":" + dmrPort + " uuid:" + strResponse);
							} else {
								// 更新IP对应的端口号
								AppContext.mDiskHelper.updateDiskPort(dmrIp, dmrPort);
							}
							// The broadcast goes out for every reply that parses, whether the
							// device is new or known.
							Intent i = new Intent();
							i.setAction("com.garlanix.cloud.update.cdisk.infp");
							mContext.sendBroadcast(i);
						} catch (Exception e) {
							// Per-reply failures, including the receive timeout, are swallowed so
							// that listening continues.
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The socket may also be closed by the sender thread, onDestroy or the exit
					// receiver; closing an already closed DatagramSocket has no effect.
					if (mSendSocket != null) {
						mSendSocket.close();
					}
				}
			}
		}).start();
	}

	/**
	 * 发起HaMeCloud命令
	 */
	public void searchDMRDevices() {
		try {
			if (mSendSocket != null) {
				// The same prebuilt packet is sent on every call.
				mSendSocket.send(mSendPacket);
			}
		} catch (Exception e) {
			AppContext.writeLog(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 开启循环发送M-SEARCH消息，如果wifi网络连接状态正常且已经初始化相关DB和udp
	 */
	public void startMonitor() {
		new Thread() {
			@Override
			public void run() {
				while (!mThreadDisable) {
					// Polls every 500 ms until mDiskHelper exists and getNetworkType returns 2;
					// after that, it sends a request every 5 seconds when getIsSupport(0) is true.
					if (AppContext.mDiskHelper != null) {
						// 若盒子没有可读写的SD卡也支持连接盒子
						if (PhoneHelper.getNetworkType(mContext) == 2) {
							if (AppConfig.getIsSupport(0)) {
								searchDMRDevices();
							}
							waitMin(5000);
						} else {
							waitMin(500);
						}
					}else{
						waitMin(500);
					}
				}
				if (mSendSocket != null) {
					mSendSocket.close();
				}
			}
		}.start();
	}

	/**
	 * 执行Ping方法
	 * 
	 */
	public String pingTest() {
		Process p = null;
		String result = "";
		try {
			String ip = "www.baidu.com";
			p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);// -c 设置发送包的个数 -w 设置超时时间秒数
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}

			String pingAdress = "";
			// Keeps only the first 35 characters of the joined output; shorter output leaves
			// pingAdress empty.
			if (stringBuffer != null && stringBuffer.length() > 35) {
				pingAdress = stringBuffer.toString().substring(0, 35);
			}

			// PING的状态
			AppContext.writeLog(TAG, "result content : " + pingAdress);
			int status = p.waitFor();
			String getGateAwayIp = PhoneHelper.getGateWayIp(mContext);
			// Success needs exit status 0, some output, a known gateway IP, and an output prefix
			// that does not contain that gateway IP.
			if (status == 0 && pingAdress != "" && getGateAwayIp != null && !pingAdress.contains(getGateAwayIp)) {
				result = "successful~";
			}
		} catch (Exception e) {

		} finally {
			AppContext.writeLog(TAG, "result = " + result);
		}
		return result;
	}

	private void startPing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Retries every second while the ping fails and every 3 seconds after a success;
				// the result itself is not kept.
				while (!mThreadDisable) {
					if (pingTest().equals("")) {
						waitMin(1000);
					} else {
						waitMin(3000);
					}
				}
			}
		}).start();
	}

	/**
	 * 程序退出广播监听
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops both loops, unblocks the receiver thread by closing the socket, and stops the
			// service, which then runs onDestroy.
			if (intent.getAction().equals("com.garlanix.cloud.app.exit")) { // 关闭程序广播
				mThreadDisable = true;
				if (mSendSocket != null) {
					mSendSocket.close();
				}
				stopSelf();
			}
		}
	};

	/**
	 * 注册广播监听消息
	 */
	public void registerMessage() {
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("com.garlanix.cloud.app.exit");
		// From API 33 on, the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering
		// broadcasts to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mListenerReceiver, fileter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mListenerReceiver, fileter);
		}
	}
}
