/*
 * Listens for a fingerprint whenever the screen is in the foreground. A fresh CancellationSignal
 * is made on every resume and cancelled on pause, so the sensor is released while the screen is
 * hidden and listening starts again on return. A match or an error ends the screen with a result
 * for the launching activity.
 */
package com.garlanix.cloud.controller.setting.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;

/**
 * 指纹验证: asks for a fingerprint; a match closes the screen with RESULT_OK, an error with
 * RESULT_CANCELED.
 */
public class LocalAuthActivity extends BaseActivity {

    /**
     * The request code under which the launching activity receives this screen's result.
     */
    public static final int REQUEST_LOCAL_AUTH = 21;

    private CancellationSignal cancellationSignal;
    private TextView tip;

    public static void launchForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LocalAuthActivity.class), REQUEST_LOCAL_AUTH);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_local_auth;
    }

    @Override
    protected void initView() {
        tip = (TextView) findViewById(R.id.local_auth_tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local copy is what the callback checks, so a later resume's new signal does not
        // affect this listening session.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        FingerprintManagerCompat.from(this).authenticate(null, 0, signal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A fingerprint that does not match only updates the tip, and listening
                        // continues.
                        tip.setText(R.string.finger_print_authenticate_fail);
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Cancelling in onPause ends the session with an error callback. That case
                        // is ignored here, so pausing does not finish the screen with
                        // RESULT_CANCELED.
                        if (signal.isCanceled()) {
                            return;
                        }
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
