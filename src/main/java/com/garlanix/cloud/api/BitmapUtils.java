/*
 * Static bitmap helpers that share no state: JPEG encoding under a size cap, scaled video
 * thumbnails, and subsampled decoding of image files.
 */
package com.garlanix.cloud.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具 of V1: thumbnails of videos, pictures scaled for the screen, JPEGs of a size.
 */
public class BitmapUtils {

    /**
     * The picture as JPEG, its quality lowered until it is at most kb kilobytes (or at the lowest).
     */
    public static byte[] compressBitmap(Bitmap bitmap, int kb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tries quality 90, 80, down to 10, reusing one buffer, and at 10 returns whatever size it
        // got. Example: kb=50 and an 80-quality result of 48 KB (49152 ≤ 51200 bytes) is returned
        // on the second pass.
        for (int quality = 90; ; quality -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= kb * 1024 || quality <= 10) {
                return out.toByteArray();
            }
        }
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        // Null when no frame could be taken; the full frame is recycled by the extraction and must
        // not be used after it.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, kind);
        return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * The picture at path decoded at the smallest size not under width x height.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still meets both bounds. Example: 4000x3000
        // for 1000x700 gives 2, then 4 (1000x750); 8 would give 500x375, so it stays 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
