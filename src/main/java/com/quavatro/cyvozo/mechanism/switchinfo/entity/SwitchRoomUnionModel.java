/*
 * Gson model for the has_guild reply, holding the room's guild id under data.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SwitchRoomUnionModel extends BaseModel {

    public UnionInfo data;

    public static class UnionInfo implements ProguardKeep {
        /**
         * Keeps the int default 0 when the reply omits it, which SwitchNetManager passes through
         * unchanged.
         */
        public int guild_id;
    }
}
