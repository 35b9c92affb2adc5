/*
 * Wraps the user account and relation HTTP endpoints (follow and unfollow, following, fan and
 * mutual lists, relation counts, user info, profile and portrait updates, and a phone-binding
 * check) behind static and instance methods. Each method builds an annotated ParamEntity request
 * and hands it to RxHttp or HttpClient. Query and update methods return an Observable for the
 * caller to subscribe, while the void follow, unfollow, portrait and relation-fetch methods
 * subscribe themselves. Follow and unfollow results go out through an optional
 * FollowStatusCallback, an EventManager event, a greenrobot EventBus UserStatus post and
 * FollowRepository, and they change entries in a static relation cache that getUserRelation fills.
 * Profile updates share one static LoadingDialog and refresh UserManager on success.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.entity.UserIsBindPhoneResultModel;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.helper2.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.UserStatus;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.HashMap;

import rx.Observable;

/**
 * Every field is static, so the singleton from getImpl and the static methods share the same
 * relation cache and loading dialog.
 */
public class UserInfoCtrl implements UserRelationListener {

    /**
     * Preference key for a running count that only the static followUser reads and increments.
     */
    private static final String FOLLOW_USER_TIMES = "follow_user_times";

    /**
     * The annotation supplies the endpoint path and URL builder class; the three int fields carry
     * the user id and the paging window that getFollowings copies in unchanged.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/followings", builder = InkeDefaultURLBuilder.class)
    private static class FollowsRequestParams extends ParamEntity {
        int id;
        int start;
        int count;
    }

    /**
     * Same shape as FollowsRequestParams, pointed at the fans endpoint.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/fans", builder = InkeDefaultURLBuilder.class)
    private static class UserFansRequestParams extends ParamEntity {
        int id;
        int start;
        int count;
    }

    /**
     * Same shape again, for the mutual-relation endpoint.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/mutual", builder = InkeDefaultURLBuilder.class)
    private static class UserRelationMutualRequestParams extends ParamEntity {
        public int id;
        public int start;
        public int count;
    }


    /**
     * Returns the requestWrapped Observable without subscribing; start and count pass through
     * unchecked, so paging arithmetic is the caller's job.
     */
    public static Observable<ModelHttpResponse<UserFollowingOrFanListModel>> getFollowings(
            int id, int start, int count, HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> callback) {

        FollowsRequestParams param = new FollowsRequestParams();
        param.id = id;
        param.start = start;
        param.count = count;

        return RxHttp.requestWrapped(param, new ModelHttpResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class), callback, (byte) 0);
    }

    /**
     * Same flow as getFollowings, with the fans request and the same list model type.
     */
    public static Observable<ModelHttpResponse<UserFollowingOrFanListModel>> getFans(
            int id, int start, int count, HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> callback) {

        UserFansRequestParams param = new UserFansRequestParams();
        param.id = id;
        param.start = start;
        param.count = count;

        return RxHttp.requestWrapped(param, new ModelHttpResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class), callback, (byte) 0);
    }

    /**
     * Same flow as getFollowings, with the mutual request and the same list model type.
     */
    public static Observable<ModelHttpResponse<UserFollowingOrFanListModel>> getMutual(
            int id, int start, int count, HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> callback) {

        UserRelationMutualRequestParams param = new UserRelationMutualRequestParams();
        param.id = id;
        param.start = start;
        param.count = count;

        return RxHttp.requestWrapped(param, new ModelHttpResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class), callback, (byte) 0);
    }


    /**
     * Follow request body; only the target user id is sent.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/follow", builder = InkeDefaultURLBuilder.class)
    public static class FollowReqParam extends ParamEntity {
        public int id;
    }


    /**
     * Overload with no status callback; it still increments the follow counter.
     */
    public static void followUser(UserModel userModel) {
        followUser(userModel, null);
    }




    /**
     * The stored counter is bumped before the request is sent, so it counts attempts, not
     * successful follows: a stored 4 becomes 5 even if the request later fails. The edit is
     * committed at once, then subscribing with a DefaultSubscriber starts the request.
     */
    public static void followUser(UserModel userModel, FollowStatusCallback listener) {
        int times = PreferenceCache.getInstance().getInt(FOLLOW_USER_TIMES, 0);
        PreferenceCache.getInstance().putInt(FOLLOW_USER_TIMES, ++times);
        PreferenceCache.getInstance().commitEdits();

        followUserHttp(userModel, listener).subscribe(new DefaultSubscriber("UserInfoCtrl.followUser()"));
    }

    /**
     * Sends the same request as followUser but leaves the follow counter untouched.
     */
    public void followUserNoTip(UserModel userModel, FollowStatusCallback listener) {
        followUserHttp(userModel, listener).subscribe(new DefaultSubscriber("UserInfoCtrl.followUserNoTip()"));
    }

    /**
     * Null-safe wrapper so every caller can pass an optional listener.
     */
    private static void onStart(FollowStatusCallback listener) {
        if (listener != null) {
            listener.onStart();
        }
    }


    /**
     * listener.onStart fires synchronously here, before the request is built, so it runs even if
     * the returned Observable is never subscribed.
     */
    public static Observable<ModelHttpResponse<UserRelationModel>> followUserHttp(final UserModel userModel, final FollowStatusCallback listener) {

        onStart(listener);

        HttpCallback<ModelHttpResponse<UserRelationModel>> callback = new HttpCallback<ModelHttpResponse<UserRelationModel>>() {
            @Override
            public void onSuccess(ModelHttpResponse<UserRelationModel> result) {
                // Uses the same key scheme as getUserRelation, so a relation fetched there is
                // updated in place and later cache hits see the new state.
                String userRelationKey = getUserRelationCacheKey(userModel.id);
                UserRelationModel relationModel = mUserRelationCache.get(userRelationKey);

                String status;

                // With a cached relation, the new value comes from mapFollowStatus applied to the
                // old one and is copied to userModel; with no cached entry, the user is simply
                // marked following. The event status is follow either way.
                if (relationModel != null) {
                    relationModel.relation = UserViewUtils.mapFollowStatus(relationModel.relation, true);
                    status = RelationChangeStatus.FOLLOW;
                    userModel.relation = relationModel.relation;

                }else {
                    userModel.relation = "following";
                    status = RelationChangeStatus.FOLLOW;

                }

                // Event 50102 carries the user id and the change status; unfollowUserHttp posts
                // the same event with status unfollow.
                EventManager.getInstance().post(50102, 0, userModel.id, status);

                // The true flag marks a follow; unfollowUserHttp posts false for the same user
                // model.
                de.greenrobot.event.EventBus.getDefault().post(new UserStatus(true, userModel));
                if (listener != null) {
                    listener.onFollowStatus(true);
                }

                // model.user is the same object as userModel, so it keeps userModel.relation as
                // set above, including the value mapped from the cache.
                UserFollowingOrFanModel model = new UserFollowingOrFanModel();
                model.relation = "following";
                model.user = userModel;
                FollowRepository.getInstance().isFollowedUser(model);
            }

            @Override
            public void onFail(int code, String errstring) {

                // On failure the listener hears onFail first, before any toast or onFollowStatus.
                if (listener != null) {
                    listener.onFail();
                }

                // Decides what onFollowStatus reports: only code 1503 reports true, every other
                // non-zero code reports false.
                boolean followedResult = false;

                // Codes 1501, 1502 and 1503 toast the server's message, 0 and 1104 stay silent,
                // and any other code toasts the local ErrorMessages text, or nothing when that
                // lookup is empty.
                switch (code) {
                    case 1503:
                        ToastUtils.show(errstring);
                        followedResult = true;
                        break;
                    case 1501:
                        ToastUtils.show(errstring);
                        break;
                    case 1502:
                        ToastUtils.show(errstring);
                        break;
                    case 0:
                        break;
                    case 1104:
                        break;
                    default:
                        String errorString = ErrorMessages.getErrorMessage(code);
                        if (!TextUtils.isEmpty(errorString)) {
                            ToastUtils.show(errorString);
                        }
                        break;
                }

                // Code 0 skips onFollowStatus, so the listener gets onFail only. Example: code
                // 1501 gives onFail, a toast of errstring, then onFollowStatus(false).
                if (code != 0 && listener != null) {
                    listener.onFollowStatus(followedResult);
                }
            }
        };

        FollowReqParam param = new FollowReqParam();
        param.id = userModel.id;
        // Sent through requestPost, unlike the list and info queries, which use requestWrapped.
        return RxHttp.requestPost(param, new ModelHttpResponse<>(UserRelationModel.class), callback, (byte) 0);

    }

    /**
     * Unfollow request body; only the target user id is sent.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/unfollow", builder = InkeDefaultURLBuilder.class)
    public static class UnfollowReqParam extends ParamEntity {
        public int id;
    }

    /**
     * Overload with no status callback.
     */
    public void unfollowUser(UserModel userModel) {
        unfollowUser(userModel, null);
    }

    /**
     * Subscribes right away so the unfollow request starts on this call.
     */
    public void unfollowUser(UserModel userModel, FollowStatusCallback listener) {

        unfollowUserHttp(userModel, listener).subscribe(new DefaultSubscriber("UserInfoCtrl.unfollowUser() error"));

    }

    /**
     * As in followUserHttp, onStart fires synchronously before the request is built.
     */
    public static Observable<ModelHttpResponse<BaseModel>> unfollowUserHttp(final UserModel userModel, final FollowStatusCallback listener) {

        onStart(listener);

        HttpCallback<ModelHttpResponse<BaseModel>> callback = new HttpCallback<ModelHttpResponse<BaseModel>>() {
            @Override
            public void onSuccess(ModelHttpResponse<BaseModel> result) {

                // Flips a cached relation with mapFollowStatus(..., false). With no cached entry
                // nothing is changed, and userModel.relation is left as it was, unlike the follow
                // path.
                String userRelationKey = getUserRelationCacheKey(userModel.id);
                UserRelationModel relationModel = mUserRelationCache.get(userRelationKey);
                if (relationModel != null) {
                    relationModel.relation = UserViewUtils.mapFollowStatus(relationModel.relation, false);
                }
                // Order differs from the follow path: the listener hears false before the
                // EventManager and EventBus posts.
                if (listener != null) {
                    listener.onFollowStatus(false);
                }

                EventManager.getInstance().post(50102, 0, userModel.id, RelationChangeStatus.UNFOLLOW);

                de.greenrobot.event.EventBus.getDefault().post(new UserStatus(false, userModel));

                // FollowRepository is told only the user id here, while the follow path passes a
                // whole model.
                FollowRepository.getInstance().isFollowed(userModel.id);
            }

            @Override
            public void onFail(int code, String errstring) {

                if (listener != null) {
                    listener.onFail();
                }

                // On failure the user is assumed still followed: onFollowStatus reports true for
                // every non-zero code except 1104, which reports false.
                boolean followedResult = true;

                // Codes 1502, 1104 and 0 show no toast. Any other code shows the ErrorMessages
                // text or, when that is empty, the server errstring; for example, a code with no
                // local text toasts errstring and reports true.
                switch (code) {
                    case 1502:
                        break;
                    case 1104:
                        followedResult = false;

                        break;
                    case 0:
                        break;

                    default:
                        String errorString = ErrorMessages.getErrorMessage(code);
                        if (!TextUtils.isEmpty(errorString)) {
                            ToastUtils.show(errorString);
                        } else {
                            ToastUtils.show(errstring);
                        }
                        break;
                }

                // As with follow, code 0 leaves the listener with onFail only.
                if (code != 0 && listener != null) {
                    listener.onFollowStatus(followedResult);
                }
            }
        };

        UnfollowReqParam param = new UnfollowReqParam();
        param.id = userModel.id;

        return RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), callback, (byte) 0);
    }


    /**
     * Query defaults are: album included, with_skill 1 and an empty live id.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/info", builder = InkeDefaultURLBuilder.class)
    private static class UserInfoReqParam extends ParamEntity {
        public int id;
        public boolean with_album = true;
        public int with_skill = 1;
        public String live_id = "";
    }

    /**
     * With a null callback, the result goes to RefreshUserInfoCallback, which stores the returned
     * user in UserManager; a supplied callback gets the result and nothing here touches
     * UserManager.
     */
    public static Observable<ModelHttpResponse<UserResultModel>> getUserInfo(HttpCallback<ModelHttpResponse<UserResultModel>> httpBack, int userId, String liveId) {

        UserInfoReqParam param = new UserInfoReqParam();
        param.id = userId;
        param.with_album = true;
        param.live_id = liveId;

        ModelHttpResponse<UserResultModel> response = new ModelHttpResponse<UserResultModel>(UserResultModel.class);

        if (httpBack == null) {
            return RxHttp.requestWrapped(param, response, new RefreshUserInfoCallback(), (byte) 0);
        }

        return RxHttp.requestWrapped(param, response, httpBack, (byte) 0);
    }


    /**
     * Passes an empty live id, the same as the field default.
     */
    public static Observable<ModelHttpResponse<UserResultModel>> getUserInfo(HttpCallback<ModelHttpResponse<UserResultModel>> httpBack, int userId) {
        return getUserInfo(httpBack, userId, "");
    }


    /**
     * Default getUserInfo callback that refreshes the stored current user.
     */
    private static class RefreshUserInfoCallback implements HttpCallback<ModelHttpResponse<UserResultModel>> {

        @Override
        public void onSuccess(ModelHttpResponse<UserResultModel> result) {

            // Each missing link stops at a different point: a null result or null data skips both
            // the update and event 50103, while a null user still posts the event.
            if (result == null) return;
            UserResultModel resultModel = result.getData();
            if (resultModel == null) return;
            UserModel userModel = resultModel.user;
            if (userModel != null) {
                UserManager.getInstance().updateUser(userModel);
            }
            EventManager.getInstance().post(50103, 1, 0, null);
        }

        @Override
        public void onFail(int code, String errmsg) {
            if (TextUtils.isEmpty(errmsg) && StringUtils.isEmpty(ErrorMessages.getErrorMessage(code))) {
                errmsg = ContextUtils.getString(R.string.operation_failure);
            }

            ToastUtils.show("数据请求失败，请稍后再试～");
        }


    }


    /**
     * Request for a user's relation counts; only the id is sent.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/numrelations", builder = InkeDefaultURLBuilder.class)
    private static class RelationNumReqParam extends ParamEntity {
        public int id;
    }


    /**
     * Returns the requestWrapped Observable unsubscribed; httpBack receives the decoded counts.
     */
    public static Observable<ModelHttpResponse<UserNumrelationsModel>> getRelationNum(HttpCallback<ModelHttpResponse<UserNumrelationsModel>> httpBack, int id) {

        RelationNumReqParam param = new RelationNumReqParam();
        param.id = id;

        return RxHttp.requestWrapped(param, new ModelHttpResponse<UserNumrelationsModel>(UserNumrelationsModel.class), httpBack, (byte) 0);
    }

    /**
     * gender and verified are Integer rather than int, so they can be left null.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/update_info", builder = InkeDefaultURLBuilder.class)
    private static class UpdateUserInfoParam extends ParamEntity {
        public String nick;
        public Integer gender;
        public String portrait;
        public Integer verified;
        public String verified_reason;
        public String location;
        public String description;
        public String birth;
    }

    /**
     * Copies every argument, nulls included, into the update_info request and returns it
     * unsubscribed.
     */
    public Observable<ModelHttpResponse<BaseModel>> updateUserInfo(HttpCallback<ModelHttpResponse<BaseModel>> callback,
                                                        String nick, Integer gender, String portrait, Integer verified, String verified_reason, String location, String description, String birth) {

        UpdateUserInfoParam param = new UpdateUserInfoParam();
        param.nick = nick;
        param.gender = gender;
        param.portrait = portrait;
        param.verified = verified;
        param.verified_reason = verified_reason;
        param.location = location;
        param.description = description;
        param.birth = birth;

        return RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Holder idiom: INSTANCE is built when getImpl first touches HolderClass, and JVM class
     * initialization makes that happen once.
     */
    private final static class HolderClass {
        private final static UserInfoCtrl INSTANCE = new UserInfoCtrl();
    }

    public static UserInfoCtrl getImpl() {
        return HolderClass.INSTANCE;
    }


    /**
     * id is a String here; getUserRelation converts the int id with String.valueOf.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/relation", builder = InkeDefaultURLBuilder.class)
    public static class GetUserRelationParam extends ParamEntity {
        public String id;
    }

    private static final String USER_RELATION_PREFIX = "USER_RELATION_PREFIX";
    /**
     * Keyed by getUserRelationCacheKey; getUserRelation fills it, and follow and unfollow success
     * change its entries in place.
     */
    private static HashMap<String, UserRelationModel> mUserRelationCache = new HashMap<>();


    /**
     * Stores null rather than removing the key. A lookup then returns null, so the next
     * getUserRelation skips the immediate cached delivery and follow takes its no-cache branch.
     */
    public static void clearUserRelationCache(int userId) {
        String userRelationKey = getUserRelationCacheKey(userId);
        mUserRelationCache.put(userRelationKey, null);
    }

    /**
     * Hands over any cached relation at once, then always requests a fresh one, so the handler can
     * get onRelationLoaded twice: cached first, network second.
     */
    public void getUserRelation(final RelationCallback outHandler, int userId) {


        final String cacheKey = getUserRelationCacheKey(userId);
        UserRelationModel relationModel = mUserRelationCache.get(cacheKey);
        if (relationModel != null) {
            outHandler.onRelationLoaded(relationModel);
        }

        HttpCallback<ModelHttpResponse<UserRelationModel>> callback = new HttpCallback<ModelHttpResponse<UserRelationModel>>() {

            @Override
            public void onSuccess(ModelHttpResponse<UserRelationModel> result) {
                UserRelationModel userRelationModel = result.getData();
                // A null payload is ignored: the handler gets neither onRelationLoaded nor
                // onRelationError, and the cache keeps its old entry.
                if (userRelationModel == null) {
                    return;
                }

                if (outHandler != null) {
                    outHandler.onRelationLoaded(userRelationModel);
                }
                // Replaces the cached object after the handler runs; later follow and unfollow
                // changes apply to this new instance.
                mUserRelationCache.put(cacheKey, userRelationModel);
            }

            @Override
            public void onFail(int code, String errstr) {
                if (outHandler != null) {
                    outHandler.onRelationError(code, errstr);
                }
            }
        };

        GetUserRelationParam param = new GetUserRelationParam();
        param.id = String.valueOf(userId);

        ModelHttpResponse<UserRelationModel> response = new ModelHttpResponse<UserRelationModel>(UserRelationModel.class);

        // Goes through HttpClient directly and starts the request here with an empty subscribe().
        HttpClient.getInstance(ContextUtils.getContext()).send(param, response, callback, (byte) 0).subscribe();
    }


    /**
     * The prefix plus the decimal id; for example, id 42 gives USER_RELATION_PREFIX42.
     */
    private static String getUserRelationCacheKey(int userId) {
        String userRelationKey = new StringBuilder(USER_RELATION_PREFIX).append(userId).toString();
        return userRelationKey;
    }

    /**
     * Follows the creator of RoomManager's current live. It returns without any feedback when
     * context is null, the user is not logged in, there is no current user, or the live or its
     * creator is missing.
     */
    public static void followClick(String where, final Context context) {
        if (context == null) {
            return;
        }

        if (!UserManager.getInstance().isLogin(context)) {
            return;
        }

        if (UserManager.getInstance().getUser() == null || RoomManager.ins().currentLive == null || RoomManager.ins().currentLive.creator == null) {
            return;
        }
        // Uses the static followUser, so the follow counter increments too. Only onFail gives
        // feedback, a follow_fail toast, and it fires for every failure, code 0 included.
        followUser(RoomManager.ins().currentLive.creator, new FollowStatusCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail() {
                ToastUtils.show(ContextUtils.getString(R.string.follow_fail));
            }

            @Override
            public void onFollowStatus(boolean unfollowSucc) {

            }
        });
    }

    /**
     * Uses a callback with no dialog and a null optype, so the sent optype depends only on
     * description.
     */
    public static Observable<ModelHttpResponse<UserModifyResult>> updateUserProfile(UserInfoEditParam userInfo) {
        HttpCallback<ModelHttpResponse<UserModifyResult>> callback = new ChangeUserInfoCallback(null, false, null);
        return updateUserProfile(callback, userInfo, null);
    }

    public static Observable<ModelHttpResponse<UserModifyResult>> updateUserProfile(HttpCallback<ModelHttpResponse<UserModifyResult>> callback,
                                                                         UserInfoEditParam userInfo) {
        return updateUserProfile(callback, userInfo, null);
    }

    /**
     * At least one of portrait, album1 or album2 must be non-empty, or a toast shows and nothing
     * is sent. With showLoading, any earlier shared dialog is dismissed and replaced before the
     * request, and the callback built with the same flag dismisses it on success or failure.
     */
    public static void updateUserPortrait(Context context, boolean showLoading,
                                          String tipsString, String portrait, String album1, String album2, String optype) {
        if (TextUtils.isEmpty(portrait) && TextUtils.isEmpty(album1) && TextUtils.isEmpty(album2)) {
            ToastUtils.show(ContextUtils.getString(R.string.userhome_empty_portrait_url));
            return;
        }
        if (showLoading) {
            UserViewUtils.dismissSafely(loadingDialog);
            loadingDialog = new LoadingDialog(context);
            // Falls back to the default updating-info text when no tips string is given.
            loadingDialog.setSubtitle(TextUtils.isEmpty(tipsString)
                    ? ContextUtils.getString(R.string.userhome_updating_userinfo) : tipsString);
            loadingDialog.show();
        }
        UserInfoEditParam userInfo = new UserInfoEditParam();
        userInfo.setPortrait(portrait);
        userInfo.setAlbum1(album1);
        userInfo.setAlbum2(album2);
        ChangeUserInfoCallback callback = new ChangeUserInfoCallback(context, showLoading, tipsString);
        updateUserProfile(callback, userInfo, optype).subscribe();
    }

    /**
     * Checks only portrait; albums are never set on this path.
     */
    public static void updateUserPortrait(HttpCallback<ModelHttpResponse<UserModifyResult>> callback, String portrait, String optype) {
        if (TextUtils.isEmpty(portrait)) {
            ToastUtils.show(ContextUtils.getString(R.string.userhome_empty_portrait_url));
            return;
        }
        UserInfoEditParam userInfo = new UserInfoEditParam();
        userInfo.setPortrait(portrait);
        updateUserProfile(callback, userInfo, optype).subscribe();
    }

    /**
     * Copies every UserInfoEditParam field into the update_profile request. A null info becomes a
     * default instance, so the request carries whatever its getters return by default.
     */
    private static Observable<ModelHttpResponse<UserModifyResult>> updateUserProfile(HttpCallback<ModelHttpResponse<UserModifyResult>> callback,
                                                                          UserInfoEditParam info, String optype) {
        if (info == null) {
            info = new UserInfoEditParam();
        }
        UpdateUserProfileParam param = new UpdateUserProfileParam();

        String nick = info.getNick();
        int gender = info.getGender();
        int isVarified = info.getVerified();
        String varifyReason = info.getVerified_reason();
        String location = info.getLocation();
        String description = info.getDescription();
        String birth = info.getBirth();

        String emotion = info.getEmotion();
        String hometown = info.getHometown();
        String profession = info.getProfession();
        String portraitId = info.getPortrait();
        String album1 = info.getAlbum1();
        String album2 = info.getAlbum2();


        String height = info.getHeight();
        String weight = info.getWeight();
        String income = info.getIncome();
        String appointment = info.getAppointment();
        String liveStatus = info.getLiveStatus();
        String cohabit = info.getCohabit();
        String estate = info.getEstate();
        String car = info.getCar();

        param.nick = info.getNick();

        if (nick != null) {
            param.optype = "set";
        }
        // -1 from getGender or getVerified means not set and leaves the matching Integer field
        // null.
        if (-1 != gender) {
            param.gender = gender;
        }
        param.portrait = portraitId;
        if (-1 != isVarified) {
            param.verified = isVarified;
        }
        param.verified_reason = varifyReason;
        param.location = location;
        param.description = description;
        param.birth = birth;

        param.emotion = emotion;
        param.hometown = hometown;
        param.profession = profession;
        param.portrait = portraitId;
        param.album1 = album1;
        param.album2 = album2;

        param.high = height;
        param.weight = weight;
        param.annual_income = income;
        param.appointment = appointment;
        param.live_status = liveStatus;
        param.cohabitation_beformarry = cohabit;
        param.haveselfhouse = estate;
        param.haveselfcar = car;

        // This decides optype in every case: a null description uses the optype argument, an empty
        // one sends del, and any other text sends set. For example, updateUserPortrait with no
        // description sends the optype it was given.
        if (description != null) {
            if (description.equals("")) {
                param.optype = "del";
            } else {
                param.optype = "set";
            }
        } else {
            param.optype = optype;
        }

        return RxHttp.requestPost(param, new ModelHttpResponse<>(UserModifyResult.class), callback, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/update_profile", builder = InkeDefaultURLBuilder.class)
    private static class UpdateUserProfileParam extends ParamEntity {
        public String nick;
        public Integer gender;
        public String portrait;
        public Integer verified;
        public String verified_reason;
        public String location;
        public String description;
        public String birth;
        public String optype;
        public String emotion;
        public String hometown;
        public String profession;
        public String album1;
        public String album2;

        public String high;
        public String weight;
        public String annual_income;
        public String appointment;
        public String live_status;
        public String cohabitation_beformarry;
        public String haveselfhouse;
        public String haveselfcar;
    }

    /**
     * A single dialog shared by all portrait updates; a new call dismisses the previous one before
     * showing its own.
     */
    private static LoadingDialog loadingDialog;

    /**
     * 修改个人资料回调
     */
    private static class ChangeUserInfoCallback implements HttpCallback<ModelHttpResponse<UserModifyResult>> {
        /**
         * Set from showLoading; when true, both success and failure dismiss the shared
         * loadingDialog.
         */
        private boolean needLoadingDialog = false;

        public ChangeUserInfoCallback(Context context, boolean showLoading, String tipsString) {
            this.needLoadingDialog = showLoading;
        }

        @Override
        public void onSuccess(ModelHttpResponse<UserModifyResult> result) {
            // The dialog is dismissed before the null checks, so a response without data still
            // closes it.
            if (needLoadingDialog) {
                UserViewUtils.dismissSafely(loadingDialog);
            }

            if (result == null) return;
            UserModifyResult modifyResult = result.getData();
            if (modifyResult == null) return;
            UserModel user = modifyResult.getUser();
            if (user != null) {
                UserManager.getInstance().updateUser(user);
            }

            EventManager.getInstance().post(50103, 1, 0, null);
        }

        @Override
        public void onFail(int code, String errmsg) {
            // Picks the message: code 982 uses userhome_sensitive_word_error; otherwise the server
            // message, then the ErrorMessages text, then operation_failure.
            if (982 == code) {
                errmsg = ContextUtils.getString(R.string.userhome_sensitive_word_error);
            } else if (TextUtils.isEmpty(errmsg)) {
                errmsg = ErrorMessages.getErrorMessage(code);
                if (StringUtils.isEmpty(errmsg)) {
                    errmsg = ContextUtils.getString(R.string.operation_failure);
                }
            }
            ToastUtils.show(errmsg);
            if (needLoadingDialog) {
                UserViewUtils.dismissSafely(loadingDialog);
            }
        }
    }

    /**
     * Status strings carried by event 50102 for follow and unfollow.
     */
    private static final class RelationChangeStatus {
        public static final String FOLLOW = "follow";
        public static final String UNFOLLOW = "unfollow";
    }

    /**
     * Takes no parameters; unlike the other requests it uses InkeURLBuilder and sets reTry.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/user/account/phone_is_bind",reTry =true, builder = InkeURLBuilder.class)
    private static class UserPhoneIsBindParam extends ParamEntity {

    }

    /**
     * Passes no callback, so the result is read only through the returned Observable.
     */
    public static Observable<ModelHttpResponse<UserIsBindPhoneResultModel>> getIsBindPhone() {
        UserPhoneIsBindParam param = new UserPhoneIsBindParam();
        return RxHttp.requestWrapped(param,new ModelHttpResponse<UserIsBindPhoneResultModel>(UserIsBindPhoneResultModel.class), null, (byte) 0);
    }
}
