/*
 * Keeps one key name in a static field, which every init call replaces.
 */
package com.garlanix.cloud.controller.setting.fingerprint.utils;

/**
 * 指纹认证: the name of the app's fingerprint key, set once at start.
 */
public class FingerprintAuthenticatorFactory {

    private static String sKeyName;

    public static void init(String keyName) {
        sKeyName = keyName;
    }

}
