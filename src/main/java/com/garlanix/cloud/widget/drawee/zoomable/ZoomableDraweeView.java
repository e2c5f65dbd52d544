/*
 * Shows a Fresco drawee whose drawing passes through a matrix kept by a private controller.
 * Touches go to the controller, which feeds pinch and drag gesture detectors, updates its matrix
 * and scale, pulls the picture back so it covers the view on any axis where it is at least as
 * large, and then calls onTransformChanged, which only redraws. onLayout hands the controller the
 * view rectangle, and every onDraw hands it the image rectangle before applying the matrix. The
 * clamping therefore uses the bounds from the last layout and draw.
 */
package com.garlanix.cloud.widget.drawee.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * 可缩放的图片控件: a drawee view whose picture is zoomed by pinching (1 to 4 times) and moved by
 * dragging while zoomed; a double tap returns to the whole picture.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> implements ZoomableController.Listener {

    private final ZoomableController zoomableController;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hierarchy is built here, so getHierarchy in onDraw has one from the start.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
        zoomableController = new DefaultController(context);
        // The view receives each transform change and redraws.
        zoomableController.setListener(this);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewBounds.set(0, 0, getWidth(), getHeight());
        // View bounds are in the view's own coordinates, starting at 0,0.
        zoomableController.setViewBounds(viewBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Refreshed on every draw because the actual image bounds follow the loaded picture and
        // its scaling; until then the rectangle may be empty, and changed() falls back to the view
        // bounds.
        getHierarchy().getActualImageBounds(imageBounds);
        zoomableController.setImageBounds(imageBounds);
        // The matrix applies only to this draw and is undone by restoreToCount.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = zoomableController.onTouchEvent(event);
        // While zoomed, the parents are asked not to take the gesture, so a drag pans the picture;
        // at scale 1 they may still intercept.
        if (zoomableController.getScaleFactor() > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // super still runs so ordinary click handling is kept; the event counts as handled if
        // either side consumed it.
        return super.onTouchEvent(event) || handled;
    }

    private static class DefaultController implements ZoomableController {
        /**
         * Upper zoom limit; the lower limit is 1, the unzoomed picture.
         */
        private static final float MAX_SCALE = 4f;
        private final Matrix transform = new Matrix();
        private final RectF viewBounds = new RectF();
        private final RectF imageBounds = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private Listener listener;
        private boolean enabled = true;
        /**
         * Accumulated zoom, kept between 1 and MAX_SCALE; the matrix holds the same scale plus the
         * translation.
         */
        private float scale = 1f;

        DefaultController(Context context) {
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The applied factor is clamped: at scale 3 a pinch of 1.5 would give 4.5,
                    // capped to 4, so the factor is 4/3 and scale ends at 4. Scaling about the
                    // focus point keeps the spot under the fingers in place.
                    float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                    scale *= factor;
                    transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    changed();
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    // At scale 1 a drag does nothing and returns false, leaving the event
                    // unclaimed.
                    if (scale <= 1f) {
                        return false;
                    }
                    // Scroll distances are the finger's last movement reversed, so they are
                    // negated to move the picture with the finger.
                    transform.postTranslate(-dx, -dy);
                    changed();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Matrix and scale are reset together because they must stay in step.
                    transform.reset();
                    scale = 1f;
                    changed();
                    return true;
                }
            });
        }

        /**
         * Keeps the zoomed picture over the view: no border shows while it is larger than the view.
         */
        private void changed() {
            // A copy of the image bounds, or of the view bounds while there are none, is mapped
            // through the matrix to get where the picture sits on screen.
            RectF bounds = new RectF(imageBounds.isEmpty() ? viewBounds : imageBounds);
            transform.mapRect(bounds);
            float dx = 0;
            float dy = 0;
            // Only an axis where the picture is at least as large as the view is corrected. With
            // the view at 0..1000 and the picture mapped to 100..2100, a gap shows on the left, so
            // dx is -100 and the picture moves to 0..2000.
            if (bounds.width() >= viewBounds.width()) {
                dx = bounds.left > viewBounds.left ? viewBounds.left - bounds.left
                        : bounds.right < viewBounds.right ? viewBounds.right - bounds.right : 0;
            }
            if (bounds.height() >= viewBounds.height()) {
                dy = bounds.top > viewBounds.top ? viewBounds.top - bounds.top
                        : bounds.bottom < viewBounds.bottom ? viewBounds.bottom - bounds.bottom : 0;
            }
            // The correction comes after the gesture's own change, so the listener sees the final
            // matrix.
            transform.postTranslate(dx, dy);
            if (listener != null) {
                listener.onTransformChanged(transform);
            }
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public Matrix getTransform() {
            // Returns the live matrix, not a copy; changing it changes the view's transform.
            return transform;
        }

        @Override
        public float getScaleFactor() {
            return scale;
        }

        @Override
        public void setViewBounds(RectF viewBounds) {
            this.viewBounds.set(viewBounds);
        }

        @Override
        public void setImageBounds(RectF imageBounds) {
            this.imageBounds.set(imageBounds);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return false;
            }
            // Both detectors see every event, not only the first one that handles it.
            boolean scaled = scaleDetector.onTouchEvent(event);
            boolean moved = gestureDetector.onTouchEvent(event);
            // ACTION_DOWN is always claimed so the rest of the gesture comes here; otherwise only
            // a pinch in progress, or a scroll or double tap the gesture detector handled, counts.
            return scaled && scaleDetector.isInProgress() || moved
                    || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
    }
}
