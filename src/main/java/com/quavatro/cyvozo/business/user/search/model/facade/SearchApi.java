/*
 * Builds the paged user and room search requests and hands them to RxHttp.requestWrapped,
 * returning its Observable. Each method fills a new request parameter object with the keyword and
 * the paging numbers converted to decimal strings. It pairs that object with a new
 * ModelHttpResponse typed to the expected result class and passes the caller's callback through
 * unchanged.
 */
package com.quavatro.cyvozo.business.user.search.model.facade;

import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.search.model.req.ReqRoomSearchParam;
import com.quavatro.cyvozo.business.user.search.model.req.ReqUserSearchParam;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class SearchApi {

    /**
     * 搜索用户
     *
     * @param keyword  关键词
     * @param start    分页起始位置
     * @param count    分页每页数量
     * @param callback 回调
     * @return 请求对象
     */
    public static Observable<ModelHttpResponse<SearchUserResultModel>> searchUsers(final String keyword, final int start, int count,
                                                                        HttpCallback<ModelHttpResponse<SearchUserResultModel>> callback
    ) {
        ReqUserSearchParam param = new ReqUserSearchParam();
        param.keyword = keyword;
        // Paging values travel as strings; e.g. start 20 and count 10 become "20" and "10".
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        // A new response holder is created for each call and typed by the class given to its
        // constructor.
        return RxHttp.requestWrapped(param,
                new ModelHttpResponse<SearchUserResultModel>(SearchUserResultModel.class),
                callback, (byte) 0);
    }

    /**
     * 搜索房间
     *
     * @param keyword  关键词
     * @param start    分页起始位置
     * @param count    分页每页数量
     * @param callback 回调
     * @return 请求对象
     */
    public static Observable<ModelHttpResponse<SearchRoomResultModel>> searchRooms(final String keyword, final int start, int count,
                                                                        HttpCallback<ModelHttpResponse<SearchRoomResultModel>> callback
    ) {
        // Same flow as searchUsers; only the parameter and result types differ.
        ReqRoomSearchParam param = new ReqRoomSearchParam();
        param.keyword = keyword;
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        return RxHttp.requestWrapped(param,
                new ModelHttpResponse<SearchRoomResultModel>(SearchRoomResultModel.class),
                callback, (byte) 0);
    }
}
