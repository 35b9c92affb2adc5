/*
 * A screen with no layout that takes a link launch and reads the URL to open from the intent. It
 * routes to that URL only when it is non-empty and a user is logged in. Every path ends in
 * finish(), so the activity never stays on screen after handling the launch.
 */
package com.quavatro.cyvozo.linkedme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.linkedme.LinkedMeManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

public class MiddleActivity extends CyvoZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("LinkedME_LinkPage", "MiddleActivity onCreate");

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // The extras carry parcelable objects from the link library, so a class loader that
            // can find them is set before anything reads the extras. The loader from the last call
            // is the one in effect.
            launchIntent.setExtrasClassLoader(LMUniversalObject.class.getClassLoader());
            launchIntent.setExtrasClassLoader(LinkProperties.class.getClassLoader());

            String openUrl = LinkedMeManager.INSTANCE.extractOpenUrl(launchIntent);
            AppLogger.log("LinkedME_LinkPage", "MiddleActivity LinkedMeProcessor:" + openUrl);
            if (!TextUtils.isEmpty(openUrl) && UserManager.getInstance().isLoggedIn()) {
                LinkedMeManager.INSTANCE.setPendingLinkProperties(null);
                RouterRegistry.routeUrl(this, openUrl, "linkedme");
            }
        } else {
            AppLogger.log("LinkedME_LinkPage", "MiddleActivity no intent data");
        }

        finish();
    }
}
