package com.garlanix.cloud;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.garlanix.cloud.disk.DeviceService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Android runs it, where Robolectric does less: the service that CloudApplication
 * binds is created and bound; the phone is on Wi-Fi, which Android tells the service's network
 * receiver when it registers; its storage is mounted, 16 GB with 8 GB free.
 */
public class TestCloudApplication extends CloudApplication {

    @Override
    public void onCreate() {
        // The maker's servers are not reached from here; where no other is set, nothing answers.
        if (System.getProperty("garlanix.account.url") == null) {
            System.setProperty("garlanix.account.url", "http://127.0.0.1:9/");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 2 * 1024 * 1024,
                2 * 1024 * 1024);
        DeviceService service = Robolectric.buildService(DeviceService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DeviceService.class),
                service.onBind(new Intent(this, DeviceService.class)));
        super.onCreate();
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
