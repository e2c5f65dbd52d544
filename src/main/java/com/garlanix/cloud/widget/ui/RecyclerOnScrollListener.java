/*
 * RecyclerView scroll listener that pauses Fresco's image pipeline while the list is dragged or
 * settling, when the matching flag is set, and resumes it in every other state. It also calls
 * onLoadNextPage when a downward scroll has the last item visible. onLoadNextPage is empty here,
 * so subclasses override it to fetch more. It can be called on several scroll steps in a row while
 * the end stays in view.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 列表滚动监听: asks for the next page when the last item comes into view, and pauses image
 * loading while the list scrolls or flings, as asked.
 */
public class RecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    /**
     * The context is not kept.
     */
    public RecyclerOnScrollListener(Context context, boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        boolean pause = newState == RecyclerView.SCROLL_STATE_DRAGGING && pauseOnScroll
                || newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling;
        // The pipeline is only touched once Fresco is initialised.
        if (Fresco.hasBeenInitialized()) {
            if (pause) {
                Fresco.getImagePipeline().pause();
            } else {
                // Idle, or a state whose flag is off, always resumes, so a pause never outlasts
                // the scroll.
                Fresco.getImagePipeline().resume();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int last = RecyclerView.NO_POSITION;
        // GridLayoutManager is a LinearLayoutManager, so one cast covers both; any other manager
        // leaves last at NO_POSITION (-1), which passes the check below only for an empty list.
        if (manager instanceof GridLayoutManager || manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // With 20 items this fires when position 19 is visible and the list moved down (dy greater
        // than 0).
        if (dy > 0 && manager != null && last >= manager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    @Override
    public void onLoadNextPage(View view) {
    }
}
