/*
 * Draws a list of lyric rows, already sorted by time, centred on one highlighted row. Playback
 * moves the highlight through seekLrcToTime, and a finger drag moves it directly. The dragging
 * flag links the two paths: during a drag, playback updates are ignored, and on lift the listener
 * hears which row was chosen. setLrc replaces the rows and goes back to the first one.
 */
package com.garlanix.cloud.controller.media.lrc.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlanix.cloud.controller.media.lrc.ILrcView;
import com.garlanix.cloud.controller.media.lrc.ILrcViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词控件: the row being sung in the middle, highlighted, with the rows before and after it. A
 * vertical drag picks another row; lifting the finger seeks the song there.
 */
public class LrcView extends View implements ILrcView {

    private List<LrcRow> rows = new ArrayList<>();
    private String emptyText = "";
    private String loadingTipText = "";
    private ILrcViewListener listener;
    /**
     * Index of the centred row. It stays between 0 and rows.size()-1 whenever rows is not empty.
     */
    private int highlightRow = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Vertical spacing of the rows: 32 dp in pixels, for example 64 px at density 2, for 16 dp
     * text.
     */
    private final float rowHeight;
    private float downY;
    /**
     * The row highlighted at touch-down. A drag is measured from it, and a seek is reported only
     * if the row on lift is a different one.
     */
    private int downRow;
    private boolean dragging;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        rowHeight = 32 * density;
    }

    @Override
    public void setLrc(List<LrcRow> lrcRows, String emptyText) {
        // A null list is swapped for an empty one, so the other methods can call isEmpty without a
        // null check.
        this.rows = lrcRows != null ? lrcRows : new ArrayList<LrcRow>();
        this.emptyText = emptyText;
        highlightRow = 0;
        invalidate();
    }

    @Override
    public void setListener(ILrcViewListener lrcViewListener) {
        this.listener = lrcViewListener;
    }

    public void setLoadingTipText(String text) {
        loadingTipText = text;
        invalidate();
    }

    /**
     * Highlights the last row whose time has come.
     */
    @Override
    public void seekLrcToTime(long time) {
        if (rows.isEmpty() || dragging) {
            return;
        }
        int row = 0;
        // Keeps the last row whose time is at or before the given time, and row 0 before the first
        // row's time. With rows at 0, 5000 and 9000 ms, time 7000 highlights row 1.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= time) {
                row = i;
            }
        }
        if (row != highlightRow) {
            highlightRow = row;
            invalidate();
        }
    }

    public boolean isVisibility() {
        return getVisibility() == VISIBLE;
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        if (rows.isEmpty()) {
            paint.setColor(Color.GRAY);
            // With no rows, emptyText is shown when it is not empty; otherwise the loading tip is
            // shown.
            String text = emptyText != null && !emptyText.isEmpty() ? emptyText : loadingTipText;
            canvas.drawText(text, x, centerY, paint);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            // Row i is drawn (i - highlightRow) row heights from the centre, so the highlighted
            // row sits on the vertical middle.
            float y = centerY + (i - highlightRow) * rowHeight;
            // Skips rows that lie more than one row height outside the view.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            paint.setColor(i == highlightRow ? Color.rgb(0x1E, 0x88, 0xE5) : Color.WHITE);
            canvas.drawText(rows.get(i).content, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rows.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downRow = highlightRow;
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up moves to later rows. At 64 px per row, a move of -130 px
                // rounds to -2, which gives downRow + 2.
                int row = downRow - Math.round((event.getY() - downY) / rowHeight);
                highlightRow = Math.max(0, Math.min(rows.size() - 1, row));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is cleared first, so playback can move the highlight again even when no
                // listener is set.
                dragging = false;
                if (listener != null) {
                    // A tap, or a drag back to the starting row, sends no seek, but onTouchUp is
                    // always sent.
                    if (highlightRow != downRow) {
                        listener.onLrcSeeked(highlightRow, rows.get(highlightRow));
                    }
                    listener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
