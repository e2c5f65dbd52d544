/*
 * Holds the placeholder and error pictures as static drawables that init loads once and every
 * viewer then shares.
 */
package com.garlanix.cloud.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.garlanix.cloud.R;

/**
 * 图片加载占位图, shared by the photo viewers.
 */
public class Drawables {

    public static Drawable sPlaceholderDrawable;
    public static Drawable sErrorDrawable;

    public static void init(Resources resources) {
        // Each drawable is loaded only while it is null, so later init calls keep the first ones.
        if (sPlaceholderDrawable == null) {
            sPlaceholderDrawable = resources.getDrawable(R.drawable.photo_default);
        }
        if (sErrorDrawable == null) {
            sErrorDrawable = resources.getDrawable(R.drawable.photo_error);
        }
    }
}
