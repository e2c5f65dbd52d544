/*
 * Replaces Camera.takePicture so that each non-null callback fires synchronously on the caller's
 * thread, in the order shutter, raw, then JPEG.
 */
package com.garlanix.cloud;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The phone's camera when it takes a shot: its JPEG callback gets a small picture of a plain
 * frame, as a camera's encoder would give it, where Robolectric's camera gives no bytes.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            // The raw callback receives an empty array rather than null.
            raw.onPictureTaken(new byte[0], camera);
        }
        if (jpeg != null) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // A blank 64×48 ARGB bitmap compressed at quality 90 gives real JPEG-encoded bytes to
            // hand to the JPEG callback.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }
}
