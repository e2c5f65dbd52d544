package com.garlanix.cloud.disk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garlanix.disk.sim.SimDisk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiskConnectionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<DeviceState> states = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty(SimDisk.SETTING, folder.getRoot().getAbsolutePath());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add((DeviceState) intent.getSerializableExtra("state"));
            }
        }, new IntentFilter("com.garlanix.cloud.deviceStateChanged"));
    }

    @After
    public void tearDown() {
        System.clearProperty(SimDisk.SETTING);
    }

    private void waitFor(DeviceState state) throws InterruptedException {
        for (int i = 0; i < 200 && !states.contains(state); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theDiskIsFoundThenLostWhenItsFolderGoes() throws Exception {
        waitFor(DeviceState.Connected);
        assertTrue(states.contains(DeviceState.Connected));
        DeviceManger manger = HMIAdapter.getInstance().getDeviceManger();
        assertTrue(manger.isConnected());
        assertEquals("Garlanix-Cloud", manger.getDeviceInfo().getName());
        assertTrue(folder.getRoot().renameTo(new java.io.File(folder.getRoot().getPath() + "-gone")));
        waitFor(DeviceState.Disconnected);
        assertTrue(states.contains(DeviceState.Disconnected));
    }
}
