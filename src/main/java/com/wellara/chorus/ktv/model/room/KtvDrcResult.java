package com.wellara.chorus.ktv.model.room;

/**
 * The lyrics (DRC) of a KTV song: title, singer and the timed lines.
 */
public class KtvDrcResult {
    public String songName = "";
    public String singerName = "";
    public DrcLine[] lines = new DrcLine[0];

    /**
     * One line: when it starts (ms from the song's start), who sings it ("A"/男 the male part,
     * "B"/女 the female part, "C"/合唱 both, "" anyone) and its text.
     */
    public static class DrcLine {
        public long time;
        public String role = "";
        public String text = "";

        public DrcLine(long time, String role, String text) {
            this.time = time;
            this.role = role;
            this.text = text;
        }
    }
}
