/*
 * Serializable set of three optional positional tags, each a nested serializable class; every tag
 * carries text, and only the first also carries start and end colors.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;

public class CoverTag implements Serializable {
    public PosATag posa;
    public PosBTag posb;
    public PosCTag posc;

    public static class PosCTag implements Serializable{
        public String text;
    }

    public static class PosBTag implements Serializable{
        public String text;
    }

    public static class PosATag implements Serializable{
        public String start_color;
        public String end_color;
        public String text;
    }
}
