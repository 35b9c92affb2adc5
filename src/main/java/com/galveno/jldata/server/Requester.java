/*
 * Sends the SDK's server reports for activation, third-party login or registration,
 * valid-registration confirmation and purchase, each as an asynchronous POST built from a
 * BaseRequest subclass. The login step keeps the returned token in the static token field and
 * saves both it and the account in DataPreference. complete and purchase read that token, memory
 * first and then preferences, and stop early without one, so a login must have succeeded in this
 * or an earlier run. A successful purchase report chains into purchaseControl, which decides what
 * reaches the reporter and retries on one error code.
 */
package com.galveno.jldata.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.AccountGenerator;
import com.galveno.jldata.proxy.Urls;
import com.jl.common.event.EventsApi;
import com.jl.common.proxy.ErrorMessage;
import com.jl.common.proxy.Pair;
import com.jl.common.request.RequestApi;
import com.jl.common.request.RequestCallback;
import com.jl.common.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Requester {
    private static final String TAG = "DATA_JL";

    /**
     * Token from the last successful login in this process; it stays null until then, so readers
     * fall back to the saved preference.
     */
    public static String token;

    private Requester() {
    }

    /**
     * On success the response updates and persists Urls, then turns event logging on or off by the
     * server's isEvent flag and saves that flag; a failure is only logged.
     */
    public static void active(final Context context) {

        Logger.info(TAG, "开始进行激活上报");

        final ActiveRequest request = new ActiveRequest(context);
        RequestApi.postAsync(
                context, Urls.ACTIVE , request,
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        ActiveRespond respond = new ActiveRespond(json);
                        Urls.update(respond);
                        Urls.save(context);
                        EventsApi.setEnable(respond.isEvent);
                        DataPreference.saveEventFlag(context, respond.isEvent);
                        Logger.info(TAG, "激活上报成功");
                    }

                    @Override
                    public void onFailure(ErrorMessage error) {
                        Logger.error(TAG, "激活上报失败, 原因: %s", error.toString());
                    }
                }, true, true);
    }

    /**
     * Posts an activation report to a URL supplied by the caller, with no callback; an empty or
     * null URL sends nothing.
     */
    public static void uploadActive(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;

        ActiveRequest request = new ActiveRequest(context);
        RequestApi.postAsync(context, url, request, null, true , true);
    }

    /**
     * Registration is the only public entry to thirdLogin, and it supplies the action label used
     * in the log lines.
     */
    public static void register(Context context, JSONObject json, MethodPasser passer) {
        thirdLogin(context, json, "注册", passer);
    }

    private static void thirdLogin(final Context context, JSONObject data, final String action, final MethodPasser passer) {
        Logger.info(TAG, "开始进行%s上报", action);

        // Every call sends a freshly generated account and password, together with the caller's
        // JSON serialized as a string.
        AccountGenerator generator = new AccountGenerator();
        final ThirdLoginRequest request = new ThirdLoginRequest(context, generator.account, generator.password, data.toString());

        RequestApi.postAsync(
                context, Urls.THIRD_LOGIN,
                request,
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Logger.info(TAG, "%s上报成功", action);
                        ThirdLoginRespond respond = new ThirdLoginRespond(json);
                        // The token is held in memory for this process and also saved, so complete
                        // and purchase can still find it after a restart.
                        token = respond.token;
                        DataPreference.saveToken(context, token);
                        DataPreference.saveAccount(context, respond.account);

                        // passer fires only when the server marks the login as a new registration,
                        // so a repeat login of an existing user calls nothing.
                        if (null != passer && respond.isRegister) {
                            passer.onPass();
                        }
                    }

                    @Override
                    public void onFailure(ErrorMessage error) {
                        Logger.error("JL_SDK_ERROR", "%s上报失败， 原因: %s", action, error.toString());
                    }
                },
                true , true);
    }

    public static void complete(final Context context, final MethodPasser passer) {

        Logger.info(TAG, "开始有效注册上报");

        // This local token shadows the static field. The in-memory value wins, and the saved one
        // is used only when the in-memory value is null or empty.
        String token;
        if (TextUtils.isEmpty(Requester.token)) {
            token = DataPreference.readToken(context);
        } else {
            token = Requester.token;
        }

        if (TextUtils.isEmpty(token)) {
            Logger.info(TAG, "有效注册上报失败，原因：尚未调起过登录接口");
            return;
        }

        CompleteRequest request = new CompleteRequest(context, token);
        RequestApi.postAsync(
                context, Urls.REAL_REGISTER,
                request,
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Logger.info(TAG, "有效注册上报成功");
                        Logger.info("JL_SDK", "Real register request success, json: %s", json.toString());
                        CompleteRespond respond = new CompleteRespond(json);

                        // passer receives the saved user id only when the server confirms the
                        // registration as real; otherwise nothing is called.
                        if (respond.isReal) {
                            passer.onPass(DataPreference.readUserId(context));
                        }
                    }

                    @Override
                    public void onFailure(ErrorMessage error) {
                        Logger.info(TAG, "有效注册上报失败, 原因: %s" , error.toString());
                    }
                }, true, true
        );
    }

    public static void purchase(
            final Context context,
            final int money,
            final String orderId,
            String id, String title,
            final MethodPasser reporter,
            final String reportUrl) {
        Logger.info(TAG, "开始进行支付上报");

        String token;
        if (TextUtils.isEmpty(Requester.token)) {
            token = DataPreference.readToken(context);
        } else {
            token = Requester.token;
        }
        // With no token at all, the failure is logged as an api_fail event naming the
        // transfer-order URL, and purchaseControl never runs.
        if (TextUtils.isEmpty(token)) {
            Logger.info(TAG, "尚未获得登录信息，且从未登录过，支付上报失败");
            EventsApi.log("api_fail", new Pair<>("url", Urls.TRANSFER_ORDER), new Pair<String, Object>("error", "No token"));
            return;
        }

        final TransferOrderRequest request = new TransferOrderRequest(
                context,
                token,
                orderId,
                money,
                id, title);

        RequestApi.postAsync(
                context, Urls.TRANSFER_ORDER,
                request,
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Logger.info(TAG, "支付上报成功");
                        // A successful order report hands off to purchaseControl with 6 retries; a
                        // failed one ends here without notifying reporter.
                        purchaseControl(context, reportUrl, true, orderId, money, reporter, 6);
                    }

                    @Override
                    public void onFailure(ErrorMessage error) {
                        Logger.error(TAG, "支付上报失败, 原因: %s", error.toString());
                    }
                }, true, true);
    }

    /**
     * A missing saved account or a final failure calls reporter with the original money and 1. An
     * empty url returns without calling reporter, and a success body missing a field is only
     * logged.
     */
    public static void purchaseControl(final Context context, final String url, final boolean isSuccess, final String orderId, final int money, final MethodPasser reporter, final int retry) {
        if (TextUtils.isEmpty(url)) return;

        String account = DataPreference.readAccount(context);
        if (TextUtils.isEmpty(account)) {
            Logger.error("JL_SDK_ERROR", "This should not happen, saved account is empty but purchase happen", new Throwable());
            reporter.onPass(money, 1);
            return;
        }
        PayUploadControlRequest request = new PayUploadControlRequest(context, isSuccess, money, account, orderId);
        RequestApi.postAsync(context, url, request, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Logger.info("JINTERNAL", "Upload Purchase Control Success:%s", json.toString());
                try {
                    int callback = json.getInt("is_callback");
                    final int control_money = json.getInt("dmoney");
                    int report_success = json.getInt("is_success");

                    // The server's dmoney and is_success are forwarded only when is_callback is 1;
                    // any other value means reporter is not called.
                    if (1 == callback) {
                        reporter.onPass(control_money, report_success);
                    }
                } catch (JSONException e) {
                    Logger.warning("JINTERNAL", "", e);
                }
            }

            @Override
            public void onFailure(ErrorMessage error) {
                // Only error code 1042 is retried, each time after 10 seconds on the main looper.
                // Starting from the 6 that purchase passes, retry runs 6, 5 … 0, which gives up to
                // 7 attempts and about 60 seconds of waiting before reporter gets the original
                // money.
                if (retry > 0 && error.code == 1042) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            purchaseControl(context, url, isSuccess, orderId, money, reporter, retry - 1);
                        }
                    }, 10 * 1000);
                } else {
                    Logger.warning("JL_SDK_ERROR", "purchase control api request fail, will report to provider anyway");
                    reporter.onPass(money, 1);
                }
            }
        });
    }
}
