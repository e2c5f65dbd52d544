/*
 * Sets up process-wide services when the app starts and reacts to memory pressure. onCreate first
 * stores the application as a static context. It then initializes the fingerprint authenticator
 * factory and SPUtils. Next it starts Fresco, binds DeviceService through the HMIAdapter
 * singleton's connection and sets that adapter's log file. Exceptions from those three steps are
 * printed and skipped, and the crash handler is attached afterwards. onLowMemory sets a static
 * flag, read through isLowMemory(), and stops the upgrade and music services.
 */
package com.garlanix.cloud;

import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.garlanix.cloud.controller.media.service.MusicPlayService;
import com.garlanix.cloud.controller.setting.fingerprint.utils.FingerprintAuthenticatorFactory;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.upgrade.UpgradeService;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.CrashHandler;
import com.garlanix.cloud.utils.SPUtils;

import okhttp3.OkHttpClient;

public class CloudApplication extends AppContext {

    private HMLog log = new HMLog("CloudApplication");


    private static final String FINGERPRINT_AUTH_KEY_NAME = "com.garlanix.cloud.key";
    private static Context context;

    private static boolean isLowMemory = false;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate(), so getContext() is already non-null for every later
        // startup step.
        CloudApplication.context = this;
        super.onCreate();
        FingerprintAuthenticatorFactory.init(FINGERPRINT_AUTH_KEY_NAME);
        SPUtils.init(this);
        // If Fresco setup or binding throws, the remaining steps in this block are skipped, but
        // CrashHandler.attach still runs.
        try {
            initFresco();
            Intent deviceServiceIntent = new Intent(this, DeviceService.class);
            // BIND_AUTO_CREATE starts DeviceService if it is not running, and the connection
            // callbacks go to HMIAdapter.
            bindService(deviceServiceIntent, HMIAdapter.getInstance().getDeviceServiceConnection(), Context.BIND_AUTO_CREATE);
            HMIAdapter.getInstance().setLogFile(Constants.ROOT_HAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashHandler.attach(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        log.e("dev_onLowMemory"," CloudApplication onLowMemory");
        // Only ever set to true here, so once memory runs low isLowMemory() stays true for the
        // rest of the process.
        isLowMemory = true;
        UpgradeService.stopService(context);
        MusicPlayService.stopService(context);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Each trim level is only logged; no memory is released in this method.
        if (level == TRIM_MEMORY_RUNNING_MODERATE) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_RUNNING_MODERATE");
        }
        else if (level == TRIM_MEMORY_RUNNING_LOW) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_RUNNING_LOW");
        }
        else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_RUNNING_CRITICAL");
        }
        else if (level == TRIM_MEMORY_UI_HIDDEN) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_UI_HIDDEN");
        }
        else if (level == TRIM_MEMORY_BACKGROUND) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_BACKGROUND");
        }
        else if (level == TRIM_MEMORY_MODERATE) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_MODERATE");
        }
        else if (level == TRIM_MEMORY_COMPLETE) {
            log.w("dev_onTrimMemroy", "level---->TRIM_MEMORY_COMPLETE");
        }
    }

    /**
     * 初始化Fresco图片加载库
     */
    private void initFresco() {
        // Downsampling lets Fresco decode large images at a reduced size, and network fetches go
        // through the given OkHttpClient.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient())
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config, DraweeConfig.newBuilder().build());
    }

    public static boolean isLowMemory() {
        return isLowMemory;
    }
}
