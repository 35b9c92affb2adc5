/*
 * Passes the page's certification request, parsed into a WxCertificationModel, to the callback's
 * onWxCertification.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxCertificationModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

/**
 * 微信认证
 */

public class WxCertificationAction extends BaseJsAction {

    WxCertificationModel wxModel;

    public WxCertificationAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        wxModel = SafeJsonUtils.fromJson(params, WxCertificationModel.class);
    }

    @Override
    public void execute() {
        if (callback != null) {
            // parseParams must have run before execute. A null model is forwarded unchanged
            // whenever a callback exists.
            callback.onWxCertification(wxModel);
        }
    }

}
