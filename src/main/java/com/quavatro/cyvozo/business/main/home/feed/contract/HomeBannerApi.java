package com.quavatro.cyvozo.business.main.home.feed.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.network.http.response.HttpResponse2;

import rx.Observable;

/**
 * Three banner slots are fetched separately, each wrapped in HttpResponse2.
 */
public interface HomeBannerApi {

    Observable<HttpResponse2<BannerResponseModel>> fetchTopBanners();

    Observable<HttpResponse2<BannerResponseModel>> fetchMidBanners();

    Observable<HttpResponse2<BannerResponseModel>> fetchBottomBanners();
}
