/*
 * Gson target for a nickname status reply: SerializedName binds the top-level keys ret, msg and
 * data, and the nested Data keys status_code, status_desc, desc and residue, to fields of the same
 * name.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 昵称状态实体类
 */

public class NickNameStatusModel {

    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("status_code")
        public int status_code;
        @SerializedName("status_desc")
        public String status_desc;
        @SerializedName("desc")
        public String desc;
        @SerializedName("residue")
        public int residue;
    }
}
