// Stand-in: the Wi-Fi disk maker's SDK (com.garlanix.disk.lib), which cannot be had. It works on the
// simulated disk (com.garlanix.disk.sim.SimDisk), the folder named by the system property
// garlanix.disk; answers are JSON as the SDK's callers parse it.
package com.garlanix.disk.lib;

import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareState;
import com.garlanix.disk.sim.SimDisk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiDiskManager {

    private static final WifiDiskManager instance = new WifiDiskManager();

    private volatile TransferCallBack transferCallBack;
    private volatile boolean canceled;
    private volatile UpgradeFirmwareListener upgradeListener;
    private JSONArray smsBackup;
    private JSONArray contactsBackup;
    private volatile VideoStream videoStream;

    public static WifiDiskManager getInstance() {
        return instance;
    }

    private final SimDisk.Transfer transfer = new SimDisk.Transfer() {
        @Override
        public void progress(long size, long done) {
            TransferCallBack callBack = transferCallBack;
            if (callBack != null) {
                callBack.onTransfer(size, done);
            }
        }

        @Override
        public boolean cancelled() {
            return canceled;
        }
    };

    public int setLibsLogFile(String logDir, String phoneModel) {
        return 0;
    }

    public int setSvrIpPort(String host, int port, int number) {
        return 0;
    }

    public void setTransferCallBack(TransferCallBack callBack) {
        transferCallBack = callBack;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * The disk's report, or "" when no disk is present.
     */
    public String searchUdiskInfo(int mode) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return "";
        }
        try {
            return new JSONObject().put("host", "127.0.0.1").put("port", disk.port())
                    .put("number", Integer.parseInt(disk.getState("number", "1")))
                    .put("udiskType", Integer.parseInt(disk.getState("udiskType", "1")))
                    .put("existSD", Boolean.parseBoolean(disk.getState("existSD", "true")))
                    .put("mac", disk.getMac()).put("name", disk.getName())
                    .put("firmType", disk.getState("firmType", "HameCould_2.0"))
                    .put("firmVer", disk.getFirmwareVersion()).put("miniOS", disk.getState("miniOS", "1.0.0")).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUdiskSizeInfo() {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return "";
        }
        int photos = 0;
        int videos = 0;
        for (String dir : new String[]{SimDisk.PHOTO, SimDisk.VIDEO}) {
            try {
                int total = new JSONObject(disk.listJson(dir, 0, 0, 10, "")).getInt("total");
                if (dir.equals(SimDisk.PHOTO)) {
                    photos = total;
                } else {
                    videos = total;
                }
            } catch (JSONException e) {
                return "";
            }
        }
        File root = disk.getRoot();
        long total = root.getTotalSpace();
        long available = root.getUsableSpace();
        try {
            return new JSONObject().put("VolumeSize", total).put("UsedSpace", total - available)
                    .put("AvailableSpace", available).put("date", SimDisk.format(System.currentTimeMillis()))
                    .put("mac", disk.getMac()).put("name", disk.getName())
                    .put("type", Integer.parseInt(disk.getState("udiskType", "1"))).put("percent", 0)
                    .put("dataTypeInfoList", new JSONArray()
                            .put(new JSONObject().put("type", "pic").put("num", photos))
                            .put(new JSONObject().put("type", "video").put("num", videos))).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String getFileListByDir(String dirId, int offset, int limit, int typeFilter, String nameFilter) {
        SimDisk disk = SimDisk.current();
        return disk == null ? "" : disk.listJson(dirId, offset, limit, typeFilter, nameFilter);
    }

    public String getFileListByName(String dirId, String fileName) {
        SimDisk disk = SimDisk.current();
        String id = disk == null ? null : disk.find(dirId, fileName);
        if (id == null) {
            return "";
        }
        try {
            return new JSONObject().put("url", disk.url("down", id)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Copies a phone file into a folder: the new file's id, "-1007" when the folder holds it
     * already, "-1013" when the disk is full, "" when it failed or was cancelled.
     */
    public String uploadFileToUdisk(String dirId, String localPath, String fileName, long size) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return "";
        }
        String result = disk.upload(dirId, new File(localPath), fileName, transfer);
        if (String.valueOf(SimDisk.EXISTS).equals(result)) {
            TransferCallBack callBack = transferCallBack;
            if (callBack != null) {
                callBack.alreadyTransfer(true, new File(localPath).length());
            }
        }
        return result;
    }

    public int uploadFileThumToUdisk(String fileName, String dirId, long fileSize, byte[] jpeg, int length) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return SimDisk.FAILED;
        }
        byte[] data = new byte[length];
        System.arraycopy(jpeg, 0, data, 0, length);
        return disk.putThumb(dirId, fileName, data);
    }

    public int downFileToPhone(String fileId, String destPath) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.download(fileId, new File(destPath), transfer);
    }

    /**
     * Decrypts a file of the encrypted folder onto the phone; -1006 when the phone holds it already.
     */
    public int downloadEncryptFiles(String encFileId, String destPath) {
        SimDisk disk = SimDisk.current();
        if (disk == null || !encFileId.startsWith(SimDisk.ENCRYPT + "$")) {
            return SimDisk.FAILED;
        }
        File target = new File(destPath);
        if (target.exists()) {
            TransferCallBack callBack = transferCallBack;
            if (callBack != null) {
                callBack.alreadyTransfer(true, target.length());
            }
            return SimDisk.TARGET_EXISTS;
        }
        return disk.download(encFileId, target, transfer);
    }

    public int removeFile(String fileId) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.remove(fileId);
    }

    public int createUdiskDir(String parentId, String name) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.mkdir(parentId, name);
    }

    public int renameUdiskFile(String fileId, String newName) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.rename(fileId, newName);
    }

    public int udiskFileCopy(String fileId, String targetDirId) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return SimDisk.FAILED;
        }
        int result = disk.copyTo(fileId, targetDirId, transfer);
        File file = disk.fileOf(fileId);
        TransferCallBack callBack = transferCallBack;
        if (result == SimDisk.EXISTS && callBack != null && file != null) {
            callBack.alreadyTransfer(true, file.length());
        }
        return result;
    }

    public int moveUdiskFile(String fileId, String targetDirId) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.move(fileId, targetDirId);
    }

    public int encryptionFileUdisk(String fileId, String password) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.encrypt(fileId, password);
    }

    public int decryptionFileUdisk(String encFileId, String targetDirId) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.decrypt(encFileId, targetDirId);
    }

    public int checkPassword(String password) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.checkPassword(password);
    }

    public int modifyUdiskPassword(String oldPassword, String newPassword) {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : disk.changePassword(oldPassword, newPassword);
    }

    // ---- SMS and contact backups ----

    public synchronized int initSmsUpload() {
        smsBackup = new JSONArray();
        return 0;
    }

    public synchronized int insertSmsUdisk(int type, String phone, String person, String body, int epochSec) {
        if (smsBackup == null) {
            return SimDisk.FAILED;
        }
        String time = SimDisk.format(epochSec * 1000L);
        try {
            smsBackup.put(new JSONObject().put("s_id", smsBackup.length() + 1).put("date", time).put("time", time)
                    .put("phone", phone).put("person", person).put("msg", body).put("type", type));
            return 0;
        } catch (JSONException e) {
            return SimDisk.FAILED;
        }
    }

    /**
     * Ends the SMS backup: its messages become a backup file in $0$6.
     */
    public synchronized int closeSmsUdisk() {
        SimDisk disk = SimDisk.current();
        JSONArray items = smsBackup;
        smsBackup = null;
        return disk == null || items == null ? SimDisk.FAILED : disk.writeBackup(SimDisk.SMS, "sms_", items);
    }

    public String getSMSListUdisk(String backupId, String backupName, String text, int offset, int count) {
        SimDisk disk = SimDisk.current();
        return disk == null ? "" : disk.pageJson(backupId, offset, count);
    }

    public synchronized int openPbcnUploadInit() {
        contactsBackup = new JSONArray();
        return 0;
    }

    public synchronized int insertPbcnUdisk(String name, String phone, String tel, String email, String website, String group) {
        if (contactsBackup == null) {
            return SimDisk.FAILED;
        }
        try {
            contactsBackup.put(new JSONObject().put("pb_id", contactsBackup.length() + 1).put("name", name)
                    .put("phonenumber", phone).put("telephonenumber", tel).put("mail", email).put("website", website)
                    .put("group", group).put("sortKey", "").put("Combination", "").put("remark", ""));
            return 0;
        } catch (JSONException e) {
            return SimDisk.FAILED;
        }
    }

    /**
     * Ends the contact backup: its contacts become a backup file in $0$4.
     */
    public synchronized int closePbcnUdisk() {
        SimDisk disk = SimDisk.current();
        JSONArray items = contactsBackup;
        contactsBackup = null;
        return disk == null || items == null ? SimDisk.FAILED : disk.writeBackup(SimDisk.CONTACTS, "contacts_", items);
    }

    public String getContactDetailList(String backupId, String backupName, int offset, int limit) {
        SimDisk disk = SimDisk.current();
        return disk == null ? "" : disk.pageJson(backupId, offset, limit);
    }

    // ---- the hotspot, the bridge to another network, power ----

    public String getRoutePasswd() {
        SimDisk disk = SimDisk.current();
        return disk == null ? "" : disk.getState("wifiPass", "12345678");
    }

    public int setRoutePasswd(String password) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return SimDisk.FAILED;
        }
        disk.setState("wifiPass", password);
        return 0;
    }

    public int setRouteName(String name) {
        SimDisk disk = SimDisk.current();
        if (disk == null || name.isEmpty()) {
            return SimDisk.FAILED;
        }
        disk.setState("ssid", name);
        return 0;
    }

    /**
     * The networks the disk sees, from the disk's .udisk/networks: one a line,
     * ssid,encryption,rssi,band,channel,password.
     */
    private String[][] networks(SimDisk disk) {
        File file = new File(disk.getRoot(), ".udisk/networks");
        if (!file.isFile()) {
            return new String[0][];
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int done = 0;
            int read;
            while (done < data.length && (read = in.read(data, done, data.length - done)) > 0) {
                done += read;
            }
            String[] lines = new String(data, 0, done, "UTF-8").trim().split("\n");
            String[][] result = new String[lines.length][];
            for (int i = 0; i < lines.length; i++) {
                result[i] = lines[i].trim().split(",", 6);
            }
            return result;
        } catch (IOException e) {
            return new String[0][];
        }
    }

    public String getWifiList() {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return "";
        }
        String bridged = "1".equals(disk.getState("bridgeStatus", "0")) ? disk.getState("bridgeSsid", "") : "";
        try {
            JSONArray list = new JSONArray();
            int id = 0;
            for (String[] network : networks(disk)) {
                if (network.length < 6) {
                    continue;
                }
                list.put(new JSONObject().put("ssid", network[0]).put("encryption", network[1])
                        .put("rssi", Integer.parseInt(network[2])).put("band", Integer.parseInt(network[3]))
                        .put("passage", Integer.parseInt(network[4])).put("id", id++)
                        .put("isBridged", network[0].equals(bridged)));
            }
            return new JSONObject().put("curBridgeSsid", bridged).put("list", list).toString();
        } catch (JSONException | NumberFormatException e) {
            return "";
        }
    }

    public String getUdiskBridgeWifiInfo() {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return "";
        }
        try {
            return new JSONObject().put("ssid", disk.getState("bridgeSsid", ""))
                    .put("status", Integer.parseInt(disk.getState("bridgeStatus", "0"))).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Bridges the disk to a network it sees when the password is that network's; the outcome is
     * read back with getUdiskBridgeWifiInfo.
     */
    public int setWiFiConnect(String ssid, String bssid, int isReset, String password, String sharedKey) {
        SimDisk disk = SimDisk.current();
        if (disk == null) {
            return SimDisk.FAILED;
        }
        boolean bridged = false;
        for (String[] network : networks(disk)) {
            if (network.length == 6 && network[0].equals(ssid) && network[5].equals(password)) {
                bridged = true;
            }
        }
        disk.setState("bridgeSsid", ssid);
        disk.setState("bridgeStatus", bridged ? "1" : "0");
        return 0;
    }

    public int reboot() {
        return SimDisk.current() == null ? SimDisk.FAILED : 0;
    }

    public int setPowerInfo(int seconds) {
        SimDisk disk = SimDisk.current();
        if (disk == null || seconds < 0) {
            return SimDisk.FAILED;
        }
        disk.setState("powerOff", "" + seconds);
        return 0;
    }

    public int getPowerInfo() {
        SimDisk disk = SimDisk.current();
        return disk == null ? SimDisk.FAILED : Integer.parseInt(disk.getState("powerOff", "0"));
    }

    // ---- firmware ----

    public void setUpgradeFirmwareListener(UpgradeFirmwareListener listener) {
        upgradeListener = listener;
    }

    private void report(UpgradeFirmwareState state, float percent) {
        UpgradeFirmwareListener listener = upgradeListener;
        if (listener != null) {
            listener.onUpgradeCallback(state, percent);
        }
    }

    /**
     * Sends a firmware image to the disk, checks it and flashes it: the disk then reports the
     * version that the image's name ends in.
     */
    public int upgradeFirmware(String firmwarePath, String curVersion) {
        SimDisk disk = SimDisk.current();
        File image = new File(firmwarePath);
        if (disk == null || !image.isFile()) {
            report(UpgradeFirmwareState.CheckFailed, 0);
            return SimDisk.FAILED;
        }
        File target = new File(disk.getRoot(), ".udisk/firmware.bin");
        final long size = image.length();
        try {
            boolean sent = SimDisk.copy(new FileInputStream(image), target, size, new SimDisk.Transfer() {
                @Override
                public void progress(long total, long done) {
                    report(UpgradeFirmwareState.Uploading, total == 0 ? 100 : done * 100f / total);
                }

                @Override
                public boolean cancelled() {
                    return canceled;
                }
            });
            if (!sent) {
                return SimDisk.FAILED;
            }
        } catch (IOException e) {
            return SimDisk.FAILED;
        }
        Matcher version = Pattern.compile("(\\d{14})\\.bin$").matcher(image.getName());
        if (size == 0 || !version.find()) {
            report(UpgradeFirmwareState.CheckFailed, 0);
            target.delete();
            return SimDisk.FAILED;
        }
        report(UpgradeFirmwareState.Checking, 100);
        for (int percent = 0; percent <= 100; percent += 25) {
            report(UpgradeFirmwareState.Flashing, percent);
        }
        disk.setState("firmVer", version.group(1));
        if ("-9".equals(disk.getState("number", "1"))) {
            disk.setState("number", "1");
        }
        report(UpgradeFirmwareState.Reboot, 100);
        return 0;
    }

    // ---- a recording streamed to the disk while it is made ----

    /**
     * Starts copying a growing recording into $0$2; 0 when started.
     */
    public int openVideoSaveAnd(String localVideoPath) {
        SimDisk disk = SimDisk.current();
        File dir = disk == null ? null : disk.fileOf(SimDisk.VIDEO);
        if (dir == null || videoStream != null && !videoStream.finished) {
            return SimDisk.FAILED;
        }
        File source = new File(localVideoPath);
        videoStream = new VideoStream(disk, source, new File(dir, source.getName()));
        videoStream.start();
        return 0;
    }

    /**
     * The recording has ended: the rest of it is copied, then the stream finishes.
     */
    public int closeVideoSaveAnd(String path) {
        VideoStream stream = videoStream;
        if (stream == null) {
            return SimDisk.FAILED;
        }
        stream.closed = true;
        return 0;
    }

    /**
     * 0 once the stream has finished, 1 while it runs.
     */
    public int checkVideoSaveAnd(int type) {
        VideoStream stream = videoStream;
        return stream == null || stream.finished ? 0 : 1;
    }

    /**
     * 0 when the finished stream saved the whole recording.
     */
    public int isSaveVideoAndOk() {
        VideoStream stream = videoStream;
        return stream != null && stream.finished && stream.saved ? 0 : SimDisk.FAILED;
    }

    private class VideoStream extends Thread {
        private final SimDisk disk;
        private final File source;
        private final File target;
        volatile boolean closed;
        volatile boolean finished;
        volatile boolean saved;

        VideoStream(SimDisk disk, File source, File target) {
            this.disk = disk;
            this.source = source;
            this.target = target;
        }

        @Override
        public void run() {
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = new FileOutputStream(target)) {
                while (!canceled) {
                    boolean last = closed;
                    if (source.length() > done) {
                        try (InputStream in = new FileInputStream(source)) {
                            long skipped = in.skip(done);
                            int read;
                            while (skipped == done && (read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                                done += read;
                            }
                        }
                    }
                    if (last) {
                        saved = source.isFile();
                        break;
                    }
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                saved = false;
            }
            if (saved) {
                disk.idOf(SimDisk.VIDEO, target);
            } else {
                target.delete();
            }
            finished = true;
        }
    }
}
