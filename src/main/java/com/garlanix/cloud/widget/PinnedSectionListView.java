/*
 * Lists sections and asks its observer for more rows when the end of the list scrolls into view.
 * onScroll sets loading and calls onLoad once. The observer must then call loadingComplete to
 * allow the next load, or allDataLoadingComplete to stop loads for good.
 */
package com.garlanix.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of sections (a day's header, then its rows) that asks its observer for more when the
 * last row shows, until all is loaded.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public interface LoadListener {
        void onLoad();
    }

    private LoadListener observer;
    private boolean loading;
    private boolean allLoaded;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling. Another setOnScrollListener call would replace
        // this listener and end the loading of more rows.
        setOnScrollListener(this);
    }

    public void setObserver(LoadListener observer) {
        this.observer = observer;
    }

    public void loadingComplete() {
        loading = false;
    }

    public void allDataLoadingComplete() {
        loading = false;
        allLoaded = true;
    }

    /**
     * The position of the section header the row at position belongs to.
     */
    public int findCurrentSectionPosition(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof PinnedSectionListAdapter) {
            // Walks back from the row, clamped to the last row, to the nearest row of a pinned
            // type. Gives -1 when no header lies above or the adapter has no pinned types.
            for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
                if (((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // The end is in view when first + visible reaches total, as in 10 + 5 >= 15. An empty list
        // asks for nothing, and the loading flag keeps the many scroll events from asking again.
        if (observer != null && !loading && !allLoaded && total > 0 && first + visible >= total) {
            loading = true;
            observer.onLoad();
        }
    }
}
