/*
 * Picks a random track from a list and compares two tracks by the URI each one resolves to: the
 * cloud URL when one is set, otherwise a file URI built from the local path.
 */
package com.garlanix.cloud.controller.media.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.garlanix.cloud.model.FileInfo;

import java.io.File;
import java.util.List;
import java.util.Random;

public class PlayUtils {

    public PlayUtils() {
    }

    /**
     * 获取随机播放的音乐
     */
    public static FileInfo getRandom(List<FileInfo> list, FileInfo fileInfo) {
        // Returns null for a null or empty list. Otherwise nextInt(size) yields an index from 0 to
        // size - 1, so a list of 3 gives entry 0, 1 or 2.
        Random random = new Random();
        if (list !=null && !list.isEmpty()) {
            return list.get(random.nextInt(list.size()));
        } else {
            return null;
        }
    }

    /**
     * fileInfo1 is dereferenced without a check and must not be null. A null fileInfo2 leaves uri1
     * null, so the result is false. The match is on the URI strings, so a cloud track and a local
     * file match only if those strings are equal.
     */
    private static boolean isTheSameMusic(FileInfo fileInfo1, FileInfo fileInfo2) {
        Uri uri1 = null;
        if (fileInfo2 != null) {
            if (TextUtils.isEmpty(fileInfo2.getCloudUrl())) {
                uri1 = Uri.fromFile(new File(fileInfo2.getPath()));
            } else {
                uri1 = Uri.parse(fileInfo2.getCloudUrl());
            }
        }

        Uri uri2 ;
        if (TextUtils.isEmpty(fileInfo1.getCloudUrl())) {
            uri2 = Uri.fromFile(new File(fileInfo1.getPath()));
        } else {
            uri2 = Uri.parse(fileInfo1.getCloudUrl());
        }

        if (uri1 != null) {
            if (uri1.toString().equals(uri2.toString())) {
                return true;
            }
        }
        return false;
    }
}
