package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.contract.model.HomeHeadRecommendService;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.NetworkBuilders;
import com.quavatro.cyvozo.network.http.result.HttpResult;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.c_2;

/**
 * Loads the head recommend rooms from the room_all endpoint. Only results that carry a lives list
 * come through.
 */
public class HomeHeadRecommendModelImpl implements HomeHeadRecommendService {

    @Override
    public c_2<HomeHeadRecommendResultModel> loadHeadRecommend(int count, int tagid, int needtag) {
        c_2<HomeHeadRecommendResultModel> mainObservable = HomeHeadRecommendModelImpl.buildRecommendRequest(count,tagid,needtag)
                .a(rx.e.a_2.c())
                .e(new rx.b.g<HttpResult<HomeHeadRecommendResultModel>, HomeHeadRecommendResultModel>() {
                    @Override
                    public HomeHeadRecommendResultModel call(HttpResult<HomeHeadRecommendResultModel> data) {
                        return extractResult(data);
                    }

                    // A null response, null data and null lives all become null, so callers must
                    // check for null, not for an empty list.
                    private HomeHeadRecommendResultModel extractResult(HttpResult<HomeHeadRecommendResultModel> httpResult) {
                        if (httpResult == null || httpResult.getData() == null || httpResult.getData().lives == null) {
                            return null;
                        }

                        return httpResult.getData();
                    }
                });

        return mainObservable;
    }

    /**
     * Public and static, this returns the raw HttpResult without the null extraction that
     * loadHeadRecommend adds.
     */
    public static c_2<HttpResult<HomeHeadRecommendResultModel>> buildRecommendRequest( int count, int tagid, int needtag) {
        HomeHeadRecommendParam param = new HomeHeadRecommendParam();
        param.count = count;
        param.tagid = tagid;
        param.needtag = needtag;
        return HttpClient.request(param,
                new HttpResult<HomeHeadRecommendResultModel>(HomeHeadRecommendResultModel.class), null, (byte) 0);
    }

    /**
     * The public fields hold the request values copied from the buildRecommendRequest arguments.
     */
    @NetworkBuilders.ApiEndpoint(enabled = true,url = "App_HOST/api/link/room_all",urlBuilder = InkeDefaultURLBuilder.class)
    private static class HomeHeadRecommendParam extends ParamEntity{
        public int count;
        public int tagid;
        public int needtag;
    }

}
