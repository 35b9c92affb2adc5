/*
 * Syncs the signed-in user's followings from the server into the local store behind FollowManager,
 * and answers keyword searches over that store, adding each user's live status. fetchFirstPage
 * clears the store, downloads page 0, saves it, and then starts fire-and-forget loads for the
 * later pages, with at most 1000 entries in total. getFollowings uses the stored data when any
 * exists and otherwise runs that sync first. It then queries the store and merges in live ids
 * fetched for the returned page only. The singleton shares totalCount and the refresh subscription
 * across all of these calls.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveIdModel;
import com.quavatro.cyvozo.business.room.entity.live.OnLineModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public final class FollowRepository {
    /**
     * Stays -1 until a first page succeeds. It then holds the server's total, lowered to 1000 when
     * the total is above 50.
     */
    private int totalCount = -1;
    /**
     * Set only by refresh. fetchFirstPage unsubscribes it before it builds a new chain, so a newer
     * fetch cancels any refresh still pending.
     */
    private Subscription subscription;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen exactly once.
     */
    private static class SingletonHolder {
        private static final FollowRepository INSTANCE = new FollowRepository();
    }

    public static FollowRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FollowRepository() {
    }

    public void refresh() {
        // Subscribing starts the reload; the result itself is not used.
        this.subscription = fetchFirstPage().subscribe(new Action1<Boolean>() {
            public void onRefreshed(Boolean ok) {
            }

            @Override
            public void call(Boolean ok) {
                onRefreshed(ok);
            }
        });
    }

    public Observable<Boolean> fetchFirstPage() {
        // The chain emits nothing when the uid is 0, because the filter drops false and the stream
        // completes empty. It emits false for a failed first-page response and true after the
        // first page is saved.
        final int uid;
        Subscription previousSubscription = this.subscription;
        if (previousSubscription != null) {
            previousSubscription.unsubscribe();
            this.subscription = null;
        }
        // The uid is read once, when this method is called, not at subscription, and the same
        // value is used for page 0 and for every later page.
        uid = UserManager.getInstance().getUid();
        return Observable.just(Integer.valueOf(uid)).map(new Func1<Integer, Boolean>() {
            public Boolean toHasUser(Integer userId) {
                return Boolean.valueOf(userId.intValue() != 0);
            }

            @Override
            public Boolean call(Integer userId) {
                return toHasUser(userId);
            }
        }).filter(new Func1<Boolean, Boolean>() {
            public Boolean passThrough(Boolean hasUser) {
                return hasUser;
            }

            @Override
            public Boolean call(Boolean hasUser) {
                return passThrough(hasUser);
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<Boolean, Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>>>() {
            public Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>> fetchFromNetwork(Boolean hasUser) {
                // The store is cleared on an io thread just before the request, so it stays empty
                // while the request is in flight and also after a failed one.
                FollowManager.getInstance().clearFollowings();
                return FollowNetManager.fetchFollowings(uid, 0, null);
            }

            @Override
            public Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>> call(Boolean hasUser) {
                return fetchFromNetwork(hasUser);
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<ModelHttpResponse<UserFollowingOrFanListModel>, Observable<? extends Boolean>>() {
            public Observable<? extends Boolean> handleFirstPage(ModelHttpResponse<UserFollowingOrFanListModel> response) {
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    return Observable.just(Boolean.valueOf(false));
                }
                // totalCount is updated only on a successful response with data.
                FollowRepository.this.totalCount = response.getData().total;
                ArrayList<UserFollowingOrFanModel> users = response.getData().users;
                // The returned Observable isn't subscribed, but insertAll already runs because
                // FollowManager passes its result straight into Observable.just.
                FollowManager.getInstance().saveFollowings(users);
                // The remaining pages of 50 are loaded in the background, capped at 1000 followings.
                if (FollowRepository.this.totalCount > 50) {
                    FollowRepository followRepository = FollowRepository.this;
                    // Worked example: a total of 237 gives (237 − 1) / 50 = 4 extra pages at
                    // offsets 50 to 200. A total of 5000 is capped at 1000 and gives 999 / 50 = 19
                    // pages, with the last at offset 950. A total of 50 or less adds no pages.
                    followRepository.totalCount = Math.min(followRepository.totalCount, 1000);
                    FollowRepository.this.loadRemainingPages(uid, (FollowRepository.this.totalCount - 1) / 50);
                }
                return Observable.just(Boolean.valueOf(true));
            }

            @Override
            public Observable<? extends Boolean> call(ModelHttpResponse<UserFollowingOrFanListModel> response) {
                return handleFirstPage(response);
            }
        });
    }

    /**
     * range(1, pages) emits 1..pages synchronously, and each loadPage subscribes its own request
     * on an io worker. The pages can therefore finish and be saved in any order, and none of them
     * is awaited before the first page's true is emitted.
     */
    private void loadRemainingPages(final int uid, int pages) {
        Observable.range(1, pages).subscribe(new Action1<Integer>() {
            public void onPage(Integer page) {
                if (page != null) {
                    FollowRepository.this.loadPage(uid, page.intValue());
                }
            }

            @Override
            public void call(Integer page) {
                onPage(page);
            }
        });
    }

    private void loadPage(final int uid, int page) {
        Observable.just(Integer.valueOf(page)).flatMap(new Func1<Integer, Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>>>() {
            public Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>> requestPage(Integer pageNumber) {
                return FollowNetManager.fetchFollowings(uid, pageNumber.intValue() * 50, null);
            }

            @Override
            public Observable<? extends ModelHttpResponse<UserFollowingOrFanListModel>> call(Integer pageNumber) {
                return requestPage(pageNumber);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<ModelHttpResponse<UserFollowingOrFanListModel>>() {
            public void onPageLoaded(ModelHttpResponse<UserFollowingOrFanListModel> response) {
                // A page whose response fails or has no data is skipped, with no retry.
                if (response != null && response.isSuccess() && response.getData() != null) {
                    FollowManager.getInstance().saveFollowings(response.getData().users);
                }
            }

            @Override
            public void call(ModelHttpResponse<UserFollowingOrFanListModel> response) {
                onPageLoaded(response);
            }
        });
    }

    /**
     * concat subscribes its sources one after another, and first(predicate) stops at the first
     * true. When followings are already cached, the fetch is never subscribed. fetchFirstPage()
     * and hasFollowings() are still called while the chain is being built. That call cancels any
     * pending refresh and runs the count at once, even when the cached data is used.
     */
    public Observable<List<UserFollowingOrFanModel>> getFollowings(final String keyword, final int start, final int count) {
        // The local query runs once any of these is true: cached followings exist,
        // the first page was loaded again, or the final fallback.
        return Observable.concat(FollowManager.getInstance().hasFollowings(), fetchFirstPage(), Observable.just(Boolean.valueOf(true))).first(new Func1<Object, Boolean>() {
            public Boolean passThrough(Object o) {
                return (Boolean) o;
            }

            @Override
            public Boolean call(Object o) {
                return passThrough(o);
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<Boolean, Observable<? extends List<UserFollowingOrFanModel>>>() {
            public Observable<? extends List<UserFollowingOrFanModel>> queryLocal(Boolean ok) {
                return FollowManager.getInstance().queryFollowings(keyword, start, count);
            }

            @Override
            public Observable<? extends List<UserFollowingOrFanModel>> call(Boolean ok) {
                return queryLocal(ok);
            }
        }).flatMap(new Func1<List<UserFollowingOrFanModel>, Observable<? extends List<UserFollowingOrFanModel>>>() {
            // Live ids are requested only for the rows this query returned (start and count), not
            // for the whole store.
            public Observable<? extends List<UserFollowingOrFanModel>> mergeAndAttachLive(final List<UserFollowingOrFanModel> list) {
                return FollowNetManager.fetchLiveIds(list).flatMap(new Func1<ModelHttpResponse<LiveIdModel>, Observable<? extends List<UserFollowingOrFanModel>>>() {
                    public Observable<? extends List<UserFollowingOrFanModel>> onLiveIds(ModelHttpResponse<LiveIdModel> response) {
                        // When the live lookup fails, the same list is still emitted without live
                        // fields.
                        if (response != null && response.isSuccess()) {
                            FollowRepository.this.mergeLiveInfo(list, response.getData());
                        }
                        return Observable.just(list);
                    }

                    @Override
                    public Observable<? extends List<UserFollowingOrFanModel>> call(ModelHttpResponse<LiveIdModel> response) {
                        return onLiveIds(response);
                    }
                });
            }

            @Override
            public Observable<? extends List<UserFollowingOrFanModel>> call(List<UserFollowingOrFanModel> list) {
                return mergeAndAttachLive(list);
            }
        });
    }

    /**
     * Runs a nested scan over lives × users. For each live record, the first user with a matching
     * id gets its living_id and live_type set in place. Because these are the same objects that
     * onLiveIds emits, callers see the changes. A live record for a uid not in the list is
     * ignored.
     */
    private void mergeLiveInfo(List<UserFollowingOrFanModel> mList, LiveIdModel liveIds) {
        if (liveIds != null && liveIds.lives != null && liveIds.lives.size() >= 1) {
            for (OnLineModel line : liveIds.lives) {
                for (UserFollowingOrFanModel userFM : mList) {
                    if (line.uid == userFM.user.id) {
                        userFM.living_id = line.liveid;
                        userFM.live_type = line.live_type;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the uid from the local store only and returns deleteById's result.
     */
    public boolean isFollowed(int uid) {
        return FollowManager.getInstance().removeFollowing(uid);
    }

    public boolean isFollowedUser(UserFollowingOrFanModel userFM) {
        // Inserts into the local store only, with no network call.
        return FollowManager.getInstance().addFollowing(userFM);
    }

    public void clearCache() {
        // Leaves totalCount and the refresh subscription untouched.
        FollowManager.getInstance().clearFollowings();
    }
}
