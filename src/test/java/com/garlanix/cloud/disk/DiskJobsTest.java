/*
 * Runs the disk command classes directly against the simulated disk, without the UI. It covers
 * paged listing, create, rename and delete, upload and download with progress, copy, encryption
 * with the control password, and the disk's space and settings. The helpers list, find and names
 * turn a folder id and a file name into the FileInfo the commands take, so most tests first look a
 * file up by listing its folder. Folder ids are strings such as $0 for the root; the tests show
 * that $0$1 holds MyPicture's files, $0$2 MyVideo's and $0$5 the encrypted files.
 */
package com.garlanix.cloud.disk;

import android.content.Context;

import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.display.command.CopyUdiskFileCommand;
import com.garlanix.cloud.controller.display.command.DecryptFilesCommand;
import com.garlanix.cloud.controller.display.command.EncryptFilesCommand;
import com.garlanix.cloud.controller.display.command.RenameUdiskFileCommand;
import com.garlanix.cloud.controller.operate.command.DownloadFileCommand;
import com.garlanix.cloud.controller.operate.command.SyncFileDirCommand;
import com.garlanix.cloud.disk.command.CreateUDiskDirCommand;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.GetPowerStatusCommand;
import com.garlanix.cloud.disk.command.GetTypeListCommand;
import com.garlanix.cloud.disk.command.ModifyWifiNameCommand;
import com.garlanix.cloud.disk.command.ModifyWifiPasswordCommand;
import com.garlanix.cloud.disk.command.SetPowerStatusCommand;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.disk.lib.WifiDiskManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DiskJobsTest {

    /**
     * A new disk for each test; run returns a command's result, while upload, download and copy go
     * through transfer, and the upload test reads disk.progress afterwards.
     */
    @Rule
    public SimulatedDisk disk = new SimulatedDisk();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One page of a folder: offset is the number of entries skipped and pageSize caps the page, so
     * 5 files with offset 4 and size 2 give 1 entry.
     */
    private GetFileListResult list(String dirId, int offset, int pageSize) throws Exception {
        GetDiskFileListCommand command = new GetDiskFileListCommand(context, FileType.AllFile);
        command.setDirId(dirId);
        command.setOffset(offset);
        command.setPageSize(pageSize);
        return disk.run(command);
    }

    /**
     * Lists at most 200 entries and returns the first exact name match; a missing name, or one
     * beyond the first 200, fails with an AssertionError that names both the file and the folder.
     */
    private FileInfo find(String dirId, String name) throws Exception {
        for (FileInfo info : list(dirId, 0, 200).getFileInfoList()) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        throw new AssertionError(name + " is not in " + dirId);
    }

    /**
     * Names of the first 200 entries in listing order.
     */
    private List<String> names(String dirId) throws Exception {
        List<String> names = new ArrayList<>();
        for (FileInfo info : list(dirId, 0, 200).getFileInfoList()) {
            names.add(info.getName());
        }
        return names;
    }

    @Test
    public void aFolderIsListedPageByPage() throws Exception {
        for (int i = 0; i < 5; i++) {
            disk.file(new File(disk.root, "docs"), "note" + i + ".txt", 10);
        }
        // The folder's id is read from the root listing rather than written by hand.
        String docs = find("$0", "docs").getId();
        GetFileListResult first = list(docs, 0, 2);
        // The total counts the whole folder, not the page: 5 files in pages of 2 give 2, 2 and 1.
        assertEquals(5, first.getTotal());
        assertEquals(2, first.getFileInfoList().size());
        assertEquals(2, list(docs, 2, 2).getFileInfoList().size());
        assertEquals(1, list(docs, 4, 2).getFileInfoList().size());
        // the root shows the disk's own folders by their names, not the hidden ones
        List<String> root = names("$0");
        assertTrue(root.containsAll(Arrays.asList("My photos", "My videos", "Encrypted folder", "My music", "docs")));
        // The size check makes the list exact: the four named folders plus docs, and nothing else.
        assertEquals(5, root.size());
    }

    @Test
    public void aFolderIsMadeRenamedAndDeleted() throws Exception {
        // Creating under $0 must make a real directory directly under the disk root.
        disk.run(new CreateUDiskDirCommand(context, "$0", "trips"));
        assertTrue(new File(disk.root, "trips").isDirectory());
        RenameUdiskFileCommand rename = new RenameUdiskFileCommand(context);
        // Rename takes the folder's listed id and a new name, and renames the real directory.
        rename.setId(find("$0", "trips").getId());
        rename.setNewName("journeys");
        disk.run(rename);
        assertTrue(new File(disk.root, "journeys").isDirectory());
        DeleteUdiskFileCommand delete = new DeleteUdiskFileCommand(context);
        // Delete takes a selection, a cancel list, the folder id and a type; with an empty cancel
        // list the one selected folder is removed.
        delete.setSelectList(Collections.singletonList(find("$0", "journeys")));
        delete.setCancelList(new ArrayList<FileInfo>());
        delete.setDirId("$0");
        delete.setFileType(FileType.AllFile);
        disk.run(delete);
        assertFalse(new File(disk.root, "journeys").exists());
    }

    @Test
    public void aPhoneFileIsUploadedWithProgressAndDownloadedBack() throws Exception {
        // 300 * 1024 bytes of phone file; the upload must copy them exactly.
        File photo = disk.file(disk.phone, "beach.jpg", 300 * 1024);
        SyncFileDirCommand upload = new SyncFileDirCommand(context);
        upload.setType(FileType.Photo);
        // The $0$1 target puts the file into MyPicture, as the path checked below shows.
        upload.setTargetDir("$0$1");
        upload.setFileInfoList(Collections.singletonList(new FileInfo(photo)));
        disk.transfer(upload);
        File onDisk = new File(disk.root, "MyPicture/beach.jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(onDisk.toPath()));
        // Only the last reported progress value is checked, and it must be within 0.01 of 100.
        assertEquals(100.0, disk.progress.get(disk.progress.size() - 1), 0.01);

        File report = disk.file(new File(disk.root, "docs"), "report.pdf", 70 * 1024);
        File downloads = new File(disk.phone, "downloads");
        downloads.mkdir();
        DownloadFileCommand download = new DownloadFileCommand(context);
        download.setFileType(FileType.AllFile);
        download.setDirId(find("$0", "docs").getId());
        download.setLocalDir(downloads.getAbsolutePath());
        // The file entry comes from listing docs by its id, so dirId and the file list name the
        // same folder.
        download.setFileInfoList(Collections.singletonList(find(find("$0", "docs").getId(), "report.pdf")));
        disk.transfer(download);
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(downloads, "report.pdf").toPath()));
    }

    @Test
    public void aFileIsCopiedToAnotherFolder() throws Exception {
        File original = disk.file(new File(disk.root, "MyVideo"), "clip.mp4", 2048);
        new File(disk.root, "backup").mkdir();
        CopyUdiskFileCommand copy = new CopyUdiskFileCommand(context);
        copy.setSelectList(Collections.singletonList(find("$0$2", "clip.mp4")));
        copy.setCancelList(new ArrayList<FileInfo>());
        copy.setDirId("$0$2");
        copy.setFileType(FileType.Video);
        copy.setTargetId(find("$0", "backup").getId());
        disk.transfer(copy);
        assertArrayEquals(Files.readAllBytes(original.toPath()),
                Files.readAllBytes(new File(disk.root, "backup/clip.mp4").toPath()));
        // A copy must leave the source file in place.
        assertTrue(original.exists());
    }

    @Test
    public void aFileIsEncryptedAndDecryptedWithTheControlPassword() throws Exception {
        File secret = disk.file(new File(disk.root, "MyPicture"), "id.jpg", 4096);
        byte[] content = Files.readAllBytes(secret.toPath());
        // A wrong password must make run throw; reaching fail means it was accepted.
        try {
            disk.run(new EncryptpassConfirmCommand(context, "000000"));
            fail("a wrong password is accepted");
        } catch (Exception e) {
            // refused
        }
        // The right password is confirmed before encrypting, and the same password goes to both
        // the encrypt and decrypt commands.
        disk.run(new EncryptpassConfirmCommand(context, "123456"));
        EncryptFilesCommand encrypt = new EncryptFilesCommand(context, "123456");
        encrypt.setSelectList(Collections.singletonList(find("$0$1", "id.jpg")));
        encrypt.setDirId("$0$1");
        encrypt.setFileType(FileType.AllFile);
        disk.run(encrypt);
        // Encryption moves the file: the plain original is gone, it is listed under $0$5, and the
        // bytes stored in .udisk/encrypt differ from the plain ones.
        assertFalse(secret.exists());
        assertEquals(Collections.singletonList("id.jpg"), names("$0$5"));
        assertFalse(Arrays.equals(content, Files.readAllBytes(new File(disk.root, ".udisk/encrypt/id.jpg").toPath())));

        DecryptFilesCommand decrypt = new DecryptFilesCommand(context, "123456");
        decrypt.setSelectList(Collections.singletonList(find("$0$5", "id.jpg")));
        decrypt.setDirId("$0$5");
        decrypt.setFileType(FileType.AllFile);
        // Decrypt is told where the plain file goes; $0$1 puts it back at its old MyPicture path
        // and leaves $0$5 empty.
        decrypt.setTargetDirId("$0$1");
        disk.run(decrypt);
        assertArrayEquals(content, Files.readAllBytes(secret.toPath()));
        assertTrue(names("$0$5").isEmpty());
    }

    @Test
    public void theDisksSpaceAndSettingsAreReadAndChanged() throws Exception {
        disk.file(new File(disk.root, "MyPicture"), "a.jpg", 100);
        disk.file(new File(disk.root, "MyPicture"), "b.png", 100);
        CloudDiskInfo info = disk.run(new GetTypeListCommand(context));
        assertTrue(info.getTotal() > 0);
        // The first entry of the type list counts 2, matching the two files just put into
        // MyPicture.
        assertEquals(2, info.getDataTypeInfoList().get(0).getNum());
        // The result must equal the CloudDiskInfo held on the device info of HMIAdapter's
        // DeviceManger.
        assertEquals(info, HMIAdapter.getInstance().getDeviceManger().getDeviceInfo().getCloudDiskInfo());

        disk.run(new ModifyWifiNameCommand(context, "Holiday disk"));
        // The new Wi-Fi name is read back through HMIAdapter, and the password through
        // WifiDiskManager.
        assertEquals("Holiday disk", HMIAdapter.getInstance().searchUdiskInfo().getName());
        disk.run(new ModifyWifiPasswordCommand(context, "sunny-days"));
        assertEquals("sunny-days", WifiDiskManager.getInstance().getRoutePasswd());

        disk.run(new SetPowerStatusCommand(context, 600));
        // The power value 600 must come back unchanged from GetPowerStatusCommand as an Integer.
        assertEquals(Integer.valueOf(600), disk.run(new GetPowerStatusCommand(context)));
    }
}
