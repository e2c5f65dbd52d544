/*
 * Looks up a file name's MIME type through ImageUtils.
 */
package com.garlanix.cloud.utils;

/**
 * MIME 类型查询
 */
public class MimeUtils {

    /**
     * Delegates, so both classes give the same answer for a name.
     */
    public static String getNativeMIMEType(String name) {
        return ImageUtils.getNativeMIMEType(name);
    }
}
