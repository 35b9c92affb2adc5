/*
 * Response body of the home content request: live lists, an expiry value, a more-pages flag and
 * the past_view list.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeContentResultModel extends BaseModel {

    public ArrayList<LiveModel> lives;

    public int expire_in;

    public int has_more;

    public ArrayList<LiveModel> past_view;



    public static class HomePastViewListModel implements Serializable{
        public HomePastViewListModel(ArrayList<LiveModel> past_view) {
            this.past_view = past_view;
        }

        public ArrayList<LiveModel> past_view;
    }

    public boolean hasMore(){
        // Only the value 1 counts; 0 or any other number means no more pages.
        return this.has_more == 1;
    }


}
