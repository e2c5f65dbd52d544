package com.garlanix.cloud;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * GPUImage's view on a host without OpenGL: nothing is rendered, so the image it is given is not
 * loaded into a renderer (whose size it would wait for), and what it shows is captured as a blank
 * picture of its size.
 */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {

    @RealObject
    private GPUImageView view;

    @Implementation
    protected void setImage(File file) {
    }

    @Implementation
    protected Bitmap capture() {
        return Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    }
}
