/*
 * Checks the disk connection lifecycle. After connect, the device info carries the expected name.
 * When the disk's root folder is renamed away, the app must broadcast DeviceState.Disconnected on
 * the local deviceStateChanged action and report itself not connected. The receiver is registered
 * before connect so that no state change is missed.
 */
package com.garlanix.cloud.disk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garlanix.cloud.SimulatedDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiskConnectionTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Test
    public void theDiskIsFoundThenLostWhenItsFolderGoes() {
        final List<DeviceState> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries its DeviceState as the serializable "state" extra; the
                // states are kept in arrival order.
                states.add((DeviceState) intent.getSerializableExtra("state"));
            }
        }, new IntentFilter("com.garlanix.cloud.deviceStateChanged"));
        DeviceManger manger = disk.connect();
        assertEquals("Garlanix-Cloud", manger.getDeviceInfo().getName());
        // Renaming the root is how the test takes the disk away; the result is asserted so that a
        // failed rename can't pass silently.
        assertTrue(disk.root.renameTo(new File(disk.root.getPath() + "-gone")));
        // Idles at most 200 times and stops as soon as Disconnected arrives, so a missing
        // broadcast fails instead of hanging.
        for (int i = 0; i < 200 && !states.contains(DeviceState.Disconnected); i++) {
            SimulatedDisk.idle();
        }
        assertTrue(states.contains(DeviceState.Disconnected));
        assertFalse(manger.isConnected());
    }
}
