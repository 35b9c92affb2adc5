/*
 * Holds LRC lyrics as parallel arrays: line text in lrc_word and each line's time in lrc_time.
 * getLine maps a playback time to a line index, and getOffset gives a 0 to 1000 progress within
 * that line.
 */
package com.quavatro.cyvozo.business.room.entity;

/**
 LRC(Lyrics)歌词.
 */

public class LRCModel {


    /**
     * lastOff and lastTime remember the last match, so getLine resumes its scan there while
     * playback time keeps rising.
     */
    private int lastOff;


    /**
     * ti歌曲名
     */
    public String title = "";
    /**
     * 歌手
     */
    public String artist = "";//歌手名称
    /**
     * al专辑
     */
    public String album = "";//专辑
    public String by = "";
    /**
     * 当前歌词整条偏移量
     */
    public long offset = 0;
    //以下自定义用的字段
    /**
     * 本地路径
     */
    public String path = "";

    /**
     * 歌词
     */
    public String[] lrc_word = {};

    /**
     * 每行的时间
     */
    public long[] lrc_time = {};

    public int key = 0;

    public boolean isStatic = true;


    public String[] getAllStringLine() {
        if (lrc_word == null) {
            lrc_word = new String[0];
        }
        return lrc_word;
    }


    private long lastTime;

    /**
     * 当前匹配的行
     */
    public int getLine(long playbackTime) {
        // Line i matches when lrc_time[i] < time <= lrc_time[i + 1]; times at or before the first
        // entry give 0 and times past the last give the last index. Example: times 0, 2000, 4000
        // and playback 3000 give 1. No match also returns 0.
        if (lrc_time == null || lrc_time.length == 0) {
            return 0;
        }

        if (playbackTime > lrc_time[lrc_time.length - 1]) {
            return lrc_time.length - 1;
        }

        if (playbackTime <= lrc_time[0]) {
            return 0;
        }


        int lastoff = 0;
        // A restarted scan begins at index 1, so a time inside the first interval finds no match
        // and falls through to the final 0.
        if (lastTime > playbackTime || lastOff >= lrc_time.length - 1) {
            lastoff = 1;
        } else {
            lastoff = lastOff;
        }

        for (int i = lastoff; i < lrc_time.length - 1; i++) {
            if (playbackTime > lrc_time[i] && playbackTime <= lrc_time[i + 1]) {
                lastTime = playbackTime;
                lastOff = i;
                return lastOff;
            }
        }

        return 0;

    }


    /**
     * @param lastBegin 最后一行的结束时间
     */
    public int getOffset(long playbackTime, int line, long lastBegin) {
        try {
            if (lrc_time == null) {
                return 0;
            }
            // The last line has no next time, so lastBegin serves as its end; a zero span throws
            // ArithmeticException, which is caught below and yields 0.
            if (line >= lrc_time.length - 1) {
                //最后一行
                if (playbackTime > lastBegin) {
                    return 1000;
                } else {
                    return (int) ((playbackTime - lrc_time[line]) * 1000 / (lastBegin - lrc_time[line]));
                }
            } else {
                if (lrc_time[line + 1] != lrc_time[line]) {
                    // Example: line at 2000, next at 4000, playbackTime 3000 gives 500.
                    return (int) ((playbackTime - lrc_time[line]) * 1000 / (lrc_time[line + 1] - lrc_time[line]));
                } else {
                    return 1000;
                }

            }
        } catch (Exception e) {

        }
        return 0;

    }

    /**
     * Both divide the stored time by 1000 with truncation, so 2500 becomes 2; -1 means there are
     * no times.
     */
    public long getFristTime() {

        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }
        return lrc_time[0] / 1000;
    }

    public long getLastTime() {
        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }
        return lrc_time[lrc_time.length - 1] / 1000;
    }
}
