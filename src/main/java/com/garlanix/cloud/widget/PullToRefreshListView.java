/*
 * Adds an empty, unselectable header row above the items and listens to its own scrolling.
 */
package com.garlanix.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one header row above its items (callers count items from position 1), whose
 * scrolling its screens forward to it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The false keeps the header from being selected. Every item's list position is one past
        // its adapter index.
        addHeaderView(new TextView(context), null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
