/*
 * Builds and sends the gift contribution ranking request for a live room. fetchContributorList
 * copies its arguments into a ContributionParam, whose annotation supplies the endpoint key, the
 * session requirement and the URL builder. It then hands that param to RxHttp with a response
 * wrapper typed to GiftContributorListModel, and the returned Observable carries the parsed
 * ranking list.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class ContributeListCtrl {

    /**
     * Arguments pass through unchanged: start and count page the ranking, viewerId goes in as uid
     * and type is forwarded as given. The callback and the byte argument go straight to
     * RxHttp.requestWrapped.
     */
    public static Observable<ModelHttpResponse<GiftContributorListModel>> fetchContributorList(
            HttpCallback httpCallback, String liveId, int liverId, int start, int count,
            int viewerId,String type) {

        ContributionParam contributionParam = new ContributionParam();
        contributionParam.liveid = liveId;
        contributionParam.liver_uid = liverId;
        contributionParam.start = start;
        contributionParam.count = count;
        contributionParam.uid = viewerId;
        contributionParam.type=type;
        return RxHttp.requestWrapped(contributionParam, new ModelHttpResponse<>(
                GiftContributorListModel.class), httpCallback, (byte) 0);
    }

    // 获取礼物贡献列表
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/room/rank_list", needSession = true, builder = InkeDefaultURLBuilder.class)
    private static class ContributionParam extends ParamEntity {
        String liveid;  // 房间id
        int liver_uid;  // 主播id
        int start;      // 分页拉取起始位置
        int count;      //  每页拉取数量
        int uid;        // 当前用户id
        String type;
    }


    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/statistic/hide", needSession = true, builder = InkeDefaultURLBuilder.class)
    private static class HideMyContributionParam extends ParamEntity {
        String publisher;
        String status;
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/bill_board/hide", needSession = true, builder = InkeDefaultURLBuilder.class)
    private static class HostHideAllRankListParam extends ParamEntity {
        String action;
        String type;
    }
}
