/*
 * Contract for an object that consumes touch events and keeps a Matrix transform and scale factor
 * for content with the given image and view bounds. It notifies one Listener each time the
 * transform changes.
 */
package com.garlanix.cloud.ui.widget.drawee.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {
  void setListener(Listener listener);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  void setImageBounds(RectF imageBounds);

  void setViewBounds(RectF viewBounds);

  boolean onTouchEvent(MotionEvent event);

  Matrix getTransform();

  float getScaleFactor();

  interface Listener {
    /**
     * This method is called whenever the transform changes.
     *
     * @param transform the new transform
     */
    void onTransformChanged(Matrix transform);
  }
}
