/*
 * Connects app lifecycle, account and payment events to a tracking provider and to the server.
 * init prepares identifiers and logging. active looks up the device id before it reports
 * activation. register and complete report login and registration, purchase reports payments, and
 * foreground repeats activation or registration once a day has passed. Each step logs an event
 * through EventsApi and then calls the provider or Requester. The provider feed calls run inside
 * callbacks, so they fire only after the id lookup or the server answers. DataPreference holds the
 * shared state: the saved user id plus the active and register times that foreground reads.
 */
package com.galveno.jlcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.IdKeeper;
import com.galveno.jldata.proxy.Urls;
import com.galveno.jldata.server.Requester;
import com.galveno.providers.ProviderManager;
import com.jl.common.event.EventsApi;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.Logger;
import com.jl.common.tools.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionExecutor {

    /**
     * Fixed to ProviderManager, and every feed and lifecycle call below goes through this one
     * instance.
     */
    private ProviderAction provider = new ProviderManager();

    /**
     * IdKeeper is initialised first because its debug flag then drives both Logger and the
     * provider.
     */
    public void init(Application app) {
        IdKeeper.INSTANCE.init(app.getApplicationContext());
        Logger.setLogEnable(IdKeeper.INSTANCE.debug);
        provider.initOAID(app);
        provider.debug(IdKeeper.INSTANCE.debug);
        provider.feedInit(app.getApplicationContext());
        EventsApi.log("init");
        // When IdKeeper.isStolen() returns true, a separate event carries both the current gid and
        // the configured gid so the two can be compared.
        if (IdKeeper.INSTANCE.isStolen()) {
            EventsApi.log("stolen",
                    new Pair("gid", IdKeeper.INSTANCE.gid),
                    new Pair("configure_gid", IdKeeper.INSTANCE.configuredGid));
        }
    }

    public void active(final Activity activity) {
        EventsApi.log("active");
        // The activation reports run inside this callback, so they are sent only after obtainOAID
        // has stored the device id or given up.
        MethodPasser activePasser = new MethodPasser() {
            @Override
            public void onPass(Object... values) {
                EventsApi.log("feed_active");
                provider.feedActive();
                Requester.active(activity);
                // The upload url is the Urls.ACTIVE_UPLOAD template with its channelName
                // placeholder replaced by the provider's name.
                Requester.uploadActive(activity,
                        provider.getUploadUrl(Urls.ACTIVE_UPLOAD));
            }
        };
        // SupplementIds may answer at once or later, so saveActive below can run before or after
        // the reports in the callback.
        provider.obtainOAID(activity, activePasser);
        DataPreference.saveActive(activity);
    }

    /**
     * The login is fed to the provider at once, and then the openid goes to the server. Only when
     * isComplete is true does the server's answer chain into complete(), which reports
     * registration.
     */
    public void register(final Context context, final String token, final boolean isComplete) {
        provider.feedLogin("data", token, true);
        MethodPasser activePasser = new MethodPasser() {
            @Override
            public void onPass(Object... values) {
                if (isComplete) {
                    complete(context);
                }
            }
        };
        EventsApi.log("login", new Pair("user_id", token));
        try {
            Requester.register(context, new JSONObject().put("openid", token), activePasser);
        } catch (JSONException e) {
            Logger.error("JL_SDK_ERROR", "JLData register exception", e);
        }
        // This save sits after the try, so the user id is stored even if building the request
        // throws.
        DataPreference.saveUserId(context, token);
    }

    /**
     * The pay attempt is logged before the server call. The callback expects values[0] to be the
     * amount as an Integer and values[1] an Integer where 1 means success. For example, (600, 1)
     * feeds a successful purchase of 600, and any other second value feeds a failure.
     */
    public void purchase(final Context context, int money, final String order,  String token, final String product) {
        EventsApi.log("pay", new Pair("amount", String.valueOf(money)), new Pair("order_id", order));
        Requester.purchase(context, money, order, token, product, new MethodPasser() {
            @Override
            public void onPass(Object... values) {
                // This money shadows the parameter, so the provider gets the amount the server
                // reports rather than the one passed in.
                int money = (int) values[0];
                boolean success = (int) values[1] == 1;
                EventsApi.log("feed_pay", new Pair("provider", provider.getProviderName()),
                        new Pair("success", String.valueOf(success)),
                        new Pair("amount", String.valueOf(money)),
                        new Pair("product", product));
                provider.feedPurchase(success, money, DataPreference.readUserId(context), order, product);
            }
        }, provider.getUploadUrl(Urls.PAY_UPLOAD));
    }

    public void complete(final Context context) {
        EventsApi.log("complete", new Pair("user_id", DataPreference.readUserId(context)));
        // The callback needs values[0] to be a String user id, which is fed to the provider as the
        // registration token.
        Requester.complete(context, new MethodPasser() {
            @Override
            public void onPass(Object... values) {
                EventsApi.log("feed_reg", new Pair("provider", provider.getProviderName()),
                        new Pair("userid", (String) values[0]));
                provider.feedRegister("data", (String) values[0], true);
            }
        });
    }

    /*
     * if the app comes from background to foreground
     */
    public void foreground(final Activity activity) {
        Logger.info("JINTERNAL", "Apps from backend back to foreground in %s", activity.getLocalClassName());

        // Nothing is re-reported until register has saved a user id, even if activation times
        // exist.
        String userId = DataPreference.readUserId(activity);
        if (TextUtils.isEmpty(userId)) {
            //No user id saved yet.
            return;
        }

        long registerTime = DataPreference.readRegTime(activity);
        long activeTime = DataPreference.readActiveTime(activity);
        // Times are seconds on the server clock, so the saved times must use the same unit. A
        // saved time of zero skips its check. Otherwise the call repeats once now reaches the
        // value TimeUtils.getEndDayTime gives for the saved time.
        long now = TimeUtils.getLongServerTimeInSeconds();

        //Re active if last active date has past
        if (activeTime != 0 && now >= TimeUtils.getEndDayTime(activeTime)) {
            Logger.info("JINTERNAL", "Calling active in foreground action since one day passed");
            active(activity);
        }
        //Re register if last register date has past
        if (registerTime != 0 && now >= TimeUtils.getEndDayTime(registerTime)) {
            Logger.info("JINTERNAL", "Calling register in foreground action since one day passed");
            // isComplete is false, so the daily re-register never calls complete again.
            register(activity, userId, false);
        }
    }

    /**
     * Each lifecycle hook logs an event and forwards to the provider, except onSaveInstance, which
     * only forwards.
     */
    public void onCreate(final Activity activity) {
        EventsApi.log("create");
        provider.onCreate(activity);
    }

    public void onResume(final Activity activity) {
        EventsApi.log("resume");
        provider.onResume(activity);
    }

    public void onPaused(final Activity activity) {
        EventsApi.log("pause");
        provider.onPause(activity);
    }

    public void onStop(final Activity activity) {
        EventsApi.log("stop");
        provider.onStop(activity);
    }

    public void onStart(final Activity activity) {
        EventsApi.log("start");
        provider.onStart(activity);
    }

    public void onDestroy(final Activity activity) {
        EventsApi.log("destroy");
        provider.onDestroy(activity);
    }

    public void onSaveInstance(final Activity activity, final Bundle savedInstanceState) {
        provider.onSaveInstance(activity, savedInstanceState);
    }
}
