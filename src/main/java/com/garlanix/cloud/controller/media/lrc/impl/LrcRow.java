/*
 * One lyric row, ordered by its numeric time. strTime is the tag without its brackets, and content
 * is public, so it can be set after construction.
 */
package com.garlanix.cloud.controller.media.lrc.impl;

/**
 * 一行歌词: its time in the song, in milliseconds, as written ("01:02.50") and as a number.
 */
public class LrcRow implements Comparable<LrcRow> {

    public String strTime;
    public long time;
    public String content;

    public LrcRow(String strTime, long time, String content) {
        this.strTime = strTime;
        this.time = time;
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Compares the two times instead of subtracting them, so a long difference never has to be
        // cut down to an int.
        return time < another.time ? -1 : time == another.time ? 0 : 1;
    }

    @Override
    public String toString() {
        return "[" + strTime + "]" + content;
    }
}
