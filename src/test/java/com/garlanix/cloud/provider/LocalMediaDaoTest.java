/*
 * Tests the phone-side photo and video DAOs against the PhoneMedia provider, which is installed
 * before each test. Each file is added to a MediaStore table with a modified value. The DAOs must
 * count the rows, page them newest first, type them, and delete both the row and the file.
 */
package com.garlanix.cloud.provider;

import android.provider.MediaStore;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        PhoneMedia.install();
    }

    /**
     * Writes 100 + name length zero bytes, so old.jpg gets 107, then registers the file in the
     * given MediaStore table with the modified value.
     */
    private File add(android.net.Uri table, String name, long modified) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100 + name.length()]);
        }
        return PhoneMedia.add(table, file, modified);
    }

    @Test
    public void thePhonesPhotosAreReadNewestFirstAndDeleted() throws Exception {
        // The rows are inserted as 1000, 3000, 2000, so the page order shows sorting by modified
        // value rather than by insertion.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", 1000);
        File newest = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", 3000);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "mid.jpg", 2000);
        LocalPhotoDao dao = new LocalPhotoDao(RuntimeEnvironment.getApplication());
        assertEquals(3, dao.getTotalNum());
        List<FileInfo> page = dao.getListByPage(0, 2);
        assertEquals("new.jpg", page.get(0).getName());
        assertEquals("mid.jpg", page.get(1).getName());
        assertEquals(FileType.Photo, page.get(0).getFileType());
        // Offset 2 with size 2 leaves the one remaining photo.
        assertEquals(1, dao.getListByPage(2, 2).size());
        // Deleting removes both the file and its row, so the count drops from 3 to 2.
        assertTrue(dao.deleteDataInfo(page.get(0)));
        assertFalse(newest.exists());
        assertEquals(2, dao.getTotalNum());
    }

    @Test
    public void thePhonesVideosAreRead() throws Exception {
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 1000);
        // With a single video, a page of 20 returns just that one entry, typed Video.
        List<FileInfo> videos = new LocalVideoDao(RuntimeEnvironment.getApplication()).getListByPage(0, 20);
        assertEquals(1, videos.size());
        assertEquals("clip.mp4", videos.get(0).getName());
        assertEquals(FileType.Video, videos.get(0).getFileType());
    }
}
