/*
 * Opens the help FAQ page in an external browser rather than in this activity. onCreate collects
 * the connection state, the connected device's number and control password, the locale country,
 * the phone model and the SDK level. It adds a random value, formats all of these into a query
 * string, fires an ACTION_VIEW intent and finishes.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;

import java.util.Random;

public class SettingHelpActivity extends BaseActivity {

    private WebView webView;

    public SettingHelpActivity() {
    }

    /**
     * Starts this activity, which in effect opens the help page, because onCreate hands off to the
     * browser and closes itself at once.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingHelpActivity.class));
    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_help;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) this.findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.setting_help));
        setSupportActionBar(toolbar.getToolbar());
        webView = (WebView) this.findViewById(R.id.webview_help);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sn = "";
        String pass = "";
        // state stays 0 and sn and pass stay empty unless a device manager exists and reports
        // connected; a null deviceInfo leaves sn empty, but pass is still read.
        int state = 0;


        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null) {
            if (deviceManger.isConnected()) {
                state = 1;
                DeviceInfo deviceInfo = deviceManger.getDeviceInfo();

                if (deviceInfo != null) {
                    sn = "" + deviceInfo.getNumber();
                }
                pass = deviceManger.getControlPass();
            }
        }

        int opt = 0; //默认值

        String lan = context.getResources().getConfiguration().locale.getCountry();

        // nextInt covers the whole int range, so with %d a value such as -42 yields ram=-42.
        int random = new Random().nextInt();
        String device = PhoneUtils.getDeviceModel();
        if (!TextUtils.isEmpty(device)) {
            // Only spaces are escaped, so "Pixel 7" becomes "Pixel%207"; other characters enter
            // the URL unchanged.
            device = device.replace(" ", "%20");
        } else {
            device = "";
        }

        String android_ver = Build.VERSION.SDK_INT + "";
        String app_ver = "3.6";

        // 参数: ver=系统版本 type=机型 only_tag=序列号 bag_name=包名 app_ver=应用版本 u_state=连接状态
        // sn=设备号 opt=默认值 lan=语言 key=控制端密码 ram=随机数 ext_test=1
        String postUrl = String.format(System.getProperty("garlanix.help.url", "http://www.cloud-vendor.example/") + "/faq.php?ver=%s&type=%s&only_tag=%s&bag_name=%s&app_ver=%s&u_state=%d&sn=%s&opt=%d&lan=%s&key=%s&ram=%d&ext_test=%s",
                android_ver, device, PhoneUtils.getDeviceSerialNumber(context), context.getPackageName(), app_ver, state, sn, opt, lan, Uri.encode(pass), random, 1);

        Log.i("devlog", " open help page");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // pass is the only value run through Uri.encode before formatting.
        Uri content_url = Uri.parse(postUrl);
        intent.setData(content_url);
        startActivity(intent);
        // finish drops this screen, so returning from the browser lands on the previous one.
        finish();
    }

}
