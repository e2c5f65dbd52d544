/*
 * Broadcast receiver whose onReceive is empty, so every delivered broadcast is ignored.
 */
package com.garlanix.cloud.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
