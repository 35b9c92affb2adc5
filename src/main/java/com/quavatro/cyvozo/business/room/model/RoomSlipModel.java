/*
 * Parsed response of the room list request: a list of LiveModel rooms plus a has_next flag.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class RoomSlipModel extends BaseModel {
    public Data data;

    public class Data implements ProguardKeep {
        public boolean has_next;
        public ArrayList<LiveModel> roomlist;
    }
}
