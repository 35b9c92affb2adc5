/*
 * Builds the two network calls for avatar frames through RxHttp. One fetches the user's frame list
 * as GetFramesResult; the other posts the chosen frame id. Each call is described by a private
 * ParamEntity subclass whose RequestInfo annotation supplies the request path and URL builder.
 */
package com.quavatro.cyvozo.business.user.portrait.model;

import com.quavatro.cyvozo.business.user.portrait.model.result.GetFramesResult;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class UserFrameModelImpl {

    public Observable<ModelHttpResponse<GetFramesResult>> getFrames() {
        // Uses RxHttp.request with an empty parameter object, unlike updateHeadFrame, which uses
        // requestPost.
        return RxHttp.request(new GetFrameParam(), new ModelHttpResponse(GetFramesResult.class), null, (byte) 0);
    }

    public Observable<ModelHttpResponse<BaseModel>> updateHeadFrame(int id) {
        UpdateUserProfileParam param = new UpdateUserProfileParam();
        param.headframe_id = id;
        // The response body is read as a plain BaseModel, so callers get only the generic result
        // fields back.
        return RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/verify/get_user_headframe", builder = InkeDefaultURLBuilder.class)
    private static class GetFrameParam extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/info/head_frame_select", builder = InkeDefaultURLBuilder.class)
    private static class UpdateUserProfileParam extends ParamEntity {
        /**
         * Boxed Integer that updateHeadFrame always sets from its int argument.
         */
        Integer headframe_id;
    }
}
