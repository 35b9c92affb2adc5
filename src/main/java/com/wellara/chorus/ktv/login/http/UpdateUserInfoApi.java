/*
 * Sends profile updates. updateUserInfo copies its arguments into an UpdateUserProfileParam, whose
 * annotation maps it to MF_USER_UPDATE_PROFILE, and leaves null every field it does not take. It
 * passes the entity, a JsonHttpResponse for UserModifyResult and the caller's callback to
 * ApiRequest, and returns the resulting Observable. UpdateUserInfoParam describes the
 * MF_USER_UPDATE_INFO request.
 */
package com.wellara.chorus.ktv.login.http;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.wellara.chorus.ktv.login.model.UserModifyResult;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public final class UpdateUserInfoApi {

    @UrlBuilder.RequestInfo(urlKey = "MF_USER_UPDATE_PROFILE", builder = InkeDefaultURLBuilder.class)
    private static class UpdateUserProfileParam extends ParamEntity {

        public String nick;

        /**
         * Boxed types let these fields stay null when no value is supplied.
         */
        public Integer gender;
        public Integer verified;

        public String location;

        /**
         * set/del
         */
        public String optype;

        public String description;
        public String emotion;
        public String hometown;
        public String profession;
        public String verified_reason;

        public String portrait;
        public String album1;
        public String album2;

        public String birth;
    }

    @UrlBuilder.RequestInfo(urlKey = "MF_USER_UPDATE_INFO", builder = InkeDefaultURLBuilder.class)
    public static class UpdateUserInfoParam extends ParamEntity {
        public String location; // 位置信息
        public String nick; // 昵称
        public Integer gender;
        public String description;
        public Integer verified;
        public String verified_reason; // 加V原因
        public Integer force;
        public String portrait;  //头像
        public String birth; // 生日
    }

    /**
     * 个人信息更新
     */
    public static Observable<JsonHttpResponse<UserModifyResult>> updateUserInfo(HttpCallback<JsonHttpResponse<UserModifyResult>>
                                                                                 httpCallback, String nick, int gender, String description, String birth, String hometown, String portrait) {
        UpdateUserProfileParam param = new UpdateUserProfileParam();
        param.nick = nick;

        // Whatever optype is set here, the description check below always overwrites it, so the
        // final optype depends only on description.
        if (null != nick) {
            param.optype = "set";
        }
        // -1 means no gender was given; in that case gender stays null.
        if (-1 != gender) {
            param.gender = gender;
        }
        param.portrait = portrait;
        param.verified_reason = null;
        param.location = null;
        param.description = description;
        param.birth = birth;
        param.emotion = null;
        param.hometown = hometown;
        param.profession = null;
        param.portrait = portrait;
        param.album1 = null;
        param.album2 = null;
        // For example, description "" gives optype "del", "hi" gives "set", and null gives a null
        // optype even when nick was given.
        if (null != param.description) {
            if (param.description.equals("")) {
                param.optype = "del";
            } else {
                param.optype = "set";
            }
        } else {
            param.optype = null;
        }
        JsonHttpResponse<UserModifyResult> response =
                new JsonHttpResponse<>(UserModifyResult.class);
        return ApiRequest.request(param, response, httpCallback);
    }
}
