/*
 * Draws a TextView with a horizontal rule on each side of its text, centred vertically, with a
 * small gap between each rule and the text. Line colour and thickness come from styled attributes,
 * falling back to gray and a converted default. onDraw then places the rules using the left
 * padding and the measured text width.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.utils.ViewUtils;

/**
 * @描述 文字两侧带水平线的TextView
 */
public class TextWithLineView extends TextView {

    private final static int DEFAULT_LINE_WIDTH_SP = 2;
    private final static int OFFSET_SP = 3;

    private Paint mLinePaint;
    private float offsetPx;


    public TextWithLineView(Context context) {
        this(context, null);
    }

    public TextWithLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextWithLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextWithLineView);
        int lineColor = typedArray.getColor(R.styleable.TextWithLineView_lineColor, Color.GRAY);
        int lineWidth = typedArray.getDimensionPixelSize(R.styleable.TextWithLineView_lineWidth, (int) ViewUtils.transformDp2Px(context, DEFAULT_LINE_WIDTH_SP));
        // The TypedArray is recycled only after both attributes have been read from it.
        typedArray.recycle();

        offsetPx = ViewUtils.transformDp2Px(context, OFFSET_SP);

        mLinePaint = new Paint();
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final String textStr = getText().toString();
        if (!TextUtils.isEmpty(textStr)) {
            float textWidth = getPaint().measureText(textStr);
            int height = getHeight();
            int width = getWidth();
            int paddingLeft = getPaddingLeft();
            // The left rule ends offsetPx before paddingLeft, and the right one starts offsetPx
            // after the text, which assumes the text begins at the left padding. For example, with
            // paddingLeft 40, offsetPx 6 and a text width of 100, the rules span 0 to 34 and 146
            // to the view width.
            canvas.drawLine(0, height / 2, paddingLeft - offsetPx, height / 2, mLinePaint);
            canvas.drawLine(paddingLeft + textWidth + offsetPx, height / 2, width, height / 2, mLinePaint);
        }
    }
}
