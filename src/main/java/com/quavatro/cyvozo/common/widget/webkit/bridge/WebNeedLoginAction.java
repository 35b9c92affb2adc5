/*
 * Relays the page's login request to the callback as an InkeJsLoginModel; the action starts no
 * login itself.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJsLoginModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class WebNeedLoginAction extends BaseJsAction {

    private InkeJsLoginModel loginModel;

    public WebNeedLoginAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        loginModel = SafeJsonUtils.fromJson(params, InkeJsLoginModel.class);

    }

    @Override
    public void execute() {
        if (callback != null) {
            // The model may be null if parsing gave nothing; only a missing callback stops the
            // call.
            callback.onLoginModel(loginModel);
        }
    }
}
