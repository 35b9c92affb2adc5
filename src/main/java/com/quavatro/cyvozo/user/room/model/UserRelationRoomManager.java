/*
 * Request parameter holder for the current live call; the outer class has no members beyond this
 * nested type.
 */
package com.quavatro.cyvozo.user.room.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 观众界面中个人信息页面的用户在其他房间连接
 */
public class UserRelationRoomManager {

    /**
     * The endpoint and builder class are fixed by this annotation.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/current/live", builder = InkeDefaultURLBuilder.class)
    public static class UserRelationRoomInfosParam extends ParamEntity {
        public int other_uid;
    }
}
