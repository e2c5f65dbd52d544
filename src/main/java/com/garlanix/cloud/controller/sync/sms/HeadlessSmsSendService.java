/*
 * Service with no logic; onBind returns null, so binding yields no interface.
 */
package com.garlanix.cloud.controller.sync.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class HeadlessSmsSendService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
