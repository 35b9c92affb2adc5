/*
 * Holds word-timed lyrics as DRCLine entries made of DRCword pieces, each piece with its own
 * duration. It maps a playback position to a line index and to how far through that line the text
 * has reached. getLine picks the line, and getOffset turns the same position into a 0 to 1000
 * progress by summing measured word widths, so a caller passes getLine's result to getOffset. Both
 * add the offset field first. getDRCString writes the model back out as bracketed text, and XOR
 * runs XorUtil with a fixed key.
 */
package com.quavatro.cyvozo.business.room.entity;

import android.graphics.Paint;

import com.quavatro.cyvozo.business.room.util.XorUtil;

/**
 * 直接写[] <> 这样的就是字节的歌词.
 */

public class DRCModel extends LRCModel {


    /**
     * Fixed key that XOR hands to XorUtil.xor; bytes processed with one key only round-trip with
     * that same key.
     */
    private static String ABC = "©DmUuOsMiIc&DRC";//异或用的

    /**
     * lastLine and lastTime remember the last matched line and its adjusted position, so getLine
     * can resume its scan there while playback moves forward.
     */
    private int lastLine;
    private long lastTime;
    /**
     *  ti歌曲名
     */
    public String title = ""; // ti歌曲名
    /**
     * ar演唱者
     */
    public String artist = "";//演唱者
    /**
     * al专辑
     */
    public String album = "";//专辑
    /**
     * title, artist, album, by, offset and path here hide the same-named fields of LRCModel, so
     * code holding this object as an LRCModel reads and writes the parent's separate copies.
     */
    public String by = "";
    /**
     * 当前歌词整条偏移量，计算行时加到播放位置上
     */
    public long offset = 0;
    //以下自定义用的字段
    public String path = "";
    /**
     * Cache filled by getAllStringLine; once non-empty it is returned as is, even if drc_lines
     * changes later.
     */
    public String[] allstring = {};

    public DRCLine[] drc_lines = {};


    @Override
    public String[] getAllStringLine() {

        if (allstring != null && allstring.length != 0) return allstring;

        if (drc_lines == null || drc_lines.length == 0) return new String[0];

        //重制原有歌词
        allstring = new String[drc_lines.length];
        for (int i = 0; i < allstring.length; i++) {
            allstring[i] = drc_lines[i].toString();
        }

        return allstring;

    }


    @Override
    public int getLine(long playbackTime) {
        // -2 means there are no lines, -1 means no line matched.
        if (drc_lines == null || drc_lines.length == 0) {
            return -2;
        }

        // The lyric offset shifts the position before any comparison; a negative sum is clamped to
        // 0.
        long tpos = playbackTime + offset;

        if (tpos < 0) {
            tpos = 0;
        }

        if (tpos > drc_lines[drc_lines.length - 1].end_time) {
            return drc_lines.length - 1;
        }

        if (tpos < drc_lines[0].start_time) {
            return 0;
        }


        int lastoff = 0;
        // Resume from the last match only while time moves forward; a seek backward, or a last
        // match on the final line, restarts the scan from 0.
        if (lastTime > tpos || lastLine >= drc_lines.length - 1) {
            lastoff = 0;
        } else {
            lastoff = lastLine;
        }


        lineloop:
        for (int i = lastoff; i < drc_lines.length; i++) {
            if (drc_lines[i].onTime(tpos)) {

                lastoff = i;
                break;
            } else {

                // 处于当前行与下一行之间的空隙时，仍算作当前行
                if (i + 1 < drc_lines.length && drc_lines[i].end_time <= tpos && tpos < drc_lines[i + 1].start_time) {
                    lastoff = i;
                    break lineloop;
                } else {
                    lastoff = -1;
                }

            }
        }

        // Reached only when the final loop step matched neither rule, because each failed step
        // overwrites lastoff with -1.
        if (lastoff == -1) {
            return -1;
        }

        // The resume state changes only on a match, so a -1 result keeps the previous line as the
        // next starting point.
        lastTime = tpos;
        lastLine = lastoff;
        return lastoff;
    }

    /**
     * @param fontsize 字体大小
     */
    public int getOffset(long playbackTime, int line, float fontsize) {


        // Returns how far the text has reached across the given line, from 0 to 1000, weighting
        // each word by its width at fontsize. It gives 0 before the line starts, for an
        // out-of-range index such as getLine's -1 or -2, and for null words, and 1000 once
        // end_time is reached. Any exception is printed and yields 0.
        try {

            if (drc_lines == null) {
                return 0;
            }


            long tpos = playbackTime + offset;

            if (tpos < 0) {
                tpos = 0;
            }


            if (line < 0 || drc_lines.length - 1 < line) {
                return 0;
            }

            DRCLine cline = drc_lines[line];

            if (tpos <= cline.start_time || cline.words == null) {
                return 0;
            }

            if (tpos >= cline.end_time) {
                return 1000;
            }

            // Total line width is the sum of the cached word widths; a zero width would make the
            // ratio below divide by zero.
            int csize = cline.getWidth(fontsize);

            if (csize == 0) {
                return 0;
            }
            // 直接通过比带出来。
            // 根据这一句，计算当前进度。

            int offsetwidth = 0;
            long lastpre = cline.start_time;
            // Words run back to back from start_time, each lasting word.time; finished words add
            // their full width and the word in progress adds the elapsed fraction of its width.
            // Example: start 1000, end 2000, two words of 500 each and width 20 each, tpos 1750:
            // the first word is done (20), the second adds 20 * 250 / 500 = 10, so 30 * 1000 / 40
            // = 750.
            for (int i = 0; i < cline.words.length; i++) {

                DRCword word = cline.words[i];
                long curpre = lastpre + word.time;
                int stringsize = word.getWidth(fontsize);

                // 计算
                if (tpos < curpre) {
                    offsetwidth += stringsize * ((tpos - lastpre) * 1.0f / word.time);

                    int result = (int) ((offsetwidth * 1000f) / csize);
                    if (result > 1000) {
                        return 1000;
                    } else {
                        return result;
                    }
                } else {
                    offsetwidth += stringsize;
                    lastpre = curpre;
                }
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }


    //基础的功能..

    public static int getStringWidth(String chart, float fontsize) {

        if (chart == null || chart.length() == 0) {
            return 0;
        }

        Paint paint = new Paint();
        paint.setTextSize(fontsize);
        return (int) paint.measureText(chart);
    }

    /**
     * Writes ti, ar, al and offset header tags when set. Then each non-empty DRCLine becomes
     * [start-end], an optional [role:...] tag and <duration>text for each word, each line ending
     * in CRLF. Null lines and lines with both times zero are skipped, and a failing line or word
     * is printed and passed over.
     */
    public String getDRCString() {

        StringBuffer sb = new StringBuffer();

        if (title != null && title.trim().length() > 0) {
            sb.append("[ti:");
            sb.append(title.trim());
            sb.append("]\r\n");
        }

        if (artist != null && artist.trim().length() > 0) {
            sb.append("[ar:");
            sb.append(artist.trim());
            sb.append("]\r\n");
        }
        if (album != null && album.trim().length() > 0) {
            sb.append("[al:");
            sb.append(album.trim());
            sb.append("]\r\n");
        }

        if (offset != 0) {
            sb.append("[offset:");
            sb.append(offset);
            sb.append("]\r\n");
        }

        if (drc_lines == null || drc_lines.length == 0) {
            return sb.toString();
        }

        for (DRCLine line : drc_lines) {

            if (line == null) {
                continue;
            }
            try {

                if (line.isEmpty()) {
                    continue;
                }

                sb.append("[");
                sb.append(line.start_time);
                sb.append("-");
                sb.append(line.end_time);
                sb.append("]");

                if(line.role!=null &&line.role.length()>0){
                    sb.append("[role:");
                    sb.append(line.role);
                    sb.append("]");
                }

                for (DRCword word : line.words) {
                    if (word == null) {
                        continue;
                    }
                    try {
                        sb.append("<");
                        sb.append(word.time);
                        sb.append(">");
                        sb.append(word.word);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //发生异常也兼容
                    }
                }

                sb.append("\r\n");
            } catch (Exception e) {
                //可能存在 数据异常
                e.printStackTrace();
                continue;//解析错误兼容
            }

        }

        return sb.toString();
    }


    @Override
    public long getFristTime() {
        // Both return -1 when there are no lines; otherwise they return the raw first start or
        // last end time without scaling.
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        return drc_lines[0].start_time;
    }

    @Override
    public long getLastTime() {
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        return drc_lines[drc_lines.length - 1].end_time;
    }


    /**
     * 行定义
     */
    public static class DRCLine {

        public long start_time = 0;
        public long end_time = 0;
        public DRCword[] words = {};
        public String role = "";
        public String line_str = null;
        @Override
        public String toString() {
            if (line_str != null) {
                return line_str;
            }

            String lstr = "";
            if (words != null && words.length > 0) {

                int index = 0;
                while (index < words.length) {
                    DRCword tword = words[index];
                    if (tword != null && tword.word != null) {
                        lstr += tword.word;
                    }
                    index++;
                }
            }
            line_str = lstr;
            return line_str;
        }

        public boolean isEmpty() {
            return start_time == 0 && end_time == 0;
        }

        /**
         * 当前再这行的时间段
         */
        public boolean onTime(long pos) {
            if (start_time == end_time) return false;//塞值

            return pos >= start_time && pos < end_time;
        }

        /***
         * 获取这行的长度
         */
        public int getWidth(float fontsize) {
            if (words == null || words.length == 0) {
                return 0;
            }

            int len = 0;

            int i = 0;
            while (i < words.length) {

                if (words[i] != null) {
                    len += words[i].getWidth(fontsize);
                }
                i++;
            }
            return len;

        }

    }

    /**
     * 词定义
     */
    public static class DRCword {
        public String word = "";
        public long time = 0;
        float fontsize = -1;
        int width = -1;

        public int getWidth(float fontsize) {
            if (this.fontsize == fontsize) {
                return width;
            }

            this.fontsize = fontsize;
            width = getStringWidth(word, fontsize);
            return width;
        }


    }


    public static byte[] XOR(byte[] srcstring) {
        // Returns null for null or empty input; since XOR with the same key is its own inverse,
        // calling this on its output restores the original bytes.
        if (srcstring == null || srcstring.length == 0) return null;
        return XorUtil.xor(srcstring, ABC);
    }

}
