/*
 * ViewPager whose swiping can be switched off. While disabled, both touch hooks return false, so
 * the pager neither intercepts nor handles touches.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    public final static int SCROLL_STATE_IDLE = 0;
    private boolean isEnableScroll = true;


    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnableScroll) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnableScroll) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Takes effect from the next touch event and leaves the current page where it is.
     */
    public void setEnableScroll(boolean enableScroll) {
        isEnableScroll = enableScroll;
    }

}
