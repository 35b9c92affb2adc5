/*
 * Turns a campaign link into a bottom-sheet web panel when its pname query parameter is "web", and
 * hands any other parseable link to UriRouter for routing.
 */
package com.quavatro.cyvozo.business.audio.campaign;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galleza.common.ui.dialog.IkBottomSheetDialog;

import app.router.UriRouter;

public class CampaignUrlHandler {
    private static final String TAG = "CampaignUrlHandler";


    /**
     * Returns null for an empty or unparseable link, for a routed link, and for a "web" link whose
     * url parameter is empty; that last case is neither routed nor opened. Only the returned
     * dialog needs to be shown by the caller.
     */
    public static IkBottomSheetDialog handleUrl(Context context, String url, CampaignPanelView.OpenGiftWallListener listener){
        Log.i(TAG, "handle url = " + url);
        if(TextUtils.isEmpty(url)){
            return null;
        }
        Uri uri = UriRouter.parseUri(url);
        if(uri != null){
            String pname = uri.getQueryParameter("pname");
            if(TextUtils.equals(pname, "web")){
                String webUrl = uri.getQueryParameter("url");
                if(!TextUtils.isEmpty(webUrl)){
                    Log.i(TAG, "handle web url = " + webUrl);
                    return CampaignPanelView.createDialog(context, webUrl, listener);
                }
            }else {
                UriRouter.route(context, url, "");
            }
        }
        return null;
    }
}
