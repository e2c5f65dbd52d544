/*
 * Launches the app through AppRunner, saves a PNG of the first screen, then follows one of two
 * paths chosen by whether SimDisk.current() is non-null: wait for MainActivity, or tap the
 * splash's phone button and wait for DisplayActivity. The final screen is saved twice, under its
 * numbered name and under the given path.
 */
package com.garlanix.cloud;

import android.app.Activity;

import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.main.LogoActivity;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.disk.sim.SimDisk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: mvn -q test -Dtest=LaunchApp -Dscreen=target/screen.png [-Dgarlanix.disk=FOLDER].
 * Boots the app, shows the splash, and goes on as a user would: to the U-disk's home when the
 * disk is there, else by the splash's button to the phone's files. Each screen reached is written
 * beside the given PNG (screen-1-LogoActivity.png, ...), the last one to the PNG itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        File screen = new File(System.getProperty("screen", "target/screen.png"));
        // Only a trailing .png is stripped, so target/screen.png gives the base target/screen and
        // the first shot target/screen-1-LogoActivity.png; a path not ending in .png keeps its
        // whole name as the base.
        String base = screen.getPath().replaceAll("\\.png$", "");
        AppRunner app = new AppRunner().launch().run(1000);
        app.screenshot(new File(base + "-1-" + app.current().getClass().getSimpleName() + ".png"));
        boolean disk = SimDisk.current() != null;
        // With a disk the splash is given 30000 ms to move to the home screen by itself; without
        // one it gets only 3000 ms before the button is used.
        app.runUntil(MainActivity.class, disk ? 30000 : 3000);
        // The click happens only while the splash is still current, since with a disk the app may
        // already have left it.
        if (app.current() instanceof LogoActivity) {
            app.click(R.id.login_to_phone);
        }
        app.runUntil(disk ? MainActivity.class : DisplayActivity.class, 30000).run(2000);
        Activity reached = app.current();
        app.screenshot(new File(base + "-2-" + reached.getClass().getSimpleName() + ".png"));
        app.screenshot(screen);
        System.out.println("LaunchApp reached " + reached.getClass().getSimpleName() + "; screens in " + screen.getAbsolutePath());
    }
}
