/*
 * Fetches the DNS optimization config repeatedly while the app is in the foreground and feeds it
 * to DnsOptimizeManager. Coming to the foreground fetches at once. Every fetch, successful or not,
 * schedules the next one as a message delayed by the current interval, and the handler acts on
 * that message only while refresh is enabled and the app is in the foreground. Going to the
 * background removes the pending message.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsRefresher {

    private static DnsRefresher instance = new DnsRefresher();
    /**
     * Message 1 is the only message used. Re-checking the foreground state here means that a
     * message posted by a response arriving after backgrounding does not start another fetch.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DnsRefresher refresher = DnsRefresher.getInstance();
            boolean canRefresh = refresher.isRefreshEnabled() && ActivityForegroundTracker.isInForeground();

            if (canRefresh) {
                refresher.refreshDns();
            }
            return true;
        }
    });

    private OkHttpClient okHttpClient;
    private DnsUrlProvider urlProvider;

    /**
     * Seconds between fetches: 30 until a config supplies a positive httpdns_refresh_timeout,
     * giving a delay of 30 * 1000 = 30000 ms.
     */
    private volatile int refreshIntervalSeconds = 30;
    private volatile boolean refreshEnabled = true; // 是否开启了自动刷新
    private volatile boolean switchEnabled = true; // 优选Ip开关

    private DnsRefresher() {
    }

    public static DnsRefresher getInstance() {
        return instance;
    }

    /**
     * This must run before the first foreground change, because refreshDns reads both stored
     * fields.
     */
    public void init(Application app, OkHttpClient okHttpClient, DnsUrlProvider urlProvider) {
        this.okHttpClient = okHttpClient;
        this.urlProvider = urlProvider;

        ActivityForegroundTracker.registerForegroundCallbacks(app, new ActivityForegroundTracker.ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean isForeground) {
                if (isForeground) {
                    refreshDns();
                } else {
                    stopRefresh();
                }
            }
        });
    }

    private void refreshDns() {
        final Request request = new Request.Builder()
                .get()
                .url(urlProvider.getUrl())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removing before sending keeps at most one pending refresh message, so
                // overlapping fetches do not stack up timers.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, refreshIntervalSeconds * 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        DnsConfigInfo dnsConfigInfo = (DnsConfigInfo) SafeJsonUtils.fromJson(content, (Type) DnsConfigInfo.class);
                        if (dnsConfigInfo != null) {
                            if (dnsConfigInfo.httpdns_refresh_timeout > 0) {
                                refreshIntervalSeconds = dnsConfigInfo.httpdns_refresh_timeout;
                            }
                            // The switch is copied even when it is false, and in that case the
                            // config is not applied. HttpDnsResolver then clears the cached IPs on
                            // its next lookup and uses system DNS.
                            switchEnabled = dnsConfigInfo.httpdns_switch;
                            if (switchEnabled) {
                                DnsOptimizeManager.getInstance().applyConfig(dnsConfigInfo);
                            }
                        }
                    }
                }

                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, refreshIntervalSeconds * 1000);
            }
        });
    }

    private void stopRefresh() {
        handler.removeMessages(1);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    boolean isSwitchEnabled() {
        return switchEnabled;
    }
}
