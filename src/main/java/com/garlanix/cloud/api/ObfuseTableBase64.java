/*
 * decode ignores its argument and always returns a new empty byte array, so no caller gets bytes
 * back.
 */
package com.garlanix.cloud.api;

/**
 * The decoder of the strings the first commit keeps hidden (Tools.SERVER_URL). Their table is not
 * part of this program, so it decodes none: decode gives no text, and the hidden address stays
 * unread.
 */
public class ObfuseTableBase64 {

    public static byte[] decode(byte[] hidden) {
        return new byte[0];
    }
}
