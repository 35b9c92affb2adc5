/*
 * Holds a PK invite message as public fields: a type string plus info that describes two rooms
 * with the same AInfoBean shape, a title nickname and a countdown.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class RoomPkInviteModel extends BaseModel implements ProguardKeep {

    public String tp;
    public InfoBean info;

    public static class InfoBean implements ProguardKeep {

        public AInfoBean a_info;

        public AInfoBean b_info;
        public String title_nick;
        public int count_down;

        public static class AInfoBean implements ProguardKeep {
            public String name;
            public int social_num;
            public String liveid;
            public int creator;
            public int audience_num;
            public int first_mac;
            public String show_id;
            /**
             * icon and uids are lists, so one room entry can carry several icons and several user
             * ids.
             */
            public List<String> icon;
            public List<Integer> uids;
        }
    }
}
