/*
 * Delivers a room-details answer to the hall view for a fixed range of list positions given at
 * construction. resultOf yields null for a null or unsuccessful response, and then nothing reaches
 * the view; errors are only logged under tag.
 */
package com.wellara.chorus.ktv.hall.presenter;

import com.wellara.chorus.ktv.hall.entity.HomeHallEntity;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.Subscriber;

/**
 * Fresh details of the rooms at list positions first..last arrived: the view updates those rows.
 * A failed request changes nothing.
 */
public class VisibleLoadSubscriber extends Subscriber<JsonHttpResponse<HomeHallEntity>> {
    private final HomeHallPresenter presenter;
    private final String tag;
    private final int first;
    private final int last;

    public VisibleLoadSubscriber(HomeHallPresenter presenter, String tag, int first, int last) {
        this.presenter = presenter;
        this.tag = tag;
        this.first = first;
        this.last = last;
    }

    @Override
    public void onNext(JsonHttpResponse<HomeHallEntity> response) {
        HomeHallEntity entity = HomeHallPresenter.resultOf(response);
        // first and last are passed on as given; nothing here checks them against the number of
        // rooms in entity.
        if (entity != null) {
            presenter.view.onRoomsUpdated(entity, first, last);
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("%s: %s", tag, e);
    }

    @Override
    public void onCompleted() {
    }
}
