/*
 * Gift hint with its text and sender; isShow is SHOW_HINT (1) to show it, and defaults to 0.
 */
package com.cyvozo.gift.spine.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class SpineHintModel extends BaseModel {

    public static final int SHOW_HINT = 1;

    public int isShow = 0;

    public String hintContent;

    public UserModel senderUser;
}
