// Stand-in: the disk's older native device API, which V2 and V1 call (through HMIAdapter and V1's
// helpers) and which can't be had. It works on the same simulated disk as the SDK stand-in: the
// U-disk's files, the encrypted folder and the disk's settings are com.garlanix.disk.sim.SimDisk's
// (firmware, hotspot, power-off and the recording stream go through the SDK stand-in itself). The
// phones' backups (each linked phone's contacts, SMS, photos and videos, by mo_id) are kept in the
// disk folder's .udisk/phones, each with its access password. Codes: 0 OK, -6 wrong password, -12 no
// file, -18 already there. The JSON replies carry the keys both V2 and V1 read.
package com.garlanix.cloud.api;

import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.observer.UpgradeProgressObserver;
import com.garlanix.cloud.observer.UploadObserver;
import com.garlanix.disk.lib.WifiDiskManager;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareState;
import com.garlanix.disk.sim.SimDisk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HMI {

    private static final int OK = 0;
    private static final int WRONG_PASSWORD = -6;
    private static final int NO_FILE = -12;
    private static final int EXISTS = -18;
    private static final int NO_DISK = -50;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static int moId;
    private static String lastUploadDir = SimDisk.ROOT;
    private static volatile FileUploadListener uploadListener;
    private static volatile FileDownloadListener downloadListener;
    private static volatile UploadObserver uploadObserver;
    private static volatile DownloadObserver downloadObserver;
    private static volatile UpgradeProgressObserver upgradeObserver;
    private static volatile boolean cancelUpload;
    private static volatile boolean cancelDownload;
    private static JSONArray restoreContacts = new JSONArray();

    private static SimDisk disk() {
        return SimDisk.current();
    }

    private static WifiDiskManager sdk() {
        return WifiDiskManager.getInstance();
    }

    /**
     * The SimDisk's codes as this API gives them.
     */
    private static int code(int simCode) {
        switch (simCode) {
            case SimDisk.OK:
                return OK;
            case SimDisk.WRONG_PASSWORD:
                return WRONG_PASSWORD;
            case SimDisk.EXISTS:
            case SimDisk.TARGET_EXISTS:
                return EXISTS;
            default:
                return NO_FILE;
        }
    }

    private static final SimDisk.Transfer UPLOAD = new SimDisk.Transfer() {
        private long before;

        @Override
        public void progress(long size, long done) {
            FileUploadListener listener = uploadListener;
            if (listener != null) {
                listener.onUpload(size, done);
            }
            UploadObserver observer = uploadObserver;
            if (observer != null && done > before) {
                observer.upLoading(done - before);
            }
            before = done >= size ? 0 : done;
        }

        @Override
        public boolean cancelled() {
            return cancelUpload;
        }
    };

    private static final SimDisk.Transfer DOWNLOAD = new SimDisk.Transfer() {
        private long before;

        @Override
        public void progress(long size, long done) {
            FileDownloadListener listener = downloadListener;
            if (listener != null) {
                listener.onDownload(size, done);
            }
            DownloadObserver observer = downloadObserver;
            if (observer != null && done > before) {
                observer.onDownloading(size, done - before);
            }
            before = done >= size ? 0 : done;
        }

        @Override
        public boolean cancelled() {
            return cancelDownload;
        }
    };

    // ---- linking ----

    public static void setLibsLogFile(String path) {
    }

    public static int setSvrIpPort(String host, int port) {
        return disk() == null ? NO_DISK : OK;
    }

    /**
     * Links this phone: its backups are the ones kept under its address, made on first link.
     */
    public static synchronized int LinkDevice(String phoneMac, String phoneModel, String password) {
        if (disk() == null) {
            return NO_DISK;
        }
        int next = 1;
        for (File phone : phones()) {
            JSONObject info = read(new File(phone, "phone.json"), new JSONObject());
            if (phoneMac.equals(info.optString("mac"))) {
                if (!info.optString("pass", password).equals(password)) {
                    return WRONG_PASSWORD;
                }
                moId = info.optInt("mo_id");
                return OK;
            }
            next = Math.max(next, info.optInt("mo_id") + 1);
        }
        try {
            write(new File(phoneDir(next), "phone.json"), new JSONObject().put("mo_id", next).put("mac", phoneMac)
                    .put("name", phoneModel).put("grade", 0).put("date", SimDisk.format(System.currentTimeMillis()))
                    .put("pass", password));
        } catch (JSONException e) {
            return NO_FILE;
        }
        moId = next;
        return OK;
    }

    public static int timeSynchronization() {
        return disk() == null ? NO_DISK : OK;
    }

    public static int setTransBufferSize(int size) {
        return OK;
    }

    public static String getDiskVersion() {
        SimDisk disk = disk();
        return disk == null ? null : disk.getFirmwareVersion();
    }

    public static String getMiniOSVerFor5350() {
        SimDisk disk = disk();
        return disk == null ? "" : disk.getState("miniOS", "1.0.0");
    }

    public static String getMiniOSVerFor7628() {
        return getMiniOSVerFor5350();
    }

    /**
     * The disk's sizes and how many photos and videos it holds, with this phone's backed-up
     * contacts and SMS.
     */
    public static String getTypeList() {
        SimDisk disk = disk();
        if (disk == null) {
            return "";
        }
        try {
            long total = disk.getRoot().getTotalSpace();
            long free = disk.freeSpace();
            JSONArray types = new JSONArray()
                    .put(new JSONObject().put("type", "pic").put("num", total(disk, SimDisk.PHOTO)))
                    .put(new JSONObject().put("type", "video").put("num", total(disk, SimDisk.VIDEO)))
                    .put(new JSONObject().put("type", "pbcnt").put("num", items(moId, "contacts").length()))
                    .put(new JSONObject().put("type", "smscnt").put("num", items(moId, "sms").length()));
            return new JSONObject().put("VolumeSize", total).put("UsedSpace", total - free).put("AvailableSpace", free)
                    .put("total", total / 1024).put("used", (total - free) / 1024).put("available", free / 1024)
                    .put("mo_id", moId).put("grade", 0)
                    .put("date", SimDisk.format(System.currentTimeMillis())).put("mac", disk.getMac())
                    .put("name", disk.getName()).put("type", Integer.parseInt(disk.getState("udiskType", "1")))
                    .put("percent", total == 0 ? 0 : (int) ((total - free) * 100 / total)).put("dataTypeInfoList", types)
                    .put("list", types).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static int total(SimDisk disk, String dirId) throws JSONException {
        return new JSONObject(disk.listJson(dirId, 0, 0, 10, "")).getInt("total");
    }

    // ---- the U-disk's files ----

    public static String getUDriverFilelistEx(String dirId, int offset, int count, int type, String lastName) {
        SimDisk disk = disk();
        return disk == null ? "" : disk.listJson(dirId, offset, count, type, lastName);
    }

    public static int deleteUDriverFile(String id) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.remove(id));
    }

    public static int makeUDriverDir(String parentId, String name) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.mkdir(parentId, name));
    }

    public static int copyUDriverFile(String id, String targetDirId) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.copyTo(id, targetDirId, SimDisk.IDLE));
    }

    public static int removeUDriverFile(String id, String targetDirId) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.move(id, targetDirId));
    }

    public static int renameUDriverFile(String id, String newName) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.rename(id, newName));
    }

    public static int uploadUDriverFile(String targetDirId, String localPath) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        File source = new File(localPath);
        String result = disk.upload(targetDirId, source, source.getName(), UPLOAD);
        lastUploadDir = targetDirId;
        if (result.isEmpty()) {
            return NO_FILE;
        }
        return result.startsWith("$") ? OK : code(Integer.parseInt(result));
    }

    public static int uploadUDriverVideoThumb(String videoName, byte[] jpeg, int length) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.putThumb(lastUploadDir, videoName, Arrays.copyOf(jpeg, length)));
    }

    /**
     * A U-disk file to the phone: into destPath, or into it by its name when it is a folder.
     */
    public static int downloadUDriverFile(String id, String destPath) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        File file = disk.fileOf(id);
        if (file == null) {
            return NO_FILE;
        }
        File target = new File(destPath).isDirectory() ? new File(destPath, file.getName()) : new File(destPath);
        return code(disk.download(id, target, DOWNLOAD));
    }

    public static void setFileUploadListener(FileUploadListener listener) {
        uploadListener = listener;
    }

    public static void setFileDownloadListener(FileDownloadListener listener) {
        downloadListener = listener;
    }

    public static void setIsCancelUpload(boolean cancel) {
        cancelUpload = cancel;
    }

    public static boolean getIsCancelUpload() {
        return cancelUpload;
    }

    public static void setIsCancelDownload(boolean cancel) {
        cancelDownload = cancel;
    }

    public static boolean getIsCancelDownload() {
        return cancelDownload;
    }

    // ---- the encrypted folder: an item's encryptId is the number its SimDisk id ends in ----

    private static String encrypted(int encryptId) {
        return SimDisk.ENCRYPT + "$" + encryptId;
    }

    public static String GetEncryptionFileList(int offset, int count, int type, String password) {
        SimDisk disk = disk();
        if (disk == null || disk.checkPassword(password) != SimDisk.OK) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(disk.listJson(SimDisk.ENCRYPT, offset, count, type, ""));
            JSONArray list = result.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                String id = list.getJSONObject(i).getString("id");
                list.getJSONObject(i).put("encryptId", Integer.parseInt(id.substring(id.lastIndexOf('$') + 1)));
            }
            return result.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static int CheckFilePasswd(String password) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.checkPassword(password));
    }

    public static int ModifyEncryptionListPasswd(String oldPassword, String newPassword) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.changePassword(oldPassword, newPassword));
    }

    public static int EncryptionUDriverFile(String id, String password) {
        SimDisk disk = disk();
        return disk == null ? NO_DISK : code(disk.encrypt(id, password));
    }

    /**
     * A file of this phone's backup into the encrypted folder.
     */
    public static synchronized int EncryptionFile(int fileId, String password) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        if (disk.checkPassword(password) != SimDisk.OK) {
            return WRONG_PASSWORD;
        }
        JSONObject entry = fileEntry(moId, fileId);
        if (entry == null) {
            return NO_FILE;
        }
        String id = disk.upload(SimDisk.ROOT, data(moId, entry), entry.optString("name"), SimDisk.IDLE);
        if (!id.startsWith("$")) {
            return id.isEmpty() ? NO_FILE : code(Integer.parseInt(id));
        }
        int result = code(disk.encrypt(id, password));
        if (result == OK) {
            deleteFile(moId, fileId);
        } else {
            disk.remove(id);
        }
        return result;
    }

    public static int DecryptionFile(int encryptId, String password, String targetDirId) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        if (disk.checkPassword(password) != SimDisk.OK) {
            return WRONG_PASSWORD;
        }
        return code(disk.decrypt(encrypted(encryptId), targetDirId));
    }

    public static int DecryptionFiles(int[] encryptIds, int mode, String password, String targetDirId) {
        int result = OK;
        for (int encryptId : encryptIds) {
            int one = DecryptionFile(encryptId, password, targetDirId);
            result = one == OK || one == EXISTS ? result : one;
        }
        return result;
    }

    public static int DeleteEncryptionFile(int encryptId, String password) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        return disk.checkPassword(password) != SimDisk.OK ? WRONG_PASSWORD : code(disk.remove(encrypted(encryptId)));
    }

    /**
     * Deletes every encrypted file but those whose encryptIds are given.
     */
    public static int deleteEncryptionFiles(int[] keepIds, int mode, String password) {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        if (disk.checkPassword(password) != SimDisk.OK) {
            return WRONG_PASSWORD;
        }
        List<String> keep = new ArrayList<>();
        for (int id : keepIds == null ? new int[0] : keepIds) {
            keep.add(encrypted(id));
        }
        for (File file : disk.children(SimDisk.ENCRYPT)) {
            String id = disk.idOf(SimDisk.ENCRYPT, file);
            if (!keep.contains(id)) {
                disk.remove(id);
            }
        }
        return OK;
    }

    // ---- the disk's settings, through the SDK stand-in on the same disk ----

    public static int setRouterName(String name) {
        return sdk().setRouteName(name) == 0 ? OK : NO_DISK;
    }

    public static int setRouterPassword(String password) {
        return sdk().setRoutePasswd(password) == 0 ? OK : NO_DISK;
    }

    public static int autoSetChannel() {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        disk.setState("channel", "auto");
        return OK;
    }

    /**
     * Clears the disk's thumbnail cache.
     */
    public static int cleanThumb() {
        SimDisk disk = disk();
        if (disk == null) {
            return NO_DISK;
        }
        File[] thumbs = new File(disk.getRoot(), ".udisk/thumb").listFiles();
        for (File thumb : thumbs == null ? new File[0] : thumbs) {
            thumb.delete();
        }
        return OK;
    }

    public static String GetPowerInfo() {
        SimDisk disk = disk();
        if (disk == null) {
            return "";
        }
        try {
            return new JSONObject().put("isOpen", Integer.parseInt(disk.getState("powerOpen", "1")))
                    .put("powerWifi", Integer.parseInt(disk.getState("powerWifi", "0")))
                    .put("powerShutDown", Integer.parseInt(disk.getState("powerOff", "0"))).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static int SetPowerInfo(int isOpen, int powerWifi, int powerShutDown) {
        SimDisk disk = disk();
        if (disk == null || sdk().setPowerInfo(powerShutDown) != 0) {
            return NO_DISK;
        }
        disk.setState("powerOpen", "" + isOpen);
        disk.setState("powerWifi", "" + powerWifi);
        return OK;
    }

    public static void setUpgradeFirmwareListener(UpgradeFirmwareListener listener) {
        sdk().setUpgradeFirmwareListener(listener);
    }

    public static int upgradeFirmwareV2(String packagePath, String miniOsVersion) {
        return sdk().upgradeFirmware(packagePath, miniOsVersion) == 0 ? OK : NO_FILE;
    }

    public static int openVideoSaveAnd(String localPath) {
        return sdk().openVideoSaveAnd(localPath) == 0 ? OK : NO_FILE;
    }

    public static int checkVideoSaveAnd(int command) {
        return sdk().checkVideoSaveAnd(command);
    }

    public static int isSaveVideoAndOk() {
        return sdk().isSaveVideoAndOk();
    }

    public static int closeVideoSaveAnd(String path) {
        return sdk().closeVideoSaveAnd(path) == 0 ? OK : NO_FILE;
    }

    // ---- the phones' backups ----

    private static File phonesDir() {
        return new File(disk().getRoot(), ".udisk/phones");
    }

    private static File phoneDir(int id) {
        File dir = new File(phonesDir(), "" + id);
        dir.mkdirs();
        return dir;
    }

    private static List<File> phones() {
        List<File> phones = new ArrayList<>();
        File[] dirs = phonesDir().listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (new File(dir, "phone.json").isFile()) {
                phones.add(dir);
            }
        }
        phones.sort((a, b) -> Integer.parseInt(a.getName()) - Integer.parseInt(b.getName()));
        return phones;
    }

    private static <T> T read(File file, T empty) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), UTF8);
            return empty instanceof JSONArray ? (T) new JSONArray(text) : (T) new JSONObject(text);
        } catch (IOException | JSONException e) {
            return empty;
        }
    }

    private static boolean write(File file, Object json) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A phone's backed-up items of one kind (contacts, sms, files).
     */
    private static JSONArray items(int id, String kind) {
        return disk() == null ? new JSONArray() : read(new File(phonesDir(), id + "/" + kind + ".json"), new JSONArray());
    }

    private static int save(int id, String kind, JSONArray items) {
        return write(new File(phoneDir(id), kind + ".json"), items) ? OK : NO_FILE;
    }

    private static long nextId(JSONArray items, String key) {
        long next = 1;
        for (int i = 0; i < items.length(); i++) {
            next = Math.max(next, items.optJSONObject(i).optLong(key) + 1);
        }
        return next;
    }

    private static int remove(int id, String kind, String key, long itemId) {
        JSONArray items = items(id, kind);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optLong(key) == itemId) {
                items.remove(i);
                return save(id, kind, items);
            }
        }
        return NO_FILE;
    }

    /**
     * Page (from 1) of count items, as {num, total, list}.
     */
    private static String page(JSONArray items, int page, int count) {
        try {
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, (page - 1) * count); i < items.length() && i < page * count; i++) {
                list.put(items.get(i));
            }
            return new JSONObject().put("num", items.length()).put("total", items.length()).put("page", page)
                    .put("list", list).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static synchronized String getAllPhoneListInfo(int page, int count, String filter) {
        if (disk() == null) {
            return "";
        }
        try {
            JSONArray phones = new JSONArray();
            for (File phone : phones()) {
                JSONObject info = read(new File(phone, "phone.json"), new JSONObject());
                info.remove("pass");
                int id = info.getInt("mo_id");
                int photos = 0;
                long photoSize = 0;
                long videoSize = 0;
                JSONArray files = items(id, "files");
                for (int i = 0; i < files.length(); i++) {
                    boolean photo = files.getJSONObject(i).getInt("type") == 4;
                    photos += photo ? 1 : 0;
                    photoSize += photo ? files.getJSONObject(i).getLong("size") : 0;
                    videoSize += photo ? 0 : files.getJSONObject(i).getLong("size");
                }
                info.put("list", new JSONArray()
                        .put(new JSONObject().put("type", "pbcnt").put("num", items(id, "contacts").length()).put("size", 0))
                        .put(new JSONObject().put("type", "smscnt").put("num", items(id, "sms").length()).put("size", 0))
                        .put(new JSONObject().put("type", "pic").put("num", photos).put("size", photoSize))
                        .put(new JSONObject().put("type", "video").put("num", files.length() - photos).put("size", videoSize)));
                phones.put(info);
            }
            JSONObject result = new JSONObject(page(phones, page, count));
            result.put("user_list", result.remove("list"));
            return result.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static synchronized int deleteMobile(int id, int mode) {
        if (disk() == null) {
            return NO_DISK;
        }
        File dir = new File(phonesDir(), "" + id);
        if (!dir.isDirectory()) {
            return NO_FILE;
        }
        deleteTree(dir);
        return OK;
    }

    private static void deleteTree(File file) {
        File[] files = file.listFiles();
        for (File child : files == null ? new File[0] : files) {
            deleteTree(child);
        }
        file.delete();
    }

    // contacts

    public static int initContacts() {
        return disk() == null ? NO_DISK : OK;
    }

    public static int cleanContacts() {
        return OK;
    }

    private static boolean same(JSONObject contact, String name, String phone) {
        return contact.optString("name").equals(name) && contact.optString("phonenumber").equals(phone);
    }

    public static synchronized int isAlreadyUploadedForContacts(String name, String number, String type, String email,
            String website, String mobile) {
        JSONArray contacts = items(moId, "contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (same(contacts.optJSONObject(i), name, number)) {
                return OK;
            }
        }
        return 1;
    }

    public static synchronized int insertContacts(String name, String number, String type, String email,
            String website, String mobile) {
        if (disk() == null) {
            return NO_DISK;
        }
        JSONArray contacts = items(moId, "contacts");
        try {
            contacts.put(new JSONObject().put("pb_id", nextId(contacts, "pb_id")).put("name", name)
                    .put("phonenumber", number).put("telephonenumber", mobile).put("mail", email)
                    .put("website", website).put("sortKey", name).put("group", type));
        } catch (JSONException e) {
            return NO_FILE;
        }
        return save(moId, "contacts", contacts);
    }

    public static synchronized String getContactsListForMoId(int id, int page, int count, int mode, String filter) {
        return disk() == null ? "" : page(items(id, "contacts"), page, count);
    }

    public static synchronized int deleteOrModifyContacts(int id, int contactId, int mode, String value) {
        return disk() == null ? NO_DISK : remove(id, "contacts", "pb_id", contactId);
    }

    /**
     * Loads a backup's contacts for restoring; comperContact then drops those the phone has.
     */
    public static synchronized int downContactList2Memory(int id) {
        if (disk() == null) {
            return NO_DISK;
        }
        restoreContacts = items(id, "contacts");
        return OK;
    }

    public static synchronized int comperContact(int id, String name, String phone, String tel, String email,
            String website, String other) {
        for (int i = 0; i < restoreContacts.length(); i++) {
            if (same(restoreContacts.optJSONObject(i), name, phone)) {
                restoreContacts.remove(i);
                return OK;
            }
        }
        return 1;
    }

    public static synchronized int getRestoreContactListCount() {
        return restoreContacts.length();
    }

    public static synchronized String getRestoreContactList(int page, int count) {
        return page(restoreContacts, page, count);
    }

    // SMS

    public static int initSMS() {
        return disk() == null ? NO_DISK : OK;
    }

    public static int cleanSmsCnt() {
        return OK;
    }

    /**
     * Keeps a message of this phone; one the backup has already is kept once.
     */
    public static synchronized int insertSMS(String phone, String body, int epochSeconds) {
        if (disk() == null) {
            return NO_DISK;
        }
        JSONArray messages = items(moId, "sms");
        String date = SimDisk.format(epochSeconds * 1000L);
        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (message.optString("phone").equals(phone) && message.optString("msg").equals(body)
                        && message.optString("date").equals(date)) {
                    return OK;
                }
            }
            messages.put(new JSONObject().put("s_id", nextId(messages, "s_id")).put("phone", phone).put("msg", body)
                    .put("date", date).put("time", date));
        } catch (JSONException e) {
            return NO_FILE;
        }
        return save(moId, "sms", messages);
    }

    public static synchronized String getSMSListForPhone(int id, String phone, int page, int count) {
        if (disk() == null) {
            return "";
        }
        JSONArray messages = items(id, "sms");
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            if (phone == null || phone.isEmpty() || phone.equals(messages.optJSONObject(i).optString("phone"))) {
                chosen.put(messages.optJSONObject(i));
            }
        }
        return page(chosen, page, count);
    }

    public static synchronized int deleteSMS(int id, int smsId, String value) {
        return disk() == null ? NO_DISK : remove(id, "sms", "s_id", smsId);
    }

    // photos and videos

    public static int initFileForUpload() {
        return disk() == null ? NO_DISK : OK;
    }

    public static int clearFileForUpload() {
        return OK;
    }

    private static int typeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String photo : new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"}) {
            if (lower.endsWith(photo)) {
                return 4;
            }
        }
        for (String video : new String[]{".mp4", ".3gp", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".rmvb"}) {
            if (lower.endsWith(video)) {
                return 2;
            }
        }
        return lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".wav") ? 3 : 8;
    }

    private static File data(int id, JSONObject entry) {
        return new File(phoneDir(id), "files/" + entry.optLong("f_id") + "_" + entry.optString("name"));
    }

    private static JSONObject fileEntry(int id, long fileId) {
        JSONArray files = items(id, "files");
        for (int i = 0; i < files.length(); i++) {
            if (files.optJSONObject(i).optLong("f_id") == fileId) {
                return files.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A photo or video into this phone's backup: -18 when it holds one of that name and size.
     */
    public static synchronized int upLoadFileEx(String localPath, int mode) {
        if (disk() == null) {
            return NO_DISK;
        }
        File source = new File(localPath);
        if (!source.isFile()) {
            return NO_FILE;
        }
        JSONArray files = items(moId, "files");
        try {
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                if (entry.getString("name").equals(source.getName()) && entry.getLong("size") == source.length()) {
                    return EXISTS;
                }
            }
            String time = SimDisk.format(source.lastModified());
            JSONObject entry = new JSONObject().put("f_id", nextId(files, "f_id")).put("name", source.getName())
                    .put("size", source.length()).put("type", typeOf(source.getName())).put("isDirectory", 0)
                    .put("changeTime", time).put("addTime", SimDisk.format(System.currentTimeMillis()));
            entry.put("id", "" + entry.getLong("f_id")).put("path", "/" + entry.getLong("f_id") + "_" + source.getName());
            File target = data(moId, entry);
            target.getParentFile().mkdirs();
            if (!SimDisk.copy(new FileInputStream(source), target, source.length(), UPLOAD)) {
                return NO_FILE;
            }
            files.put(entry);
        } catch (IOException | JSONException e) {
            return NO_FILE;
        }
        return save(moId, "files", files);
    }

    public static synchronized int uploadVideoThumb(int id, int mode, long size, int changeTime, String name,
            byte[] jpeg, int length) {
        int phone = id > 0 ? id : moId;
        JSONArray files = items(phone, "files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.optJSONObject(i);
            if (entry.optString("name").equals(name) && entry.optLong("size") == size) {
                File thumb = new File(phoneDir(phone), "thumbs/" + entry.optLong("f_id") + ".jpg");
                if (thumb.isFile()) {
                    return EXISTS;
                }
                thumb.getParentFile().mkdirs();
                return writeBytes(thumb, Arrays.copyOf(jpeg, length)) ? OK : NO_FILE;
            }
        }
        return NO_FILE;
    }

    private static boolean writeBytes(File file, byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * One page of a backup's files of a type (10 all), by item offset.
     */
    public static synchronized String getFileListEx(int type, int mode, int offset, int count, int id) {
        if (disk() == null) {
            return "";
        }
        JSONArray files = items(id, "files");
        JSONArray list = new JSONArray();
        int total = 0;
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.optJSONObject(i);
            if (type == 10 || entry.optInt("type") == type) {
                if (total >= offset && total < offset + count) {
                    list.put(entry);
                }
                total++;
            }
        }
        try {
            return new JSONObject().put("total", total).put("num", list.length()).put("offset", offset)
                    .put("limit", count).put("list", list).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static synchronized int deleteFile(int id, int fileId) {
        if (disk() == null) {
            return NO_DISK;
        }
        JSONObject entry = fileEntry(id, fileId);
        if (entry == null) {
            return NO_FILE;
        }
        data(id, entry).delete();
        new File(phoneDir(id), "thumbs/" + fileId + ".jpg").delete();
        return remove(id, "files", "f_id", fileId);
    }

    /**
     * A backup's file to the phone: -18 when the phone has it already.
     */
    public static int downAllFileEx(String destPath, int fileId, int id) {
        if (disk() == null) {
            return NO_DISK;
        }
        JSONObject entry = fileEntry(id, fileId);
        if (entry == null) {
            return NO_FILE;
        }
        File target = new File(destPath);
        if (target.isFile() && target.length() == entry.optLong("size")) {
            FileDownloadListener listener = downloadListener;
            if (listener != null) {
                listener.isExist(true);
            }
            return EXISTS;
        }
        target.getParentFile().mkdirs();
        File source = data(id, entry);
        try {
            return SimDisk.copy(new FileInputStream(source), target, source.length(), DOWNLOAD) ? OK : NO_FILE;
        } catch (IOException e) {
            return NO_FILE;
        }
    }

    // ---- what V1 calls besides ----

    public static int sendPassword(String password) {
        return disk() == null ? NO_DISK : OK;
    }

    public static int logout() {
        return OK;
    }

    public static String getRouterPassword() {
        return disk() == null ? "" : sdk().getRoutePasswd();
    }

    public static synchronized String getAllPhoneTypeListInfo(int page, int count) {
        if (disk() == null) {
            return "";
        }
        try {
            JSONArray names = new JSONArray();
            for (File phone : phones()) {
                names.put(new JSONObject().put("name", read(new File(phone, "phone.json"), new JSONObject()).optString("name")));
            }
            JSONObject result = new JSONObject(page(names, page, count));
            result.put("name_list", result.remove("list"));
            return result.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A page (from 1) of a backup's photos (type 1) or videos (type 2).
     */
    public static synchronized String getFileDetailList(int type, int mode, int page, int count, int id) {
        if (disk() == null) {
            return "";
        }
        JSONArray files = items(id, "files");
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.optJSONObject(i);
            if (entry.optInt("type") == (type == 1 ? 4 : 2)) {
                try {
                    chosen.put(new JSONObject(entry.toString()).put("dir", "/"));
                } catch (JSONException e) {
                    return "";
                }
            }
        }
        return page(chosen, page, count);
    }

    /**
     * 1 when this phone's backup holds no file of that path's name and size, else 0.
     */
    public static synchronized int isAlreadyUploaded(String path, long date) {
        File source = new File(path);
        JSONArray files = items(moId, "files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.optJSONObject(i);
            if (entry.optString("name").equals(source.getName()) && entry.optLong("size") == source.length()) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Opens another phone's backup with that phone's access password.
     */
    public static synchronized int loginOtherPhone(int id, String password) {
        File phone = new File(phonesDir(), id + "/phone.json");
        if (disk() == null || !phone.isFile()) {
            return disk() == null ? NO_DISK : NO_FILE;
        }
        return read(phone, new JSONObject()).optString("pass", password).equals(password) ? OK : WRONG_PASSWORD;
    }

    public static synchronized int modifyPasswordEx(int id, String newPassword, String oldPassword) {
        File phone = new File(phonesDir(), id + "/phone.json");
        if (disk() == null || !phone.isFile()) {
            return disk() == null ? NO_DISK : NO_FILE;
        }
        JSONObject info = read(phone, new JSONObject());
        if (!info.optString("pass", oldPassword).equals(oldPassword)) {
            return WRONG_PASSWORD;
        }
        try {
            return write(phone, info.put("pass", newPassword)) ? OK : NO_FILE;
        } catch (JSONException e) {
            return NO_FILE;
        }
    }

    public static int modifyPassword(String oldPassword, String newPassword) {
        return modifyPasswordEx(moId, newPassword, oldPassword);
    }

    public static void setUploadObserver(UploadObserver observer) {
        uploadObserver = observer;
    }

    public static void setDownloadObserver(DownloadObserver observer) {
        downloadObserver = observer;
    }

    public static void setUpgradeObserver(UpgradeProgressObserver observer) {
        upgradeObserver = observer;
    }

    /**
     * Flashes a firmware image through the SDK stand-in, telling the steps: 1 upload, 2 verify,
     * 3 flash, 4 restart.
     */
    public static int upgradeFirmware(String binPath) {
        sdk().setUpgradeFirmwareListener(new UpgradeFirmwareListener() {
            @Override
            public void onUpgradeCallback(UpgradeFirmwareState state, float percent) {
                UpgradeProgressObserver observer = upgradeObserver;
                int step = state == UpgradeFirmwareState.Uploading ? 1 : state == UpgradeFirmwareState.Checking ? 2
                        : state == UpgradeFirmwareState.Flashing ? 3 : state == UpgradeFirmwareState.Reboot ? 4 : 0;
                if (observer != null && step > 0) {
                    observer.onUpgradeProgress(step, percent);
                }
            }
        });
        try {
            return sdk().upgradeFirmware(binPath, getMiniOSVerFor5350()) == 0 ? OK : NO_FILE;
        } finally {
            sdk().setUpgradeFirmwareListener(null);
        }
    }

    /**
     * The stored file of a backup, for the disk's file server (…?cmd=down|thum&mo_id=…&id=…).
     */
    public static File backupFile(int id, long fileId, boolean thumb) {
        JSONObject entry = disk() == null ? null : fileEntry(id, fileId);
        if (entry == null) {
            return null;
        }
        File file = thumb ? new File(phoneDir(id), "thumbs/" + fileId + ".jpg") : data(id, entry);
        return file.isFile() ? file : !thumb || entry.optInt("type") != 4 ? null : data(id, entry);
    }
}
