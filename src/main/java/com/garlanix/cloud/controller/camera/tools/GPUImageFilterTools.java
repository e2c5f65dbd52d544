/*
 * Maps each FilterType to a fresh GPUImage filter and renders a bitmap through it. getFilterBitmap
 * builds a new GPUImage on every call, so no filter or renderer is shared between calls. Callers
 * pick a type, and this class decides the filter and its settings.
 */
package com.garlanix.cloud.controller.camera.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.garlanix.cloud.controller.camera.filter.FilterType;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 滤镜工具: the gpuimage filter of each filter type, and a picture with it applied.
 */
public class GPUImageFilterTools {

    /**
     * Returns a new instance on each call; ORIGINAL has no case and gets the plain filter, which
     * leaves the picture as it is. A null type throws NullPointerException at the switch.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case HUE:
                // Hue is fixed at 90.0 here; every other filter keeps its library defaults.
                return new GPUImageHueFilter(90.0f);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }

    public static Bitmap getFilterBitmap(Context context, Bitmap bitmap, FilterType type) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(createFilterForType(context, type));
        // The filtered result comes back as the returned bitmap, so callers must use the return
        // value.
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
