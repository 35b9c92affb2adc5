/*
 * Passes the page's right-title-button description, parsed as a BridgeActionModel, to the
 * callback's onBridgeAction.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class SetTitleRightButtonAction extends BaseJsAction {

    private BridgeActionModel titleRightButtonModel;

    public SetTitleRightButtonAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        titleRightButtonModel = SafeJsonUtils.fromJson(params, BridgeActionModel.class);
    }

    @Override
    public void execute() {
        // The call is dropped when the model is null, so onBridgeAction only ever receives a
        // parsed model from here. A missing callback also skips it.
        if (titleRightButtonModel != null && callback != null) {
            callback.onBridgeAction(titleRightButtonModel);
        }
    }
}
