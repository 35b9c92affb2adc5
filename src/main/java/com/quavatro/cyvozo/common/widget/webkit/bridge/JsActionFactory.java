/*
 * Turns a JSON bridge message from the web page into the matching action object. The "action"
 * field of the params string picks the class. The whole unparsed string is handed to that action
 * with the callback, so each action parses its own fields later. The factory only constructs: it
 * neither parses action fields nor executes anything, and it returns null when no name matches.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;

import org.json.JSONException;
import org.json.JSONObject;

public class JsActionFactory {

    public BaseJsAction createAction(String params, JsBridgeCallback callback) {
        return createActionByName(params, callback);
    }

    /**
     * Create the action based on the action name
     */
    private BaseJsAction createActionByName(String params, JsBridgeCallback callback) {
        // Malformed JSON yields an empty name, which matches no branch and so ends in null.
        String actionName = parseActionName(params);
        // Branches are tried top to bottom and the first match wins. The first three names compare
        // case-sensitively and the rest ignore case, so "SETTITLE" builds SetTitleAction but
        // "ShareURL" returns null.
        if ("setTitleRightButton".equals(actionName)) {
            return new SetTitleRightButtonAction(params, callback);

        } else if ("shareUrl".equals(actionName)) {
            return new ShareUrlAction(params, callback);
        } else if ("JSClosePage".equals(actionName)) {
            return new JsClosePageAction(params, callback);
        } else if ("webNeedLogin".equalsIgnoreCase(actionName)) {
            return new WebNeedLoginAction(params, callback);
        } else if ("bindPhone".equalsIgnoreCase(actionName)) {
            return new BindPhoneAction(params, callback);
        } else if ("isAlipayInstalled".equalsIgnoreCase(actionName)) {
            return new IsAlipayInstalledAction(params, callback);
        } else if ("performIdcertificationInfo".equalsIgnoreCase(actionName)) {
            return new IdCertificationAction(params, callback);
        } else if ("zmcertification".equalsIgnoreCase(actionName)) {
            return new ZmCertificationAction(params, callback);
        } else if ("setTitle".equalsIgnoreCase(actionName)) {
            return new SetTitleAction(params, callback);
        } else if ("openlink".equalsIgnoreCase(actionName)) {
            return new OpenLinkAction(params, callback);
        } else if ("redeemDiamonds".equalsIgnoreCase(actionName)) {
            return new RedeemDiamondsAction(params, callback);
        } else if ("wxcertification".equalsIgnoreCase(actionName)) {
            return new WxCertificationAction(params, callback);
        } else if ("openGiftWall".equalsIgnoreCase(actionName)) {
            return new OpenGiftWallAction(params, callback);
        } else if ("setActionBarEnable".equalsIgnoreCase(actionName)) {
            return new SetActionBarEnableAction(params, callback);
        }

        // Callers must handle null for any unknown or missing action name.
        return null;
    }

    /**
     * Parse action from the params
     */
    private static String parseActionName(String params) {
        String actionName = "";
        try {
            JSONObject object = new JSONObject(params);
            // optString returns an empty string when "action" is absent, so a valid object without
            // it behaves like malformed input.
            actionName = object.optString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actionName;
    }
}
