/*
 * Opens disk and local files in other apps, shares local files, prepares the folder for shared
 * downloads and guesses a text file's encoding. The two openCloudFile overloads first check the
 * device connection. Like openLocalFile, they pass a URI and a name to open, which takes the MIME
 * type from the name through ImageUtils. charsetDetect reads the first 4 KB of a file or URL and
 * judges them by byte order mark and by whether they are valid UTF-8.
 */
package com.garlanix.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;
import java.util.ArrayList;

/**
 * 文件打开、分享与编码识别
 */
public class FileUtils {

    /**
     * The folder that files are downloaded to before sharing; made with a .nomedia file so that
     * the gallery leaves it out.
     */
    public static String getRootShareLocalDir() {
        File dir = new File(Constants.HAME_SHARE);
        // mkdirs and createNewFile do nothing when the folder or the file already exists, so
        // calling this on every share is harmless.
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            // A failure to create .nomedia is only printed; the folder path is still returned.
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Opens a disk file by its address in an app that shows its type.
     */
    public static void openCloudFile(Activity activity, FileInfo info, DeviceManger deviceManger) {
        // A null or disconnected device manager shows a toast and opens nothing.
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.showToast(R.string.not_cloud_disk);
            return;
        }
        // The cloud address goes to the viewer app as it is; the file is not downloaded first.
        open(activity, Uri.parse(info.getCloudUrl()), info.getName());
    }

    /**
     * The same for the V2 screens, which hold the older device layer.
     */
    public static void openCloudFile(Activity activity, FileInfo info, com.garlanix.cloud.device.DeviceManger deviceManger) {
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.showToast(R.string.not_cloud_disk);
            return;
        }
        open(activity, Uri.parse(info.getCloudUrl()), info.getName());
    }

    public static void openLocalFile(Activity activity, File file) {
        open(activity, Uri.fromFile(file), file.getName());
    }

    private static void open(Activity activity, Uri uri, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = ImageUtils.getNativeMIMEType(name);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        activity.startActivity(Intent.createChooser(intent, name));
    }

    public static void shareLocalFiles(Context context, FileType type, ArrayList<Uri> uris) {
        // uris must hold at least one entry. With one entry, the single-send action carries one
        // stream; with more, the multiple-send action carries the whole list.
        boolean multiple = uris.size() > 1;
        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (type == FileType.Photo) {
            intent.setType("image/*");
        } else if (type == FileType.Video) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        if (multiple) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // chooser.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The text encoding of a file: from its byte order mark, else UTF-8 when its start reads as
     * UTF-8, else GBK.
     */
    public static String charsetDetect(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return charsetDetect(in);
        }
    }

    public static String charsetDetect(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return charsetDetect(in);
        }
    }

    private static String charsetDetect(InputStream in) throws IOException {
        byte[] head = new byte[4096];
        int length = 0;
        int read;
        // read may return fewer bytes than asked, so the loop keeps filling until it has 4096
        // bytes or reaches the end of the stream. A shorter file leaves length smaller.
        while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
            length += read;
        }
        // Byte order marks are checked first: EF BB BF means UTF-8, FF FE means UTF-16LE and FE FF
        // means UTF-16BE.
        if (length >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        // Read as the start of a longer text, so a character cut at the end of the sample is no error.
        CoderResult result = Charset.forName("UTF-8").newDecoder()
                .decode(ByteBuffer.wrap(head, 0, length), CharBuffer.allocate(length), false);
        // GBK bytes such as C4 then E3 fail as UTF-8, because C4 opens a two-byte sequence whose
        // second byte must lie in 80 to BF, so the result is GBK. Plain ASCII passes and is
        // reported as UTF-8. The output buffer of length chars is enough, since UTF-8 yields at
        // most one char per byte.
        return result.isError() ? "GBK" : "UTF-8";
    }
}
