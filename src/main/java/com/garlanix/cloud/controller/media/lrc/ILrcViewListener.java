/*
 * Callbacks from a lyric view when the user seeks to a row or lifts a finger.
 */
package com.garlanix.cloud.controller.media.lrc;

import com.garlanix.cloud.controller.media.lrc.impl.LrcRow;

public interface ILrcViewListener {

    void onLrcSeeked(int newPosition, LrcRow row);

    void onTouchUp();
}
