/*
 * Forwards a share request from the page: the params are parsed into a BridgeModel and handed to
 * the callback's onBridgeModel.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class ShareUrlAction extends BaseJsAction {

    private BridgeModel shareUrlModel;

    public ShareUrlAction(String params, JsBridgeCallback callback) {
        super(params,callback);
    }

    @Override
    public void parseParams() {
        shareUrlModel = SafeJsonUtils.fromJson(params, BridgeModel.class);
    }

    @Override
    public void execute() {
        // A null model or a null callback means nothing is shared and no error is reported back.
        if (shareUrlModel != null && callback != null) {
            callback.onBridgeModel(shareUrlModel);
        }
    }
}
