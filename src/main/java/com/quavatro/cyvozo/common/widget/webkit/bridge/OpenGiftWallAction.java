/*
 * Reads a result code from the page's gift-wall message and passes it to the callback's
 * onResultCode.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import java.lang.reflect.Type;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.OpenGiftWallModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class OpenGiftWallAction extends BaseJsAction {

    private OpenGiftWallModel giftWallModel;

    public OpenGiftWallAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        // The whole params string is parsed into the model; if this yields null, execute reports
        // nothing.
        giftWallModel = (OpenGiftWallModel) SafeJsonUtils.fromJson(this.params, (Type) OpenGiftWallModel.class);
    }

    @Override
    public void execute() {
        // Both the model and its data block must be present, otherwise no code is sent.
        if(giftWallModel != null && giftWallModel.data != null){
            callback.onResultCode(giftWallModel.data.resultCode);
        }
    }
}
