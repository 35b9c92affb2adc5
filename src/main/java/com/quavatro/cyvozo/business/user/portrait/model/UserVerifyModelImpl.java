/*
 * Wraps the two network calls used on the verification badge screen. Banners are delegated to
 * HomeContentNetManager, and the chosen badge is sent through RxHttp.requestPost.
 */
package com.quavatro.cyvozo.business.user.portrait.model;

import com.quavatro.cyvozo.business.main.home.model.HomeContentNetManager;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class UserVerifyModelImpl {

    public Observable<ModelHttpResponse<BannerResponseModel>> getBanners() {
        // Reuses the home banner request with a fixed argument rather than declaring its own
        // endpoint.
        return HomeContentNetManager.getHomeBanners(4);
    }

    public Observable<ModelHttpResponse<BaseModel>> selectVerify(int id) {
        VerifySelectParam param = new VerifySelectParam();
        param.id = id;
        return RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Uses InkeURLBuilder, whereas the frame requests in UserFrameModelImpl use
     * InkeDefaultURLBuilder.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/verify/select", builder = InkeURLBuilder.class)
    private static class VerifySelectParam extends ParamEntity {
        /**
         * Primitive int field, so it always carries a value; selectVerify sets it from its
         * argument.
         */
        int id;
    }

}
