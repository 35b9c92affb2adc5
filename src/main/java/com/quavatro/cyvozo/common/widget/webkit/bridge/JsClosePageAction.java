/*
 * Lets the page ask to close itself. The action takes no parameters and simply calls onClosed on
 * the callback, doing nothing when no callback was supplied.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;

public class JsClosePageAction extends BaseJsAction {

    public JsClosePageAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {

    }

    @Override
    public void execute() {
        if (callback != null) {
            callback.onClosed();
        }
    }
}
