/*
 * Declares the home banner requests as RxJava 1 Observables, the same Rx generation that
 * HomeHeadlinePresenter and HomeRecentPresenter use.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

/**
 * Three banner slots are fetched separately, each wrapped in ModelHttpResponse.
 */
public interface HomeBannerApi {

    Observable<ModelHttpResponse<BannerResponseModel>> fetchTopBanners();

    Observable<ModelHttpResponse<BannerResponseModel>> fetchMidBanners();

    Observable<ModelHttpResponse<BannerResponseModel>> fetchBottomBanners();
}
