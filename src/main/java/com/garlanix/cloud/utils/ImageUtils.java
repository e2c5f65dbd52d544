/*
 * Tells a file's MIME type and kind from the extension of its name. A fixed table of common types
 * is checked first, and the platform MimeTypeMap only for extensions the table lacks. isImage and
 * the video and music checks test the type's prefix. getFileThumb picks an icon from those checks
 * first, then from the extension itself.
 */
package com.garlanix.cloud.utils;

import android.webkit.MimeTypeMap;

import com.garlanix.cloud.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件类型判断, by the extension of the name.
 */
public class ImageUtils {

    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/x-ms-bmp"}, {"webp", "image/webp"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"mkv", "video/x-matroska"},
                {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"}, {"flv", "video/x-flv"}, {"rmvb", "video/vnd.rn-realvideo"},
                {"rm", "video/vnd.rn-realvideo"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"}, {"ts", "video/mp2ts"},
                {"m4v", "video/x-m4v"}, {"webm", "video/webm"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"flac", "audio/x-flac"}, {"ape", "audio/ape"},
                {"aac", "audio/aac"}, {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"wma", "audio/x-ms-wma"},
                {"amr", "audio/amr"}, {"mid", "audio/midi"}, {"midi", "audio/midi"},
                {"txt", "text/plain"}, {"lrc", "text/plain"}, {"csv", "text/comma-separated-values"}, {"html", "text/html"},
                {"htm", "text/html"}, {"pdf", "application/pdf"}, {"doc", "application/msword"},
                {"zip", "application/zip"}, {"apk", "application/vnd.android.package-archive"}
        };
        // If an extension were listed twice, the later type would win.
        for (String[] type : types) {
            MIME_TYPES.put(type[0], type[1]);
        }
    }

    private static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        // Only the part after the last dot counts: "a.tar.GZ" gives "gz", while "README" and "a."
        // both give "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type of a file name, or null when the extension is unknown.
     */
    public static String getNativeMIMEType(String name) {
        String extension = getExtension(name);
        String type = MIME_TYPES.get(extension);
        // The table's entries decide for their own extensions, such as rmvb. A name with no
        // extension never reaches the platform map and gives null.
        if (type == null && !extension.isEmpty()) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private static boolean isType(String name, String prefix) {
        String type = getNativeMIMEType(name);
        return type != null && type.startsWith(prefix);
    }

    public static boolean isImage(String name) {
        return isType(name, "image/");
    }

    public static boolean isLocalVideo(String path, String name) {
        return isType(name, "video/");
    }

    public static boolean isLocalMusic(String path, String name) {
        return isType(name, "audio/");
    }

    public static boolean isCloudMusic(String url, String name) {
        return isType(name, "audio/");
    }

    /**
     * The icon of a file by the kind its name tells.
     */
    public static int getFileThumb(String path, String name) {
        // The kind checks come first, so "clip.ts" gets the video icon through the table's
        // video/mp2ts.
        if (isImage(name)) {
            return R.mipmap.file_imp_icon;
        } else if (isLocalVideo(path, name)) {
            return R.mipmap.file_video_icon;
        } else if (isLocalMusic(path, name)) {
            return R.mipmap.file_audio_icon;
        }
        // Matches the lower-cased extension of names that are not image, video or audio. Anything
        // not listed gets the unknown icon.
        switch (getExtension(name)) {
            case "pdf":
                return R.mipmap.file_pdf_icon;
            case "apk":
                return R.mipmap.file_apk_icon;
            case "doc":
            case "docx":
                return R.mipmap.file_word_icon;
            case "xls":
            case "xlsx":
                return R.mipmap.file_excel_icon;
            case "ppt":
            case "pptx":
                return R.mipmap.file_ppt_icon;
            case "txt":
                return R.mipmap.file_txt_icon;
            case "zip":
            case "rar":
            case "7z":
                return R.mipmap.file_zip_icon;
            default:
                return R.mipmap.file_unkown_icon;
        }
    }
}
