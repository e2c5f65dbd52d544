/*
 * Escapes and restores characters beyond the Basic Multilingual Plane. escape writes each one as
 * its hex code point between markers, and reverse parses those markers back into characters.
 */
package com.garlanix.cloud.utils;

/**
 * 表情字符转义: the disk stores text without characters outside the Basic Multilingual Plane, so
 * each such character is written as [e]hex[/e] and turned back on reading.
 */
public class EmojiCharacterUtil {

    private static final String START = "[e]";
    private static final String END = "[/e]";

    public static String escape(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length());
        // Steps by code point rather than by char, so a surrogate pair is read as one character.
        for (int i = 0; i < src.length(); ) {
            int codePoint = src.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                // The hex is in lower case: U+1F600 becomes [e]1f600[/e].
                sb.append(START).append(Integer.toHexString(codePoint)).append(END);
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    public static String reverse(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length());
        int from = 0;
        int start;
        while ((start = src.indexOf(START, from)) >= 0) {
            int end = src.indexOf(END, start);
            int codePoint = -1;
            if (end > 0) {
                try {
                    codePoint = Integer.parseInt(src.substring(start + START.length(), end), 16);
                } catch (NumberFormatException e) {
                    codePoint = -1;
                }
            }
            // A marker with no end, bad hex, or a value inside the Basic Multilingual Plane is
            // copied as plain text, and the scan resumes right after its [e].
            if (!Character.isSupplementaryCodePoint(codePoint)) {
                sb.append(src, from, start + START.length());
                from = start + START.length();
                continue;
            }
            // Copies the text before the marker, then puts the character in place of the whole
            // marker.
            sb.append(src, from, start).appendCodePoint(codePoint);
            from = end + END.length();
        }
        return sb.append(src.substring(from)).toString();
    }
}
