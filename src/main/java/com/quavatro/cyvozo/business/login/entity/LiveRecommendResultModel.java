/*
 * Data holder for a live-recommendation response: it extends BaseModel and carries the recommended
 * lives as a public list.
 */
package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public class LiveRecommendResultModel extends com.quavatro.cyvozo.common.plugin.model.BaseModel implements ProguardKeep {
    public List<LiveModel> lives;
}
