/*
 * Issues the requests behind the Mx feature: reading a switch, fetching a paged user list, sending
 * an invite and joining a room. Each public method builds an annotated ParamEntity and sends it
 * through RxHttp. The switch, list and invite results are mapped on the io scheduler, while
 * enterRoom returns the raw ModelHttpResponse. Current-user data from UserManager fills the list's
 * sex and the invite's nick, falling back to 0 and an empty string when there is no user.
 */
package com.quavatro.cyvozo.business.room.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.model.entity.MxRoomModel;
import com.quavatro.cyvozo.business.room.model.entity.MxSwitchModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MxNetManager {
    public static Observable<MxSwitchModel> fetchSwitch() {
        return requestSwitch().observeOn(Schedulers.io()).map(new Func1<Object, MxSwitchModel>() {
            @Override
            public MxSwitchModel call(Object obj) {
                return toSwitchModel((ModelHttpResponse) obj);
            }

            // Returns null unless the response, its result entity and the entity's data all exist.
            public MxSwitchModel toSwitchModel(ModelHttpResponse<MxSwitchModel> response) {
                if (response != null && response.getResultEntity() != null && response.getResultEntity().data != null) {
                    return response.getResultEntity();
                }
                return null;
            }
        });
    }

    /**
     * MxEnterParam has no fields, so only its annotation distinguishes this request.
     */
    private static Observable<ModelHttpResponse<MxSwitchModel>> requestSwitch() {
        return RxHttp.request(new MxEnterParam(), new ModelHttpResponse(MxSwitchModel.class), null, (byte) 0);
    }

    /**
     * Falls back to 0 when UserManager has no user, and the value becomes the sex parameter of the
     * list request.
     */
    private static int currentGender() {
        if (UserManager.getInstance().getUser() != null) {
            return UserManager.getInstance().getUser().gender;
        }
        return 0;
    }

    public static Observable<MxDataModel> fetchData(String offset) {
        return requestData(offset).observeOn(Schedulers.io()).map(new Func1<Object, MxDataModel>() {
            @Override
            public MxDataModel call(Object obj) {
                return toDataModel((ModelHttpResponse) obj);
            }

            // Same null rule as the switch mapping: any missing layer gives null.
            public MxDataModel toDataModel(ModelHttpResponse<MxDataModel> response) {
                if (response != null && response.getResultEntity() != null && response.getResultEntity().data != null) {
                    return response.getResultEntity();
                }
                return null;
            }
        });
    }

    private static Observable<ModelHttpResponse<MxDataModel>> requestData(String offset) {
        MxDataParam param = new MxDataParam();
        param.sex = currentGender();
        param.offset = offset;
        return RxHttp.request(param, new ModelHttpResponse(MxDataModel.class), null, (byte) 0);
    }

    public static Observable<Boolean> sendInvite(int peer_id) {
        return buildInviteParam(peer_id).observeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object obj) {
                return parseInvite((ModelHttpResponse) obj);
            }

            // Shows the server's error message (or a default one) when the invite fails
            public Boolean parseInvite(ModelHttpResponse<MxSwitchModel> response) {
                String string;
                // A toast appears only when a response exists, is not successful, and its raw body
                // is non-empty and parses into a BaseModel. A null response shows nothing.
                if (!(response == null || response.isSuccess())) {
                    string = response.getRawData();
                    if (!TextUtils.isEmpty(string)) {
                        BaseModel model = SafeJsonUtils.fromJson(string, BaseModel.class);
                        if (model != null) {
                            ToastUtils.show(TextUtils.isEmpty(model.error_msg) ? "邀请失败，请重试！" : model.error_msg);
                        }
                    }
                }
                // True only for a non-null successful response, so both a failure and a null
                // response map to false.
                return response != null && response.isSuccess();
            }
        });
    }

    /**
     * Builds the invite parameter and sends it with RxHttp.requestPost, the only call in this
     * class that uses requestPost.
     */
    private static Observable<ModelHttpResponse<MxSwitchModel>> buildInviteParam(int peer_id) {
        MxInviteParam param = new MxInviteParam();
        param.type = 1;
        // seq_id is the current time in milliseconds, so two invites built within the same
        // millisecond share a value.
        param.seq_id = System.currentTimeMillis();
        param.peer_id = peer_id;
        param.nick = UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().nick;
        // The message body is an empty text with quick_reply_type 1, wrapped in an IMChatContent.
        IMChatContent content = new IMChatContent();
        IMChatMessageTextContent text_content = new IMChatMessageTextContent();
        text_content.content = "";
        text_content.quick_reply_type = 1;
        content.text_content = text_content;
        param.content = content;
        return RxHttp.requestPost(param, new ModelHttpResponse<>(MxSwitchModel.class), null, (byte) 0);
    }

    /**
     * Unlike the other public methods, this applies no mapping or scheduler change, so callers get
     * the raw response typed to MxRoomModel.
     */
    public static Observable<ModelHttpResponse<MxRoomModel>> enterRoom(int from_uid) {
        MxGotoRoomParam param = new MxGotoRoomParam();
        param.from_uid = from_uid;
        return RxHttp.request(param, new ModelHttpResponse(MxRoomModel.class), null, (byte) 0);
    }

    /**
     * Each nested parameter class ties one endpoint path, with retry set, to the fields sent for
     * that request.
     */
    @RequestInfo(path = "App_HOST/api/newuser/v2/switch", reTry = true, builder = InkeURLBuilder.class)
    private static class MxEnterParam extends ParamEntity {
    }

    @RequestInfo(path = "App_HOST/api/newuser/v2/list", reTry = true, builder = InkeURLBuilder.class)
    private static class MxDataParam extends ParamEntity {
        public String offset;
        public int sex;
    }

    @RequestInfo(path = "App_HOST/api/newuser/v2/invite", reTry = true, builder = InkeURLBuilder.class)
    private static class MxInviteParam extends ParamEntity {
        public IMChatContent content;
        public String nick;
        public int peer_id;
        public long seq_id;
        public int type;
    }

    @RequestInfo(path = "App_HOST/api/newuser/join", reTry = true, builder = InkeURLBuilder.class)
    private static class MxGotoRoomParam extends ParamEntity {
        public int from_uid;
    }
}
