/*
 * Settings screen that shows firmware and app versions, sends each menu-row tap to its own screen
 * or to an update check, and shows the bridged Wi-Fi name. Device-only rows are shown or hidden by
 * setSettingMenuVisible on creation and on every device state change. When a device is connected,
 * that method also starts a bridge-info query, and the result is cached on the device manager,
 * where onCreate and the WIFIBridged state read it back. The version image's click listener uses
 * the tap counter, reset task and main handler declared here to toggle developer mode.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.controller.setting.command.GetBridgeInfoCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.upgrade.FirmwareManger;
import com.garlanix.cloud.upgrade.UpgradeService;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout llSettingWifiName;
    LinearLayout llSettingWifiPwd;
    LinearLayout llSettingLock;
    LinearLayout llSettingAutoLock;
    LinearLayout llSettingUpdate;
    LinearLayout llSettingHelp;
    LinearLayout llSettingBridge;
    TextView txtToolbarTitle;
    TextView txtFirmVersion;
    TextView txtAppVersion;
    ImageView versionImg;
    TextView mDevelopTextView;
    /**
     * Main-looper handler; VersionClickListener posts and cancels mCleaIconClickTask on it, so it
     * must exist before that listener gets a click.
     */
    Handler mMainHandler;
    /**
     * Count of consecutive taps on the version image; VersionClickListener reads and resets it,
     * and mCleaIconClickTask sets it back to 0 when the taps pause.
     */
    int mIconClickCount = 0;
    Runnable mCleaIconClickTask =new Runnable() {
        @Override
        public void run() {
            mIconClickCount = 0;
        }
    };
    TextView wifiBridgeName;
    /**
     * Last bridge-info query; getBridgeInfo starts a new one only when this is null or done, so
     * repeated state changes don't stack queries.
     */
    private CommandTask<BridgedWifiInfo> bridgedWifiInfoCommandTask;
    private BridgedWifiInfo mBridgedWifiInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceManger deviceManger = getDeviceManger();
       // Without a connected device the firmware version shows a blank placeholder and the cached
       // bridge name isn't read.
       if (null != deviceManger && deviceManger.isConnected()){
            DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
            if (deviceInfo != null){
                txtFirmVersion.setText(getString(R.string.setting_firm_version, "" + deviceInfo.getFirmVer()));

                BridgedWifiInfo bridgedWifiInfo = deviceManger.getBridgedWifiInfo();
                // Only status 1 counts as an active bridge; any other status leaves the bridge
                // name as laid out.
                if(bridgedWifiInfo!=null && bridgedWifiInfo.getStatus() == 1){
                    wifiBridgeName.setText(bridgedWifiInfo.getSsid());
                }
            }
        }else {
            txtFirmVersion.setText(getString(R.string.setting_firm_version, " "));
        }

        // Created before the version click listener is attached, since that listener uses this
        // handler on every tap.
        mMainHandler = new Handler(Looper.getMainLooper());
        versionImg.setOnClickListener(new VersionClickListener(this));
        // Sets row visibility for the current connection and, if connected, requests fresh bridge
        // info.
        setSettingMenuVisible(deviceManger);
    }

    @Override
    protected void initView() {

        toolbar = findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.tiitle_setting));
        setSupportActionBar(toolbar.getToolbar());
        mDevelopTextView = findViewById(R.id.setting_develop);
        versionImg = findViewById(R.id.app_version_click);
        llSettingWifiName = findViewById(R.id.ll_setting_wifi_name);
        llSettingWifiPwd = findViewById(R.id.ll_setting_wifi_pwd);
        llSettingLock = findViewById(R.id.ll_setting_encrypt);
        llSettingAutoLock = findViewById(R.id.ll_setting_auto_lock);
        llSettingUpdate = findViewById(R.id.ll_setting_update);
        llSettingHelp = findViewById(R.id.ll_setting_help);
        llSettingBridge = findViewById(R.id.ll_setting_wifi_bridge);
        txtToolbarTitle = findViewById(R.id.txt_toolbar_title);

        txtFirmVersion = findViewById(R.id.txt_firm_version);
        txtAppVersion = findViewById(R.id.txt_app_version);
        wifiBridgeName = findViewById(R.id.ll_setting_wifi_bridge_name);

        llSettingWifiName.setOnClickListener(this);
        llSettingWifiPwd.setOnClickListener(this);
        llSettingLock.setOnClickListener(this);
        llSettingAutoLock.setOnClickListener(this);
        llSettingUpdate.setOnClickListener(this);
        llSettingHelp.setOnClickListener(this);
        llSettingBridge.setOnClickListener(this);

        // The app version text is a fixed string passed into the format resource, not read from
        // the package.
        txtAppVersion.setText(getString(R.string.setting_app_version, "3.6"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissDialog();
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onDeviceStateChanged(DeviceState state, DeviceInfo deviceInfo) {
        super.onDeviceStateChanged(state, deviceInfo);
        DeviceManger deviceManger = getDeviceManger();
        // Runs before the switch because it makes every row visible again; the Connected case must
        // hide auto-lock after it, or the hiding would be undone.
        setSettingMenuVisible(deviceManger);
        switch (state) {
            case Connected:

                // Devices reporting this firmware type get no auto-lock row.
                if (null != deviceInfo && deviceInfo.getFirmType().equals("HameCould_1.0")) {
                    llSettingAutoLock.setVisibility(View.GONE);
                }
                break;

            case WIFIBridged:{
                if (null != deviceInfo) {
                    // Reads the bridge info cached by getBridgeInfo's result callback rather than
                    // querying the device again.
                    BridgedWifiInfo bridgedWifiInfo = deviceManger.getBridgedWifiInfo();
                    if(bridgedWifiInfo!=null && bridgedWifiInfo.getStatus() == 1){
                        wifiBridgeName.setText(bridgedWifiInfo.getSsid());
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_wifi_name:
                SettingNameActivity.launch(this);
                break;

            case R.id.ll_setting_wifi_pwd:
                SettingWifiPasswordActivity.launch(this);
                break;

            case R.id.ll_setting_wifi_bridge:
                SettingBridgeWifiActivity.launch(this);
                break;
            case R.id.ll_setting_encrypt:
                SettingFileEncryptActivity.launch(this);
                break;
            case R.id.ll_setting_auto_lock:
                SettingAutoShutDownActivity.launch(this);
                break;
            case R.id.ll_setting_update:
                // This row opens no screen; checkUpdate picks a firmware check or an app check
                // depending on the connection.
                checkUpdate();
                break;
            case R.id.ll_setting_help:
                SettingHelpActivity.launch(this);
                break;
            default:
                break;
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Empty callbacks; checkUpdate installs this only when FirmwareManger has no listener yet.
     */
    private FirmwareManger.FirmUpdateListener firmUpdateListener = new FirmwareManger.FirmUpdateListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onProgress(CommandProgress progress) {

        }
    };

    public void checkUpdate() {


        DeviceManger deviceManger = getDeviceManger();
        if (null != deviceManger && deviceManger.isConnected()) {
            /**
             * 检测是否有固件更新
             */
            FirmwareManger.getInstance().setIsManual(true);
            // Marks the check as user-triggered before starting it, for FirmwareManger to read.
            FirmwareManger.getInstance().checkFirmwareVersion(
                    this,
                    deviceManger,
                    deviceManger.getDeviceInfo());

            // A listener that is already registered is kept, not replaced by this activity's empty
            // one.
            if (FirmwareManger.getInstance().getFirmUpdateListener() == null) {
                FirmwareManger.getInstance().setFirmUpdateListener(firmUpdateListener);
            }

        }else {
           /**
             * 检测APP是否又更新
             */

            UpgradeService.checkAppVersion(this,true);

        }
    }

    /**
     * 显示或隐藏设置菜单项
     *
     * @param deviceManger
     */
    protected void setSettingMenuVisible(DeviceManger deviceManger) {
        // Every row is reset to visible first, so a reconnect restores rows hidden on an earlier
        // disconnect; the bridge row isn't changed here.
        llSettingWifiName.setVisibility(View.VISIBLE);
        llSettingWifiPwd.setVisibility(View.VISIBLE);
        llSettingLock.setVisibility(View.VISIBLE);
        llSettingAutoLock.setVisibility(View.VISIBLE);
        llSettingUpdate.setVisibility(View.VISIBLE);
        llSettingHelp.setVisibility(View.VISIBLE);
        // Wi-Fi name, password, encryption and auto-lock need a connected device; update and help
        // stay visible either way.
        if (null == deviceManger || !deviceManger.isConnected()) {
            llSettingWifiName.setVisibility(View.GONE);
            llSettingWifiPwd.setVisibility(View.GONE);
            llSettingLock.setVisibility(View.GONE);
            llSettingAutoLock.setVisibility(View.GONE);
        }else {
            getBridgeInfo();
        }
    }

    private void getBridgeInfo() {
        final DeviceManger deviceManger = getDeviceManger();
        // No query runs without a connected device, and the bridge name already shown stays.
        if (deviceManger == null || !deviceManger.isConnected()) {
            return;
        }

        // A query that is still running is left alone; a new one is built only when none exists or
        // the last one finished.
        if(bridgedWifiInfoCommandTask == null || bridgedWifiInfoCommandTask.isDone()) {

            GetBridgeInfoCommand getBridgeInfoCommand = new GetBridgeInfoCommand(CloudApplication.getContext());
            getBridgeInfoCommand.setCommandListener(new CommandListener<BridgedWifiInfo>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(CommandProgress commandProgress) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onResult(BridgedWifiInfo bridgedWifiInfo) {

                    Log.i("denglin", "SettingActivity bridgedWifiInfo = " + (bridgedWifiInfo!=null?bridgedWifiInfo.toString():""));
                    // A missing result, an empty SSID or a status other than 1 clears the shown
                    // name and leaves the device manager's cached info as it was.
                    if(bridgedWifiInfo == null || TextUtils.isEmpty(bridgedWifiInfo.getSsid()) || bridgedWifiInfo.getStatus() != 1){
                        wifiBridgeName.setText("");
                    }else {
                        mBridgedWifiInfo = bridgedWifiInfo;
                        // Cached on the device manager so onCreate and the WIFIBridged state can
                        // show it without a new query.
                        deviceManger.setBridgedWifiInfo(mBridgedWifiInfo);

                        if(mBridgedWifiInfo.getStatus() == 1){
                            wifiBridgeName.setText(mBridgedWifiInfo.getSsid());
                        }
                    }

                }
            });

            // Keeping the task lets the guard above see whether this query is still running.
            bridgedWifiInfoCommandTask = deviceManger.executeCommand(getBridgeInfoCommand);
        }

    }

}
