/*
 * Text view that cycles through suffixes of its text on a java.util.Timer. onAttachedToWindow
 * snapshots the text and schedules a task every duration milliseconds. Each tick stores the
 * remaining suffix in textc and calls postInvalidate, and onDraw paints only that suffix.
 * invalidateSelf restarts the cycle with the current text, and onDetachedFromWindow cancels the
 * timer. The counter i and textc are written on the timer thread and read by onDraw on the UI
 * thread.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlanix.cloud.R;

import java.util.Timer;
import java.util.TimerTask;

public class DTextView extends TextView {
    private Timer timer;

    private int duration = 100;
    private String text;
    private Paint paint;
    private String textc;
    private int i = 0;
    private boolean isCancel = false;

    public DTextView(Context context) {
        this(context, null);
    }

    public DTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        // Uses the view's own paint, so the suffix is drawn in the text view's current colour and
        // size.
        paint = this.getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.dTextView, defStyleAttr, 0);
        int count = array.getIndexCount();
        int index;
        for (int i = 0; i < count; i++) {
            index = array.getIndex(i);
            switch (index) {
                case 0:
                    // scroll period in milliseconds
                    duration = array.getInt(index, 0);
                    break;
                default:
                    break;
            }
        }
        array.recycle();
    }

    /**
     * Restarts the cycle from the first character with the current text. It does nothing before
     * onAttachedToWindow has created a timer, or while the stored text is empty. A cancelled Timer
     * cannot be scheduled again, so a new one replaces it.
     */
    public void invalidateSelf() {
        if (!TextUtils.isEmpty(text) && timer != null) {
            text = getText().toString();
            i = 0;
            timer.cancel();
            isCancel = true;
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (i > text.length()) {
                        return;
                    } else {
                        textc = text.substring(i, text.length());
                    }
                    i++;
                    if (i >= text.length()) {
                        i = 0;
                    }
                    postInvalidate();
                }
            };
            // Timer.schedule rejects a period that is zero or less, so duration is 100 ms unless
            // the XML sets another positive value.
            timer.schedule(timerTask, 100, duration);
        }
    }

    /**
     * Reports focus at all times, whatever the real focus state.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        text = getText().toString();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // For example, with text "abc" the ticks draw "abc", then "bc", then "c"; after
                // the third tick i reaches 3 and wraps to 0, so "abc" follows again.
                if (i > text.length()) {
                    return;
                } else {
                    textc = text.substring(i, text.length());
                }
                i++;
                if (i >= text.length()) {
                    i = 0;
                }
                postInvalidate();
            }
        };
        timer.schedule(timerTask, 100, duration);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Expects the timer created in onAttachedToWindow; cancelling it stops further ticks once
        // the view is detached.
        timer.cancel();
    }

    /**
     * super.onDraw is not called, so the normal text is never painted; only the current suffix is
     * drawn, with getBaseline used for both x and y.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (textc != null)
            canvas.drawText(textc, getBaseline(), getBaseline(), paint);
    }

    /**
     * Updates both the stored text and the displayed text; the running task reads the new string
     * on its next tick, but i keeps its old value.
     */
    public void setTimeText(String text) {
        this.text = text;
        setText(text);
    }
}
