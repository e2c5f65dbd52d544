/*
 * Adds setScanScroll as a second name for NoScrollViewPager's setEnableScroll.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlanix.cloud.widget.ui.NoScrollViewPager;

/**
 * A pager whose swiping can be turned off (setScanScroll), as NoScrollViewPager does.
 */
public class ControllableViewPager extends NoScrollViewPager {

    public ControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false turns swiping between pages off, and true turns it back on.
     */
    public void setScanScroll(boolean scroll) {
        setEnableScroll(scroll);
    }
}
