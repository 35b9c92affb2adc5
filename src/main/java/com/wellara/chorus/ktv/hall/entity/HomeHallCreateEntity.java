/*
 * Response of the create-room request: data.room carries the room that HomeHallActivity copies
 * into a LiveModel to enter, and data.type tells whether the room already existed.
 */
package com.wellara.chorus.ktv.hall.entity;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 创建房间接口数据结构
 */

public class HomeHallCreateEntity extends BaseModel implements ProguardKeep {
    public Data data;

    public static class Data implements ProguardKeep {
        public Room room;
        /**
         * HomeHallActivity treats 2 as an existing room and asks before entering; any other value
         * enters at once.
         */
        public int type;// 2，已创建过房间
    }

    public static class Room implements ProguardKeep {
        public String room_id;
        public int owner;
        public String name;
        public int status;
        public int slot;
        public UserModel creator;
        public String live_type;
        public String stream_addr;
    }
}
