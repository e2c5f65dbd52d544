/*
 * File-name helpers: two checks handed straight to StringUtils, a delete that gives false for a
 * null path, and a regex test for reserved characters.
 */
package com.garlanix.cloud.api;

import com.garlanix.cloud.utils.StringUtils;

import java.io.File;

/**
 * 文件工具 of V1.
 */
public class FileUtil {

    public static boolean containSpecialCharOrNot(String input) {
        return StringUtils.containSpecialCharOrNot(input);
    }

    public static boolean inputIsContainSpecialChar(String input, String type) {
        return StringUtils.inputIsContainSpecialChar(input, type);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * True when a name or address holds a character a file name can't.
     */
    public static boolean searchSpecialChar(String url) {
        // Matches backslash, colon, asterisk, question mark, quote, angle brackets or pipe; a
        // forward slash passes.
        return url != null && url.matches(".*[\\\\:*?\"<>|].*");
    }
}
