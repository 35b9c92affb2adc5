/*
 * Implements the bridge callbacks declared here as empty bodies, so a subclass such as
 * CampaignPanelView's bridge listener overrides only the events it needs and its super calls do
 * nothing.
 */
package com.quavatro.cyvozo.business.audio.campaign;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeActionModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;

public class EmptyBridgeListener implements JsBridgeCallback {
    @Override
    public void onBridgeModel(BridgeModel load) {

    }

    @Override
    public void onBridgeAction(BridgeActionModel loadH5Action) {

    }

    @Override
    public void onClosed() {

    }

}
