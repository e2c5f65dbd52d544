/*
 * Drawable that draws a fixed 20 dp radius ring centred in its bounds: grey underneath, with a
 * white arc from twelve o'clock covering level/10000 of the turn. The level is its only input.
 * onLevelChange redraws on every change, and draw shows nothing at 0 or 10000, so the ring appears
 * only while loading is under way.
 */
package com.garlanix.cloud.widget.drawee.drawble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 图片加载进度: a ring filled to the loading progress, which Fresco sets as the level (0..10000).
 */
public class ProgressBarDraw extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ProgressBarDraw(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // The 3 dp stroke is centred on the 20 dp circle.
        paint.setStrokeWidth(3 * density);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells Drawable that the look changed with the level.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        // Nothing is drawn before loading starts or once it has finished.
        if (level <= 0 || level >= 10000) {
            return;
        }
        float radius = 20 * density;
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // Level 2500 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * level / 10000, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
