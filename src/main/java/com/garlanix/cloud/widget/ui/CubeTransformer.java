/*
 * Rotates ViewPager pages about the Y axis by 90 degrees per page of offset, pivoting left-side
 * pages on their right edge and right-side pages on their left edge; pages beyond +1 are
 * untouched.
 */
package com.garlanix.cloud.widget.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeTransformer implements ViewPager.PageTransformer {
    private View button;

    @Override
    public void transformPage(View page,  float position) {
        float rotation = 90 * position;
        if (position <= 0) { // page is left
            page.setPivotX(page.getMeasuredWidth());
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setRotationY(rotation);
        } else if (position <= 1) { // page is right
            page.setPivotX(0);
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setRotationY(rotation);

        }
    }
}
