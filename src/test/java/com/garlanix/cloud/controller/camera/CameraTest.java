/*
 * Drives the app's camera and video screens end to end under Robolectric, with a simulated disk
 * rule that each test connects before launching. setUp gives the device one back camera, the
 * camera feature, a recording profile for every quality the recorder may ask for, and an OpenGL ES
 * version, all before any activity starts. Tests reach the screens through home(), then check the
 * files that land under the disk's MyPicture or MyVideo folders.
 */
package com.garlanix.cloud.controller.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.ShadowPictureCamera;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.disk.HMIAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera card's screens on a phone with a back camera that records at 640x480 and OpenGL ES
 * 2: Robolectric's camera gives each shot, and the recorder writes the video as it records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * JUnit rule holding the simulated disk; its root folder is where the tests look for saved
     * photos and videos, and connect() must run before the app launches.
     */
    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Before
    public void setUp() {
        // Camera id 0 is registered as back-facing; the profiles below are keyed to the same id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Every quality level gets the same profile, so whichever level the recorder requests
        // resolves to 640x480 and no lookup comes back empty.
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(30, quality,
                    2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
        ConfigurationInfo gl = new ConfigurationInfo();
        // Android packs the major version in the upper 16 bits, so 0x20000 reads as ES 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Connects the disk first, then waits up to 30 s for the home screen and another 500 ms for it
     * to settle.
     */
    private AppRunner home() {
        disk.connect();
        return new AppRunner().launch().runUntil(MainActivity.class, 30000).run(500);
    }

    /**
     * File.list returns null when the folder is missing, so an absent MyPicture counts as zero
     * photos rather than throwing.
     */
    private String[] photos() {
        String[] names = new File(disk.root, "MyPicture").list();
        return names == null ? new String[0] : names;
    }

    @Test
    @Config(shadows = ShadowPictureCamera.class)
    public void aShotGoesOntoTheDiskAndAFilteredCopyOfItsSizeAfterIt() {
        // button_recover takes the shot here; the 3 s afterwards let the photo be written before
        // the folder is listed.
        AppRunner app = home().click(R.id.camera_action).runUntil(CameraCaptureActivity.class, 3000).run(2000);
        app.click(R.id.button_recover).run(3000);
        List<String> photos = new ArrayList<>(Arrays.asList(photos()));
        assertEquals(1, photos.size());

        // Opens the shot from its thumbnail, then the filter screen through the button labelled
        // with the filter string.
        app.click(R.id.thumb).runUntil(ImageScanActivity.class, 3000).run(500)
                .click(text(R.string.filter)).runUntil(ImageBeautifyActivity.class, 3000).run(500);
        RecyclerView filters = app.current().findViewById(R.id.filter_listView);
        // Position 1 of the filter list must show a thumbnail whose top-left pixel is black.
        ImageView thumb = filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_thumb_image);
        assertEquals(Color.BLACK, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));
        // Picks filter 1 and saves, which adds a second file next to the original.
        app.clickItem(1).click(text(R.string.save)).run(3000);

        List<String> copies = new ArrayList<>(Arrays.asList(photos()));
        // Removing the names listed before the save leaves only the new copy, and exactly one must
        // remain.
        copies.removeAll(photos);
        assertEquals(1, copies.size());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image header, so the copy's width and height are known without decoding
        // its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(disk.root, "MyPicture/" + copies.get(0)).getPath(), size);
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);
    }

    @Test
    public void aRecordingEndsWithItsVideoOnTheDisk() {
        AppRunner app = home().click(R.id.video_action).runUntil(VideoCaptureActivity.class, 3000).run(1000);
        // The first click starts recording and the second, 5 s later, stops it; then the test
        // waits up to 10 s for the success message.
        app.click(R.id.button_recover).run(5000).click(R.id.button_recover)
                .runUntilShown(text(R.string.video_capture_upload_video_success), 10000);
        String[] videos = new File(disk.root, "MyVideo").list();
        assertEquals(1, videos.length);
        // A non-empty file proves the recorder wrote data rather than only creating the name.
        assertTrue(new File(disk.root, "MyVideo/" + videos[0]).length() > 0);
    }

    @Test
    public void withoutTheDiskTheCameraCardSaysSoAndOpensNoCamera() {
        AppRunner app = home();
        // Renaming the root makes the disk vanish under the running app.
        assertTrue(disk.root.renameTo(new File(disk.root.getPath() + "-gone")));
        // Polls in 100 ms steps for up to 15 s until the device manager reports the disk gone; if
        // that never happens the loop still ends at the deadline and the assertions below decide.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && HMIAdapter.getInstance().getDeviceManger().isConnected(); ) {
            app.run(100);
        }
        app.click(R.id.camera_action).run(500);
        assertTrue(app.shows(text(R.string.not_cloud_disk)));
        assertFalse(app.current() instanceof CameraCaptureActivity);
    }
}
