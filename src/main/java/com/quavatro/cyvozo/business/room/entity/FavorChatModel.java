/*
 * Serializable chat-message model whose sub_res JSON key maps to subResModel. copyFrom fills it
 * field by field from the same-named model in the chat service package. toString prints every
 * field, including the sub-resource, for logging.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavorChatModel implements Serializable {
    public int id;
    public int num;
    public int repeat;
    public int res_id;
    public String c;
    public String name;
    public boolean cl;
    @SerializedName("sub_res")
    public SubResModel subResModel = new SubResModel();

    public void copyFrom(com.quavatro.cyvozo.mechanism.servicecenter.chat.FavorChatModel model) {
        c = model.c;
        cl = model.cl;
        id = model.id;
        name = model.name;
        num = model.num;
        repeat = model.repeat;
        res_id = model.res_id;
        this.subResModel.copyFrom(model.subResModel);
    }

    @Override
    public String toString() {
        return "FavorChatModel:" + "c=" + c + ", cl=" + cl + ", id=" + id + ", name=" + name + ", num=" + num +
                ", repeat=" + repeat + ", res_id=" + res_id + ", " + subResModel.toString();
    }
}
