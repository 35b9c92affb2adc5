/*
 * Handles the login-layout response and saves the layout number through
 * LoginModel.saveLoginLayout, ignoring both completion and errors. onNext passes each response to
 * handleLayoutResponse. That method skips null or unsuccessful responses, a null model and an
 * empty element list.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.business.login.entity.LoginLayoutElement;
import com.quavatro.cyvozo.business.login.entity.LoginLayoutModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.List;

import rx.Subscriber;

final class LoginLayoutSubscriber extends Subscriber<ModelHttpResponse<LoginLayoutModel>> {
    LoginLayoutSubscriber() {
    }

    public void onCompleted() {
    }

    public void onError(Throwable e) {
    }

    public void onNext(ModelHttpResponse<LoginLayoutModel> response2) {
        handleLayoutResponse(response2);
    }

    public void handleLayoutResponse(ModelHttpResponse<LoginLayoutModel> response) {
        if (response != null && response.isSuccess()) {
            LoginLayoutModel model = response.getData();
            if (model != null) {
                List<LoginLayoutElement> data = model.getResponse();
                if (data != null && data.size() != 0) {
                    // The layout starts at 0 and carries across elements, and the save runs inside
                    // the loop, once per element. For example, the elements [login with layout 2,
                    // other] save 2 and then 2 again.
                    int layout = 0;
                    for (LoginLayoutElement element : data) {
                        // Null elements and elements of other types leave the previous layout
                        // value unchanged.
                        if (element != null && "login".equals(element.getType())) {
                            layout = element.getLayout();
                        }
                        // layouts outside 0..3 fall back to 0
                        if (layout < 0 || layout > 3) {
                            layout = 0;
                        }
                        LoginModel.saveLoginLayout(layout);
                    }
                }
            }
        }
    }
}
