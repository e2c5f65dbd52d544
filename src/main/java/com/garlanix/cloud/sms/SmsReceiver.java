/*
 * Broadcast receiver that accepts broadcasts but takes no action in onReceive.
 */
package com.garlanix.cloud.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
