/*
 * Opens a URL supplied by the page, either in an external browser or inside the app's own web
 * activity, chosen by the model's openInBrowser flag. parseParams fills openLinkModel from the
 * full params string. execute does nothing unless the model, its data and a non-empty url are all
 * present.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.OpenLinkModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

public class OpenLinkAction extends BaseJsAction {
    OpenLinkModel openLinkModel ;
    public OpenLinkAction(String params, JsBridgeCallback callback) {
        super(params, callback);
    }

    @Override
    public void parseParams() {
        openLinkModel = SafeJsonUtils.fromJson(params, OpenLinkModel.class);
    }

    @Override
    public void execute() {
        if (openLinkModel != null && openLinkModel.data != null && !TextUtils.isEmpty(openLinkModel.data.url)) {
            //openInBrowser 为true 代表用浏览器打开
            if (openLinkModel.data.openInBrowser) {
                try {
                    Uri uri = Uri.parse(openLinkModel.data.url);
                    String scheme = uri.getScheme();
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        ToastUtils.show("跳转到浏览器失败");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component keeps the intent implicit so the system picks a
                    // browser. NEW_TASK lets the start succeed when the context is not an
                    // Activity.
                    intent.setComponent(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextUtils.getContext().startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show("跳转到浏览器失败");
                    e.printStackTrace();
                }
            }else{
                // In-app path: the url is wrapped with the js_openlink source tag and opened in
                // InKeWebActivity.
                WebKitParam param = new WebKitParam(openLinkModel.data.url, false);
                param.setFrom("js_openlink");
                InKeWebActivity.openLink(ContextUtils.getContext(), param);
            }

        }
    }
}
