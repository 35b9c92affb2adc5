package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;

import rx.Observable;

public interface HomeFeedLabelApi {

    /**
     * Returns the response model directly, without the ModelHttpResponse wrapper.
     */
    Observable<HomeFeedLabelResponseModel> fetchLabels();
}
