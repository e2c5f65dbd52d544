/*
 * Service with no added behaviour; binding yields no binder, since onBind returns null.
 */
package com.garlanix.cloud.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class HeadlessSmsSendService extends Service{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
