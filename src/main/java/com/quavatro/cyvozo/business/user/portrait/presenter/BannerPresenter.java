/*
 * Loads banner data and switches the selected medal through UserVerifyModelImpl, passing results
 * to a BannerCallback. Each call subscribes to the model's observable with an Action1 that handles
 * emitted responses. Successes go to the callback, and failures show a toast instead.
 */
package com.quavatro.cyvozo.business.user.portrait.presenter;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.business.user.portrait.PortraitCallbacks;
import com.quavatro.cyvozo.business.user.portrait.model.UserVerifyModelImpl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Action1;

public class BannerPresenter {
    private PortraitCallbacks.BannerCallback view;
    private UserVerifyModelImpl model = new UserVerifyModelImpl();

    public BannerPresenter(PortraitCallbacks.BannerCallback callback) {
        this.view = callback;
    }

    public void loadBanners() {
        model.getBanners().subscribe(new Action1<ModelHttpResponse<BannerResponseModel>>() {
            @Override
            public void call(ModelHttpResponse<BannerResponseModel> response) {
                this.onResponse(response);
            }

            public void onResponse(ModelHttpResponse<BannerResponseModel> response) {
                if (response.isSuccess()) {
                    handleBanners(response);
                } else {
                    showNetworkError();
                }
            }

            // A successful response with a null result entity calls nothing and shows no toast.
            private void handleBanners(ModelHttpResponse<BannerResponseModel> response) {
                if (response != null) {
                    BannerResponseModel data = response.getResultEntity();
                    if (data != null) {
                        view.onBannersLoaded(data.banner_list);
                    }
                }
            }

            private void showNetworkError() {
                ToastUtils.show("网络不稳定，请重试");
            }
        });
    }

    public void switchMedal(int medalId) {
        // medalId is sent as given; on success the callback receives only a signal and not the new
        // medal.
        model.selectVerify(medalId).subscribe(new Action1<ModelHttpResponse<BaseModel>>() {
            @Override
            public void call(ModelHttpResponse<BaseModel> response) {
                this.onResponse(response);
            }

            public void onResponse(ModelHttpResponse<BaseModel> response) {
                if (response.isSuccess()) {
                    view.onMedalSwitched();
                } else {
                    String message = response.errorMessage;
                    // Error code -1 replaces the server's errorMessage with a fixed failure text;
                    // any other code shows errorMessage as it is.
                    if (response.getErrorCode() == -1) {
                        message = "勋章切换失败";
                    }
                    ToastUtils.show(message);
                }
            }
        });
    }
}
