/*
 * Holds photo totals and lists, and counts the phone's local photos on a background thread. A
 * broadcast is sent when the count is ready.
 */
package com.garlanix.cloud.bean;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlanix.cloud.helper.LocalFileHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoDataInfo implements Serializable {
    public String type = "";
    public int number = 0;
    public long size = 0;
    public int sync_count = 0;
    public int not_sync_count = 0;
    public boolean isLoading = false;

    public ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
    public ArrayList<PhotoInfo> list_sync_fail = new ArrayList<PhotoInfo>();

    public void loadPhotoList(final Context context) {
        // isLoading stops a second call from starting another thread while one is running. It is
        // set before the thread starts, so calls made right after this one also see it.
        if(isLoading) {
            return;
        }
        isLoading = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {


                try{
                    number = LocalFileHelper.getLocalPhotoCount(context);
                    isLoading = false;
                    Intent intent = new Intent("com.garlanix.cloud.local.photos.query.completed");
                    context.sendBroadcast(intent);
                } catch(Exception e) {
                    Log.d("a",e.toString());
                } finally {
                    // Cleared again here so a failed count does not block later loads; after a
                    // failure no broadcast is sent.
                    isLoading = false;
                }

            }
        });
        thread.start();
    }
}
