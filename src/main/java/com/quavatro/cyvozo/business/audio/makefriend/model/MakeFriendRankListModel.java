/*
 * Holds a ranking response: the list of MakeFriendLoveModel entries plus a title and a tip string.
 * getTitle and getTips read rank_title and rank_tips, and only the list can be replaced through a
 * setter.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class MakeFriendRankListModel extends BaseModel implements ProguardKeep {
    private List<MakeFriendLoveModel> rank_list;
    private String rank_tips;
    private String rank_title;

    public String getTips() {
        return rank_tips;
    }

    public String getTitle() {
        return rank_title;
    }

    public List<MakeFriendLoveModel> getRank_list() {
        return rank_list;
    }

    public void setRank_list(List<MakeFriendLoveModel> rank_list) {
        this.rank_list = rank_list;
    }
}
