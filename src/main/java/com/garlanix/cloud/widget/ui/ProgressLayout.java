/*
 * A plain LinearLayout with both standard constructors and no behaviour of its own, so layout
 * files can name it as its own type.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 加载中提示的容器 of the copy screens.
 */
public class ProgressLayout extends LinearLayout {

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
