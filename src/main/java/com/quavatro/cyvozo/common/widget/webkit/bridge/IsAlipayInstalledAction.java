/*
 * Replies to the page's install check without inspecting the device. It ignores the params and
 * only signals onReset on the callback, if one was supplied.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;

public class IsAlipayInstalledAction extends BaseJsAction {
    public IsAlipayInstalledAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
    }

    @Override
    public void execute() {
        if (callback != null) {
            callback.onReset();
        }
    }
}
