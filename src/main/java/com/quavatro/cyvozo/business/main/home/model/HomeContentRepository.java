/*
 * Supplies the home feed's banners by delegating each HomeBannerApi call to HomeContentNetManager.
 * Top and middle banners use the home banner request with types 2 and 1. Bottom banners use the
 * room banner request with type 3 and ClubManager's current room id, read each time the method
 * runs.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBannerApi;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class HomeContentRepository implements HomeBannerApi {

    @Override
    public Observable<ModelHttpResponse<BannerResponseModel>> fetchTopBanners() {
        return HomeContentNetManager.getHomeBanners(2);
    }

    @Override
    public Observable<ModelHttpResponse<BannerResponseModel>> fetchMidBanners() {
        return HomeContentNetManager.getHomeBanners(1);
    }

    @Override
    public Observable<ModelHttpResponse<BannerResponseModel>> fetchBottomBanners() {
        return HomeContentNetManager.getRoomBanners(3, ClubManager.getInstance().getRoomId());
    }

}
