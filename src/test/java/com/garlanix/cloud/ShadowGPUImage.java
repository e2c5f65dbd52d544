/*
 * Robolectric shadow that turns GPUImage's offscreen filtering into a pass-through: the caller
 * gets back the very Bitmap it passed in.
 */
package com.garlanix.cloud;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * GPUImage's offscreen filtering on a host without OpenGL (EGL): the phone's GPU renders the
 * filter, so here the picture it is given comes back as it was.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
