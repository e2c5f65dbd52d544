/*
 * Reports whether fingerprint checks can be used, through the support library's
 * FingerprintManagerCompat. Both the sensor and an enrolled fingerprint are required.
 */
package com.garlanix.cloud.controller.setting.fingerprint.utils;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * 指纹识别支持检测
 */
public class FingerPrintUtils {

    /**
     * True when the phone has a fingerprint sensor with a fingerprint enrolled.
     */
    public static boolean isSupportFingerPrint(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
