/*
 * Copies files between the phone and the simulated disk through OperateActivity's direction
 * buttons, a file list, a folder chooser and a confirm step. setUp installs PhoneMedia before each
 * test, so phone photos added with PhoneMedia.add are visible to the app. Copies are checked byte
 * for byte against their sources, and one test drives SyncFileDirCommand directly and reads the
 * progress reported to the disk rule.
 */
package com.garlanix.cloud.controller.operate;

import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.display.DisplayDelegateActivity;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.PhoneMedia;
import com.garlanix.cloud.utils.Constants;

import com.garlanix.disk.sim.SimDisk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Copies between the phone and the disk as a user makes them: the home screen's copy shortcut,
 * the transfer chooser, the files picked, then the target folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class CopyTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Before
    public void setUp() {
        PhoneMedia.install();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * direction is the view id of a button on OperateActivity and screen the list it opens;
     * asSubclass throws if screen is not an Activity, and the final 2 s let the list load.
     */
    private AppRunner open(int direction, Class<?> screen) {
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        return app.click(R.id.main_copy).runUntil(OperateActivity.class, 3000).click(direction)
                .runUntil(screen.asSubclass(android.app.Activity.class), 3000).run(2000);
    }

    @Test
    public void twoPhonePhotosAreCopiedToTheDisk() throws Exception {
        // The phone files of 100 and 200 bytes are the sources the disk copies must match.
        File one = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "one.jpg", 100), 1000);
        File two = PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, disk.file(disk.phone, "two.jpg", 200), 2000);
        AppRunner app = open(R.id.operate_local_to_disk, LocalCopyActivity.class);
        // Items 1 and 2 are the two photos; the copy button opens the target folder chooser.
        app.clickItem(1).clickItem(2).click(text(R.string.copy_to_udisk)).runUntil(CopyDelegateActivity.class, 3000).run(2000);
        // The encrypted folder must not be offered as a copy target.
        assertFalse(app.shows(text(R.string.encrypt_directory)));
        app.click(text(R.string.my_pic)).run(2000);
        // Confirming returns to the phone list, then the test waits up to 5 s for the finished
        // message.
        app.click(text(R.string.select_to_copy)).runUntil(LocalCopyActivity.class, 3000).runUntilShown(text(R.string.upload_file_finish), 5000);
        assertTrue(app.shows(text(R.string.upload_file_finish)));
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(disk.root, "MyPicture/one.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(disk.root, "MyPicture/two.jpg").toPath()));
    }

    @Test
    public void aFileTheDiskHoldsIsSkippedAndStillCounted() throws Exception {
        // held is put on the disk beforehand, so the command meets one file already present and
        // one new.
        File held = disk.file(disk.phone, "held.jpg", 4096);
        File fresh = disk.file(disk.phone, "fresh.jpg", 4096);
        new File(disk.root, "MyPicture").mkdirs();
        Files.copy(held.toPath(), new File(disk.root, "MyPicture/held.jpg").toPath());
        // Bypasses the UI: the command gets its type, target folder and files, then runs through
        // the disk rule.
        SyncFileDirCommand upload = new SyncFileDirCommand(RuntimeEnvironment.getApplication());
        upload.setType(FileType.Photo);
        upload.setTargetDir("$0$1");
        upload.setFileInfoList(Arrays.asList(new FileInfo(held), new FileInfo(fresh)));
        disk.transfer(upload);
        assertTrue(new File(disk.root, "MyPicture/fresh.jpg").isFile());
        // The last progress value must reach 100 within 0.01, so the skipped file still counts
        // toward the total instead of leaving progress at 50.
        assertEquals(100.0, disk.progress.get(disk.progress.size() - 1), 0.01);
    }

    @Test
    public void aDiskVideoIsCopiedToThePhone() throws Exception {
        File clip = disk.file(new File(disk.root, "MyVideo"), "clip.mp4", 300);
        AppRunner app = open(R.id.operate_disk_to_local, DiskCopyActivity.class);
        app.click(text(R.string.my_video)).run(2000).clickItem(1).click(text(R.string.copy_to_phone))
                .runUntil(CopyDelegateActivity.class, 3000).run(2000);
        app.click(text(R.string.select_to_copy)).runUntil(DiskCopyActivity.class, 3000).run(3000);
        // Files copied to the phone land in Constants.HAME_DOWNLOAD.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(Constants.HAME_DOWNLOAD, "clip.mp4").toPath()));
    }

    /**
     * Requires the latest dialog to be a MaterialDialog with an input field.
     */
    private static void enterPassword(String password) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aFileOfTheEncryptedFolderIsCopiedToThePhoneOnceItsPasswordIsGiven() throws Exception {
        File secret = disk.file(disk.root, "secret.txt", 30);
        // Read before encryption so the copy can be compared with the plain bytes.
        byte[] content = Files.readAllBytes(secret.toPath());
        // Connected early because SimDisk.current() is used to encrypt before the app launches.
        disk.connect();
        // The file's id under "$0" is looked up and encrypted with 123456, the password the later
        // dialog must accept.
        SimDisk.current().encrypt(SimDisk.current().idOf("$0", secret), "123456");
        AppRunner app = open(R.id.operate_disk_to_local, DiskCopyActivity.class);
        app.click(text(R.string.u_disk_file)).runUntilShown(text(R.string.encrypt_directory), 3000);
        app.click(text(R.string.encrypt_directory));
        // A wrong password must bring the failed toast and keep secret.txt hidden.
        enterPassword("654321");
        app.run(2000);
        assertEquals(text(R.string.encrypt_compare_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(app.shows("secret.txt"));
        app.click(text(R.string.encrypt_directory));
        enterPassword("123456");
        // Inside the folder the select-all label turns on selection before the file is picked.
        app.runUntilShown("secret.txt", 3000).click(text(R.string.select_all)).click("secret.txt").click(text(R.string.copy_to_phone))
                .runUntil(CopyDelegateActivity.class, 3000).run(2000);
        app.click(text(R.string.select_to_copy)).runUntil(DiskCopyActivity.class, 3000).run(3000);
        assertArrayEquals(content, Files.readAllBytes(new File(Constants.HAME_DOWNLOAD, "secret.txt").toPath()));
    }
}
