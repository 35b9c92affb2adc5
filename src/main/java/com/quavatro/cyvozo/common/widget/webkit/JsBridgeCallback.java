/*
 * Receiver for messages that page scripts send through the JavaScript bridge; each method takes
 * one parsed model or event. Implementers must handle close, generic bridge actions and bridge
 * models. The other hooks have empty default bodies, so an implementer overrides only the ones it
 * needs.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptActionBarModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondsModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxCertificationModel;

public interface JsBridgeCallback {
    void onClosed();

    void onBridgeAction(BridgeActionModel model);

    void onBridgeModel(BridgeModel model);

    default void onActionBarModel(InkeJavaScriptActionBarModel model) {
    }

    default void onRedeemDiamonds(RedeemDiamondsModel model){}
    default void onSetTitle(SetTitleModel model){}
    default void onWxCertification(WxCertificationModel model){}
    default void onReset(){}
    default void onLoginModel(InkeJsLoginModel model) {
    }

    default void onResultCode(final int code) {
    }
}
