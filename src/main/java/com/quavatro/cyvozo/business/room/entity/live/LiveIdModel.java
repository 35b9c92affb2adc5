/*
 * Holds a list of online entries, each pairing a live id with a user id and a live type.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class LiveIdModel extends BaseModel {
    public ArrayList<OnLineModel> lives;
}
