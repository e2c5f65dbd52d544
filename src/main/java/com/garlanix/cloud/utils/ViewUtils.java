/*
 * Reads the screen size in pixels, converts dp to pixels and finds a view's position on the
 * screen.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * 屏幕尺寸与坐标工具
 */
public class ViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float transformDp2Px(Context context, int dp) {
        // Scales by the display density: 16 dp at a density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The view's position on the screen, {x, y}.
     */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        // Fills in screen coordinates, not coordinates within the parent.
        view.getLocationOnScreen(location);
        return location;
    }
}
