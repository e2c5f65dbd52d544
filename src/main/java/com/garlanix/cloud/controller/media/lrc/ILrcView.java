/*
 * Lyric display that takes rows with a song id, seeks to a playback time and reports to a
 * listener.
 */
package com.garlanix.cloud.controller.media.lrc;

import com.garlanix.cloud.controller.media.lrc.impl.LrcRow;

import java.util.List;

public interface ILrcView {

    void seekLrcToTime(long time);

    void setLrc(List<LrcRow> lrcRows, String songId);

    void setListener(ILrcViewListener lrcViewListener);

}
