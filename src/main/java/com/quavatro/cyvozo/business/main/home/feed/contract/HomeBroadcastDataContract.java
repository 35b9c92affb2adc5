/*
 * Pairs two callback contracts. One is a sink that takes broadcast items singly, in batches or as
 * an airborne message, and the other is a listener for load start, end and cancel.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel.HomeBroadcastItemData;

import java.util.List;

public interface HomeBroadcastDataContract {

    interface ItemSink {
        void addItem(HomeBroadcastItemData item);

        void addItems(List<HomeBroadcastItemData> items);

        void showAirborne(HomeBroadcastItemData msg);
    }

    interface DataLoadListener {

        void onLoadStart();

        void onLoadEnd();

        void onLoadCancel();

    }
}
