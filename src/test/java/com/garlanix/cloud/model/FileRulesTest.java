package com.garlanix.cloud.model;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.utils.EmojiCharacterUtil;
import com.garlanix.cloud.utils.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileInfo local(String name) throws Exception {
        return new FileInfo(folder.newFile(name));
    }

    @Test
    public void aPhoneFileGetsItsTypeAndIconFromItsName() throws Exception {
        assertEquals(FileType.Photo, local("a.JPG").getFileType());
        assertEquals(FileType.Video, local("b.mp4").getFileType());
        assertEquals(FileType.Music, local("c.flac").getFileType());
        FileInfo doc = local("d.pdf");
        assertEquals(FileType.Other, doc.getFileType());
        assertEquals(R.mipmap.file_pdf_icon, doc.getResIdByType(doc.getFileType()));
        FileInfo unknown = local("e.xyz");
        assertEquals(R.mipmap.file_unkown_icon, unknown.getResIdByType(unknown.getFileType()));
        assertEquals(FileType.Directory, new FileInfo(folder.newFolder("f")).getFileType());
    }

    @Test
    public void aFolderNameMayHoldSpacesButNoSlash() {
        assertTrue(StringUtils.inputRightDirName("Trips 2020"));
        assertFalse(StringUtils.inputRightDirName("Trips/2020"));
    }

    @Test
    public void anSmsBodyKeptEscapedOnTheDiskReadsBackWithItsEmoji() {
        String body = "hi \uD83D\uDE00 [e]zz[/e]";
        SMSInfo info = new SMSInfo();
        info.setMessage(EmojiCharacterUtil.escape(body));
        assertFalse(info.getMessage().contains("\uD83D"));
        assertEquals(body, info.getContent());
        // getContent turns the stored text back each time it is read
        assertEquals(body, info.getContent());
    }

    @Test
    public void contactsAreFoundByPinyinAndInitials() {
        ContactsInfo info = new ContactsInfo();
        info.setName("张三");
        assertTrue(LocalContactsDao.containsEn(info, "zs"));
        assertTrue(LocalContactsDao.containsEn(info, "zhangsan"));
        assertFalse(LocalContactsDao.containsEn(info, "ls"));
        assertTrue(LocalContactsDao.containsCh(info, "张", "zhang", "张"));
        assertTrue(LocalContactsDao.containsCh(info, "zhangs", "zhangs", ""));
        assertFalse(LocalContactsDao.containsCh(info, "lis", "lis", ""));
    }

    private static FileInfo taken(int year, int hour) {
        FileInfo info = new FileInfo();
        info.setChangeTime(new GregorianCalendar(year, Calendar.DECEMBER, 14, hour, 0).getTime());
        return info;
    }

    @Test
    public void photosAreGroupedByTheDayTheyWereTaken() {
        PictureAdapter adapter = new PictureAdapter(RuntimeEnvironment.getApplication(), FileType.Photo);
        adapter.setData(Arrays.asList(taken(2026, 9), taken(2025, 9), taken(2026, 18)));
        // two days, each a header over its photos
        assertEquals(5, adapter.getItemCount());
    }
}
