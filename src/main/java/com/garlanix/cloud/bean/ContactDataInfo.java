/*
 * Holds contact totals reported for a disk or phone, plus contact lists, and counts the phone's
 * local contacts on a background thread. Each loadContactsList call starts a new thread, with no
 * guard against overlapping calls. Listeners learn that number is ready from the completion
 * broadcast.
 */
package com.garlanix.cloud.bean;

import android.content.Context;
import android.content.Intent;

import com.garlanix.cloud.helper.LocalFileHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactDataInfo implements Serializable {
    public String type = "";
    public int number = 0;
    public long size = 0;
    public int not_sync_count = 0;//未同步到盘的数量


    public ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
    public ArrayList<ContactInfo> sync_fail_list = new ArrayList<ContactInfo>();

    public void loadContactsList(final Context context) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                number = LocalFileHelper.getLocalContactCount(context);
                Intent intent = new Intent("com.garlanix.cloud.local.contacts.query.completed");
                context.sendBroadcast(intent);
            }
        });
        thread.start();

    }

}
