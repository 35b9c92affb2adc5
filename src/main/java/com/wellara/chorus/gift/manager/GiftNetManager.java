/*
 * Holds request parameter types for gift calls. FreeGiftParam sends type and room_id, with its URL
 * key and URL builder class named in the annotation.
 */
package com.wellara.chorus.gift.manager;

import com.wellara.chorus.http.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public final class GiftNetManager {

    @UrlBuilder.RequestInfo(urlKey = "MF_ROOM_EFFECT_LIST", builder = InkeDefaultURLBuilder.class)
    static class FreeGiftParam extends ParamEntity {
        int type;
        String room_id;
    }
}
