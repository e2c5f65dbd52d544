/*
 * Index strip that draws the 27 entries of LETTERS in equal horizontal bands from top to bottom,
 * with the touched one in blue. A touch maps the finger's height to a band, and each new band is
 * reported once through the listener. Lifting or cancelling clears the highlight without reporting
 * anything.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人字母索引条: A to Z and #, from top to bottom; touching a letter reports it.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every letter gets an equal band; at a height of 540 px each band is 20 px.
        float step = getHeight() / (float) LETTERS.length;
        // Text is 80% of the band height or of the width, whichever is smaller, so letters fit
        // both ways.
        paint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            // The baseline sits a quarter band above the band's bottom, so band 0 on a 540 px bar
            // is at 15.
            canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - step / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps finger height to a band: y 105 on a 540 px bar gives 105/540*27 = 5.25, index 5,
        // "F". A y just above the top truncates to 0; further out the index leaves 0..26 and is
        // ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
        } else if (index >= 0 && index < LETTERS.length && index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Every event is consumed so a drag keeps arriving here.
        return true;
    }
}
