/*
 * Declares the crowd list's two sides: a view that receives a first or further page of users,
 * possibly null, and a source that returns an Observable page for a host id, offset and limit.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import rx.Observable;

public interface CrowdContract {
    
    /**
     * View 层操作的回调
     */
    interface CrowdView {
        
        void showFirstPage(ArrayList<UserModel> data);
        
        void showMorePage(ArrayList<UserModel> data);
        
    }
    
    interface UserSource {
        Observable<LiveUsersResultModel> fetchUsers(String hostId, int offset, int limit);
    }
}
