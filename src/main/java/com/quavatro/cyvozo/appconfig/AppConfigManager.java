/*
 * Fetches one remote configuration value by key and hands it to the caller as a string.
 * fetchAppConfig builds an AppConfigParam whose annotation supplies the request path and URL
 * builder, starts the request through RxHttp and subscribes, and routes the result into an
 * anonymous HttpCallback. On success the "data" field of the JSON body goes to the ConfigCallback.
 * A failed request, an empty body or a body that cannot be parsed sends the caller's defaultValue
 * instead.
 */
package com.quavatro.cyvozo.appconfig;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import org.json.JSONObject;

public class AppConfigManager
{
    public static void fetchAppConfig(String key, final String defaultValue, final ConfigCallback callback)
    {
        // Every outcome is reported through the callback, so a null callback throws here before
        // any request is made.
        if (callback == null) {
            throw new IllegalArgumentException("you need a callback!");
        }
        AppConfigParam param = new AppConfigParam();
        param.key = key;

        RxHttp.request(param, new ModelHttpResponse(AppConfigModel.class), new HttpCallback()
        {
            @Override
            public void onSuccess(HttpResponse response)
            {
                parseResponse((ModelHttpResponse<AppConfigModel>)response);
            }

            public void parseResponse(ModelHttpResponse<AppConfigModel> c1)
            {
                // An empty body, or one that fails to parse, passes defaultValue to the callback,
                // as does onFail.
                String body = c1.getResponseBody();
                try
                {
                    if (TextUtils.isEmpty(body) == true)
                    {
                        AppLogger.log("response is empty!");
                        callback.onConfigReceived(defaultValue);
                        return;
                    }
                    JSONObject obj = new JSONObject(body);
                    // optString gives "" when "data" is absent, so {"status":"ok"} reaches the
                    // callback as "" rather than defaultValue. An object value arrives as its JSON
                    // text, so {"data":{"a":1}} passes "{\"a\":1}".
                    body = obj.optString("data");
                    callback.onConfigReceived(body);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    callback.onConfigReceived(defaultValue);
                }
                AppConfigModel rc1 = c1.getResultEntity();
                if (rc1 == null) {}
            }

            @Override
            public void onFail(int code, String message) {
                callback.onConfigReceived(defaultValue);
            }
        }, (byte) 0).subscribe();

    }

    /**
     * The request's path and URL builder come from this annotation, not from code in
     * fetchAppConfig.
     */
    @UrlBuilder.RequestInfo(path="Serviceik_HOST/api/appconfig/get_raw", builder=InkeDefaultURLBuilder.class)
    private static class AppConfigParam
            extends ParamEntity
    {
        public String key;
    }

    /**
     * Passed to ModelHttpResponse as the entity type, but parseResponse reads the raw body text,
     * so the delivered value never goes through these fields.
     */
    static class AppConfigModel
            extends BaseModel
    {
        public JSONObject data;
        public String status;
        public String version;
    }

    /**
     * Receives either the "data" text or the defaultValue given to fetchAppConfig, which may
     * itself be null.
     */
    public static abstract interface ConfigCallback
    {
        public abstract void onConfigReceived(String paramString);
    }
}
