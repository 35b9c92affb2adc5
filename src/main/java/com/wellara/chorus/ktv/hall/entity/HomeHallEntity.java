/*
 * Response of the hall list request: a page of rooms, each with creator, current song and
 * audience, plus the paging offset and has_more flag; HomeHallActivity also receives refreshed
 * visible rooms in this type and matches them by room_id.
 */
package com.wellara.chorus.ktv.hall.entity;

import com.wellara.chorus.model.BaseModel;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * <p>首页大厅接口数据结构体
 */

public class HomeHallEntity extends BaseModel implements ProguardKeep {
    public ArrayList<Data> data;
    public int offset;
    /**
     * HomeHallActivity takes only the value 1 as more pages available; any other value stops
     * further load-more requests.
     */
    public int has_more;// 是否还有有效分页

    public static class Data implements ProguardKeep {
        public String name = "";
        public int slot;
        public UserModel creator;
        public Song song;

        public int status;
        public String stream_addr;
        public String live_type;
        /**
         * Defaults to empty rather than null; rooms with an empty id are never matched when
         * deduplicating pages or applying refreshes.
         */
        public String room_id = "";
        public Audience audience;
        public String token = "";// 埋点使用
    }

    public static class Audience implements ProguardKeep {
        public ArrayList<UserModel> users;
        public int num;
    }

    public static class Song implements ProguardKeep {
        public String name;
        public String lyric;
        public String author;
        public String id;
        public String main_seg;
        public String vice_seg;
        public int type;
        public int sing_type;
    }
}
