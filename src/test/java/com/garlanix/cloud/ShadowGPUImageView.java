/*
 * Shadow of GPUImageView that only remembers the file given to setImage and, on capture, decodes
 * that file from disk, so no GL renderer is ever set up.
 */
package com.garlanix.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * GPUImage's view on a host without OpenGL: nothing is rendered, so the image it is given is not
 * loaded into a renderer (whose size it would wait for), and what it shows is captured as that
 * picture, unfiltered.
 */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {

    /**
     * The last file given to setImage; capture reads it anew each time.
     */
    private File image;

    @Implementation
    protected void setImage(File file) {
        image = file;
    }

    @Implementation
    protected Bitmap capture() {
        return BitmapFactory.decodeFile(image.getPath());
    }
}
