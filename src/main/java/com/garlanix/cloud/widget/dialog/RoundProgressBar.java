/*
 * Draws a circular progress indicator: a light grey full ring, a blue arc from the top running
 * clockwise over progress/max of the turn, and a centred label that is either the caller's text or
 * the whole percent. setMax and setProgress are synchronized with onDraw and redraw through
 * postInvalidate, so they may be called from a worker thread. The two width setters call
 * requestLayout or invalidate directly, so they belong on the main thread. onMeasure only ever
 * grows the size the parent offered.
 */
package com.garlanix.cloud.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring filled to the progress, with the percent, or a given text, in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private String text;
    private int withinWidth;
    private int roundWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, null);
    }

    public synchronized void setProgress(int progress, String text) {
        // Progress is clamped to 0..max against the max at call time, so with max 150 a progress
        // of 200 keeps 150 and -5 keeps 0.
        this.progress = Math.max(0, Math.min(progress, max));
        // A null text, as passed by setProgress(int), makes onDraw show the percent instead.
        this.text = text;
        postInvalidate();
    }

    /**
     * The smallest size of the ring, in pixels.
     */
    public void setWithinWidth(int width) {
        withinWidth = width;
        requestLayout();
    }

    /**
     * The ring's width in pixels; by default a twelfth of the view's.
     */
    public void setRoundWidth(int width) {
        roundWidth = width;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square side is the smaller measured side, raised to withinWidth when that is larger;
        // 300x200 with withinWidth 250 gives 250.
        int size = Math.max(withinWidth, Math.min(getMeasuredWidth(), getMeasuredHeight()));
        // Each side only grows, so in the example above 300x200 becomes 300x250.
        setMeasuredDimension(Math.max(size, getMeasuredWidth()), Math.max(size, getMeasuredHeight()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ring width defaults to one twelfth of the view's width, e.g. 24 px on a 288 px view.
        float ring = roundWidth > 0 ? roundWidth : getWidth() / 12f;
        // The whole stroke width is subtracted although the stroke is centred on the circle: 288
        // px square, ring 24 gives radius 120, stroke from 108 to 132, leaving 12 px inside the
        // edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ring;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep starts at -90 degrees (twelve o'clock) and goes clockwise; with max 0 the arc
        // is empty and the division is skipped.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 3);
        // Integer division rounds the percent down: progress 2 of max 3 shows 66%.
        String label = text != null ? text : (max > 0 ? progress * 100 / max : 0) + "%";
        // The baseline sits a third of the text size below the centre so the glyphs sit roughly
        // centred.
        canvas.drawText(label, cx, cy + paint.getTextSize() / 3, paint);
    }
}
