/*
 * Wraps a single LiveModel in a BaseModel response.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveResultModel extends BaseModel {
    public LiveModel live;
}
