/*
 * Gift payload that getServerGiftModel turns into a ServerGiftModel. The model is created once,
 * and every call overwrites its fields from this object.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.SubResModel;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

public class IMChatMessageGiftContent implements ProguardKeep{
    public String content;
    public int num;
    public int repeat;
    public int res_id;
    public int point;
    public int exp;
    public int gift_id;
    public String gift_name;
    public int[] cl;

    private ServerGiftModel serverGiftModel;

    /**
     * Final and created with the object, so the model built below always points at this same
     * SubResModel instance.
     */
    public final SubResModel sub_res = new SubResModel();


    public ServerGiftModel getServerGiftModel() {
        if (serverGiftModel == null) {
            serverGiftModel = new ServerGiftModel();
        }
        HeartColor color = new HeartColor();
        // When cl is set it must hold at least three entries, which are copied in order into a
        // fresh HeartColor; when it is null, the HeartColor is left as constructed.
        if (cl != null) {
            color.R = cl[0];
            color.G = cl[1];
            color.B = cl[2];
        }
        serverGiftModel.heartColor = color;
        serverGiftModel.id = gift_id;
        serverGiftModel.name = gift_name;
        serverGiftModel.num = num;
        serverGiftModel.repeat = repeat;
        serverGiftModel.res_id = res_id;
        serverGiftModel.sub_res = sub_res;
        return serverGiftModel;
    }

}
