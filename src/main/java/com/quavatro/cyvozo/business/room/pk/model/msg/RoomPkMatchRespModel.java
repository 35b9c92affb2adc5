/*
 * Holds the reply to a PK match request: a type string, a success flag and a toast message.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class RoomPkMatchRespModel implements ProguardKeep {

    public String tp;
    public InfoBean info;

    public static class InfoBean implements ProguardKeep {
        public boolean result;
        public String toast;
    }
}
