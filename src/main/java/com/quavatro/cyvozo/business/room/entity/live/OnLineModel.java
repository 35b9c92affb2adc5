/*
 * Holds one online entry: live id, user id and live type.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class OnLineModel extends BaseModel {
    public String liveid;
    public int uid;

    public String live_type;

}
