package com.quavatro.cyvozo.business.room.roomcrowdmvp.model;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.network.http.response.ResultResponse;

import rx.b.g;
import rx.d_2;

public class CrowdUserRepository implements CrowdContract.UserSource {
    @Override
    public d_2<LiveUsersResultModel> fetchUsers(String hostId, int offset, int limit) {
        // Maps each response to its result. A missing, unsuccessful or empty response gives null
        // instead of an error, so subscribers must handle null.
        return LiveNetManager.getLiveUsers(hostId, offset, limit).a(rx.e.a_2.c()).e((g) new g<ResultResponse<LiveUsersResultModel>, LiveUsersResultModel>() {
                    @Override
                    public LiveUsersResultModel call(ResultResponse<LiveUsersResultModel> resultRespone) {
                        return extractResult(resultRespone);
                    }
    
                    public LiveUsersResultModel extractResult(ResultResponse<LiveUsersResultModel> resultRespone) {
                        // Both checks are needed: a null response and a failed one both end in
                        // null.
                        if (resultRespone != null) {
                            if (resultRespone.isSuccess() && resultRespone.getResult() != null) {
                                return resultRespone.getResult();
                            }
                        }
                        return null;
                    }
                });
        
    }
}
