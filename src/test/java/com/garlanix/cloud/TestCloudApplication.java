/*
 * Stands in for CloudApplication under Robolectric and rebuilds in onCreate what a fresh process
 * on a phone would have: it clears singletons left by the test before, starts local maker servers
 * and an SSDP responder, grants permissions, fakes media, storage and Wi-Fi, and creates and binds
 * the device services around super.onCreate. Static fields carry state between tests in one JVM:
 * services holds the controllers of the last run, started says whether a run came before, and
 * servers keeps what MakerServer.start returned so the servers start once. startServices later
 * replays the app's pending start requests into those controllers.
 */
package com.garlanix.cloud;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.garlanix.cloud.api.BindServiceApdater;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.disk.sim.SsdpResponder;
import com.garlanix.server.MakerServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Android runs it, where Robolectric does less: the service that CloudApplication
 * binds is created and bound; the phone is on Wi-Fi, which Android tells the service's network
 * receiver when it registers; its storage is mounted, 16 GB with 8 GB free; the user has allowed
 * the permissions the app asks for; its media player plays any medium, for a minute. Each test is a new
 * start of the app: the service of the one before ends, and the new one looks for the disk as the
 * job it schedules would. The services the app starts later run their start requests.
 */
public class TestCloudApplication extends CloudApplication {

    /**
     * The services running, by class; those of the test before end when the next one starts.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids passed to onStartCommand: 1 for the disk DeviceService's first start, then 2, 3
     * and on for each request startServices replays.
     */
    private int startId = 1;

    private static boolean started;
    /**
     * Kept across tests so MakerServer.start runs once per JVM and later runs only point at the
     * same servers.
     */
    private static String servers;

    @Override
    public void onCreate() {
        // A new process: the app's singletons of the run before, which keep that run's contexts
        // and receivers, are gone.
        forget(LocalBroadcastManager.class, "mInstance");
        forget(com.garlanix.cloud.api.HMIAdapter.class, "instance");
        forget(com.garlanix.cloud.camera.CameraHelper.class, "instance");
        // The maker's servers are their stand-in on this machine, with the data it ships with.
        try {
            if (servers == null) {
                servers = MakerServer.start(new File(MakerServer.DATA));
            }
            MakerServer.point(servers);
            // the older device API's search reaches the disk's responder on this machine
            SsdpResponder.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Grants every permission the package requests, so the app's permission checks pass.
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a duration of 60000 ms and a preparation delay of 0
                // ms.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With Robolectric's 4096-byte blocks, 4,194,304 blocks make 16 GiB and 2,097,152 free and
        // available blocks make 8 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 2 * 1024 * 1024,
                2 * 1024 * 1024);
        // Services of the test before end here: V2's device service is cut off by hand, the disk
        // DeviceService is left out, and any other is destroyed.
        for (String name : services.keySet()) {
            if (name.equals(com.garlanix.cloud.device.DeviceService.class.getName())) {
                // V2's service of the run before: its search stops and it hears no more events,
                // as with the process (its receiver went with that run's context).
                Object older = services.get(name).get();
                EventBus.getDefault().unregister(older);
                try {
                    // The field deviceManger and its release method are reached by reflection with
                    // setAccessible, so renaming either makes onCreate throw
                    // IllegalStateException.
                    Field manager = older.getClass().getDeclaredField("deviceManger");
                    manager.setAccessible(true);
                    Object olderManager = manager.get(older);
                    Method release = olderManager.getClass().getDeclaredMethod("release");
                    release.setAccessible(true);
                    release.invoke(olderManager);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else if (!name.equals(DeviceService.class.getName())) {
                try {
                    services.get(name).destroy();
                } catch (IllegalArgumentException e) {
                    // it stopped; the receivers it registered went with the run before's context
                }
            }
        }
        // The map is cleared only after the loop, so iterating its keySet never meets a concurrent
        // change.
        services.clear();
        // Skipped on the JVM's first run, when no earlier run has left a manager to release.
        if (started) {
            // The app's disk manager outlives a test in this JVM; its monitor of the run before
            // stops, and what it knew of that disk goes, as with the process.
            try {
                // DeviceMangerImpl is named by string and its getInstance and release are opened
                // by reflection, so a rename there shows up only at run time as
                // IllegalStateException.
                Class<?> manager = Class.forName("com.garlanix.cloud.disk.DeviceMangerImpl");
                Method release = manager.getDeclaredMethod("release");
                release.setAccessible(true);
                Method getInstance = manager.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                Object instance = getInstance.invoke(null);
                release.invoke(instance);
                ((DeviceManger) instance).clearDevice();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        started = true;
        // The disk DeviceService is created with a start-monitor intent and its binder registered
        // before super.onCreate, so the bind the app makes during its start finds it.
        ServiceController<DeviceService> service = Robolectric.buildService(DeviceService.class, new Intent(this, DeviceService.class)
                .putExtra(DeviceService.KEY_COMMAND, DeviceService.COMMAND_START_MONITOR)).create();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DeviceService.class),
                service.get().onBind(new Intent(this, DeviceService.class)));
        // V2's screens bind V2's own device service, V1's its sync service, which Android would
        // create at their first bind.
        bindable(com.garlanix.cloud.device.DeviceService.class);
        bindable(com.garlanix.cloud.service.SyncDataService.class);
        super.onCreate();
        // Wi-Fi is set after super.onCreate and then announced by broadcast, so the receiver
        // registered during start-up hears of the connection.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The start command comes only once Wi-Fi is announced, so the monitor begins on a
        // connected network; it takes startId 1.
        service.startCommand(0, startId);
        services.put(DeviceService.class.getName(), service);
        // V2's binding helper last, once what the run before left on the main thread has run.
        forget(BindServiceApdater.class, "instance");
    }

    /**
     * Robolectric ends each run with onTerminate, which a phone never calls; V1's ends the
     * process there, so here the run only ends.
     */
    @Override
    public void onTerminate() {
    }

    /**
     * Creates a service and registers its binder for the intent new Intent(this, type), so binds
     * to that component resolve to it; the controller is kept in services for the next test's
     * teardown.
     */
    private void bindable(Class<? extends Service> type) {
        ServiceController<? extends Service> service = Robolectric.buildService(type).create();
        Intent bind = new Intent(this, type);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        services.put(type.getName(), service);
    }

    /**
     * Sets a static field to null by reflection; the field must be declared on that exact class,
     * else IllegalStateException.
     */
    private static void forget(Class<?> single, String name) {
        try {
            Field instance = single.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the start requests the app made since, as Android would: each service is created at
     * its first request.
     */
    public void startServices() {
        // Drains Robolectric's queue of startService intents in order until getNextStartedService
        // returns null.
        for (Intent intent = shadowOf(this).getNextStartedService(); intent != null; intent = shadowOf(this).getNextStartedService()) {
            // Looked up by component class name, so a request for a service built in onCreate,
            // such as the disk DeviceService, reuses its controller.
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(intent.getComponent().getClassName(), service);
            }
            // Each request gets the next startId, 2 for the first one replayed, and withIntent
            // delivers that request's own intent.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
