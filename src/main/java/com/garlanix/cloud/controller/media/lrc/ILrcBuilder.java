/*
 * Turns raw lyric text into a list of timed lyric rows.
 */
package com.garlanix.cloud.controller.media.lrc;

import com.garlanix.cloud.controller.media.lrc.impl.LrcRow;

import java.util.List;

public interface ILrcBuilder {

    List<LrcRow> getLrcRows(String lrc);
}
