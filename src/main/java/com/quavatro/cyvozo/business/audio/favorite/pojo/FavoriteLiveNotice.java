/*
 * Reply type for the live notice; it declares no fields of its own beyond BaseModel.
 */
package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FavoriteLiveNotice extends BaseModel {
}
