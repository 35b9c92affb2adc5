/*
 * Holds a PK invite-cancel message: a type string and an info object carrying the toast text.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class RoomPkInviteCancel implements ProguardKeep {

    public String tp;
    public InfoBean info;

    public static class InfoBean implements ProguardKeep {
        public String toast;
    }
}
