/*
 * Response model that adds the emoji list as its data field on top of BaseModel.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class EmojiListModel extends BaseModel {

    public List<EmojiResourceModel> data;
}
