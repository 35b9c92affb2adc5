/*
 * Static gateway for user profile network calls: each public method fills a request parameter
 * object whose RequestInfo annotation names the endpoint, sends it with RxHttp, and maps the
 * parsed response model into the value callers need. Block, unblock and block-state checks turn
 * errors into false instead of failing, and the block and unblock results are also broadcast on
 * EventBus as IntPair events. The gift query falls back to a shared, lazily built list of local
 * placeholder gifts when the server returns none.
 */
package com.quavatro.cyvozo.business.user.account;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.IntPair;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftModel;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileRepository {

    /**
     * Drawable ids for the placeholder gifts; getDefaultGifts makes one bean per entry, so five
     * beans in total.
     */
    private static int[] defaultGiftResIds = new int[] {R.drawable.ic_user_gift_def_1, R.drawable.ic_user_gift_def_2,
                                            R.drawable.ic_user_gift_def_3, R.drawable.ic_user_gift_def_4,
                                            R.drawable.ic_user_gift_def_5};
    /**
     * Built on the first getDefaultGifts call and then returned to every caller as the same list.
     */
    private static List<UserGiftBean> cachedGifts = null;

    @RequestInfo(
            path = "App_HOST/api/user/info",
            builder = InkeURLBuilder.class)
    private static class UserModelParam extends ParamEntity {
        public int id;
        public boolean with_album = true;
        public int with_skill = 1;
    }
    @RequestInfo(
            path = "App_HOST/api/gift/user_statistic",
            builder = InkeURLBuilder.class)
    private static class UserGiftsParam extends ParamEntity {
        public int other_uid;
    }

    /**
     * 根据id获取用户信息
     */
    public static Observable<UserModel> getUserProfile(final int id) {
        UserModelParam param = new UserModelParam();
        param.id = id;
        param.with_album = true;

        // The map step emits only the user field of the parsed UserResultModel.
        return RxHttp.request(param, new ModelResponseHandler(UserResultModel.class), null, (byte) 0)
                .map(response -> extractUser(response));
    }

    private static UserModel extractUser(ModelResponseHandler response) {
        UserResultModel result = (UserResultModel) response.getModel();
        return result.user;
    }

    public static Observable<List<UserGiftBean>> getUserGifts(final int other_uid) {
        UserGiftsParam gp = new UserGiftsParam();
        gp.other_uid = other_uid;
        return RxHttp.request(gp, new ModelResponseHandler(UserGiftModel.class), null, (byte) 0)
                .map(response -> extractGifts(response));
    }

    /**
     * Any exception while reading the gift list, such as a model of another type or a null model,
     * is swallowed and treated as no gifts. Example: a null or empty list yields the five local
     * placeholders from getDefaultGifts, while a list holding one gift is returned as is.
     */
    private static List extractGifts(ModelResponseHandler response) {
        List list = null;
        try {
            list = ((UserGiftModel) response.getModel()).gift;
        } catch (Exception e) {
        }
        return list == null || list.isEmpty() ? getDefaultGifts() : list;
    }

    /**
     * 取消关注用户
     */
    public static Observable<ModelResponseHandler<BaseModel>> unfollowUser(final int id) {
        UserInfoCtrl.UnfollowReqParam param = new UserInfoCtrl.UnfollowReqParam();
        param.id = id;

        // Returns the raw handler so the caller checks success itself; unlike the block calls,
        // errors are not converted here.
        return RxHttp.requestPost(param, new ModelResponseHandler<BaseModel>(BaseModel.class), null, (byte) 0);
    }


    /**
     * 关注某个用户
     */
    public static Observable<ModelResponseHandler<UserRelationModel>> followUser(final int id) {
        UserInfoCtrl.FollowReqParam param = new UserInfoCtrl.FollowReqParam();
        param.id = id;

        return RxHttp.requestPost(param, new ModelResponseHandler<UserRelationModel>(UserRelationModel.class), null, (byte) 0);
    }

    @RequestInfo(path = "App_HOST/api/user/blackstat", builder = InkeURLBuilder.class)
    private static class BlockStateParam extends ParamEntity {
        String ids;
    }
    /**
     * Emits true only when the server reports the state as blacklist or mutual, and false for any
     * other state or any error.
     */
    public static Observable<Boolean> checkBlocked(final int id) {
        BlockStateParam param = new BlockStateParam();
        param.ids = String.valueOf(id);

        return RxHttp.request(param, new ModelResponseHandler(RootBlackStateModel.class), null, (byte) 0)
                .map(response -> parseBlackState(response))
                .onErrorResumeNext(e -> blackStateFallback(e));
    }

    private static Boolean parseBlackState(ModelResponseHandler response) {
        RootBlackStateModel m = (RootBlackStateModel) response.getModel();
        // Only the first entry is read, matching the single id sent; an empty list throws inside
        // map, and that error then ends in the false fallback.
        String stat = m.getUser().get(0).stat;

        return TextUtils.equals(stat, "blacklist")
                || TextUtils.equals(stat, "mutual");
    }

    private static Observable<Boolean> blackStateFallback(Throwable e) {
        return Observable.just(false);
    }

    @RequestInfo(path = "App_HOST/api/user/black", builder = InkeURLBuilder.class)
    private static class BlockParam extends ParamEntity {
        ArrayList<Integer> id;
        String liveid;
    }
    /**
     * The request is subscribed on the io scheduler and its result is observed on the main thread.
     * Failures, including a model whose isSuccess call throws inside map, reach the subscriber as
     * false rather than as an error.
     */
    public static Observable<Boolean> blockUser(final int id) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(id);

        BlockParam entity = new BlockParam();
        entity.id = ids;
        entity.liveid = "";

        // doOnNext sits before observeOn, so the events are posted on the thread that emits the
        // result, not necessarily the main thread.
        return RxHttp.requestPost(entity, new ModelResponseHandler<BaseModel>(BaseModel.class), null, (byte) 0)
                .subscribeOn(Schedulers.io())
                .map(response -> blockResult(response))
                .onErrorResumeNext(e -> blockError(e))
                .doOnNext(b -> onBlockResult(id, b))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Boolean blockResult(ModelResponseHandler response) {
        return response.getModel().isSuccess();
    }

    private static Observable<Boolean> blockError(Throwable e) {
        return Observable.just(false);
    }

    /**
     * Publishes the outcome as IntPair(code, id): code 0 on success and 1 on failure, and a
     * successful block also calls FollowRepository.isFollowed for the same id. Example:
     * successfully blocking uid 42 posts IntPair(0, 42).
     */
    private static void onBlockResult(int id, Boolean b) {
        if(b) {
            EventBus.getDefault().post(new IntPair(0, id));
            FollowRepository.getInstance().isFollowed(id);
        } else {
            EventBus.getDefault().post(new IntPair(1, id));
        }
    }

    @RequestInfo(path = "App_HOST/api/user/delblack", builder = InkeURLBuilder.class)
    private static class UnBlockParam extends ParamEntity {
        ArrayList<Integer> id;
    }
    /**
     * Uses the same error-to-false pattern as blockUser, but applies no schedulers, so the
     * threading is whatever RxHttp.requestPost gives.
     */
    public static Observable<Boolean> unblockUser(final int id) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(id);

        UnBlockParam param = new UnBlockParam();
        param.id = ids;

        return RxHttp.requestPost(param, new ModelResponseHandler<BaseModel>(BaseModel.class), null, (byte) 0)
                .map(response -> unblockResult(response))
                .onErrorResumeNext(e -> unblockError(e))
                .doOnNext(b -> onUnblockResult(id, b));
    }

    private static Boolean unblockResult(ModelResponseHandler response) {
        return response.getModel().isSuccess();
    }

    private static Observable<Boolean> unblockError(Throwable e) {
        return Observable.just(false);
    }

    /**
     * Unblock outcomes use code 3 for success and 4 for failure, distinct from the block codes 0
     * and 1.
     */
    private static void onUnblockResult(int id, Boolean b) {
        if(b) {
            EventBus.getDefault().post(new IntPair(3, id));
        } else {
            EventBus.getDefault().post(new IntPair(4, id));
        }
    }

    @RequestInfo(path = "App_HOST/api/current/live", builder = InkeURLBuilder.class)
    public static class UserLiveRoomParam extends ParamEntity {
        public int other_uid;

    }
    /**
     * Emits the data field of the parsed UserRelationRoomModel; errors pass through unchanged.
     */
    public static Observable<UserRelationRoomModel.UserRelationRoomData> getLiveRoom(int other_uid) {
        UserLiveRoomParam param = new UserLiveRoomParam();
        param.other_uid = other_uid;

        return RxHttp.request(param, new ModelResponseHandler(UserRelationRoomModel.class), null, (byte) 0)
                .map(response -> extractLiveRoom(response));
    }

    private static UserRelationRoomModel.UserRelationRoomData extractLiveRoom(ModelResponseHandler response) {
        return ((UserRelationRoomModel) response.getModel()).data;
    }

    @RequestInfo(path = "App_HOST/api/user/relation/relation", builder = InkeURLBuilder.class)
    private static class RelationParam extends ParamEntity {
        public String id;
    }

    /**
     * The uid is sent as a string id, and the parsed model itself is emitted after a cast.
     */
    public static Observable<UserRelationModel> getRelation(int targetUid) {
        RelationParam param = new RelationParam();
        param.id = String.valueOf(targetUid);

        return RxHttp.request(param, new ModelResponseHandler(UserRelationModel.class), null, (byte) 0)
                .map(response -> (UserRelationModel) response.getModel());
    }

    /**
     * Lazily fills the cache once: each resource id becomes a local bean with num 0, in array
     * order. Later calls return that same list, so any change one caller makes to it is seen by
     * every later caller.
     */
    private static List<UserGiftBean> getDefaultGifts() {
        if (cachedGifts == null) {
            cachedGifts = new ArrayList<>();
            for (int i = 0; i < defaultGiftResIds.length; i++) {
                UserGiftBean gift = new UserGiftBean();
                gift.resId = defaultGiftResIds[i];
                gift.local = true;
                gift.num = 0;
                cachedGifts.add(gift);
            }
        }
        return cachedGifts;
    }

}
