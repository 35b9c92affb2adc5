/*
 * Builds the blacklist HTTP requests as Observables: a state query for ids passed as one string, a
 * paged list load, an add and a delete. Each request is a private ParamEntity subclass. Its
 * RequestInfo annotation gives the path, retry flag and URL builder, and its fields carry the
 * values. RxHttp receives that object with a ModelHttpResponse naming the model class to parse,
 * plus the caller's callback. gotoChatRoom chains a state query to opening a chat, taking the
 * chat's black flag from the first returned user's stat.
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import rx.Observable;

/**
 * The type Black manager.
 */
public final class BlackManager {
    private final static String TAG = BlackManager.class.getSimpleName();

    private static BlackManager instance = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public synchronized static BlackManager getInstance() {
        // Lazily creates the single shared instance. The method is synchronized so concurrent
        // first calls cannot create two.
        if (instance == null) {
            instance = new BlackManager();
        }
        return instance;
    }

    private BlackManager() {
    }

    /**
     * Goto chat room.
     *
     * @param context  the context
     * @param userId   the user id
     * @param position the position
     */
    public void gotoChatRoom(final Context context, final long userId, final int position) {
        // The callback is built first and passed into queryBlackState. If the request fails,
        // onFail does nothing and no chat is opened.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                handleBlackState((ModelHttpResponse<RootBlackStateModel>) response);
            }

            /**
             * Opens the chat with the black-list state of the first returned user.
             *
             * @param response the response
             */
            public void handleBlackState(ModelHttpResponse<RootBlackStateModel> response) {
                // A null response, null model, or null or empty user list ends the handler without
                // opening the chat.
                if (response == null) {
                    return;
                }
                RootBlackStateModel mRootBlackStateModel = response.getModel();
                if (mRootBlackStateModel == null) {
                    return;
                }
                if (CollectionUtils.isEmpty(mRootBlackStateModel.getUser())) {
                    return;
                }
                // The cast relies on the parsed user field being an ArrayList.
                ArrayList<BlackStateUser> mBlackStateUser = (ArrayList<BlackStateUser>) mRootBlackStateModel.getUser();
                boolean isBlackState = false;
                // Only the first entry is read. stat "defriend" or "mutual" gives true, while
                // "blacklist", "normal" and any other value leave it false. For example, stat
                // "mutual" opens the chat with isBlackState true.
                if (mBlackStateUser.get(0).stat.equals("blacklist")) {
                    isBlackState = false;
                } else if (mBlackStateUser.get(0).stat.equals("defriend")) {
                    isBlackState = true;
                } else if (mBlackStateUser.get(0).stat.equals("normal")) {
                    isBlackState = false;
                } else if (mBlackStateUser.get(0).stat.equals("mutual")) {
                    isBlackState = true;
                }
                // The context, user id and position come from gotoChatRoom's arguments, captured
                // by the anonymous callback.
                DMGT.openChatByUserId(context, userId, position, isBlackState);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        };
        // The user id is sent as its decimal string, so 12345 becomes "12345". A labelled
        // DefaultSubscriber subscribes to the request.
        queryBlackState(String.valueOf(userId), callback).subscribe(new DefaultSubscriber("BlackManager gotoChatRoomActivity()"));
    }

    /**
     * Query black state observable.
     *
     * @param ids      the ids
     * @param callback the callback
     * @return the observable
     */
    public Observable<ModelHttpResponse<RootBlackStateModel>> queryBlackState(String ids, HttpCallback callback) {
        // ids goes out unchanged as one string, so its format is up to the caller.
        StateBlackListParam param = new StateBlackListParam();
        param.ids = ids;
        return RxHttp.requestWrapped(param, new ModelHttpResponse<RootBlackStateModel>(RootBlackStateModel.class), callback, (byte) 0);
    }

    /**
     * Load black list observable.
     *
     * @param offset   the offset
     * @param pageSize the page size
     * @param callback the callback
     * @return the observable
     */
    public Observable<ModelHttpResponse<BlackListModel>> loadBlackList(int offset, int pageSize, HttpCallback callback) {
        BlackListParam param = new BlackListParam();
        // start is the index to begin at and count the page size. BlackListView passes its current
        // row count as offset, so with 100 rows shown the next call sends start 100, count 100.
        param.start = offset;
        param.count = pageSize;
        return RxHttp.requestWrapped(param, new ModelHttpResponse<BlackListModel>(BlackListModel.class), callback, (byte) 0);
    }

    /**
     * Push in black observable.
     *
     * @param pushInBlackList the push in black list
     * @param liveId          the live id
     * @param callback        the callback
     * @return the observable
     */
    public Observable<ModelHttpResponse<BaseModel>> pushInBlack(ArrayList<Integer> pushInBlackList, String liveId, HttpCallback callback) {
        PushInBlackParam param = new PushInBlackParam();
        param.id = pushInBlackList;
        param.liveid = liveId;
        // A null or empty live id is replaced by an empty string, so the liveid field is never
        // null when sent.
        if (TextUtils.isEmpty(liveId)) {
            param.liveid = "";
        }
        // Add and delete go through requestPost, while the two reads use requestWrapped. All four
        // pass the same byte argument.
        return RxHttp.requestPost(param, new ModelHttpResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Popout black observable.
     *
     * @param pushInBlackList the push in black list
     * @param callback        the callback
     * @return the observable
     */
    public Observable<ModelHttpResponse<BaseModel>> popoutBlack(ArrayList<Integer> pushInBlackList, HttpCallback callback) {
        PopoutBlackParam param = new PopoutBlackParam();
        param.id = pushInBlackList;
        // The list is sent as given, including when it is empty, as BlackListView can pass after
        // an out-of-range long press.
        return RxHttp.requestPost(param, new ModelHttpResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Each param class below is tied to its endpoint by RequestInfo: a path under App_HOST, reTry
     * enabled and InkeDefaultURLBuilder as builder.
     */
    @RequestInfo(path = "App_HOST/api/user/blackstat", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class StateBlackListParam extends ParamEntity {
        String ids;

    }

    @RequestInfo(path = "App_HOST/api/user/blacklist", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class BlackListParam extends ParamEntity {
        int start;
        int count;

    }

    /**
     * id holds the users to add. liveid is filled by pushInBlack before sending.
     */
    @RequestInfo(path = "App_HOST/api/user/black", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class PushInBlackParam extends ParamEntity {
        ArrayList<Integer> id;
        String liveid;
    }

    @RequestInfo(path = "App_HOST/api/user/delblack", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class PopoutBlackParam extends ParamEntity {
        ArrayList<Integer> id;

    }


}
