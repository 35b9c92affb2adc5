/*
 * Fetches one page of users from LiveNetManager and unwraps the HTTP response into the result
 * model.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.model;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Func1;
import rx.Observable;

public class CrowdUserRepository implements CrowdContract.UserSource {
    @Override
    public Observable<LiveUsersResultModel> fetchUsers(String hostId, int offset, int limit) {
        // The request is subscribed on the IO scheduler, and callers choose the thread they
        // observe on; the raw Func1 cast lets the map match the manager's response type.
        return LiveNetManager.getLiveUsers(hostId, offset, limit).subscribeOn(rx.schedulers.Schedulers.io()).map((Func1) new Func1<ModelHttpResponse<LiveUsersResultModel>, LiveUsersResultModel>() {
                    @Override
                    public LiveUsersResultModel call(ModelHttpResponse<LiveUsersResultModel> resultRespone) {
                        return extractResult(resultRespone);
                    }
    
                    // Returns null when the response is null, not successful or has no result, so
                    // a failed load reaches subscribers as a null item, not as an error.
                    public LiveUsersResultModel extractResult(ModelHttpResponse<LiveUsersResultModel> resultRespone) {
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
