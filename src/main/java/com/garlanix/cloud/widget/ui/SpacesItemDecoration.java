/*
 * Item decoration that reserves a gap after each item and paints the divider drawable into it. The
 * gap goes below the item for VERTICAL and to its right for any other orientation value.
 * getItemOffsets and onDraw both take their size from size(), so the reserved space and the
 * painted band always match.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: the drawable between items, under each item (orientation 1, vertical lists) or
 * to its right (0, horizontal lists).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final Drawable divider;

    public SpacesItemDecoration(Context context, int dividerRes) {
        this(context, VERTICAL, dividerRes);
    }

    public SpacesItemDecoration(Context context, int orientation, int dividerRes) {
        this.orientation = orientation;
        // Loaded once; the same drawable is given new bounds and drawn for every child.
        this.divider = ContextCompat.getDrawable(context, dividerRes);
    }

    private int size() {
        // A drawable with no intrinsic size reports -1, as a plain colour does; such a divider
        // still gets 1 px.
        int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Every item, the last included, gets the gap.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                // The band spans the child's width just under its bottom edge, sized to fill the
                // reserved gap.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
