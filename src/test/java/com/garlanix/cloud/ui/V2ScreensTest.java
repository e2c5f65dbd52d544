package com.garlanix.cloud.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.ShadowPictureCamera;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.api.BindServiceApdater;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.provider.PhoneContacts;
import com.garlanix.cloud.provider.PhoneMedia;
import com.garlanix.cloud.ui.activity.CloudDiskActivity;
import com.garlanix.cloud.ui.activity.CustomCameraActivity;
import com.garlanix.cloud.ui.activity.DeleteLocalDataActivity;
import com.garlanix.cloud.ui.activity.DiskInfoActivity;
import com.garlanix.cloud.ui.activity.EncryptFileActivity;
import com.garlanix.cloud.ui.activity.HistoryActivity;
import com.garlanix.cloud.ui.activity.LocalDiskActivity;
import com.garlanix.cloud.ui.activity.MusicPlayActivity;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.activity.SyncFinishActivity;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.disk.sim.SimDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V2's screens, started as their manifest entries let Android start them, on the simulated disk
 * that V2 finds by its own search and reaches through the older device API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class V2ScreensTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    private final Application app = RuntimeEnvironment.getApplication();

    private String text(int id) {
        return app.getString(id);
    }

    /**
     * The phone joins the disk's Wi-Fi: V2's service searches and links the disk.
     */
    private void joinDisk() throws InterruptedException {
        disk.connect();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SimulatedDisk.idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BindServiceApdater binding = BindServiceApdater.getInstance(app);
        for (int i = 0; i < 300; i++) {
            SimulatedDisk.idle();
            if (binding.getDeviceManger() != null && binding.getDeviceManger().isConnected()) {
                return;
            }
        }
        throw new AssertionError("V2 did not find the disk");
    }

    private AppRunner hub() throws InterruptedException {
        joinDisk();
        return new AppRunner().start(new Intent(app, DiskInfoActivity.class)).run(300);
    }

    private static void answer(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.encrypt_edit)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void theHubOpensTheDisksPhotosByDay() throws Exception {
        File photo = disk.file(new File(disk.root, "MyPicture"), "beach.jpg", 300);
        photo.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2020-05-01 10:00").getTime());
        AppRunner screens = hub().click(text(R.string.my_medias)).runUntil(CloudDiskActivity.class, 3000);
        screens.runUntilShown("2020-05-01", 5000);
        assertTrue(screens.shows("2020-05-01"));
    }

    @Test
    public void theUdiskBrowserGoesIntoAFolder() throws Exception {
        disk.file(new File(disk.root, "Trips"), "day.txt", 10);
        AppRunner screens = hub().click(text(R.string.my_udisk_files)).runUntil(MyUdiskListActivity.class, 3000)
                .runUntilShown("Trips", 5000);
        screens.click("Trips").runUntilShown("day.txt", 5000);
        assertTrue(screens.shows("day.txt"));
    }

    @Test
    public void theEncryptedFilesOpenWithTheirPasswordOnly() throws Exception {
        disk.file(disk.root, "secret.txt", 10);
        SimDisk sim = SimDisk.current();
        assertEquals(SimDisk.OK, sim.encrypt(sim.find(SimDisk.ROOT, "secret.txt"), "123456"));
        AppRunner screens = hub().click(text(R.string.my_encrypt_files));
        answer("654321");
        screens.run(1000);
        assertEquals(DiskInfoActivity.class, screens.current().getClass());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(R.string.pass_invalid)));

        screens.click(text(R.string.my_encrypt_files));
        answer("123456");
        screens.runUntil(EncryptFileActivity.class, 3000).runUntilShown("secret.txt", 5000);
        assertTrue(screens.shows("secret.txt"));
    }

    @Test
    public void thePhonesContactsAreBackedUpFromTheLocalScreen() throws Exception {
        PhoneContacts.install();
        PhoneContacts.add("Ann", "111");
        PhoneContacts.add("Bob", "222");
        joinDisk();
        AppRunner screens = new AppRunner().start(new Intent(app, LocalDiskActivity.class).putExtra("from", "from_local"))
                .runUntilShown("Ann", 5000);
        shadowOf(screens.current()).clickMenuItem(R.id.edit);
        screens.run(300).clickItem(0).clickItem(1).click(text(R.string.upload));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        screens.run(3000);
        String backup = HMI.getContactsListForMoId(1, 1, 20, 0, null);
        assertTrue(backup, backup.contains("\"Ann\"") && backup.contains("\"Bob\"") && backup.contains("\"num\":2"));
    }

    @Test
    public void aBackupFromTheHistoryIsRestoredToThePhone() throws Exception {
        PhoneContacts.install();
        disk.connect();
        HMI.LinkDevice("02:00:00:00:00:01", "Old phone", "1234567");
        HMI.insertContacts("Cy", "333", "", "", "", "");
        AppRunner screens = hub().click(text(R.string.my_backup_history)).runUntil(HistoryActivity.class, 3000)
                .runUntilShown("Old phone", 5000);
        shadowOf(screens.current()).clickMenuItem(R.id.edit);
        screens.run(300).clickItem(0).click(text(R.string.record2phone));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.run(3000);
        assertEquals("[Cy: 333]", PhoneContacts.all().toString());
    }

    @Test
    public void aRestoreThatStopsInALaterBackupCountsOnlyThePhotosNotRestored() throws Exception {
        PhoneMedia.install();
        disk.connect();
        for (String phone : new String[]{"02", "01"}) {
            HMI.LinkDevice("02:00:00:00:00:" + phone, "Phone " + phone, "1234567");
            HMI.upLoadFileEx(disk.file(disk.phone, "p" + phone + ".jpg", 100).getPath(), 1);
        }
        // the disk lost the photo of the backup that is restored second
        Files.walk(disk.root.toPath()).filter(path -> path.toString().endsWith("_p01.jpg")).forEach(path -> path.toFile().delete());
        AppRunner screens = hub().click(text(R.string.my_backup_history)).runUntil(HistoryActivity.class, 3000)
                .runUntilShown("Phone 01", 5000);
        shadowOf(screens.current()).clickMenuItem(R.id.edit);
        screens.run(300).click("Phone 01").click("Phone 02").click(text(R.string.record2phone));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.run(3000);
        TextView photos = ShadowDialog.getLatestDialog().findViewById(R.id.sync_fail_photo);
        assertEquals(app.getString(R.string.restore_fail_photos, 1), photos.getText().toString());
    }

    @Test
    public void afterASyncThePhonesContactsAreDeletedFromIt() throws Exception {
        PhoneContacts.install();
        PhoneContacts.add("Ann", "111");
        AppRunner screens = new AppRunner().start(new Intent(app, SyncFinishActivity.class)).run(300)
                .click(text(R.string.delete_local_data)).runUntil(DeleteLocalDataActivity.class, 3000);
        screens.click(text(R.string.contacts)).click(R.id.delete_menu_bt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.run(2000);
        assertEquals("[]", PhoneContacts.all().toString());
    }

    @Test
    public void afterASyncDeletingThePhonesVideosEndsThoughAnEmptyOneIsListed() throws Exception {
        PhoneMedia.install();
        PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.mp4", 100), 1000);
        PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "two.mp4", 100), 2000);
        PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "empty.mp4", 0), 3000);
        AppRunner screens = new AppRunner().start(new Intent(app, SyncFinishActivity.class)).run(300)
                .click(text(R.string.delete_local_data)).runUntil(DeleteLocalDataActivity.class, 3000);
        screens.click(text(R.string.video)).click(R.id.delete_menu_bt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.run(2000);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDiskPhotoOpensInThePagerAndIsDeletedThere() throws Exception {
        File photo = disk.file(new File(disk.root, "MyPicture"), "beach.jpg", 300);
        AppRunner screens = hub().click(text(R.string.my_medias)).runUntil(CloudDiskActivity.class, 3000)
                .run(2000).clickItem(1).runUntil(PhotoDetailActivity.class, 3000);
        screens.click(text(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.run(2000);
        assertFalse(photo.exists());
    }

    @Test
    public void aDiskVideoPlaysFromTheDisksServer() throws Exception {
        disk.file(new File(disk.root, "MyVideo"), "party.mp4", 3000);
        AppRunner screens = hub().click(text(R.string.my_medias)).runUntil(CloudDiskActivity.class, 3000).run(1000)
                .click(text(R.string.video)).run(2000).clickItem(1).runUntil(VideoViewActivity.class, 3000).run(500);
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) screens.current()
                .findViewById(R.id.surface_view)).getChildAt(0);
        String path = shadowOf(video).getVideoPath();
        assertTrue(path, path.startsWith("http://127.0.0.1:") && path.contains("cmd=down"));
        assertEquals(3000, new URL(path).openConnection().getContentLength());
    }

    @Test
    public void aDiskSongPlaysFromTheUdiskBrowser() throws Exception {
        disk.file(new File(disk.root, "MyMusic"), "song.mp3", 3000);
        AppRunner screens = hub().click(text(R.string.my_udisk_files)).runUntil(MyUdiskListActivity.class, 3000)
                .runUntilShown("MyMusic", 5000).click("MyMusic").runUntilShown("song.mp3", 5000)
                .click("song.mp3").runUntil(MusicPlayActivity.class, 3000).run(2000);
        android.widget.TextView end = screens.current().findViewById(R.id.music_seek_end);
        assertEquals("01:00", end.getText().toString());
    }

    @Test
    @Config(shadows = ShadowPictureCamera.class)
    public void theCameraOfAnEmptyPhotoListSavesItsShotOnTheDisk() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        disk.file(new File(disk.root, "MyVideo"), "party.mp4", 3000);
        AppRunner screens = hub().click(text(R.string.my_medias)).runUntil(CloudDiskActivity.class, 3000).run(1000)
                .click(text(R.string.open_camera)).runUntil(CustomCameraActivity.class, 3000).run(1000)
                .click(R.id.button_recover).run(3000);
        assertEquals(1, new File(disk.root, "MyPicture").list().length);
    }
}
