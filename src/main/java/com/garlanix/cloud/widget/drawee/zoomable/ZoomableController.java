package com.garlanix.cloud.widget.drawee.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Handles zooming transformations.
 */

public interface ZoomableController {

  /**
   * Receives the new content-to-view matrix each time the transform changes; treat it as read-only
   * like getTransform().
   */
  public interface Listener {
    void onTransformChanged(Matrix transform);
  }

  /**
   * When disabled, the controller is expected to leave touch events and the transform alone.
   */
  boolean isEnabled();

  void setEnabled(boolean enabled);

  void setListener(Listener listener);

  /**
   * Gets the current transformation from the content (image) to the view
   *
   * The matrix should not be modified. If the client needs to modify it, it should copy the matrix
   * first.
   */
  Matrix getTransform();

  /** Gets current scale of the image inside the view. */
  float getScaleFactor();

  /**
   * Sets the bounds of the view, that is, the rect to which the content should map to.
   * Most likely the content should map to the entire view.
   */
  void setViewBounds(RectF viewBounds);

  /**
   * Sets the bounds of the content (the bounds of the underlying image).
   * These will be used for scaling and translating.
   */
  void setImageBounds(RectF imageBounds);

  /** Processes possible gesture events. */
  boolean onTouchEvent(MotionEvent event);
}
