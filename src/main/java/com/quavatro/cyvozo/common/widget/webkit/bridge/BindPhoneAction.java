/*
 * Answers the bind-phone bridge request by logging the user out through the LoginCallback service,
 * with the source tag "JS_AUTHENTICATION". The params are ignored and the callback is never
 * invoked.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;

public class BindPhoneAction extends BaseJsAction {
    public BindPhoneAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
    }

    @Override
    public void execute() {
        // No parsed state is used, so this runs the same whatever the page sent.
        ServiceCenter.get(LoginCallback.class).logoutWithAccount(ContextUtils.getContext(), "JS_AUTHENTICATION");
    }
}
