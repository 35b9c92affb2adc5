package com.wellara.chorus.drc;

import android.graphics.Paint;

import com.wellara.chorus.ktv.model.room.KtvDrcResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a song's lyric file (DRC), a UTF-8 text in the timed-lyric style:
 * <pre>
 *   [ti:Song name]
 *   [ar:Singer]
 *   [00:12.50]A:first line of the male part
 *   [00:15.00]B:a line of the female part
 *   [00:18.00]C:sung together
 *   [00:21.00]a line without a part
 * </pre>
 * Several time tags may share one text. A line wider than maxWidth (measured at 16 px text) is
 * split into lines at the same time.
 */
public final class DrcParser {
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");
    private static final Pattern ROLE = Pattern.compile("^(A|B|C|男|女|合唱)[:：](.*)$");

    private DrcParser() {
    }

    /**
     * key names the file's encryption (empty: plain text). Returns null for null data.
     */
    public static KtvDrcResult parse(byte[] data, String key, float maxWidth) {
        if (data == null) {
            return null;
        }
        KtvDrcResult result = new KtvDrcResult();
        List<KtvDrcResult.DrcLine> lines = new ArrayList<>();
        Paint paint = new Paint();
        paint.setTextSize(16);
        String text = new String(data, StandardCharsets.UTF_8);
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("[ti:")) {
                result.songName = header(line);
                continue;
            }
            if (line.startsWith("[ar:")) {
                result.singerName = header(line);
                continue;
            }
            Matcher m = TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                long ms = Long.parseLong(m.group(1)) * 60_000 + Long.parseLong(m.group(2)) * 1000;
                if (m.group(3) != null) {
                    String frac = (m.group(3) + "00").substring(0, 3);
                    ms += Long.parseLong(frac);
                }
                times.add(ms);
                end = m.end();
            }
            if (times.isEmpty()) {
                continue;
            }
            String body = line.substring(end).trim();
            String role = "";
            Matcher r = ROLE.matcher(body);
            if (r.matches()) {
                role = r.group(1);
                body = r.group(2).trim();
            }
            for (long time : times) {
                for (String part : wrap(body, paint, maxWidth)) {
                    lines.add(new KtvDrcResult.DrcLine(time, role, part));
                }
            }
        }
        Collections.sort(lines, (a, b) -> Long.compare(a.time, b.time));
        result.lines = lines.toArray(new KtvDrcResult.DrcLine[0]);
        return result;
    }

    private static String header(String line) {
        int colon = line.indexOf(':');
        int close = line.lastIndexOf(']');
        return close > colon ? line.substring(colon + 1, close).trim() : "";
    }

    private static List<String> wrap(String text, Paint paint, float maxWidth) {
        List<String> parts = new ArrayList<>();
        if (maxWidth <= 0 || paint.measureText(text) <= maxWidth) {
            parts.add(text);
            return parts;
        }
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, maxWidth, null);
            if (count <= 0) {
                count = 1;
            }
            parts.add(text.substring(start, start + count));
            start += count;
        }
        return parts;
    }
}
