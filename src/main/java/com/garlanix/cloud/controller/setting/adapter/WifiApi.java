/*
 * Wraps Android's WifiManager for a device controller: it turns Wi-Fi on and off, finds and
 * connects to saved networks, builds WifiConfiguration objects and scans for networks. Two scan
 * paths fill the same WlanInfo list. One asks the device at the DHCP gateway over HTTP for its
 * SSID list and its current bridge. The other converts the phone's own ScanResults through
 * scanResult2wlanInfo. bridgeToSSID sends the chosen network back to the gateway and reports
 * through the ErrorCallBack set by setErrorCallBack. Saved configurations are cached and loaded
 * lazily on the first lookup, and both scans clear and refill the shared dataList, so a list
 * returned earlier changes on the next scan.
 */
package com.garlanix.cloud.controller.setting.adapter;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.api.NetworkAdapter;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.cloud.utils.StringUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance holds its own caches (saved configurations, last scan and result list), so callers
 * that share one instance share those caches.
 */
public class WifiApi {

    private WifiManager mWifiManager = null;
    /**
     * Connection snapshot taken in the constructor and refreshed only by getIPAddress, getWifiInfo
     * and getWifiSsid; the MAC, BSSID, network id and link speed getters read whatever snapshot is
     * current.
     */
    private WifiInfo mWifiInfo = null;
    /**
     * Last ScanResult list read from WifiManager; it stays null until a scan method runs.
     */
    private List<ScanResult> mWifiList = null;
    /**
     * Null until creatWifiLock runs; acquireWifiLock and releaseWifiLock dereference it directly
     * and throw NullPointerException before that.
     */
    private WifiManager.WifiLock mWifiLock = null;
    /**
     * An empty list is the signal to reload from WifiManager, so on a phone with no saved networks
     * every lookup reloads.
     */
    private List<WifiConfiguration> mWifiConfiguration = new ArrayList<>();
    /**
     * Code passed to ErrorCallBack.onError when the bridge request throws.
     */
    public final static int BRIDGE_ERROR = -1;
    private Context context;

    // 当前扫描到的所有wifi信息
    private ArrayList<ScanResult> mAllFoundDevice;

    // 将要添加的wifi数据
    private List<WlanInfo> dataList = new ArrayList<>();

    // 当前桥接的wifi
    private String curBridgeSsid = "";

    /**
     * Used by openWifi's wait loop; as an instance field, its value carries over from one call to
     * the next.
     */
    private long lastTime = 0l;

    private AtomicBoolean isChecking = new AtomicBoolean(false);

    /**
     * Listener notified by bridgeToSSID; null means no notification.
     */
    private ErrorCallBack errorCallBack = null;

    public WifiApi(Context context) {
        // 获得WifiManager对象
        this.mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 获得WifiInfo 对象
        mWifiInfo = mWifiManager.getConnectionInfo();
        mWifiConfiguration = new ArrayList<>();
        // Kept so getGateWayIp can fetch the Wi-Fi service again on each call.
        this.context = context;
    }

    /**
     * Enables Wi-Fi if it is off, then busy-waits without sleeping until the state reaches
     * WIFI_STATE_ENABLED or the time limit passes.
     */
    public boolean openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            long startTime = SystemClock.elapsedRealtime();
            while (checkState() != WifiManager.WIFI_STATE_ENABLED) {
                // The first pass only records the time; later passes keep spinning while the
                // recorded time is less than 3000 ms after startTime, then break even if Wi-Fi is
                // not yet enabled.
                if (lastTime == 0 || lastTime - startTime < 3000) {
                    lastTime = SystemClock.elapsedRealtime();
                } else {
                    break;
                }
            }
        }
        // Returns the real state, so a call that times out returns false while the radio is still
        // coming up.
        return mWifiManager.isWifiEnabled();
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    // 查看当前wifi 打开状态,打开或者关闭 都需要一个过程
    public int checkState() {
        // Returns a WifiManager.WIFI_STATE_* constant; enabling and disabling pass through
        // intermediate states first.
        return mWifiManager.getWifiState();
    }

    // 锁定wifiLock
    public void acquireWifiLock() {
        mWifiLock.acquire();
    }

    // 解锁WifiLock
    public void releaseWifiLock() {
        // 判断时候锁定
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    // 创建一个WifiLock
    public void creatWifiLock() {
        mWifiLock = mWifiManager.createWifiLock("Test");
    }

    // 得到配置好的网络
    public List<WifiConfiguration> getConfigurationList() {
        // Returns the cached list itself, which stays empty until one of the lookup methods loads
        // it.
        return mWifiConfiguration;
    }

    /**
     * Turns a null from getConfiguredNetworks into an empty list, so callers can iterate without a
     * null check.
     */
    private List<WifiConfiguration> loadConfiguredNetworks() {
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        return list != null ? list : new ArrayList<WifiConfiguration>();
    }

    // 指定配置好的网络
    public WifiConfiguration getPreConnectConfig(String ssid) {
        if (mWifiConfiguration.isEmpty()) {
            mWifiConfiguration = loadConfiguredNetworks();
        }
        if (!mWifiConfiguration.isEmpty()) {
            for (WifiConfiguration configuration : mWifiConfiguration) {
                // Compares with the stored SSID as it is; saved SSIDs carry double quotes, so the
                // caller must pass the quoted form, unlike getPreConnectConfigIndex and isExist,
                // which add the quotes.
                if (configuration.SSID.equals(ssid)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    public int getPreConnectConfigIndex(String ssid) {
        int index = -1;
        if (mWifiConfiguration.isEmpty()) {
            mWifiConfiguration = loadConfiguredNetworks();
        }
        if (!mWifiConfiguration.isEmpty()) {
            for (WifiConfiguration configuration : mWifiConfiguration) {
                Log.i("wifiapi", " configuration.SSID = " + configuration.SSID
                        + " ssid = " + ssid);
                // The loop does not break, so when several entries match, the last match decides
                // the result; -1 means no entry matched.
                if (configuration.SSID.equals("\"" + ssid + "\"")) {
                    index = mWifiConfiguration.indexOf(configuration);
                }
            }
        }
        return index;
    }

    // 连接到指定配置好的网络
    public boolean connectConfiguration(int index) {
        // 索引超出配置好的在线网络
        if (mWifiConfiguration.isEmpty()) {
            // Uses the same cached list as getPreConnectConfigIndex, so an index from that method
            // refers to the same entry here.
            mWifiConfiguration = loadConfiguredNetworks();
        }
        // An index out of range, including the -1 for no match, returns false without calling
        // WifiManager.
        if (index < 0 || index >= mWifiConfiguration.size()) {
            return false;
        }
        Log.i("wifiapi", " mWifiConfiguration.get(index).networkId = "
                + mWifiConfiguration.get(index).networkId);
        // 连接到指定配置好的网络
        return mWifiManager.enableNetwork(
                mWifiConfiguration.get(index).networkId, true);
    }

    /**
     * Reports the outcome of bridgeToSSID; onError receives BRIDGE_ERROR.
     */
    public interface ErrorCallBack {
        public void onError(int errorCode);

        public void onSuccess();
    }

    public void setErrorCallBack(ErrorCallBack errorCallBack) {
        this.errorCallBack = errorCallBack;
    }

    public final static String SET_WAN_WIFI = "/goform/s3_setapcli?"
            + "wifi_list_=%1$s&wifiSelect=%2$s&wifipwd=%3$s&btnOK=ok&connectionType=WIFI&macCloneEnbl=0";

    /**
     * Asks the device at the DHCP gateway to bridge to wifiValue with one HTTP request; when there
     * is no gateway address it returns without calling back.
     */
    public void bridgeToSSID(WlanInfo mWlanInfo, String wifiValue,
                             String pwType, String password) {
        String ip = getGateWayIp();
        // When no listener is set, both callbacks are skipped.
        ErrorCallBack listener = errorCallBack;
        if (ip != null && ip.length() > 0) {
            try {
                // The SSID passes through StringUtils.transferUrlSpecialChar and is then
                // URL-encoded; pwType goes into the query without encoding.
                String param = String.format(
                        SET_WAN_WIFI,
                        URLEncoder.encode(StringUtils
                                .transferUrlSpecialChar(wifiValue)),
                        pwType, URLEncoder.encode(password));
                Log.i("wifiapi", "briget to wifi :  " + "http://" + ip
                        + " ssid = " + wifiValue);
                // Any exception leads to onError(BRIDGE_ERROR) and an early return; onSuccess
                // follows whenever the call completes without throwing, whatever the response
                // contains.
                NetworkAdapter.urlConnect("http://" + ip + param);
            } catch (Exception e) {
                Log.i("wifiapi", "NetworkAdapter.urlConnect e :  "
                        + e.toString());
                if (listener != null) {
                    errorCallBack.onError(BRIDGE_ERROR);
                }
                return;
            }
            if (listener != null) {
                errorCallBack.onSuccess();
            }
        }
    }

    /**
     * Set by startScanWifiHostsByDevice; it stays empty until a status response yields a value.
     */
    public String getCurBridgeSsid() {
        return curBridgeSsid;
    }

    // 开始扫描的时候就调用
    public GetWlanDataResult startScanWifiHostsByDevice(
            DeviceManger deviceManger) throws Exception {
        // Fills the result from two gateway requests: the status page gives the current bridge
        // SSID, then the list page gives every network the device sees.
        GetWlanDataResult result = new GetWlanDataResult();
        try {
            String ip = getGateWayIp();
            // 首先更新当前桥接的wifi信号
            InputStream inputstream = NetworkAdapter.urlConnect("http://" + ip
                    + ":80" + "/goform/GetstatusData");
            if (null != inputstream) {
                String bridgeSsid = NetworkAdapter
                        .parseInputStream(inputstream);
                if (!bridgeSsid.isEmpty()) {
                    // The bridge SSID is the first text between parentheses in the status body;
                    // with no match, the previous curBridgeSsid is kept.
                    List<String> highList = NetworkAdapter.getString("\\(",
                            "\\)", bridgeSsid);
                    if (highList != null && !highList.isEmpty()) {
                        curBridgeSsid = highList.get(0);
                        result.setCurBridgeSsid(curBridgeSsid);
                    }
                }
            }

            String url = "http://" + ip + ":80" + "/goform/AppSsidList";
            // Devices with one particular firmware type serve the list from a CGI path instead of
            // the goform page.
            if (deviceManger != null
                    && deviceManger.getDeviceInfo() != null
                    && deviceManger.getDeviceInfo().getFirmType()
                    .equals("HameCould_2.0")) {
                url = "http://" + ip + "/cgi-bin/showallssidlist.cgi";
            }

            // 更新当前所有wifi列表
            InputStream inputStream = NetworkAdapter.urlConnect(url);
            if (null != inputStream) {
                String allWifiHostsStr = NetworkAdapter
                        .parseInputStream(inputStream);
                Log.i("wifiapi", " allWifiHostsStr = " + allWifiHostsStr);
                // Clearing the shared list also empties any list that an earlier scan returned.
                dataList.clear();
                // Records are split on ';' and fields on ','. A record needs five fields, and
                // info[0] must contain '/' followed by an integer (for example "x/6" gives passage
                // 6); otherwise parsing throws and the whole call fails.
                String[] sbTmp = allWifiHostsStr.split(";");
                // split drops trailing empty strings, so a body made only of ';' gives zero
                // records and an empty list.
                if (sbTmp.length == 0) {
                    result.setList(dataList);
                } else {
                    for (int i = 0; i < sbTmp.length; i++) {
                        String ssidInfo = sbTmp[i];
                        String[] info = ssidInfo.split(",");
                        WlanInfo mWlanInfo = new WlanInfo();
                        mWlanInfo.setSsidPassword(info[0]);
                        mWlanInfo.setId(Integer.parseInt(info[1]));
                        String ssid = info[2];
                        // The device escapes ';' and '/' inside SSIDs because both act as
                        // separators in the list; they are restored before the name is compared
                        // with curBridgeSsid.
                        ssid = ssid.replace("[0x3B]", ";");
                        ssid = ssid.replace("[0x2F]", "/");
                        mWlanInfo.setEncryption(info[3]);
                        mWlanInfo.setRssi(Integer.parseInt(info[4]));
                        String[] subInfo = info[0].split("/");
                        mWlanInfo.setSsid(ssid);
                        mWlanInfo.setPassage(Integer.parseInt(subInfo[1]));
                        // The bridged network is flagged and moved to the front; all other
                        // networks keep the order of the response.
                        if (!curBridgeSsid.equals("")
                                && mWlanInfo.getSsid().equals(curBridgeSsid)) {
                            Log.i("wifiapi", "当前桥接的wifi = " + curBridgeSsid
                                    + "在列表里");
                            mWlanInfo.setBridged(true);
                            dataList.add(0, mWlanInfo);
                        } else {
                            mWlanInfo.setBridged(false);
                            dataList.add(mWlanInfo);
                        }
                    }
                    result.setList(dataList);
                }
            }
            return result;
        } catch (Exception e) {
            // Any failure, including a malformed record, is rethrown wrapped, so the caller gets
            // no partial list.
            throw new Exception(e);
        }
    }

    /**
     * Scans with the phone's own radio; startScan works asynchronously, so getScanResults may
     * return the results of an earlier scan.
     */
    public List<WlanInfo> startScanWifiHostByDefault() {
        mWifiManager.startScan();
        // 得到扫描结果
        mWifiList = mWifiManager.getScanResults();
        // When there are no results, Wi-Fi is turned off for 3 seconds, turned on again through
        // openWifi and read once more; this blocks the caller for at least 3 seconds.
        if (mWifiList == null || mWifiList.isEmpty()) {
            closeWifi();
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            openWifi();
            mWifiList = mWifiManager.getScanResults();
        }
        dataList.clear();
        if (mWifiList != null) {
            for (int i = 0; i < mWifiList.size(); i++) {
                String ssid = mWifiList.get(i).SSID;
                String mCurBoxSsid = "";
                // mCurBoxSsid is always empty here, so only networks with an empty SSID are
                // skipped.
                if (!ssid.equals(mCurBoxSsid) && ssid.length() > 0) {
                    WlanInfo mWlanInfo = scanResult2wlanInfo(mWifiList.get(i));
                    dataList.add(mWlanInfo);
                }
            }
        }
        return dataList;
    }

    /**
     * Reads existing results without starting a scan; when they are empty, it cycles Wi-Fi only if
     * Wi-Fi is already on, with no pause.
     */
    public boolean checkWifiHotsExists(String ssid) {
        // 得到扫描结果
        mWifiList = mWifiManager.getScanResults();
        if (mWifiList == null || mWifiList.isEmpty()) {
            if (mWifiManager.isWifiEnabled()) {
                closeWifi();
                openWifi();
            }
            mWifiList = mWifiManager.getScanResults();
        }
        if (mWifiList == null || mWifiList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mWifiList.size(); i++) {
            String mSsid = mWifiList.get(i).SSID;
            // Exact, case-sensitive match against the unquoted SSID from ScanResult.
            if (mSsid.length() > 0 && mSsid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a security summary from the bracketed capabilities string, such as
     * "[WPA2-PSK-CCMP][ESS]".
     */
    public WlanInfo scanResult2wlanInfo(ScanResult mScanResult) {
        WlanInfo mWlanInfo = new WlanInfo();
        // level is negative dBm, so negating it gives a positive value: -40 becomes 40.
        mWlanInfo.setRssi(-mScanResult.level);
        mWlanInfo.setSsid(mScanResult.SSID);
        String mSsidPassword = mScanResult.capabilities;
        // Example: 2437 % 2412 = 25, 25 / 5 = 5, plus 1 gives 6; 5180 gives 356 / 5 + 1 = 72.
        mWlanInfo.setBand((mScanResult.frequency % 2412) / 5 + 1);
        // Splitting on ']' leaves each token starting with '[', which substring(1) removes; each
        // dash-separated part then goes either to the cipher list (method) or to the security
        // label (capabilities).
        String[] tmp = mSsidPassword.split("]");
        String capabilities = "";
        String method = "";
        int passage = 3;
        if (mScanResult.capabilities != null
                && !mScanResult.capabilities.equals("")) {
            for (int i = 0; i < tmp.length; i++) {
                String[] subStrTmp = tmp[i].substring(1).split("-");
                for (int j = 0; j < subStrTmp.length; j++) {
                    String strTmp = subStrTmp[j];
                    // A joined pair such as TKIP+CCMP adds each cipher once, and CCMP is recorded
                    // as AES.
                    if (strTmp.indexOf("+") > 0) { // type 为mixed(TKIP+CCMP)
                        String[] subSubStrTmp = strTmp.split("\\+");
                        for (int w = 0; w < subSubStrTmp.length; w++) {
                            if ((subSubStrTmp[w].equals("TKIP") && !method
                                    .contains("TKIP"))
                                    || (subSubStrTmp[w].equals("CCMP") && !method
                                    .contains("AES"))) {
                                if (subSubStrTmp[w].equals("CCMP")) {
                                    method += "AES";
                                } else {
                                    method += subSubStrTmp[w];
                                }
                            }
                        }
                    } else if (strTmp.equals("TKIP") || strTmp.equals("CCMP")
                            || strTmp.equals("WPS") || strTmp.equals("ESS")) {
                        // ESS and WPS are access-point flags and do not affect the result.
                        if (strTmp.equals("ESS") || strTmp.equals("WPS")) {
                            // skip ap id
                        } else {
                            if (strTmp.equals("CCMP")) {
                                strTmp = "AES";
                            }
                            if ((strTmp.equals("TKIP") && !method
                                    .contains("TKIP"))
                                    || (strTmp.equals("AES") && !method
                                    .contains("AES"))) {
                                method += strTmp;
                            }
                        }
                    } else {
                        // Other parts are appended in order, so "[WPA2-PSK-CCMP]" gives
                        // capabilities "WPA2PSK" and method "AES".
                        if (strTmp.equals("WPA2") && !capabilities.contains("WPA1")) {
                            int pos = capabilities.indexOf("WPAPSK");
                            if (pos >= 0) {
                                capabilities = capabilities.substring(pos, 3)
                                        + "1" + capabilities.substring(3);
                            }
                        }
                        capabilities += strTmp;
                    }
                }
            }
        }
        // Empty capabilities become "NONE" with no cipher part. Otherwise "/" and the cipher list
        // are appended, giving "WPA2PSK/AES"; with no cipher, "[WEP]" gives "WEP/OPEN/WEP".
        if (capabilities.equals("")) {
            capabilities = "NONE";
        } else {
            if (!capabilities.contains("TKIP") && !capabilities.contains("AES")) {
                if (method.equals("")) {
                    method = "OPEN/" + capabilities;
                }
            }
            capabilities += "/" + method;
        }
        // passage is always 3, so the example gives encryption "WPA2PSK/AES/3" and ssidPassword
        // "Home/6/WPA2PSK/AES/3" for SSID Home on 2437.
        mSsidPassword = capabilities + "/";
        passage = 3;
        mSsidPassword += passage;
        mWlanInfo.setEncryption(mSsidPassword);
        mSsidPassword = mScanResult.SSID + "/" + mWlanInfo.getBand() + "/"
                + capabilities + "/" + passage;
        mWlanInfo.setSsidPassword(mSsidPassword);
        return mWlanInfo;
    }

    // 得到扫描结果
    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    // 查看扫描结果
    public StringBuilder lookScanResult() {
        // Needs a previous scan; while mWifiList is null this throws NullPointerException.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mWifiList.size(); i++) {
            stringBuilder.append("Index_" + new Integer(i + 1).toString()
                    + ":");
            stringBuilder.append((mWifiList.get(i)).toString());
            stringBuilder.append("/n");
        }
        return stringBuilder;
    }

    // 得到MAC地址
    public String getMacAddress() {
        // Uses the cached snapshot and returns "NULL" when there is none; the BSSID, network id
        // and link speed getters fall back to "NULL" or 0 in the same way.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    // 得到接入点的BSSID
    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager.getDhcpInfo();
    }

    // 得到IP地址
    public String getIPAddress() {
        // Refreshes the snapshot first; PhoneUtils.intToIpStr formats the int address.
        mWifiInfo = mWifiManager.getConnectionInfo();
        int ip = mWifiInfo.getIpAddress();
        return PhoneUtils.intToIpStr(ip);
    }

    // 得到接入点的ID
    public int getNetworkId() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    // 得到WifiInfo的所有信息包
    public WifiInfo getWifiInfo() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo;
    }

    // 得到连接的速度
    public int getLinkSpeed() {
        return (mWifiInfo != null) ? mWifiInfo.getLinkSpeed() : 0;
    }

    // 添加一个网络并连接
    public void addNetwork(WifiConfiguration wcg) throws Exception {
        // The SSID is read before adding, so a phone already on that network skips the polling
        // loop.
        String ssid = getWifiSsid();
        int wcgID = mWifiManager.addNetwork(wcg);
        boolean b = mWifiManager.enableNetwork(wcgID, true);
        mWifiManager.saveConfiguration();
        // Removing the first and last character assumes wcg.SSID is quoted, as createWifiInfo
        // builds it.
        String wcgSsid = wcg.SSID.substring(1, wcg.SSID.length() - 1);
        if (b) {
            // Polls once a second with no timeout, so when enabling succeeds this blocks until the
            // phone reports that SSID.
            while (!wcgSsid.equals(ssid)) {
                ssid = getWifiSsid();
                Log.e("music_debug", ssid + " 正在连接中******" + wcgSsid);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new Exception(e);
                }
            }
            try {
                // Waits a further 1.5 seconds after the SSID matches before returning.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new Exception(e);
            }
            Log.e("music_debug", ssid + " 连接成功了******" + wcgSsid);
        } else {
            Log.e("music_debug", "连接失败******" + b);
        }
    }

    // 断开指定ID的网络
    public void disconnectWifi(int netId) {
        // Disabling first keeps the network from being rejoined automatically; disconnect then
        // drops the current link.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /**
     * Type 1 is open, 2 is WEP and 3 is WPA-PSK; any other type gives a configuration with only
     * the SSID set. Any saved network with the same SSID is removed from WifiManager first.
     */
    public WifiConfiguration createWifiInfo(String SSID, String password,
                                            int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Saved configurations store SSIDs in double quotes; isExist and addNetwork depend on this
        // form.
        config.SSID = "\"" + SSID + "\"";

        WifiConfiguration tempConfig = this.isExist(SSID);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }
        // 分为三种情况：0没有密码encryption=1，1用wep加密encryption=2，2用wpa加密encryption=3
        if (type == 1) // WIFICIPHER_NOPASS
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (type == 2) // WIFICIPHER_WEP
        {
            config.hiddenSSID = true;
            // Quoted keys are read as ASCII passphrases rather than hex.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (type == 3) // WIFICIPHER_WPA
        {
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
        }
        return config;
    }

    // 查看以前是否也配置过这个网络
    private WifiConfiguration isExist(String SSID) {
        // 如果没有配置好的无线
        if (mWifiConfiguration.isEmpty()) {
            // Loaded lazily, like the other lookups.
            mWifiConfiguration = loadConfiguredNetworks();
        }
        for (WifiConfiguration configuration : mWifiConfiguration) {
            if (configuration.SSID.equals("\"" + SSID + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Returns the current SSID without surrounding quotes, or "" when there is none; Android
     * reports UTF-8 names in quotes.
     */
    public String getWifiSsid() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        String currentSsid = mWifiInfo.getSSID();
        if (currentSsid == null || currentSsid.length() == 0) {
            currentSsid = "";
        } else {
            if (currentSsid.contains("\"")) {
                currentSsid = mWifiInfo.getSSID().substring(
                        currentSsid.indexOf("\"") + 1,
                        currentSsid.lastIndexOf("\""));
            }
        }
        return currentSsid;
    }

    /**
     * True when Wi-Fi is enabled.
     */
    public boolean getWifiIsClose() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Fetches the service again through the stored context and formats the DHCP gateway with
     * PhoneUtils.formatIP; bridge and scan requests are sent to this address.
     */
    public String getGateWayIp() {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return PhoneUtils.formatIP(dhcpInfo.gateway);
    }

}
