/*
 * Holds request parameters for switching the live stream address. The annotation binds the class
 * to the "alternative" address path, builds its URL with InkeDefaultURLBuilder and enables retry.
 * Each request carries an id, a url and a type.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class RoomNetManager {
    private static final String SIMPLE_NAME = RoomNetManager.class.getSimpleName();
    /**
     * 切换直播流地址
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/addr/alternative",//
            builder = InkeDefaultURLBuilder.class,//
            reTry = true
    )
    public static class LiveAddrAlterNativeParam extends ParamEntity {
        String id;
        String url;
        int type;
    }
}
