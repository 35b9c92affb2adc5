/*
 * Hands the page's redeem-diamonds request to the callback as a parsed RedeemDiamondsModel; the
 * action itself does no redeeming.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondsModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class RedeemDiamondsAction extends BaseJsAction {
    RedeemDiamondsModel redeemModel;

    public RedeemDiamondsAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        redeemModel = SafeJsonUtils.fromJson(params, RedeemDiamondsModel.class);
    }

    @Override
    public void execute() {
        if (callback != null) {
            // The model is passed even when parsing produced null, so onRedeemDiamonds must
            // tolerate a null model. Only a missing callback skips the call.
            callback.onRedeemDiamonds(redeemModel);
        }
    }
}
