/*
 * Data model that adds one list of head-frame entries to the fields BaseModel carries.
 */
package com.quavatro.cyvozo.business.user.portrait.model.result;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class GetFramesResult extends BaseModel {
    public ArrayList<UserModel.HeadFrameInfo> head_frame;
}
