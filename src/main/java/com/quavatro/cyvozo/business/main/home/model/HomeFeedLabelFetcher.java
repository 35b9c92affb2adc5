/*
 * Fetches the home feed labels and unwraps the HTTP response down to its payload model.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.feed.contract.HomeFeedLabelApi;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.functions.Func1;

public class HomeFeedLabelFetcher implements HomeFeedLabelApi {
    @Override
    public Observable<HomeFeedLabelResponseModel> fetchLabels() {
        return HomeContentNetManager.getHomeFeedLabels()
                .map(new Func1<ModelHttpResponse<HomeFeedLabelResponseModel>, HomeFeedLabelResponseModel>() {
                    @Override
                    public HomeFeedLabelResponseModel call(ModelHttpResponse<HomeFeedLabelResponseModel> resultData) {
                        // Emits null instead of failing when the response or its data is missing,
                        // so subscribers must handle a null model.
                        HomeFeedLabelResponseModel model = null;
                        if (resultData != null && resultData.getData() != null) {
                            model = resultData.getData();
                        }
                        return model;
                    }
                });
    }
}
