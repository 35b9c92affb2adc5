/*
 * Holds one in-room live notice. The text comes as parts, each with its own colour fields, and the
 * notice also carries a linked live, a background colour, allow and block lists, a link, a type
 * and a stay time.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomLiveNotice implements Serializable {
    public int actionType;
    public ArrayList<ConColor> contentAndColor;
    public LiveModel live;
    public String bgColor;
    public ArrayList<String> whiteList;
    public ArrayList<Integer> blackList;
    public String href;
    public int type;
    public int stayTime;

    /**
     * One part of the notice text with its colour fields. The fields are named by short codes and
     * used as they stand.
     */
    public static class ConColor {
        public String c;
        public String c2;
        public String cl;
    }
}
