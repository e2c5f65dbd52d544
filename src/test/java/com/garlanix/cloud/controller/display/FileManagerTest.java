/*
 * Exercises the file manager on the simulated disk's root as reached from the home screen:
 * browsing, creating, deleting, renaming, copying, downloading, encrypting and opening files. Each
 * test seeds files under disk.root before openDisk() connects and launches, so the first listing
 * already shows them. Dialogs that ask for a name or password are answered through answer(), which
 * fills the latest MaterialDialog. Results are checked twice, on the file system under disk.root
 * and in what the screen shows.
 */
package com.garlanix.cloud.controller.display;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.PhoneMedia;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.disk.sim.SimDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The file manager as a user reaches it: the home screen's "scan" shortcut opens the U-disk tab
 * on the disk's root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class FileManagerTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    /**
     * Connects the disk, launches, waits for the home screen, taps the scan shortcut and then
     * waits up to 10 s for the encrypted-folder label, the sign that the root listing is drawn.
     */
    private AppRunner openDisk() {
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        return app.click(R.id.main_scan).runUntil(DisplayActivity.class, 5000)
                .runUntilShown(app.current().getString(R.string.encrypt_directory), 10000);
    }

    /**
     * Works only after a click has opened a MaterialDialog with an input field; otherwise the
     * latest dialog is of another type and the cast fails.
     */
    private static void answer(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getInputEditText();
        input.setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aFolderIsBrowsedIntoAndBackOutOf() throws Exception {
        // The file sits inside docs, so the root listing shows only the folder until it is opened.
        disk.file(new File(disk.root, "docs"), "a.txt", 10);
        AppRunner app = openDisk();
        assertFalse(app.shows("a.txt"));
        app.click("docs").run(2000);
        assertTrue(app.shows("a.txt"));
        // The return-parent entry leads back to the root, where docs reappears and a.txt is hidden
        // again.
        app.click(app.current().getString(R.string.return_parent)).run(2000);
        assertTrue(app.shows("docs"));
        assertFalse(app.shows("a.txt"));
    }

    @Test
    public void aFolderIsCreated() throws Exception {
        AppRunner app = openDisk();
        // Opens the name dialog; the 500 ms let it appear before answer() reads it.
        app.click(app.current().getString(R.string.create_folder)).run(500);
        answer("trips");
        app.run(2000);
        assertTrue(new File(disk.root, "trips").isDirectory());
        assertTrue(app.shows("trips"));
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aSelectionIsDeleted() throws Exception {
        // Three files, so one can be left out of the selection and proved untouched.
        disk.file(disk.root, "a.txt", 10);
        disk.file(disk.root, "b.txt", 10);
        disk.file(disk.root, "c.txt", 10);
        AppRunner app = openDisk();
        // Selection mode is entered through the select-all label, then only a.txt and b.txt are
        // picked before delete; the positive label confirms.
        app.click(text(R.string.select_all)).click("a.txt").click("b.txt").click(text(R.string.delete));
        app.click(text(R.string.positive)).run(2000);
        assertFalse(new File(disk.root, "a.txt").exists());
        assertFalse(new File(disk.root, "b.txt").exists());
        assertTrue(new File(disk.root, "c.txt").exists());
        assertFalse(app.shows("a.txt"));
    }

    @Test
    public void aFileIsRenamed() throws Exception {
        disk.file(disk.root, "a.txt", 10);
        AppRunner app = openDisk();
        // Rename sits behind the more menu, so the menu opens first and each step gets 300 ms.
        app.click(text(R.string.select_all)).click("a.txt").click(text(R.string.more)).run(300);
        app.click(text(R.string.rename)).run(300);
        answer("notes.txt");
        app.run(2000);
        assertTrue(new File(disk.root, "notes.txt").isFile());
        assertTrue(app.shows("notes.txt"));
    }

    @Test
    public void aFileIsCopiedIntoAnotherFolder() throws Exception {
        disk.file(disk.root, "a.txt", 10);
        new File(disk.root, "docs").mkdir();
        AppRunner app = openDisk();
        app.click(text(R.string.select_all)).click("a.txt").click(text(R.string.more)).run(300);
        // Copy opens a folder chooser; docs is entered and its copy button confirms, landing back
        // on the listing.
        app.click(text(R.string.copy)).runUntil(DisplayDelegateActivity.class, 2000).run(2000);
        app.click("docs").run(2000).click(text(R.string.select_to_copy)).runUntil(DisplayActivity.class, 2000).run(3000);
        assertTrue(new File(disk.root, "docs/a.txt").isFile());
        // The source must still exist, so this is a copy and not a move.
        assertTrue(new File(disk.root, "a.txt").isFile());
    }

    @Test
    public void aFileIsDownloadedToThePhone() throws Exception {
        disk.file(disk.root, "a.txt", 10);
        AppRunner app = openDisk();
        app.click(text(R.string.select_all)).click("a.txt").click(text(R.string.download))
                .runUntil(DisplayDelegateActivity.class, 2000).run(2000);
        app.click(text(R.string.select_to_download)).runUntil(DisplayActivity.class, 2000).run(3000);
        // Downloads land in Constants.HAME_DOWNLOAD; a matching length of 10 shows the whole file
        // arrived.
        assertEquals(10, new File(Constants.HAME_DOWNLOAD, "a.txt").length());
    }

    @Test
    public void anEncryptedFileOpensInTheEncryptedFolder() throws Exception {
        disk.file(disk.root, "a.txt", 10);
        AppRunner app = openDisk();
        app.click(text(R.string.select_all)).click("a.txt").click(text(R.string.encrypt)).run(300);
        // The second click on the encrypt label, now inside the options, leads to the password
        // dialog.
        app.click(text(R.string.encrypt)).run(300);
        answer("123456");
        app.run(3000);
        // Once encrypted, the file leaves the root both on the file system and on screen.
        assertFalse(new File(disk.root, "a.txt").exists());
        assertFalse(app.shows("a.txt"));
        // No password is answered here, so the listing must open directly from the click and show
        // a.txt.
        app.click(text(R.string.encrypt_directory)).run(2000);
        assertTrue(app.shows("a.txt"));
    }

    @Test
    public void theEncryptedFolderRefusesAWrongPassword() throws Exception {
        AppRunner app = openDisk();
        // The simulated disk accepts 123456 as its folder password, so 654321 must be refused with
        // a toast and the folder stays closed, shown by the missing return-parent entry.
        app.click(text(R.string.encrypt_directory)).run(300);
        answer("654321");
        app.run(2000);
        assertEquals(text(R.string.encrypt_compare_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(app.shows(text(R.string.return_parent)));
        app.click(text(R.string.encrypt_directory)).run(300);
        answer("123456");
        app.run(2000);
        assertTrue(app.shows(text(R.string.return_parent)));
    }

    @Test
    public void aPhotoOpensInTheViewerAndAnotherFileInAnotherApp() throws Exception {
        disk.file(disk.root, "notes.txt", 10);
        disk.file(disk.root, "beach.jpg", 10);
        AppRunner app = openDisk();
        // A jpg opens the in-app photo viewer; back returns to the listing.
        app.click("beach.jpg").runUntil(PhotoDetailActivity.class, 3000);
        assertTrue(app.current() instanceof PhotoDetailActivity);
        app.current().onBackPressed();
        app.runUntil(DisplayActivity.class, 3000).click("notes.txt").run(3000);
        // The last handed-out intent wraps the real one under EXTRA_INTENT, as a chooser does, and
        // that inner intent must view plain text.
        Intent view = app.handedOut.get(app.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void aPhonePhotoIsDeleted() throws Exception {
        // The SimDisk setting property is cleared and disk.connect() is never called, so the app
        // is entered through the phone login instead of the disk.
        System.clearProperty(SimDisk.SETTING);
        PhoneMedia.install();
        // Both photos are written to the phone folder and added under the external images URI,
        // which is where the phone listing reads from.
        File kept = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "kept.jpg", 100), 1000);
        File gone = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "gone.jpg", 100), 2000);
        AppRunner app = new AppRunner().launch().run(2000).click(R.id.login_to_phone)
                .runUntil(DisplayActivity.class, 5000).runUntilShown(text(R.string.select_all), 5000);
        // Item 1 must be gone.jpg, the entry added with 2000; deleting it must remove the file and
        // leave one row in the local photo table.
        app.click(text(R.string.select_all)).clickItem(1).click(text(R.string.delete)).click(text(R.string.positive)).run(2000);
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals(1, new LocalPhotoDao(RuntimeEnvironment.getApplication()).getTotalNum());
    }
}
