/*
 * Shares web links and local images to QQ chat and Qzone through the Tencent SDK. Each of the four
 * share methods records the target in shareType, fills a Bundle with the SDK's keys, creates a
 * Tencent instance for the activity and calls logout on it. It then posts the real share call
 * through a Handler, so the call runs on a later turn of the handler's looper rather than inside
 * the caller. The single instance is created lazily under a lock, and its Handler binds to the
 * looper of the thread that first calls getInstance.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.quavatro.cyvozo.common.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TencentShareHelper {
    private static TencentShareHelper instance;
    /**
     * Records the last target: 0 after either QQ method, 1 after either Qzone method; nothing in
     * this class reads it.
     */
    public int shareType = 0;
    private Handler handler = new Handler();

    public static synchronized TencentShareHelper getInstance() {
        if (instance == null) {
            instance = new TencentShareHelper();
        }
        return instance;
    }

    public void shareWebToQQ(Activity activity, boolean isLocal, String title, String summary, String targetURL, String imageURL, IUiListener listener) {

        this.shareType = 0;

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetURL);
        params.putString("summary", summary);
        // imageLocalUrl is used when isLocal is true and imageUrl when false, so the same string
        // goes under only one of the two keys.
        if (isLocal) {
            params.putString("imageLocalUrl", imageURL);
        } else {
            params.putString("imageUrl", imageURL);
        }
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);
        // The runnable captures the bundle, activity and listener, so the share call runs after
        // logout, on the handler's next turn.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, listener);
            }
        });
    }

    public void shareImageToQQ(Activity activity, String imageURL, IUiListener listener) {

        this.shareType = 0;

        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageURL);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);

        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, listener);
            }
        });
    }

    public void shareWebToQzone(Activity activity, boolean isLocal, String title, String summary, String targetURL, String imageURL, IUiListener listener) {

        this.shareType = 1;

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetURL);

        // Qzone gets imageUrl as a one-element string list rather than the plain string that
        // shareWebToQQ uses.
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(imageURL);
        params.putStringArrayList("imageUrl", pics);

        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(activity, params, listener);
            }
        });
    }

    public void shareImageToQzone(Activity activity, String imageURL, IUiListener listener) {

        this.shareType = 1;

        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageURL);//本地图片路径
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("req_type", 5);
        // Differs from shareImageToQQ only in cflag 1 instead of 2 and in shareType; both post
        // shareToQQ.
        params.putInt("cflag", 1);

        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);

        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, listener);
            }
        });
    }
}
