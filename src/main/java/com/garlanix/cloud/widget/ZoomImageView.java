/*
 * Shows a photo scaled to fit, and holds its pager, the screen size, its activity and a local flag
 * that its screen sets.
 */
package com.garlanix.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo pager's picture: it knows its pager and screen, as a zooming view would.
 */
public class ZoomImageView extends ImageView {

    private boolean local;
    private ViewPager pager;
    private int screenWidth;
    private int screenHeight;
    private Activity activity;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER shows the whole picture centred in the view and keeps its aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setIsLocal() {
        // Once set, the flag stays true for the life of the view.
        local = true;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void setScreen_W(int width) {
        screenWidth = width;
    }

    public void setScreen_H(int height) {
        screenHeight = height;
    }

    public void setmActivity(Activity activity) {
        this.activity = activity;
    }
}
