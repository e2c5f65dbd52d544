/*
 * Describes one storage target, either the local phone (type 0) or a networked disk (type 1), and
 * fills its fields from the matching source. For a disk, initDevice runs a retry loop on a worker
 * thread: it sets the server address, links with a stored or fallback password, then pulls storage
 * totals, category counts, the phone list, phone names and the firmware version over HMI. It then
 * broadcasts itself as a connection extra and sets isInit. For the phone, it starts the four data
 * holders' local loaders, which report through their own broadcasts. getDeviceInfo fills the
 * descriptive fields from an XML description fetched through the shared Volley queue.
 */
package com.garlanix.cloud.bean;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.api.XMLRequest;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.PhoneHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiskInfo implements Serializable {

    /**
     * Fallback text logged when a Volley error carries no message.
     */
    public static String UNKNOW = "unknow";

    // 0为本地手机，1为设备
    public int type;

    public String sd = "";

    // 设备名称
    public String name = "";

    // 地址
    public String url = "";

    // 端口
    public int port = 0;

    /**
     * major and minor are filled from the specVersion children of the fetched description.
     */
    public String major = "";

    public String minor = "";

    // mac地址
    public String mac = "";

    // 机型
    public int model = 0;

    // 生产商
    public String manufacturer = "";

    // 生产商地址
    public String manufacturerURL = "";

    // 昵称
    public String friendlyName = "";

    // 描述
    public String modelDescription = "";

    // 型号
    public String modelName = "";

    // 型号
    public String modelNumber = "";

    // 型号地址
    public String modelURL = "";

    // 盘类型
    public String deviceType = "";

    // 序列号
    public String serialNumber = "";

    // 当前电量
    public String battery = "";

    // 当前固件版本
    public String version = "";

    // 设备udn
    public String udn = "";

    // 网络盘地址
    public String presentationURL = "";

    // 网络盘端口
    public int presentationPort = 0;

    // 设备类型
    public String dlnaDoc = "";

    /**
     * Log tag for the disk-level writeLog calls in this class.
     */
    public static String TAG = "disk_info";

    public static String ROOT = "root";

    /**
     * getDeviceInfo compares the node names of direct children exactly against these tag
     * constants.
     */
    public static String NODE_SPECVERSION = "specVersion";
    public static String NODE_SPECVERSION_MAJOR = "major";
    public static String NODE_SPECVERSION_MINOR = "minor";

    public static String NODE_DEVICE = "device";
    public static String NODE_DEVICE_DEVICETYPE = "deviceType";
    public static String NODE_DEVICE_FRIENDLYNAME = "friendlyName";
    public static String NODE_DEVICE_MANUFACTURER = "manufacturer";
    public static String NODE_DEVICE_MANUFACTURERURL = "manufacturerURL";
    public static String NODE_DEVICE_MODELDESCRIPTION = "modelDescription";
    public static String NODE_DEVICE_MODELNAME = "modelName";
    public static String NODE_DEVICE_MODELNUMBER = "modelNumber";
    public static String NODE_DEVICE_MODELURL = "modelURL";
    public static String NODE_DEVICE_SERIALNUMBER = "serialNumber";
    public static String NODE_DEVICE_UDN = "UDN";
    /**
     * getNodeName returns the qualified name, so this matches only an element written with exactly
     * this prefix.
     */
    public static String NODE_DEVICE_DLNADOC = "dlna:X_DLNADOC";
    public static String NODE_DEVICE_PRESENTATIONURL = "presentationURL";

    public static String NODE_DEVICE_ICONLIST = "iconList";
    public static String NODE_DEVICE_ICONLIST_ICON = "icon";
    public static String NODE_DEVICE_ICONLIST_ICON_MIMETYPE = "mimetype";
    public static String NODE_DEVICE_ICONLIST_ICON_WIDTH = "width";
    public static String NODE_DEVICE_ICONLIST_ICON_HEIGHT = "height";
    public static String NODE_DEVICE_ICONLIST_ICON_DEPTH = "depth";
    public static String NODE_DEVICE_ICONLIST_ICON_URL = "url";

    public static String NODE_DEVICE_SERVICELIST = "serviceList";
    public static String NODE_DEVICE_SERVICELIST_SERVICE = "service";
    public static String NODE_DEVICE_SERVICELIST_SERVICE_SERVICETYPE = "serviceType";
    public static String NODE_DEVICE_SERVICELIST_SERVICE_SERVICEID = "serviceId";
    public static String NODE_DEVICE_SERVICELIST_SERVICE_CONTROLURL = "controlURL";
    public static String NODE_DEVICE_SERVICELIST_SERVICE_EVENTSUBURL = "eventSubURL";
    public static String NODE_DEVICE_SERVICELIST_SERVICE_SCPDURL = "SCPDURL";

    // 设备声明字段信息
    // ************************************************************************
    // 存储空间信息
    public StorageInfo storage = new StorageInfo();

    // 通讯录信息
    public ContactDataInfo contacts = new ContactDataInfo();

    // 短信信息
    public SMSDataInfo messages = new SMSDataInfo();

    // 相册信息
    public PhotoDataInfo photos = new PhotoDataInfo();

    // 视频信息
    public VideoDataInfo videos = new VideoDataInfo();

    /**
     * Router password read from the disk right after a successful link and time sync.
     */
    public String wifiPassword = "";


    //所有手机的设备信息
    public ArrayList<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

    //当前手机的设备信息
    public PhoneInfo curPhoneInfo = new PhoneInfo();

    //手机类型
    public ArrayList<String> phoneTypeList = new ArrayList<String>();

    // 是否初始化结束
    public boolean isInit = false;

    /**
     * Returns at once: the HMI calls and the 5-second retry sleeps run on a new thread so the
     * caller is not blocked.
     */
    public void initDevice(final Context context) {

        // Captured so the worker can put this object itself into the connection broadcast.
        final DiskInfo info = this;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Retries until a link succeeds. isInit is checked first, so a worker started
                // after initialization exits at once. Only the disk branch sleeps and repeats; the
                // local branch ends after one pass.
                while (true) {
                    if (isInit == true) {
                        return;
                    }

                    Log.e("denglin", " type = " + type + "");

                    // 设备
                    if (type == 1) {

                        // Points the HMI layer at this disk's address. A nonzero result skips the
                        // link attempt but still sleeps and retries.
                        int ret = HMI.setSvrIpPort(url, port);
                        AppContext.writeLog(TAG, "upload progress:" + "setSvrIpPort ret:" + ret);
                        if (ret == 0) {
                            // Uses the password saved for this disk's MAC and falls back to a
                            // fixed default when none is stored.
                            String pass = AppConfig.getUserPassForDevice(context, mac);
                            if (pass.equals("")) {
                                pass = "1234567";
                            }
                            // Identifies this phone to the disk by its own MAC address and model.
                            ret = HMI
                                    .LinkDevice(PhoneHelper.getLocalMacAddress(context, false),
                                            PhoneHelper.getDeviceModel(), pass);
                            AppContext.writeLog(TAG, "linkDevice ret:" + ret);
                            Log.e("denglin", " link ret = " + ret + "");
                            if (ret == 0) {
                                // 时间同步
                                int timeRet = HMI.timeSynchronization();
                                // The time-sync result is only logged and never stops the steps
                                // that follow.
                                wifiPassword = HMI.getRouterPassword();
                                AppContext.writeLog(TAG, "timeSynchronization ret:" + timeRet);

                                // 第一步获取存储空间信息
                                checkDeviceStorageInfo(context);

                                // Only the first page is requested: up to 20 phones and up to 20
                                // phone names.
                                getAllPhoneListInfo(1, 20);
                                getPhoneTypeListInfo(1, 20);

                                version = HMI.getDiskVersion();

                                AppContext.writeLog("denglin", "固件 version:" + version);

                                // Persisted under firmware_version so the value outlives this
                                // object.
                                AppConfig.setKey(context, "firmware_version", version);
                                // 连接成功的广播
                                Intent connectIntent = new Intent("com.garlanix.cloud.connect.2.cdisk");
                                // The whole DiskInfo goes in as a Serializable extra, so every
                                // field it holds, including the lists and data holders, must stay
                                // serializable.
                                connectIntent.putExtra("disk", info);
                                AppContext.sendHameBroadcast(connectIntent);

                                // Set only after every step above has run. break leaves the loop
                                // without the retry sleep.
                                isInit = true;
                                break;

                            } else if (ret == -6) {
                                // 不处理，稍后重试
                            } else if (ret == -22) {
                                // 断开连接
                                Intent dconnectIntent = new Intent(
                                        "com.garlanix.cloud.disconnect.2.cdisk");
                                // The disconnect broadcast is sent, but the loop still sleeps and
                                // tries to link again on the next pass.
                                AppContext.sendHameBroadcast(dconnectIntent);
                            } else if (ret == -23) {
                                // U盘空间不足
                                Intent dconnectIntent = new Intent(
                                        "com.garlanix.cloud.udisk_not_space");
                                // As with a disconnect, the no-space broadcast does not end the
                                // retry loop.
                                AppContext.sendHameBroadcast(dconnectIntent);
                            }
                        }

                        try {
                            // Paces retries at five seconds. An interrupt is swallowed, so the
                            // loop goes on.
                            Thread.sleep(5000);
                        } catch (Exception e) {

                        }

                        AppContext.writeLog(TAG, "device [" + url + ":" + port
                                + "] init response:" + ret);

                    } else if (type == 0) {
                        // Local phone: starts the four loaders, each on its own thread, and exits
                        // without setting isInit.
                        contacts.loadContactsList(context);
                        messages.loadSMSList(context);
                        photos.loadPhotoList(context);
                        videos.loadLocalVideoList(context);
                        break;
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * For a disk, parses one JSON reply from HMI.getTypeList into storage totals, this phone's
     * entry and per-category counts. For the local phone, it replaces storage with values read
     * from the phone itself.
     */
    public void checkDeviceStorageInfo(Context context) {
        if (type == 1) {
            String strRet = HMI.getTypeList();
            AppContext.writeLog(TAG, "get device storage info:" + strRet);
            try {

                // Malformed JSON throws here and is caught below, which leaves every field
                // unchanged.
                JSONObject object = new JSONObject(strRet);

                if (object != null) {
                    // Values are scaled by 1024, so a total of 2048 becomes 2097152; a missing key
                    // gives 0.
                    storage.total = object.optLong("total", 0) * 1024;
                    storage.used = object.optLong("used", 0) * 1024;
                    storage.free = object.optLong("available", 0) * 1024;

                    // mo_id defaults to -1 when absent, and the same value is published as
                    // AppContext.mLocalMoid.
                    curPhoneInfo.moid = object.optInt("mo_id", -1);
                    curPhoneInfo.mac = object.optString("mac", "");
                    curPhoneInfo.name = object.optString("name", "");
                    curPhoneInfo.lastTime = object.optString("date", "");
                    curPhoneInfo.dateTime = StringUtil.StrToDate(curPhoneInfo.lastTime);
                    curPhoneInfo.grade = object.optInt("grade", 0);

                    AppContext.mLocalMoid = curPhoneInfo.moid;

                    // getJSONArray throws if list is missing. In that case storage and
                    // curPhoneInfo are already updated, but the category counts keep their old
                    // values.
                    JSONArray typeList = object.getJSONArray("list");

                    if (typeList != null) {
                        int len = typeList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = typeList.getJSONObject(i);

                            AppContext.writeLog(TAG, "get current device info:" + item.toString());

                            // This local string shadows the type field, so inside the loop type
                            // means the category tag, not local-or-disk.
                            String type = item.optString("type", "");
                            //联系人
                            if (type.equals("pbcnt")) {

                                contacts.type = type;
                                contacts.number = item.optInt("num", 0);
                                contacts.size = item.optLong("size", 0);
                            }
                            // 短信
                            else if (type.equals("smscnt")) {

                                messages.type = type;
                                messages.number = item.optInt("num", 0);
                                messages.size = item.optLong("size", 0);
                            }
                            //图片
                            else if (type.equals("pic")) {
                                photos.type = type;
                                photos.number = item.optInt("num", 0);
                                photos.size = item.optLong("size", 0);
                            }
                            //视频
                            else if (type.equals("video")) {
                                videos.type = type;
                                videos.number = item.optInt("num", 0);
                                videos.size = item.optLong("size", 0);
                            }

                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            // Local branch: the storage object is swapped wholesale for the one built from the
            // phone.
            storage = PhoneHelper.getLocalDiskUseInfo(context);
        }
    }

    /**
     * Replaces phoneList with one page of phones from the disk, but only when the reply's num is
     * positive. A zero or missing num keeps the previous list.
     */
    public void getAllPhoneListInfo(int page, int count) {
        try {
            String strJson = HMI.getAllPhoneListInfo(page, count, "");

            JSONObject data = new JSONObject(strJson);

            if (data != null) {
                int code = data.optInt("num", 0);

                if (code > 0) {
                    // The list is cleared before parsing, so an exception partway through leaves
                    // it partly filled. The exception is logged, not thrown.
                    phoneList.clear();

                    JSONArray userList = data.optJSONArray("user_list");

                    if (userList != null) {
                        int len = userList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject user = userList.getJSONObject(i);

                            PhoneInfo phone = new PhoneInfo();

                            phone.name = user.optString("name", "");
                            phone.mac = user.optString("mac", "");
                            phone.lastTime = user.optString("date", "");
                            phone.dateTime = StringUtil.StrToDate(phone.lastTime);
                            phone.grade = user.optInt("grade", 0);
                            // A missing mo_id yields 0 here, unlike -1 in checkDeviceStorageInfo.
                            phone.moid = user.optInt("mo_id", 0);

                            phoneList.add(phone);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppContext.writeLog(TAG, "get phone list exception:" + e.toString());
        }
    }

    /**
     * Rebuilds phoneTypeList only when num is positive. After a rebuild, index 0 holds the
     * localized all-devices entry, so the list has one more item than the reply has names.
     */
    public void getPhoneTypeListInfo(int page, int count) {
        try {
            String strJson = HMI.getAllPhoneTypeListInfo(page, count);

            JSONObject data = new JSONObject(strJson);

            if (data != null) {
                int code = data.optInt("num", 0);

                if (code > 0) {
                    phoneTypeList.clear();


                    phoneTypeList.add(AppContext.getAppRes().getString(R.string.all_backup_device));
                    JSONArray userList = data.optJSONArray("name_list");

                    if (userList != null) {
                        int len = userList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = userList.getJSONObject(i);


                            // An item without a name is added as an empty string, which keeps
                            // positions aligned with the reply.
                            phoneTypeList.add(item.optString("name", ""));

                        }
                    }
                }
            }
        } catch (Exception e) {
            AppContext.writeLog(TAG, "get phone list exception:" + e.toString());
        }
    }

    /**
     * Queues an asynchronous Volley request. The method returns before any field is set, and the
     * results arrive in the listener below.
     */
    public void getDeviceInfo(String url) {

        XMLRequest request = new XMLRequest(url, new Response.Listener<Document>() {

            @Override
            public void onResponse(Document response) {

                // getElementsByTagName matches at any depth, but only direct children are read.
                // When several elements match, later ones overwrite earlier values.
                NodeList nodelist = response.getElementsByTagName(NODE_SPECVERSION);

                for (int i = 0; i < nodelist.getLength(); i++) {

                    NodeList childNodeList = nodelist.item(i).getChildNodes();

                    for (int j = 0; j < childNodeList.getLength(); j++) {
                        Node node = childNodeList.item(j);

                        String nodeName = node.getNodeName();
                        if (NODE_SPECVERSION_MAJOR.equals(nodeName)) {
                            major = node.getTextContent();
                        } else if (NODE_SPECVERSION_MINOR.equals(nodeName)) {
                            minor = node.getTextContent();
                        }
                    }
                }

                // Nested device elements match as well, so values from a later embedded device
                // replace those of the outer one.
                nodelist = response.getElementsByTagName(NODE_DEVICE);

                for (int i = 0; i < nodelist.getLength(); i++) {

                    NodeList childNodeList = nodelist.item(i).getChildNodes();

                    for (int j = 0; j < childNodeList.getLength(); j++) {
                        Node node = childNodeList.item(j);

                        String nodeName = node.getNodeName();
                        if (NODE_DEVICE_DEVICETYPE.equals(nodeName)) {
                            deviceType = node.getTextContent();
                        } else if (NODE_DEVICE_FRIENDLYNAME.equals(nodeName)) {
                            friendlyName = node.getTextContent();
                        } else if (NODE_DEVICE_MANUFACTURER.equals(nodeName)) {
                            manufacturer = node.getTextContent();
                        } else if (NODE_DEVICE_MANUFACTURERURL.equals(nodeName)) {
                            manufacturerURL = node.getTextContent();
                        } else if (NODE_DEVICE_MODELDESCRIPTION.equals(nodeName)) {
                            modelDescription = node.getTextContent();
                        } else if (NODE_DEVICE_MODELNAME.equals(nodeName)) {
                            modelName = node.getTextContent();
                        } else if (NODE_DEVICE_MODELNUMBER.equals(nodeName)) {
                            modelNumber = node.getTextContent();
                        } else if (NODE_DEVICE_MODELURL.equals(nodeName)) {
                            modelURL = node.getTextContent();
                        } else if (NODE_DEVICE_SERIALNUMBER.equals(nodeName)) {
                            serialNumber = node.getTextContent();
                        } else if (NODE_DEVICE_UDN.equals(nodeName)) {
                            udn = node.getTextContent();
                        } else if (NODE_DEVICE_DLNADOC.equals(nodeName)) {
                            dlnaDoc = node.getTextContent();
                        } else if (NODE_DEVICE_PRESENTATIONURL.equals(nodeName)) {
                            presentationURL = node.getTextContent();
                        }
                    }
                }

                AppContext.mDiskHelper.getCurDisk();

                AppContext.writeLog("aa", "aaa");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path only logs; no field changes.
                AppContext.writeLog(TAG, error.getMessage() == null ? UNKNOW : error.getMessage());

            }
        });
        // The shared application queue executes the request.
        AppContext.mRequestQueue.add(request);
    }

    /**
     * Synchronous counterpart to the loaders: counts one local category on the caller's thread,
     * then broadcasts that category's completion action. It acts only when this object is the
     * local phone. The parameter picks the category: 1 photos, 2 videos, 5 SMS, 6 contacts; any
     * other value does nothing.
     */
    public void getLocalDataListInfo(Context context, int type) {

        // this.type is the kind of target, while the unqualified type is the parameter.
        if (this.type == 0) {

            if (type == 1) {
                photos.number = LocalFileHelper.getLocalPhotoCount(context);
                Intent intent = new Intent("com.garlanix.cloud.local.photos.query.completed");
                context.sendBroadcast(intent);
            } else if (type == 2) {
                videos.number = LocalFileHelper.getLocalVideoCount(context);
                Intent intent = new Intent("com.garlanix.cloud.local.videos.query.completed");
                context.sendBroadcast(intent);
            } else if (type == 5) {
                messages.number = LocalFileHelper.getLocalSMSCount(context);
                Intent intent = new Intent("com.garlanix.cloud.local.sms.query.completed");
                context.sendBroadcast(intent);
            } else if (type == 6) {
                contacts.number = LocalFileHelper.getLocalContactCount(context);
                Intent intent = new Intent("com.garlanix.cloud.local.contacts.query.completed");
                context.sendBroadcast(intent);
            }

        }
    }

}
