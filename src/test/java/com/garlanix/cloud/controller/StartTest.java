/*
 * Checks the two start-up paths with the simulated disk rule: with the disk folder set, the app
 * must reach MainActivity within 30000 ms; with the setting cleared, it must stay on LogoActivity
 * and its phone button must open DisplayActivity.
 */
package com.garlanix.cloud.controller;

import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.main.LogoActivity;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.disk.sim.SimDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Test
    public void withTheDiskTheHomeScreenOpens() {
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void withoutADiskTheSplashLeadsToThePhonesFiles() {
        // Clearing the setting the rule made, before launch, is what makes this a start without a
        // disk.
        System.clearProperty(SimDisk.SETTING);
        AppRunner app = new AppRunner().launch().run(3000);
        assertTrue(app.current() instanceof LogoActivity);
        app.click(R.id.login_to_phone).runUntil(DisplayActivity.class, 5000);
        assertTrue(app.current() instanceof DisplayActivity);
    }
}
