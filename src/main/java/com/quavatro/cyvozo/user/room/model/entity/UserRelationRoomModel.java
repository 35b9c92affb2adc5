/*
 * Holds the result of a room lookup, a status code and the live room it points to, inside a
 * BaseModel response.
 */
package com.quavatro.cyvozo.user.room.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class UserRelationRoomModel extends BaseModel {

    public UserRelationRoomData data;

    public static class UserRelationRoomData implements Serializable {
        private static final long serialVersionUID = 3046424776884278947L;
        public int status; // 帮找房间结果 1已经找到

        public LiveModel live_info;  //房间信息

        /**
         * True only when status is 1 and both live_info and its creator are non-null.
         */
        public boolean isInRoom() {
            return status == 1 && live_info != null && live_info.creator != null;
        }
    }


}
