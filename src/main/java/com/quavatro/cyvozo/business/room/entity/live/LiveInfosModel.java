/*
 * Response model whose only content is a list of live room models.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

/**
 * LiveInfosModel 直播列表
 */
public class LiveInfosModel extends BaseModel {
    public ArrayList<LiveModel> lives;
}
