/*
 * Sets the web page title. parseParams builds a SetTitleModel from the params, and execute
 * forwards it to the callback's onSetTitle.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

/**
 * js调用该方法来设置标题
 */
public class SetTitleAction extends BaseJsAction {

    private SetTitleModel titleModel;

    public SetTitleAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        titleModel = SafeJsonUtils.fromJson(params, SetTitleModel.class);
    }

    @Override
    public void execute() {
        if (callback != null) {
            // Only the callback is checked, so a null model from a failed or skipped parse is
            // forwarded as it is.
            callback.onSetTitle(titleModel);
        }
    }
}
