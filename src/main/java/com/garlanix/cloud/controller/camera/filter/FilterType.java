/*
 * The picture filters offered; GPUImageFilterTools maps each one to a GPUImage filter.
 */
package com.garlanix.cloud.controller.camera.filter;

/**
 * 图片滤镜
 */
public enum FilterType {
    ORIGINAL,
    GRAYSCALE,
    SEPIA,
    HUE,
    EMBOSS,
    POSTERIZE,
    INVERT,
    VIGNETTE
}
