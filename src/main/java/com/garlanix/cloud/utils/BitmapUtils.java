/*
 * Makes thumbnails of images and videos, reads and applies EXIF rotation, and writes thumbnails as
 * JPEG into the app cache. getImageThumbnail or createVideoThumbnails produces a bitmap.
 * rotateBitmapByDegree can turn that bitmap by the angle getBitmapDegree reads. saveBitmapPath
 * encodes it through transform2ByteArray and stores it under a name derived from the file's path.
 */
package com.garlanix.cloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import android.content.Context;

import com.garlanix.cloud.model.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缩略图工具
 */
public class BitmapUtils {

    /**
     * Decodes the image at path scaled down to about width x height, then crops it to that size;
     * null when the file is no image.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size and allocates no pixels, so the sample step
        // can be chosen before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Taking the smaller ratio keeps both sides at or above the target. A 4000x3000 image
        // asked for at 200x200 gives min(20, 15) = 15, which decodes to about 266x200. An image
        // smaller than the target gives 0, which is raised to 1 below.
        int sample = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = Math.max(sample, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and centre-crops to exactly width x height; the recycle option frees the
        // intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap createVideoThumbnails(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * The rotation recorded in the image's EXIF data, in degrees; 0 when there is none.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to the default and count as no rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file or one with no EXIF data counts as unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap with filtering on; a 90 or 270 degree turn swaps its width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] transform2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * Keeps a file's thumbnail in the app's cache: its path, or null when it can't be written.
     */
    public static String saveBitmapPath(Context context, FileInfo fileInfo, Bitmap bitmap) {
        // The name comes from the hash of the file's path, so saving the same file again replaces
        // its thumbnail. A negative hash just gives a name with a minus sign.
        File thumb = new File(context.getCacheDir(), "thumb/" + fileInfo.getPath().hashCode() + ".jpg");
        // The thumb folder must exist before the stream opens, or opening fails.
        thumb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(transform2ByteArray(bitmap));
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
