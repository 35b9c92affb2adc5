/*
 * Parses the page's action-bar settings into an InkeJavaScriptActionBarModel in parseParams and
 * forwards them to onActionBarModel in execute. parseParams must run first, or a null model is
 * sent.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptActionBarModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class SetActionBarEnableAction extends BaseJsAction {
    private InkeJavaScriptActionBarModel actionBarModel;


    public SetActionBarEnableAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        actionBarModel = SafeJsonUtils.fromJson(params, InkeJavaScriptActionBarModel.class);
    }

    @Override
    public void execute() {
        if (callback != null) {
            // The model is not checked, so a null parse result still reaches the callback.
            callback.onActionBarModel(actionBarModel);
        }
    }
}
