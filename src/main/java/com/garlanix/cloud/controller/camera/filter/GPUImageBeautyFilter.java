/*
 * A GPUImage bilateral filter built with the fixed argument 4.0, nothing else changed.
 */
package com.garlanix.cloud.controller.camera.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;

/**
 * 美颜滤镜: smooths the skin by an edge-keeping blur.
 */
public class GPUImageBeautyFilter extends GPUImageBilateralFilter {

    public GPUImageBeautyFilter() {
        super(4.0f);
    }
}
