/*
 * Routes a launch or new intent to its target, using the given Handler to delay most actions.
 * handleIntent tries its cases in order: a click URL for a logged-in user, then a push_to_hall
 * code. Otherwise it handles both a push user event and a data-URI route, and both may fire for
 * one intent. handleLoginIntent first posts RequestOptions(0) for a return from login or the home
 * router, then applies the same routing.
 */
package com.quavatro.cyvozo.business.main.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.RequestOptions;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

public class LaunchIntentHandler {
    public boolean enabled = true;
    /**
     * Static, so one count is shared by every instance.
     */
    public static int launchCount = 0;

    /**
     * Tags crash reports with the current uid and refreshes the share-template tips.
     */
    public void refreshUser() {
        CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
        TemplateManager.getInstance().refreshTips();
    }

    public void handleIntent(final Intent intent, Handler handler, final Context context) {
        if (intent == null || handler == null) {
            return;
        }
        // An intent with no extras is ignored entirely, even if it carries a data URI.
        if (intent.getExtras() == null) {
            return;
        }

        String clickUrl = intent.getStringExtra("clickurl");
        // A click URL is used only when the user is logged in; otherwise the intent falls through
        // to the later checks.
        if (!TextUtils.isEmpty(clickUrl) && UserManager.getInstance().isLogin()) {
            RouterRegistry.routeUrl(context, clickUrl, "launcher");
            return;
        }

        // Any value other than -1 counts as present. handlePushToHall then runs even for codes it
        // does not act on, and the later branches are skipped.
        if (intent.getIntExtra("push_to_hall", -1) != -1) {
            handlePushToHall(intent, handler, context);
            return;
        }

        final String user_from_push = intent.getStringExtra("user_from_push");
        if (!TextUtils.isEmpty(user_from_push)) {
            // The 500 ms delay for this event and the 1000 ms delay for the URI route below make
            // the event post before the route when both are present.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventManager.getInstance().post(2082, 0, 0, user_from_push);
                    StartupTracker.trackStartup(2);
                }
            }, 500);
        }

        final Uri uri = intent.getData();
        if (uri != null && context != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String from = intent.getStringExtra("from");
                    // Without a from extra, the route's source is web.
                    if (TextUtils.isEmpty(from)) {
                        from = "web";
                    }
                    RouterRegistry.routeUrl(context, uri.toString(), from);
                }
            }, 1000);
        }
    }

    public void handleLoginIntent(Intent intent, Handler handler, Context context) {
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }

        boolean from_login = intent.getBooleanExtra("from_login", false);
        boolean from_hallback = intent.getBooleanExtra("from_home_router", false);

        // This post happens even when handler is null; handleIntent then returns without routing.
        if (from_login || from_hallback) {
            EventBus.getDefault().post(new RequestOptions(0));
        }

        handleIntent(intent, handler, context);
    }

    private void handlePushToHall(final Intent intent, Handler handler, final Context context) {
        int pushToHall = intent.getIntExtra("push_to_hall", 0);
        final String tabCategory = intent.getStringExtra("tab_category");
        // Code 13 posts RequestOptions(3) at once. Code 19 with a tab_category posts after 200 ms:
        // 1 or 2 give index 2, 3 gives index 3, and anything else gives 0; 2 also opens the IM
        // greet screen. Code 19 without a category falls through to default and does nothing.
        switch (pushToHall) {
            case 13:
                EventBus.getDefault().post(new RequestOptions(3));
                return;

            case 19:
                if (!TextUtils.isEmpty(tabCategory)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int index = 0;
                            if ("2".equals(tabCategory) || "1".equals(tabCategory)) {
                                index = 2;
                            } else if ("3".equals(tabCategory)) {
                                index = 3;
                            }
                            EventBus.getDefault().post(new RequestOptions(index, tabCategory));

                            if ("2".equals(tabCategory)) {
                                DMGT.openIMGreet(context, "push");
                            }
                        }
                    }, 200);
                    return;
                }

            default:
                return;
        }
    }
}
