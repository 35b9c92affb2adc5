/*
 * Keeps the signed-in user's followings in a local FollowingDatabase behind a single process-wide
 * instance. The bulk calls (save, has-any, keyword query) return Observables. The single-record
 * calls (check, add, remove, clear) run on the caller's thread and return at once. Observable.just
 * evaluates its argument when the method is called, so the database work in the Observable methods
 * also runs on the caller's thread; subscribeOn(Schedulers.io()) only moves the emission of the
 * finished value.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.FollowingDatabase;
import com.quavatro.cyvozo.business.user.follow.model.FollowingRepository;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class FollowManager {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static FollowManager instance = null;
    private FollowingRepository followModel = null;

    /**
     * The static synchronized method and the inner block both lock FollowManager.class; the
     * monitor is re-entrant, so the second lock just nests and only one instance is ever built.
     */
    public static synchronized FollowManager getInstance() {
        FollowManager followManager;
        synchronized (FollowManager.class) {
            if (instance == null) {
                instance = new FollowManager();
            }
            followManager = instance;
        }
        return followManager;
    }

    private FollowManager() {
        // Every method delegates to this one repository, so all callers share the same stored
        // followings.
        this.followModel = new FollowingDatabase();
    }

    public Observable<Boolean> saveFollowings(List<UserFollowingOrFanModel> list) {
        return Observable.just(Boolean.valueOf(this.followModel.insertAll(list))).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> hasFollowings() {
        // Emits true when the store holds at least one row, so an empty store yields false rather
        // than an empty stream.
        return Observable.just(Boolean.valueOf(this.followModel.count() > 0)).subscribeOn(Schedulers.io());
    }

    public Observable<List<UserFollowingOrFanModel>> queryFollowings(String keyword, int start, int count) {
        return Observable.just(this.followModel.query(keyword, start, count)).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the boxed result of exists, directly and without an Observable.
     */
    public Boolean isFollowing(int uid) {
        return this.followModel.exists(uid);
    }

    public boolean addFollowing(UserFollowingOrFanModel userFollowingOrFanModel) {
        return this.followModel.insert(userFollowingOrFanModel);
    }

    public boolean removeFollowing(int uid) {
        return this.followModel.deleteById(uid);
    }

    public void clearFollowings() {
        this.followModel.clear();
    }
}
