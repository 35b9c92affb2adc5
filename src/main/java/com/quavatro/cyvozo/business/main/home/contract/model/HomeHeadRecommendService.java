package com.quavatro.cyvozo.business.main.home.contract.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;

import rx.Observable;

/**
 * Loads the recommended rooms shown at the head of the home page.
 */
public interface HomeHeadRecommendService {
    Observable<HomeHeadRecommendResultModel> loadHeadRecommend(int count, int tagid, int needtag);
}
