package com.garlanix.cloud.controller.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.BaseFragmentPagerAdapter;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.provider.PhoneContacts;
import com.garlanix.cloud.provider.PhoneMedia;
import com.garlanix.cloud.provider.PhoneSms;
import com.garlanix.cloud.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Backup and restore as a user runs them from the home screen's sync shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class SyncTest {

    private static final Uri SMS = Uri.parse("content://sms/");

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Before
    public void setUp() {
        PhoneContacts.install();
        PhoneSms.install();
        PhoneMedia.install();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private AppRunner open(int kind) {
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        return app.click(R.id.main_sync_restore).runUntil(SyncActivity.class, 3000).click(kind);
    }

    private static List<String> messages() {
        List<String> all = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SMS,
                new String[]{"address", "body", "type"}, null, null, "body")) {
            while (cursor.moveToNext()) {
                all.add(cursor.getString(0) + " " + cursor.getInt(2) + " " + cursor.getString(1));
            }
        }
        return all;
    }

    @Test
    public void contactsAreBackedUpAndRestored() {
        PhoneContacts.add("Ann", "5550101");
        PhoneContacts.add("Bob", "5550102", "5550103");
        PhoneContacts.add("Cy", "5550104");
        List<String> contacts = PhoneContacts.all();
        AppRunner app = open(R.id.btn_backup_contacts).click(R.id.ll_contacts_backup).runUntil(ContactsActivity.class, 3000)
                .run(1000).click(R.id.contacts_btn_backup).click(text(R.string.positive))
                .runUntilShown(text(R.string.toast_backup_contacts_ok), 5000).click(text(R.string.positive));
        new LocalContactsDao(RuntimeEnvironment.getApplication()).deleteAll();
        assertTrue(PhoneContacts.all().isEmpty());

        app.current().onBackPressed();
        app.runUntil(SyncActivity.class, 3000).click(R.id.ll_contacts_restore).runUntil(ContactsActivity.class, 3000)
                .runUntilShown(text(R.string.count_contacts).replace("%1$s", "3"), 5000)
                .clickItem(0).click(R.id.contacts_btn_restore).click(text(R.string.positive))
                .runUntilShown(text(R.string.contacts_restero_done), 5000);
        assertEquals(contacts, PhoneContacts.all());
    }

    @Test
    public void messagesAreBackedUpAndRestoredByTheDefaultSmsApp() {
        for (String body : new String[]{"hello", "see you"}) {
            ContentValues values = new ContentValues();
            values.put("address", "5550101");
            values.put("body", body);
            values.put("date", 1700000000000L);
            values.put("type", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, values);
        }
        List<String> messages = messages();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        AppRunner app = open(R.id.btn_backup_sms).click(R.id.ll_sms_backup).runUntil(SmsActivity.class, 3000)
                .run(1000).click(R.id.sms_btn_backup).click(text(R.string.positive))
                .runUntilShown(text(R.string.backup_sms_ok), 5000).click(text(R.string.positive));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(SMS, null, null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");

        app.current().onBackPressed();
        app.runUntil(SyncActivity.class, 3000).click(R.id.ll_sms_restore).runUntil(SmsActivity.class, 3000)
                .run(1000).clickItem(0).click(R.id.contacts_btn_restore);
        // the app asks to become the default SMS app, and the user agrees
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), app.handedOut.get(app.handedOut.size() - 1)
                .getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        app.click(text(R.string.positive)).runUntilShown(text(R.string.sms_resteroe_done), 5000);
        assertEquals(messages, messages());

        // the screen turns while the app is the default SMS app: only closing it gives the default back
        int handedOut = app.handedOut.size();
        app.current().recreate();
        app.run(300);
        assertEquals(handedOut, app.handedOut.size());
        app.current().finish();
        app.run(300);
        assertEquals("com.android.messaging", app.handedOut.get(app.handedOut.size() - 1)
                .getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void aPullToRefreshWhileTheNextPageOfMessagesLoadsKeepsTheFirstPage() {
        for (int i = 0; i < 61; i++) {
            ContentValues values = new ContentValues();
            values.put("address", "5550101");
            values.put("body", "message " + i);
            values.put("date", 1700000000000L + i);
            values.put("type", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, values);
        }
        AppRunner app = open(R.id.btn_backup_sms).click(R.id.ll_sms_backup).runUntil(SmsActivity.class, 3000).run(1000);
        RecyclerView list = (RecyclerView) app.current().findViewById(R.id.recyclerView);
        assertEquals(60, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        ((BaseDataFragment<?>) ((SmsActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.sync_content))
                .onDataRefresh();
        app.run(1000);
        assertEquals(61, list.getAdapter().getItemCount());
    }

    @Test
    public void photosAndVideosAreBackedUpAndRestoredToTheEmptiedPhoneWhichIsToldSo() throws Exception {
        File one = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        File two = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "two.jpg", 200), 2000);
        File clip = PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "clip.mp4", 300), 3000);
        byte[] first = Files.readAllBytes(one.toPath());
        byte[] second = Files.readAllBytes(two.toPath());
        byte[] video = Files.readAllBytes(clip.toPath());
        AppRunner app = open(R.id.btn_backup_image).click(R.id.btn_camera_backup).click(text(R.string.positive)).run(3000);
        assertEquals(Arrays.asList("one.jpg", "two.jpg"), sorted(new File(disk.root, "MyPicture").list()));
        assertEquals(Collections.singletonList("clip.mp4"), sorted(new File(disk.root, "MyVideo").list()));
        assertTrue(app.current().findViewById(R.id.btn_camera_backup).isClickable());
        one.delete();
        two.delete();
        clip.delete();
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);

        app.click(R.id.btn_camera_restore).click(text(R.string.positive)).run(5000);
        assertTrue(app.shows(text(R.string.restore_file_finish)));
        assertArrayEquals(first, Files.readAllBytes(new File(Constants.HAME_DOWNLOAD_PICTURE, "one.jpg").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(Constants.HAME_DOWNLOAD_PICTURE, "two.jpg").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(Constants.HAME_DOWNLOAD_VIDEO, "clip.mp4").toPath()));
    }

    @Test
    public void theHomeCardBacksUpThePhotosInOneTap() throws Exception {
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        ViewPager cards = (ViewPager) app.current().findViewById(R.id.viewPager);
        cards.setCurrentItem(2, false);
        app.run(500);
        Button backup = ((BaseFragmentPagerAdapter) cards.getAdapter()).getItem(2).getView().findViewById(R.id.sync_action);
        backup.performClick();
        app.run(3000);
        assertEquals(Collections.singletonList("one.jpg"), sorted(new File(disk.root, "MyPicture").list()));
        assertEquals(text(R.string.backup), backup.getText().toString());
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    @Test
    public void autoBackupRunsWhenTheDiskConnectsForTheSwitchesOn() {
        PhoneContacts.add("Ann", "5550101");
        ContentValues values = new ContentValues();
        values.put("address", "5550101");
        values.put("body", "hello");
        values.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, values);
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000).run(3000);
        assertEquals(0, count(".udisk/contacts"));
        app.click(R.id.main_sync_restore).runUntil(SyncActivity.class, 3000).click(R.id.btn_backup_contacts)
                .click(R.id.ll_contacts_auto_backup);

        new AppRunner().launch().runUntil(MainActivity.class, 30000).run(5000);
        assertEquals(1, count(".udisk/contacts"));
        assertEquals(0, count(".udisk/sms"));
    }

    private int count(String folder) {
        String[] files = new File(disk.root, folder).list();
        return files == null ? 0 : files.length;
    }
}
