/*
 * Turns LRC text into LrcRow objects sorted by time. Each line is scanned for time tags packed at
 * its very start, and one row is made per tag. The text after the last tag becomes the content of
 * every row from that line.
 */
package com.garlanix.cloud.controller.media.lrc.impl;

import com.garlanix.cloud.controller.media.lrc.ILrcBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 LRC 歌词: each line "[mm:ss.xx]text" gives a row for each of its time tags; rows are sorted
 * by time. Lines without a time tag, such as "[ar:...]", are left out.
 */
public class DefaultLrcBuilder implements ILrcBuilder {

    /**
     * Allows one to three digits of minutes, one or two of seconds, and an optional fraction of up
     * to three digits after a dot or colon. Seconds above 59 pass, so [1:75] gives 135000 ms.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    @Override
    public List<LrcRow> getLrcRows(String lrc) {
        List<LrcRow> rows = new ArrayList<>();
        if (lrc == null) {
            return rows;
        }
        for (String line : lrc.split("\\r?\\n")) {
            Matcher matcher = TIME.matcher(line);
            int tagged = 0;
            int end = 0;
            // The loop stops at the first match that does not start where the last one ended. Only
            // tags packed from index 0 count, so "abc[00:01]" gives no row.
            while (matcher.find() && matcher.start() == end) {
                end = matcher.end();
                long minutes = Long.parseLong(matcher.group(1));
                long seconds = Long.parseLong(matcher.group(2));
                String fraction = matcher.group(3);
                // The fraction is padded to three digits: "5" becomes 500 ms, "05" becomes 50 and
                // "123" stays 123. So [00:12.5] is 12500 ms.
                long millis = fraction == null ? 0 : Long.parseLong((fraction + "00").substring(0, 3));
                rows.add(new LrcRow(matcher.group().substring(1, matcher.group().length() - 1),
                        (minutes * 60 + seconds) * 1000 + millis, null));
                tagged++;
            }
            String content = line.substring(end).trim();
            // Gives the text to the rows this line just added. For example,
            // [00:12.5][01:03.25]Hello makes rows at 12500 and 63250 ms, both reading Hello.
            for (int i = rows.size() - tagged; i < rows.size(); i++) {
                rows.get(i).content = content;
            }
        }
        Collections.sort(rows);
        return rows;
    }
}
