// Stand-in: the simulated Wi-Fi disk that the stand-ins of the disk's SDKs work on. One disk, whose
// storage is a folder on this machine named by the system property garlanix.disk; with no folder
// set, or the folder gone, no disk is present. Its settings and ids are kept in the folder's .udisk.
package com.garlanix.disk.sim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimDisk {

    public static final String SETTING = "garlanix.disk";

    public static final int OK = 0;
    public static final int FAILED = -1;
    public static final int WRONG_PASSWORD = -1005;
    public static final int TARGET_EXISTS = -1006;
    public static final int EXISTS = -1007;
    public static final int DISK_FULL = -1013;

    public static final String ROOT = "$0";
    public static final String PHOTO = "$0$1";
    public static final String VIDEO = "$0$2";
    public static final String THUMB = "$0$3";
    public static final String CONTACTS = "$0$4";
    public static final String ENCRYPT = "$0$5";
    public static final String SMS = "$0$6";
    public static final String MUSIC = "$0$7";

    static final int TYPE_DIR = 1;
    static final int TYPE_HIDDEN = 0x81;
    static final int TYPE_ENCRYPT = 0x82;

    /**
     * The system folders in the order the root lists them: id, folder, type.
     */
    private static final String[][] SYSTEM = {
            {PHOTO, "MyPicture", "1"}, {VIDEO, "MyVideo", "1"}, {THUMB, ".udisk/thumb", "129"},
            {ENCRYPT, ".udisk/encrypt", "130"}, {CONTACTS, ".udisk/contacts", "129"}, {SMS, ".udisk/sms", "129"},
            {MUSIC, "MyMusic", "1"}};
    private static final int FIRST_ROOT_ID = 9;

    private static final Map<String, SimDisk> disks = new HashMap<>();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File root;
    private final File stateDir;
    private final Properties state = new Properties();
    private final Properties ids = new Properties();

    /**
     * The disk present now, or null.
     */
    public static synchronized SimDisk current() {
        String dir = System.getProperty(SETTING);
        if (dir == null || dir.isEmpty() || !new File(dir).isDirectory()) {
            return null;
        }
        File root = new File(dir).getAbsoluteFile();
        SimDisk disk = disks.get(root.getPath());
        if (disk == null || !disk.stateDir.isDirectory()) {
            disk = new SimDisk(root);
            disks.put(root.getPath(), disk);
        }
        DiskServer.ensureStarted();
        return disk;
    }

    private SimDisk(File root) {
        this.root = root;
        this.stateDir = new File(root, ".udisk");
        for (String[] system : SYSTEM) {
            new File(root, system[1]).mkdirs();
        }
        load(state, "state.properties");
        load(ids, "ids.properties");
        if (state.getProperty("key") == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            state.setProperty("key", toHex(key));
            save(state, "state.properties");
        }
    }

    public File getRoot() {
        return root;
    }

    // ---- settings kept on the disk ----

    public synchronized String getState(String key, String defaultValue) {
        return state.getProperty(key, defaultValue);
    }

    public synchronized void setState(String key, String value) {
        state.setProperty(key, value);
        save(state, "state.properties");
    }

    public String getControlPassword() {
        return getState("controlPass", "123456");
    }

    /**
     * Each disk its own address, made from its folder unless its settings give one.
     */
    public String getMac() {
        int hash = root.getPath().hashCode();
        return getState("mac", String.format("02:00:%02x:%02x:%02x:%02x", (hash >>> 24) & 0xff, (hash >>> 16) & 0xff,
                (hash >>> 8) & 0xff, hash & 0xff));
    }

    public String getName() {
        return getState("ssid", "Garlanix-Cloud");
    }

    public String getFirmwareVersion() {
        return getState("firmVer", "20170503104812");
    }

    // ---- ids ----

    private String systemFolder(String id) {
        for (String[] system : SYSTEM) {
            if (system[0].equals(id)) {
                return system[1];
            }
        }
        return null;
    }

    private String relative(File file) {
        String path = file.getAbsolutePath();
        return path.length() <= root.getPath().length() ? "" : path.substring(root.getPath().length() + 1);
    }

    /**
     * The file or folder with this id, or null.
     */
    public synchronized File fileOf(String id) {
        if (ROOT.equals(id)) {
            return root;
        }
        String rel = systemFolder(id);
        if (rel == null) {
            rel = ids.getProperty(id);
        }
        if (rel == null) {
            return null;
        }
        File file = new File(root, rel);
        return file.exists() ? file : null;
    }

    /**
     * The id of a file in the folder with id parentId, given on first sight.
     */
    public synchronized String idOf(String parentId, File file) {
        String rel = relative(file);
        for (String[] system : SYSTEM) {
            if (system[1].equals(rel)) {
                return system[0];
            }
        }
        for (String id : ids.stringPropertyNames()) {
            if (rel.equals(ids.getProperty(id))) {
                return id;
            }
        }
        String counter = "next." + parentId;
        int next = Integer.parseInt(ids.getProperty(counter, ROOT.equals(parentId) ? "" + FIRST_ROOT_ID : "1"));
        String id = parentId + "$" + next;
        ids.setProperty(counter, "" + (next + 1));
        ids.setProperty(id, rel);
        save(ids, "ids.properties");
        return id;
    }

    private void forget(File file) {
        String rel = relative(file);
        for (String id : ids.stringPropertyNames()) {
            String path = ids.getProperty(id);
            if (!id.startsWith("next.") && (path.equals(rel) || path.startsWith(rel + "/"))) {
                ids.remove(id);
            }
        }
        save(ids, "ids.properties");
    }

    private void renamed(File from, File to) {
        String oldRel = relative(from);
        String newRel = relative(to);
        for (String id : ids.stringPropertyNames()) {
            String path = ids.getProperty(id);
            if (path.equals(oldRel)) {
                ids.setProperty(id, newRel);
            } else if (path.startsWith(oldRel + "/")) {
                ids.setProperty(id, newRel + path.substring(oldRel.length()));
            }
        }
        save(ids, "ids.properties");
    }

    // ---- listing ----

    /**
     * The type code of a file: 1 folder, 2 video, 3 music, 4 photo, 5 document, 7 archive, 8 other,
     * 11 SMS backup, 12 contact backup, above 0x7F the disk's own folders.
     */
    int typeOf(String id, File file) {
        for (String[] system : SYSTEM) {
            if (system[0].equals(id)) {
                return Integer.parseInt(system[2]);
            }
        }
        if (file.isDirectory()) {
            return TYPE_DIR;
        }
        String parent = relative(file.getParentFile());
        if (parent.equals(systemFolder(CONTACTS))) {
            return 12;
        }
        if (parent.equals(systemFolder(SMS))) {
            return 11;
        }
        String name = file.getName().toLowerCase(Locale.US);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext)) {
            return 4;
        }
        if (Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "f4v", "rmvb", "rm", "mpg", "mpeg", "ts", "m4v", "webm").contains(ext)) {
            return 2;
        }
        if (Arrays.asList("mp3", "wav", "flac", "ape", "aac", "m4a", "ogg", "wma", "amr", "mid", "midi").contains(ext)) {
            return 3;
        }
        if (Arrays.asList("txt", "lrc", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf").contains(ext)) {
            return 5;
        }
        if (Arrays.asList("zip", "rar", "7z", "tar", "gz").contains(ext)) {
            return 7;
        }
        return 8;
    }

    /**
     * The folder's entries: at the root the disk's own folders first, then folders by name, then
     * files newest first.
     */
    public synchronized List<File> children(String dirId) {
        File dir = fileOf(dirId);
        List<File> result = new ArrayList<>();
        if (dir == null || !dir.isDirectory()) {
            return result;
        }
        if (ROOT.equals(dirId)) {
            for (String[] system : SYSTEM) {
                result.add(new File(root, system[1]));
            }
        }
        List<File> own = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".") && !(ROOT.equals(dirId) && systemName(file.getName()))) {
                    own.add(file);
                }
            }
        }
        Collections.sort(own, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (!a.isDirectory() && a.lastModified() != b.lastModified()) {
                    return a.lastModified() > b.lastModified() ? -1 : 1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
        result.addAll(own);
        return result;
    }

    private boolean systemName(String name) {
        for (String[] system : SYSTEM) {
            if (system[1].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The port of the file server on 127.0.0.1.
     */
    public int port() {
        return DiskServer.port();
    }

    public String url(String cmd, String id) {
        try {
            return "http://127.0.0.1:" + DiskServer.port() + "/could?cmd=" + cmd + "&id=" + URLEncoder.encode(id, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One page of a folder as the disk's file list JSON; typeFilter 10 lists every type, nameFilter
     * an extension.
     */
    public synchronized String listJson(String dirId, int offset, int limit, int typeFilter, String nameFilter) {
        if (fileOf(dirId) == null) {
            return "";
        }
        try {
            JSONArray list = new JSONArray();
            int total = 0;
            for (File file : children(dirId)) {
                String id = idOf(dirId, file);
                int type = typeOf(id, file);
                boolean typeMatches = typeFilter == 10 || typeFilter == type;
                boolean nameMatches = nameFilter == null || nameFilter.isEmpty()
                        || file.getName().toLowerCase(Locale.US).endsWith("." + nameFilter.toLowerCase(Locale.US));
                if (!typeMatches || !nameMatches) {
                    continue;
                }
                if (total >= offset && total < offset + limit) {
                    list.put(entry(dirId, id, type, file, total));
                }
                total++;
            }
            return new JSONObject().put("page", limit > 0 ? offset / limit : 0).put("limit", limit).put("offset", offset)
                    .put("offsetlen", list.length()).put("num", list.length()).put("path", "/" + relative(fileOf(dirId)))
                    .put("total", total).put("list", list).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private JSONObject entry(String dirId, String id, int type, File file, int index) throws JSONException {
        String time = format(file.lastModified());
        JSONObject entry = new JSONObject().put("f_id", index).put("id", id).put("name", file.getName())
                .put("size", file.isDirectory() ? 0 : file.length()).put("type", type)
                .put("isDirectory", file.isDirectory() ? 1 : 0).put("degree", 0).put("changeTime", time)
                .put("addTime", time).put("path", "/" + relative(file)).put("parent", dirId);
        if (!file.isDirectory()) {
            entry.put("url", url("down", id)).put("thum", url("thum", id));
        }
        return entry;
    }

    /**
     * The entry of the folder named name, or null.
     */
    public synchronized String find(String dirId, String name) {
        for (File file : children(dirId)) {
            if (file.getName().equals(name)) {
                return idOf(dirId, file);
            }
        }
        return null;
    }

    // ---- work on files ----

    public synchronized int mkdir(String parentId, String name) {
        File parent = fileOf(parentId);
        if (parent == null || !parent.isDirectory() || name.contains("/")) {
            return FAILED;
        }
        File dir = new File(parent, name);
        if (dir.exists()) {
            return EXISTS;
        }
        if (!dir.mkdir()) {
            return FAILED;
        }
        idOf(parentId, dir);
        return OK;
    }

    public synchronized int rename(String id, String newName) {
        File file = fileOf(id);
        if (file == null || file == root || systemFolder(id) != null || newName.contains("/")) {
            return FAILED;
        }
        File target = new File(file.getParentFile(), newName);
        if (target.exists() || !file.renameTo(target)) {
            return FAILED;
        }
        renamed(file, target);
        return OK;
    }

    public synchronized int remove(String id) {
        File file = fileOf(id);
        if (file == null || file == root || systemFolder(id) != null) {
            return FAILED;
        }
        deleteTree(file);
        forget(file);
        new File(stateDir, "thumb/" + safe(id) + ".jpg").delete();
        return OK;
    }

    private static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public synchronized int move(String id, String targetDirId) {
        File file = fileOf(id);
        File dir = fileOf(targetDirId);
        if (file == null || dir == null || !dir.isDirectory() || systemFolder(id) != null) {
            return FAILED;
        }
        File target = new File(dir, file.getName());
        if (target.exists()) {
            return EXISTS;
        }
        if (!file.renameTo(target)) {
            return FAILED;
        }
        forget(file);
        idOf(targetDirId, target);
        return OK;
    }

    public long freeSpace() {
        return root.getUsableSpace();
    }

    /**
     * Copies a stream into a new file with progress; false when cancelled or failed, leaving no file.
     */
    public static boolean copy(InputStream in, File target, long size, Transfer transfer) {
        byte[] buffer = new byte[64 * 1024];
        long done = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            transfer.progress(size, 0);
            int read;
            while ((read = input.read(buffer)) > 0) {
                if (transfer.cancelled()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, read);
                done += read;
                transfer.progress(size, Math.min(done, size));
            }
            if (done < size) {
                transfer.progress(size, size);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    /**
     * Progress and cancelling of one transfer.
     */
    public interface Transfer {
        void progress(long size, long done);

        boolean cancelled();
    }

    /**
     * A phone file into a folder: the new file's id, or the code as text.
     */
    public String upload(String dirId, File source, String name, Transfer transfer) {
        File dir = fileOf(dirId);
        if (dir == null || !dir.isDirectory() || !source.isFile()) {
            return "";
        }
        File target = new File(dir, name);
        if (target.exists()) {
            return "" + EXISTS;
        }
        if (source.length() > freeSpace()) {
            return "" + DISK_FULL;
        }
        try {
            if (!copy(new FileInputStream(source), target, source.length(), transfer)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return idOf(dirId, target);
    }

    public int download(String id, File target, Transfer transfer) {
        File file = fileOf(id);
        if (file == null || !file.isFile()) {
            return FAILED;
        }
        target.getParentFile().mkdirs();
        try {
            return copy(open(id), target, file.length(), transfer) ? OK : FAILED;
        } catch (IOException e) {
            return FAILED;
        }
    }

    public int copyTo(String id, String targetDirId, Transfer transfer) {
        File file = fileOf(id);
        File dir = fileOf(targetDirId);
        if (file == null || !file.isFile() || dir == null || !dir.isDirectory()) {
            return FAILED;
        }
        File target = new File(dir, file.getName());
        if (target.exists()) {
            return EXISTS;
        }
        if (file.length() > freeSpace()) {
            return DISK_FULL;
        }
        try {
            if (!copy(new FileInputStream(file), target, file.length(), transfer)) {
                return FAILED;
            }
        } catch (IOException e) {
            return FAILED;
        }
        idOf(targetDirId, target);
        return OK;
    }

    public synchronized int putThumb(String dirId, String name, byte[] jpeg) {
        String id = find(dirId, name);
        if (id == null) {
            return FAILED;
        }
        try (OutputStream out = new FileOutputStream(new File(stateDir, "thumb/" + safe(id) + ".jpg"))) {
            out.write(jpeg);
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    /**
     * The thumbnail sent for a file, else a photo itself; null when there is none.
     */
    public synchronized File thumbOf(String id) {
        File thumb = new File(stateDir, "thumb/" + safe(id) + ".jpg");
        if (thumb.isFile()) {
            return thumb;
        }
        File file = fileOf(id);
        return file != null && file.isFile() && typeOf(id, file) == 4 && !id.startsWith(ENCRYPT + "$") ? file : null;
    }

    private static String safe(String id) {
        return id.replace('$', '_');
    }

    // ---- the encrypted folder ----

    public int checkPassword(String password) {
        return getControlPassword().equals(password) ? OK : WRONG_PASSWORD;
    }

    public int changePassword(String oldPassword, String newPassword) {
        if (checkPassword(oldPassword) != OK) {
            return WRONG_PASSWORD;
        }
        setState("controlPass", newPassword);
        return OK;
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] key = fromHex(getState("key", ""));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    /**
     * The content of a file as the phone gets it; files in the encrypted folder are decrypted.
     */
    public InputStream open(String id) throws IOException {
        File file = fileOf(id);
        if (file == null || !file.isFile()) {
            throw new IOException("no file " + id);
        }
        InputStream in = new FileInputStream(file);
        if (!id.startsWith(ENCRYPT + "$")) {
            return in;
        }
        try {
            return new javax.crypto.CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
        } catch (GeneralSecurityException e) {
            in.close();
            throw new IOException(e);
        }
    }

    /**
     * Moves a file into the encrypted folder, encrypted.
     */
    public int encrypt(String id, String password) {
        if (checkPassword(password) != OK) {
            return WRONG_PASSWORD;
        }
        File file = fileOf(id);
        if (file == null || !file.isFile() || id.startsWith(ENCRYPT + "$")) {
            return FAILED;
        }
        File target = new File(fileOf(ENCRYPT), file.getName());
        if (target.exists()) {
            return EXISTS;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new javax.crypto.CipherOutputStream(new FileOutputStream(target), cipher(Cipher.ENCRYPT_MODE))) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | GeneralSecurityException e) {
            target.delete();
            return FAILED;
        }
        target.setLastModified(file.lastModified());
        remove(id);
        idOf(ENCRYPT, target);
        return OK;
    }

    /**
     * Moves a file out of the encrypted folder into a folder, decrypted.
     */
    public int decrypt(String id, String targetDirId) {
        File file = fileOf(id);
        File dir = fileOf(targetDirId);
        if (file == null || !id.startsWith(ENCRYPT + "$") || dir == null || !dir.isDirectory()) {
            return FAILED;
        }
        File target = new File(dir, file.getName());
        if (target.exists()) {
            return TARGET_EXISTS;
        }
        try {
            if (!copy(open(id), target, file.length(), IDLE)) {
                return FAILED;
            }
        } catch (IOException e) {
            return FAILED;
        }
        target.setLastModified(file.lastModified());
        remove(id);
        idOf(targetDirId, target);
        return OK;
    }

    public static final Transfer IDLE = new Transfer() {
        @Override
        public void progress(long size, long done) {
        }

        @Override
        public boolean cancelled() {
            return false;
        }
    };

    // ---- contact and SMS backups: a JSON array per backup file, its name holding the count ----

    public int writeBackup(String dirId, String prefix, JSONArray items) {
        if (items.length() == 0) {
            return OK;
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File dir = fileOf(dirId);
        File file = new File(dir, prefix + stamp + "(" + items.length() + ").json");
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, prefix + stamp + "_" + i + "(" + items.length() + ").json");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(items.toString().getBytes(UTF8));
        } catch (IOException e) {
            return FAILED;
        }
        idOf(dirId, file);
        return OK;
    }

    public JSONArray readBackup(String id) {
        File file = fileOf(id);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int done = 0;
            int read;
            while (done < data.length && (read = in.read(data, done, data.length - done)) > 0) {
                done += read;
            }
            return new JSONArray(new String(data, 0, done, UTF8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * One page of a backup file's items, with its paging fields.
     */
    public String pageJson(String id, int offset, int count) {
        JSONArray items = readBackup(id);
        if (items == null) {
            return "";
        }
        try {
            JSONArray list = new JSONArray();
            for (int i = offset; i < items.length() && i < offset + count; i++) {
                list.put(items.get(i));
            }
            return new JSONObject().put("total", items.length()).put("offset", offset).put("offsetlen", list.length())
                    .put("num", list.length()).put("page", count > 0 ? offset / count : 0).put("limit", count)
                    .put("path", "").put("list", list).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    // ---- files of the state folder ----

    private void load(Properties properties, String name) {
        File file = new File(stateDir, name);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void save(Properties properties, String name) {
        stateDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(stateDir, name))) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
