package com.garlanix.cloud.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.garlanix.cloud.controller.sync.model.SMSInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LocalSmsDaoTest {

    private LocalSmsDao dao;

    @Before
    public void setUp() {
        PhoneSms.install();
        dao = new LocalSmsDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {
            ContentValues values = new ContentValues();
            values.put("address", "1380000000" + i);
            values.put("body", "message " + i);
            values.put("date", i * 1000L);
            values.put("type", i == 3 ? 2 : 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), values);
        }
    }

    @Test
    public void readsThePhonesMessagesPageByPageNewestFirst() {
        assertEquals(3, dao.getTotalNum());
        List<SMSInfo> first = dao.getListByPage(0, 2);
        assertEquals(2, first.size());
        assertEquals("message 3", first.get(0).getMessage());
        assertEquals(2, first.get(0).getType());
        // without a contact for the number, the person is the number
        assertEquals("13800000003", first.get(0).getPerson());
        List<SMSInfo> second = dao.getListByPage(2, 2);
        assertEquals(1, second.size());
        assertEquals("message 1", second.get(0).getMessage());
    }

    @Test
    public void aMessageIsNotSavedWhileAnotherAppHandlesSms() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        SMSInfo info = new SMSInfo();
        info.setPhone("13800000009");
        info.setMessage("late");
        assertFalse(dao.saveData(info, new ArrayList<SMSInfo>()));
        assertEquals(3, dao.getTotalNum());
    }

    @Test
    public void deletesAllMessages() {
        dao.deleteAll();
        assertEquals(0, dao.getTotalNum());
    }
}
