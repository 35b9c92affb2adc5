/*
 * Opens a certification page inside the app's InKeWebActivity, using a url taken from the page's
 * message. parseParams fills zmModel, and execute opens the link only when the model, its data and
 * a callback all exist.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ZmCertificationModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

/**
 * 芝麻认证
 */

public class ZmCertificationAction extends BaseJsAction {

    ZmCertificationModel zmModel;

    public ZmCertificationAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        zmModel = SafeJsonUtils.fromJson(params, ZmCertificationModel.class);
    }

    @Override
    public void execute() {
        // The callback only gates the call and is never invoked. The url goes into WebKitParam
        // exactly as parsed.
        if (zmModel != null && callback != null && zmModel.data != null) {
            WebKitParam param = new WebKitParam(zmModel.data.url, false);
            InKeWebActivity.openLink(ContextUtils.getContext(), param);

        }
    }

}
