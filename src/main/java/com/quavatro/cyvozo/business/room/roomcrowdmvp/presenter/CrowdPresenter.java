/*
 * Connects the crowd view to the user source: each load call fetches a page, moves delivery to the
 * Android main thread and hands the users list, or null, to the view. The two load methods work
 * the same way and differ only in which view callback gets the result, so the view decides whether
 * it replaces or appends. The source is always a CrowdUserRepository built in the constructor,
 * with no way to swap it in from outside.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.presenter;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.model.CrowdUserRepository;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

public class CrowdPresenter {
    private CrowdContract.UserSource userSource;
    private CrowdContract.CrowdView view;
    
    public CrowdPresenter(CrowdContract.CrowdView view) {
        this.view = view;
        userSource = new CrowdUserRepository();
    }
    

    /**
     * Offset and limit pass through unchanged; CrowdDialog calls this with offset 0 and limit 30.
     */
    public void loadFirstPage(String hostId, int offset, int limit) {
        
        // observeOn puts the view callbacks on the main thread, because the repository subscribes
        // on the IO scheduler.
        userSource.fetchUsers(hostId, offset, limit)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqFirstPage") {
                    @Override
                    public void onNext(Object o) {
                        LiveUsersResultModel loadResult = (LiveUsersResultModel) o;
                        handleFirstPage(loadResult);
                    }
                    
                    public void handleFirstPage(LiveUsersResultModel loadResult) {
                        
                        // A null model, from a failed or empty response, reaches the view as a
                        // null list, which CrowdDialog treats as an empty result.
                        if (loadResult == null) {
                            view.showFirstPage(null);
                            
                        } else {
                            view.showFirstPage(loadResult.users);
                            
                        }
                    }
                });
    }
    
    /**
     * Callers pass the number of items already loaded as the offset, so the next page follows on
     * from them.
     */
    public void loadMorePage(String hostId, int offset, int limit) {
        
        userSource.fetchUsers(hostId, offset, limit)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqMorePage") {
                    @Override
                    public void onNext(Object o) {
                        LiveUsersResultModel loadResult = (LiveUsersResultModel) o;
                        handleMorePage(loadResult);
                    }
                    
                    public void handleMorePage(LiveUsersResultModel loadResult) {
                        if (loadResult == null) {
                            view.showMorePage(null);
                            
                        } else {
                            view.showMorePage(loadResult.users);
                            
                        }
                    }
                });
    }
}
