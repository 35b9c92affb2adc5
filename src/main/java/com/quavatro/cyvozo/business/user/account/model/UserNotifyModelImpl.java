/*
 * Builds and sends the HTTP requests behind notification settings and user-relationship lists
 * through RxHttp. Each request is a private ParamEntity subclass: its fields carry the parameters,
 * and its RequestInfo annotation gives the path and the URL builder. Static methods fill in one of
 * these classes and return the Observable from RxHttp.request or requestPost, leaving the
 * subscription to the caller. The two IUserNotifyModel methods subscribe themselves: one reports
 * the receive stat to a listener, and the other posts a switch action and, on success, caches the
 * new state in PreferenceCache under CHAT_SWITCH_STAT.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyStatModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.functions.Action1;

public class UserNotifyModelImpl implements IUserNotifyModel {

    private static final String TAG = UserNotifyModelImpl.class.getSimpleName();

    @UrlBuilder.RequestInfo(path = "App_HOST/notify/block", builder = InkeDefaultURLBuilder.class)
    private static class NotifyRequestParams extends ParamEntity {
        String id;
    }

    /**
     * Posts the given uid as the id field and returns the response parsed as a plain BaseModel.
     */
    public static Observable<ModelHttpResponse<BaseModel>> notifyBlock(String uid) {
        NotifyRequestParams params = new NotifyRequestParams();
        params.id = uid;

        return RxHttp.requestPost(params, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/notify/recent", builder = InkeDefaultURLBuilder.class)
    private static class NotifyRecentRequestParams extends ParamEntity {
        int start;
        int count;
    }

    /**
     * pageIndex is sent unchanged as start, not multiplied by pageSize, so pageIndex 2 with
     * pageSize 20 sends start=2, count=20.
     */
    public static Observable<ModelHttpResponse<NotifyRecentResultModel>> notifyRecent(int pageIndex, int pageSize) {
        NotifyRecentRequestParams params = new NotifyRecentRequestParams();
        params.start = pageIndex;
        params.count = pageSize;

        return RxHttp.request(params, new ModelHttpResponse(NotifyRecentResultModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/notify/switch", builder = InkeDefaultURLBuilder.class)
    private static class NotifySwitchRequest extends ParamEntity {
        String action;
    }

    /**
     * Posts the action to notify/switch and only returns the Observable; unlike chatSwitch, it
     * caches nothing.
     */
    public static Observable<ModelHttpResponse<BaseModel>> notifySwitch(String action) {
        NotifySwitchRequest request = new NotifySwitchRequest();
        request.action = action;

        return RxHttp.requestPost(request, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/notify/stat", builder = InkeDefaultURLBuilder.class)
    private static class NotifyStateRequest extends ParamEntity {
    }

    /**
     * The request class has no fields, so the call carries only what the URL builder adds.
     */
    public static Observable<ModelHttpResponse<NotifyStatModel>> notifyStat() {
        return RxHttp.request(new NotifyStateRequest(), new ModelHttpResponse<>(NotifyStatModel.class), null, (byte) 0);
    }

    @Override
    public void chatSwitchState(final IChatSwitchListener mChatSwitchListener) {
        // Queries the recive/stat endpoint, not notify/stat, and parses the reply as a
        // NotifyStatModel.
        RxHttp.request(new ReceiveStatRequest(), new ModelHttpResponse<>(NotifyStatModel.class), null, (byte) 0).subscribe(new Action1<ModelHttpResponse<NotifyStatModel>>() {
                                                                                                                @Override
                                                                                                                public void call(ModelHttpResponse<NotifyStatModel> response) {
                                                                                                                    // A failed response and a successful one with no
                                                                                                                    // result entity both report 1 to the listener, so
                                                                                                                    // the listener always gets a value when a response
                                                                                                                    // arrives.
                                                                                                                    if (response.isSuccess()) {
                                                                                                                        final NotifyStatModel model = response.getResultEntity();
                                                                                                                        if (model == null) {
                                                                                                                            mChatSwitchListener.getStateSetSwitch(1);
                                                                                                                            return;
                                                                                                                        }
                                                                                                                        // The server's stat is passed through unchanged,
                                                                                                                        // with no range check.
                                                                                                                        mChatSwitchListener.getStateSetSwitch(model.stat);
                                                                                                                    } else {
                                                                                                                        mChatSwitchListener.getStateSetSwitch(1);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
        );
    }

    @Override
    public void chatSwitch(final String action, final IChatSwitchListener chatSwitchListener) {
        // Uses the recive/statSwitch path, which is separate from the notify/switch path used by
        // notifySwitch.
        ReceiverSwitchRequest request = new ReceiverSwitchRequest();
        request.action = action;

        RxHttp.requestPost(request, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0).subscribe(new Action1<ModelHttpResponse<BaseModel>>() {
            @Override
            public void call(ModelHttpResponse<BaseModel> httpResponse) {
                if (httpResponse.isSuccess()) {
                    BaseModel model = httpResponse.getResultEntity();
                    // The state is cached only when the call succeeds and the body's dm_error is
                    // 0; otherwise the stored value is left as it was.
                    if (model != null && model.dm_error == 0) {
                        // Any action other than exactly "on", including null, stores 0; for
                        // example, "off" stores 0 and "on" stores 1.
                        if ("on".equals(action)) {
                            // Each branch commits right after its put, so the edit is not left
                            // pending.
                            PreferenceCache.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                            PreferenceCache.getInstance().commitEdits();
                        } else {
                            PreferenceCache.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                            PreferenceCache.getInstance().commitEdits();
                        }
                    }

                }
            }
        });

    }

    /**
     * Has no parameters; the path alone selects the receive stat.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/recive/stat", builder = InkeDefaultURLBuilder.class)
    private static class ReceiveStatRequest extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/recive/statSwitch", builder = InkeDefaultURLBuilder.class)
    private static class ReceiverSwitchRequest extends ParamEntity {
        String action;
    }

    /**
     * Same followings path as ReqUserRelationFollowParam, but it also sends a fixed scene of
     * "messageList".
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/followings", builder = InkeDefaultURLBuilder.class)
    private static class ReqUserLiveFollowParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
        public String scene = "messageList";
    }

    /**
     * The start, count and id values are copied straight into the request; nothing is changed or
     * checked.
     */
    public static Observable<ModelHttpResponse<UserRelationshipEntity>> getLiveFollowList(int start, int count, int id) {
        ReqUserLiveFollowParam param = new ReqUserLiveFollowParam();
        param.count = count;
        param.start = start;
        param.id = id;
        return RxHttp.request(param, new ModelHttpResponse(UserRelationshipEntity.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/mutual", builder = InkeDefaultURLBuilder.class)
    private static class ReqUserRelationFriendParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
    }

    /**
     * Same path as ReqUserLiveFollowParam, but without a scene field.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/followings", builder = InkeDefaultURLBuilder.class)
    private static class ReqUserRelationFollowParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/relation/fans", builder = InkeDefaultURLBuilder.class)
    private static class ReqUserRelationFansParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
    }

    /**
     * Picks a request class by relationType and sends end as the count field, so "fans_type" with
     * start 0, end 20 and id 5 queries relation/fans with start=0, count=20, id=5.
     */
    public static Observable<ModelHttpResponse<UserRelationshipEntity>> getRelationshipList(int page, String relationType, int start, int end, int id) {
        // One response template is shared by all branches; only one branch runs per call.
        ModelHttpResponse c = new ModelHttpResponse<>(UserRelationshipEntity.class);
        if ("friend_type".equals(relationType)) {//好友
            ReqUserRelationFriendParam param = new ReqUserRelationFriendParam();
            param.count = end;
            param.start = start;
            param.id = id;
            return RxHttp.request(param, c, null, (byte) 0);

        } else if ("follow_type".equals(relationType)) {//关注
            ReqUserRelationFollowParam param = new ReqUserRelationFollowParam();
            param.count = end;
            param.start = start;
            param.id = id;
            return RxHttp.request(param, c, null, (byte) 0);
        } else if ("fans_type".equals(relationType)) {//粉丝
            ReqUserRelationFansParam param = new ReqUserRelationFansParam();
            param.count = end;
            param.start = start;
            param.id = id;
            return RxHttp.request(param, c, null, (byte) 0);
        }
        //返回好友关系列表数据
        ReqUserRelationFriendParam param = new ReqUserRelationFriendParam();
        param.count = end;
        param.start = start;
        param.id = id;
        return RxHttp.request(param, c, null, (byte) 0);
    }

    /**
     * Callback that receives the chat switch state read by chatSwitchState.
     */
    public interface IChatSwitchListener {
        void getStateSetSwitch(int switchState);
    }
}
