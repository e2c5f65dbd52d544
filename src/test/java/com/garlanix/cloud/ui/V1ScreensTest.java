/*
 * Drives the first-generation screens end to end under Robolectric at a fixed screen size, against
 * a simulated disk, a temporary server folder and the fake phone providers. Most tests call
 * findDisk first. It connects the disk, starts the app's services and pumps the simulated disk
 * until the app's disk helper holds a current disk. start then launches a screen through
 * AppRunner. Each test seeds phone data with PhoneContacts or PhoneMedia, or disk data through
 * HMI, steps through the UI with clicks and timed runs, and asserts on the simulated disk, the
 * fake providers or the views.
 */
package com.garlanix.cloud.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.TestCloudApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.camera.CameraImageActivity;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.provider.PhoneContacts;
import com.garlanix.cloud.provider.PhoneMedia;
import com.garlanix.disk.sim.SimDisk;
import com.garlanix.server.MakerServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V1's screens, started as their manifest entries let Android start them, on the simulated disk
 * that V1's own search finds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class V1ScreensTest {

    /**
     * Each test gets its own simulated disk; its phone folder holds the files that stand for the
     * phone's media.
     */
    @Rule
    public SimulatedDisk disk = new SimulatedDisk();
    /**
     * Folder tree that MakerServer serves in the update test.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * V1's search service, which the app starts, finds the disk and links it.
     */
    private void findDisk() {
        // The disk is connected before startServices, so the search the services begin has a disk
        // to find.
        disk.connect();
        ((TestCloudApplication) app).startServices();
        // One SimulatedDisk.idle per pass. The loop stops once a current disk is set or after 300
        // passes, and the assertion then reports the failed search.
        for (int i = 0; i < 300 && AppContext.mDiskHelper.getCurCloudDisk() == null; i++) {
            SimulatedDisk.idle();
        }
        assertTrue("V1 did not find the disk", AppContext.mDiskHelper.getCurCloudDisk() != null);
    }

    private AppRunner start(Class<?> screen) {
        // run(1000) lets the new screen finish its first load before the test reads or clicks
        // views.
        return new AppRunner().start(new Intent(app, screen)).run(1000);
    }

    /**
     * Each field id names a container; the EditText that takes the text is its child with id
     * input_edit_text.
     */
    private static void type(AppRunner screens, int field, String text) {
        ((EditText) screens.current().findViewById(field).findViewById(R.id.input_edit_text)).setText(text);
    }

    @Test
    public void theMainScreenShowsTheDiskTheSearchFound() {
        findDisk();
        AppRunner screens = start(MainActivity.class);
        TextView cloud = screens.current().findViewById(R.id.main_cloud_use_info);
        // The usage text must contain the " / " separator; on failure the message shows the actual
        // text.
        assertTrue(cloud.getText().toString(), cloud.getText().toString().contains(" / "));
        // getGlobalVisibleRect returns true only when some part of the view is on screen.
        assertTrue(cloud.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void theMainScreenBacksUpThePhonesContactsAndPhotosOnceTheLocalScreenCountedThem() throws IOException {
        PhoneContacts.install();
        PhoneContacts.add("Ann", "111");
        PhoneMedia.install();
        File photo = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        findDisk();
        AppRunner screens = start(MainActivity.class);
        // The local screen is opened and closed before syncing, as the test name requires it to
        // have counted the phone's data first.
        screens.click(R.id.main_local_info_layout).runUntil(LocalDiskActivity.class, 3000);
        screens.current().finish();
        // Syncing ends on DeleteLocalFilesActivity; runUntil allows 10000 for the backup to reach
        // it.
        screens.run(1000).click(R.id.main_sync_button).runUntil(DeleteLocalFilesActivity.class, 10000);
        assertEquals(0, HMI.isAlreadyUploadedForContacts("Ann", "111", "", "", "", ""));
        // 1000000 is the photo's modified time in ms, as add set it from 1000 seconds; a result of
        // 0 is taken as already uploaded.
        assertEquals(0, HMI.isAlreadyUploaded(photo.getPath(), 1000000));
        assertEquals(DeleteLocalFilesActivity.class, screens.current().getClass());
    }

    @Test
    public void theChosenKindOfLocalDataIsDeleted() throws IOException {
        PhoneMedia.install();
        File photo = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        File video = PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.mp4", 100), 1000);
        AppRunner screens = start(DeleteLocalFilesActivity.class);
        // Opens the kind chooser, picks the photo kind and confirms, so only the photo's file
        // should go while the video's stays.
        screens.click(R.id.delete_local_select_done_button).click(app.getString(R.string.photo))
                .click(app.getString(R.string.ok)).run(1000);
        assertFalse(photo.exists());
        assertTrue(video.exists());
    }

    @Test
    public void theUpdateServiceOffersANewerAppWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
        File data = server.getRoot();
        new File(data, "ftp/update").mkdirs();
        // The update description the app fetches; size 1024 matches the apk written below.
        Files.write(new File(data, "ftp/update/CLOUD.TXT").toPath(), ("{\"jsonver\": 1, \"updateinfo\": [{\"type\": \"ANDROID\","
                + " \"url\": \"${server}/app/cloud.apk\", \"size\": 1024, \"verstion\": \"3.7\"}]}").getBytes("UTF-8"));
        new File(data, "app").mkdirs();
        Files.write(new File(data, "app/cloud.apk").toPath(), new byte[1024]);
        // Serves data's folders, so the app's update check can fetch ftp/update/CLOUD.TXT and the
        // apk.
        MakerServer.start(data);
        findDisk();
        // Two confirmations follow, the download offer and then the update prompt, each waited for
        // by its text.
        AppRunner screens = start(MainActivity.class).runUntilShown(app.getString(R.string.app_download_msg), 5000);
        screens.click(app.getString(R.string.ok)).runUntilShown(app.getString(R.string.app_update_msg), 10000);
        screens.click(app.getString(R.string.ok));
        Intent install = null;
        // Polls up to 100 runs of 200, each time keeping the last handed-out intent whose type is
        // the Android package-archive MIME type.
        for (int wait = 0; wait < 100 && install == null; wait++) {
            screens.run(200);
            for (Intent intent : screens.handedOut) {
                install = "application/vnd.android.package-archive".equals(intent.getType()) ? intent : install;
            }
        }
        // The file the installer intent points at must hold the same 1024 zero bytes that the
        // server offered.
        assertArrayEquals(new byte[1024], Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void theDisksWifiIsRenamed() {
        findDisk();
        AppRunner screens = start(SetWifiNameActivity.class);
        type(screens, R.id.set_wifi_name_new_edit, "Beach");
        screens.click(R.id.set_wifi_name_set_ok).run(1000);
        assertEquals("Beach", SimDisk.current().getName());
    }

    @Test
    public void theDisksWifiPasswordIsChanged() {
        findDisk();
        AppRunner screens = start(SetWifiPasswordActivity.class);
        type(screens, R.id.set_wifi_password_new_edit, "sunny2024");
        type(screens, R.id.set_wifi_password_renew_edit, "sunny2024");
        screens.click(R.id.set_wifi_password_set_ok).run(1000);
        // The simulated disk keeps the Wi-Fi password under the state key wifiPass, with "" as the
        // default.
        assertEquals("sunny2024", SimDisk.current().getState("wifiPass", ""));
    }

    @Test
    public void thisPhonesAccessPasswordIsChangedOnTheDisk() {
        findDisk();
        AppRunner screens = start(SetAccessPermissionsActivity.class);
        type(screens, R.id.set_access_pre_modify_old_edit, "1234567");
        type(screens, R.id.set_access_pre_modify_new_edit, "7654321");
        type(screens, R.id.set_access_pre_modify_renew_edit, "7654321");
        screens.click(R.id.set_access_pre_set_ok).run(1000);
        // A login for this phone's moid with the new password returns 0 only if the disk stored
        // the change.
        assertEquals(0, HMI.loginOtherPhone(AppContext.mDiskHelper.getCurCloudDisk().curPhoneInfo.moid, "7654321"));
    }

    @Test
    public void theLocalScreenListsThePhonesContacts() {
        PhoneContacts.install();
        PhoneContacts.add("Ann", "111");
        findDisk();
        // The list fills after the screen starts, so the test waits up to 5000 for the contact's
        // name.
        AppRunner screens = start(LocalDiskActivity.class).runUntilShown("Ann", 5000);
        assertTrue(screens.shows("Ann"));
    }

    @Test
    public void aTappedLocalPhotoIsShownLarge() throws IOException {
        PhoneContacts.install();
        PhoneMedia.install();
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        // The photo menu switches to the photo list; run(2000) gives it time to load the one added
        // row.
        AppRunner screens = start(LocalDiskActivity.class).click(R.id.disk_class_photo_menu).run(2000);
        GridView photos = photoGrid(screens.current().findViewById(R.id.disk_photo_list));
        // Clicks the first cell of the first grid that has cells.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        screens.runUntil(ImagePagerActivity.class, 3000).run(2000);
        // A BitmapDrawable in the pager's image view means the file was decoded and shown.
        assertTrue(((ImageView) screens.current().findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * The photo grid of a day row that shows photos (the date rows hold an empty one).
     */
    private static GridView photoGrid(View view) {
        // Depth-first search: a GridView that has children is returned at once, while an empty one
        // is passed over and its children are searched. The first populated grid in child order
        // wins, or null if none is found.
        if (view instanceof GridView && ((GridView) view).getChildCount() > 0) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = photoGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhonesBackedUpContactsAreListedOnTheCloudScreen() {
        findDisk();
        // The contact is written to the disk through HMI after the disk is linked, so the cloud
        // screen has a backup to list.
        HMI.insertContacts("Cy", "333", "", "", "", "");
        AppRunner screens = new AppRunner().start(new Intent(app, CloudDiskActivity.class)
                .putExtra("phone", AppContext.mDiskHelper.getCurCloudDisk().curPhoneInfo)).runUntilShown("Cy", 5000);
        assertTrue(screens.shows("Cy"));
    }

    /**
     * Chooses this phone's backup in the backup history, shown with the given counts, and taps Restore.
     */
    private AppRunner restoreTheBackupListedWith(String counts) {
        // Waits until the history shows a backup with these counts, e.g. "2 Contacts", before
        // choosing it.
        AppRunner screens = start(CloudBackUpHistoryActivity.class).runUntilShown(counts, 3000);
        screens.click(R.id.cloud_bakcup_device_opt_text);
        ListView days = screens.current().findViewById(R.id.history_item_year_list);
        days.performItemClick(days.getChildAt(1), 1, 1);
        // run(300) lets the chosen entry's view appear before Restore is tapped.
        return screens.run(300).click(R.id.backup_list_restore_layout);
    }

    @Test
    public void aChosenBackupIsRestoredToThePhoneAddingNumbersToContactsItHas() {
        PhoneContacts.install();
        PhoneContacts.add("Cy", "111");
        findDisk();
        HMI.insertContacts("Cy", "333", "", "", "", "");
        HMI.insertContacts("Dee", "444", "", "", "", "");
        // Cy already has 111, so the restore appends 333 to that contact instead of adding a
        // second Cy, and Dee is created with 444.
        restoreTheBackupListedWith("2 Contacts").runUntilShown(app.getString(R.string.done), 50000);
        assertEquals("[Cy: 111 333, Dee: 444]", PhoneContacts.all().toString());
    }

    @Test
    public void aRestoredNumberIsAddedToAContactThatHasNone() {
        PhoneContacts.install();
        PhoneContacts.add("Cy");
        findDisk();
        HMI.insertContacts("Cy", "333", "", "", "", "");
        restoreTheBackupListedWith("1 Contacts").runUntilShown(app.getString(R.string.done), 50000);
        assertEquals("[Cy: 333]", PhoneContacts.all().toString());
    }

    @Test
    public void aRestoreWaitsUntilThisAppIsMadeTheDefaultMessagesApp() {
        // With another package as the default messages app, this app may not write messages, and
        // the restore has to ask first.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
        PhoneContacts.install();
        findDisk();
        HMI.insertContacts("Cy", "333", "", "", "", "");
        AppRunner screens = restoreTheBackupListedWith("1 Contacts").run(3000);
        // The last intent the app handed out must be the request to become the default messages
        // app.
        Intent ask = screens.handedOut.get(screens.handedOut.size() - 1);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        // Nothing is restored while that request is unanswered.
        assertEquals("[]", PhoneContacts.all().toString());
        // Answering RESULT_OK to that same intent lets the restore go on.
        shadowOf(screens.current()).receiveResult(ask, Activity.RESULT_OK, null);
        screens.runUntilShown(app.getString(R.string.done), 50000);
        assertEquals("[Cy: 333]", PhoneContacts.all().toString());
    }

    @Test
    public void aCapturedPhotoIsPreviewedAndItsButtonClosesThePreview() throws IOException {
        File shot = disk.file(disk.phone, "shot.jpg", 100);
        CameraImageActivity.launch(app, CaptureType.CAMERA, shot.getPath());
        // launch starts the preview through the application, so the started intent is taken from
        // its shadow and run in AppRunner.
        AppRunner screens = new AppRunner().start(shadowOf(app).getNextStartedActivity()).run(500);
        Activity preview = screens.current();
        SimpleDraweeView image = preview.findViewById(R.id.imageView);
        // The view must be shown and have a controller, meaning an image load was set up for it.
        assertTrue(image.isShown() && image.getController() != null);
        preview.findViewById(R.id.capture_layout).findViewById(R.id.button_recover).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPhonesBackedUpPhotosAreShownOnTheCloudPhotoPage() throws IOException {
        PhoneContacts.install();
        findDisk();
        HMI.upLoadFileEx(disk.file(disk.phone, "one.jpg", 100).getPath(), 1);
        AppRunner screens = new AppRunner().start(new Intent(app, CloudDiskActivity.class)
                .putExtra("phone", AppContext.mDiskHelper.getCurCloudDisk().curPhoneInfo)).run(1000);
        screens.click(R.id.disk_class_photo_menu).run(3000);
        GridView photos = photoGrid(screens.current().findViewById(R.id.disk_photo_list));
        // The grid cell's photo_image view carries the PhotoInfo of the file it shows, which names
        // the uploaded file.
        assertEquals("one.jpg", ((PhotoInfo) photos.getChildAt(0).findViewById(R.id.photo_image).getTag()).fileName);
    }

    @Test
    public void theSettingsRowOfTheWifiNameOpensItsScreen() {
        findDisk();
        AppRunner screens = start(SettingActivity.class);
        ListView rows = screens.current().findViewById(R.id.main_more_popup_menu_list);
        // Row 1 of the settings list is clicked, with its id from getItemIdAtPosition, to open the
        // Wi-Fi name screen.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        screens.runUntil(SetWifiNameActivity.class, 3000);
        assertEquals(SetWifiNameActivity.class, screens.current().getClass());
    }
}
