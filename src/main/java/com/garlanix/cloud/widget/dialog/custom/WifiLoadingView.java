/*
 * Builds in code, without a layout file, a centred vertical column holding a spinner above the
 * bridging message in white, with 16 dp padding on every side.
 */
package com.garlanix.cloud.widget.dialog.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.cloud.R;

/**
 * 桥接等待提示: a spinner with the bridging message, shown while the disk joins a network.
 */
public class WifiLoadingView extends LinearLayout {

    public WifiLoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated to int: 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.setting_bridge_loading);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setGravity(Gravity.CENTER);
        addView(text);
    }
}
