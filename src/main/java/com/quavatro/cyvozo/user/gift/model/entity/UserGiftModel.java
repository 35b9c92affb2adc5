/*
 * Response model holding a list of UserGiftBean gift entries.
 */
package com.quavatro.cyvozo.user.gift.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class UserGiftModel extends BaseModel {
    public ArrayList<UserGiftBean> gift;
}
