/*
 * Lazily created singleton whose requestInitialData starts the gift list and gift label refreshes
 * on ResourceRepository; the two run independently, each subscribed to a DefaultSubscriber whose
 * label names the request.
 */
package com.cyvozo.gift.resource;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;

public class GiftResourceManager {

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance then.
     */
    private static final class SingletonHolder {
        private static final GiftResourceManager INSTANCE = new GiftResourceManager();
    }

    public static GiftResourceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GiftResourceManager() {
    }

    public void requestInitialData() {
        //请求礼物列表资源
        ResourceRepository.getInstance().fetchLatestGiftResources()
                .subscribe(new DefaultSubscriber("initData_getGiftResourceModelList"));

        //请求礼物描述标签信息
        ResourceRepository.getInstance().fetchLatestGiftLabels()
                .subscribe(new DefaultSubscriber("initData_reqGiftLabelResource"));
    }
}
