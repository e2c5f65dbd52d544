/*
 * Radio group laid out horizontally when inflated from XML; the code-only constructor keeps
 * RadioGroup's default vertical orientation.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择控件: a row of radio buttons, one checked.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
