/*
 * Parsed response of the Mx user list request.
 */
package com.quavatro.cyvozo.business.room.model.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class MxDataModel extends BaseModel {
    public Data data;

    public static class Data implements ProguardKeep {
        /**
         * Gson fills this field from the JSON key "list".
         */
        @SerializedName("list")
        public List<MxInfo> data;
        public String offset;
        public int standard;
    }

    public static class MxInfo implements ProguardKeep {
        public boolean has_reply;
        /**
         * isLast defaults to false and stays so unless the JSON or other code sets it.
         */
        public boolean isLast = false;
        public UserModel user;
    }
}
