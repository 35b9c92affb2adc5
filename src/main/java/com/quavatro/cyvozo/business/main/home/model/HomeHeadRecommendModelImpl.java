/*
 * Loads home page head recommendations over RxHttp. buildRecommendRequest puts count, tagid and
 * needtag into a param entity and issues the request, and loadHeadRecommend unwraps the response.
 * The endpoint and URL builder come from the annotation on the param class, not from the call
 * itself. Unwrapping runs on a new thread and yields null when the response, its data or its lives
 * list is missing, so subscribers must handle a null item.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.contract.model.HomeHeadRecommendService;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class HomeHeadRecommendModelImpl implements HomeHeadRecommendService {

    @Override
    public Observable<HomeHeadRecommendResultModel> loadHeadRecommend(int count, int tagid, int needtag) {
        // observeOn moves the map and everything downstream onto a fresh thread, so results do not
        // arrive on the main thread unless the caller observes on it again.
        Observable<HomeHeadRecommendResultModel> mainObservable = HomeHeadRecommendModelImpl.buildRecommendRequest(count,tagid,needtag)
                .observeOn(rx.schedulers.Schedulers.newThread())
                .map(new rx.functions.Func1<ModelHttpResponse<HomeHeadRecommendResultModel>, HomeHeadRecommendResultModel>() {
                    @Override
                    public HomeHeadRecommendResultModel call(ModelHttpResponse<HomeHeadRecommendResultModel> data) {
                        return extractResult(data);
                    }

                    private HomeHeadRecommendResultModel extractResult(ModelHttpResponse<HomeHeadRecommendResultModel> httpResult) {
                        if (httpResult == null || httpResult.getData() == null || httpResult.getData().lives == null) {
                            return null;
                        }

                        return httpResult.getData();
                    }
                });

        return mainObservable;
    }

    /**
     * This method is public and static, so other code can get the raw ModelHttpResponse without
     * the null mapping that loadHeadRecommend applies.
     */
    public static Observable<ModelHttpResponse<HomeHeadRecommendResultModel>> buildRecommendRequest( int count, int tagid, int needtag) {
        HomeHeadRecommendParam param = new HomeHeadRecommendParam();
        param.count = count;
        param.tagid = tagid;
        param.needtag = needtag;
        return RxHttp.request(param,
                new ModelHttpResponse<HomeHeadRecommendResultModel>(HomeHeadRecommendResultModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(enabled = true,url = "App_HOST/api/link/room_all",builder = InkeDefaultURLBuilder.class)
    private static class HomeHeadRecommendParam extends ParamEntity{
        public int count;
        public int tagid;
        public int needtag;
    }

}
