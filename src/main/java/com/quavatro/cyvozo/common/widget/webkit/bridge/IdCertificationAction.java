package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class IdCertificationAction extends BaseJsAction {
    public IdCertificationAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
    }

    @Override
    public void execute() {

        // Ignores params and never calls the callback; it only opens the upload auth screen with
        // the context from ContextUtils.
        DMGT.openUploadAuth(ContextUtils.getContext());

    }
}
