package com.quavatro.cyvozo.business.user.album.model.result;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 删除图片返回结果
 */
public class DeletePhotoResult extends BaseModel {
}
