package com.garlanix.cloud.widget.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages fade linearly from full opacity at the center to mMinAlpha one page away; anything farther
 * stays at mMinAlpha, so no page ever becomes fully transparent.
 */
public class AlphaTransformer implements ViewPager.PageTransformer {
    private float mMinAlpha = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(mMinAlpha);

        } else if (position <= 0) { // [-1,0]
            // Fade the page in.
            page.setAlpha(mMinAlpha + (1 - mMinAlpha) * (1 + position));

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            page.setAlpha(mMinAlpha + (1 - mMinAlpha) * (1 - position));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(mMinAlpha);
        }
    }
}
