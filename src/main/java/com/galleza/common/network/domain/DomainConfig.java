/*
 * Holds the settings for fetching dynamic domains: candidate hosts, an API path with its request
 * parameters, an HTTP client, a refresh interval, logging and environment flags, a request
 * callback and a logger. Instances come from Builder.build. build applies the app.domains system
 * property override and rejects missing hosts, path or parameters. It then fills in a default
 * OkHttp client and a silent logger. The resulting fields are package-private and are set only
 * through the constructor.
 */
package com.galleza.common.network.domain;

import android.text.TextUtils;

import com.galleza.common.network.domain.request.OnDomainRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 获取动态域名的配置类
 */
public class DomainConfig {
    /** 不输出任何内容的日志实现 */
    private static final Logger EMPTY = new  Logger(){
        // build substitutes this for a null logger, so a config made by build never has a null
        // mLogger.
        @Override
        public void log(String log) {}
    };

    /**
     * 定时接口域名刷新时间，默认 10 分钟
     */
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;

    /**
     * Setting (Java system property) that points the app's fixed hosts at another machine: a
     * comma-separated list of hosts, e.g. "127.0.0.1:8080". When it is set, build() uses these hosts
     * instead of the ones the code passes to setDomains, and other fixed base URLs (e.g.
     * RetrofitCreateHelper) use its first host; when it is unset, the code's hosts stay.
     */
    public static final String DOMAINS_PROPERTY = "app.domains";

    /** 域名列表 */
    List<String> mDomains;
    /** 定时刷新时间 */
    long mRefreshInterval;
    /** 接口路径 */
    String mApiPath;
    /** 接口上参集合 */
    HashMap<String, String> mParams;

    boolean mLoggable = false;
    boolean mDevelopEnv = false;
    String mDevEnvKeyPrefix = "Test";

    OkHttpClient mOkHttpClient = null;
    OnDomainRequestCallback mRequestCallback = null;
    Logger mLogger = null;

    /**
     * Package-private, so code outside this package must go through Builder and its checks; the
     * values are stored as given.
     */
    DomainConfig(List<String> domains, String path, HashMap<String, String> params, OkHttpClient client,
                 long refreshInterval, boolean loggable, boolean develop, String prefix,
                 OnDomainRequestCallback callback, Logger logger) {
        this.mDomains = domains;
        this.mApiPath = path;
        this.mParams = params;
        this.mOkHttpClient = client;
        this.mRefreshInterval = refreshInterval;
        this.mLoggable = loggable;
        this.mDevelopEnv = develop;
        this.mDevEnvKeyPrefix = prefix;
        this.mRequestCallback = callback;
        this.mLogger = logger;
    }

    private static OkHttpClient getDefaultOkHttpClient() {
        // Every timeout is 5 seconds and failed connections are not retried, so an unreachable
        // host fails quickly; a new client is built on each call.
        return new OkHttpClient.Builder()
                .callTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .eventListenerFactory(new OkHttpEventListenerFactory())
                .build();
    }

    /** The hosts of the app.domains setting, or null when it is unset or empty. */
    public static List<String> domainsSetting() {
        // For example, the value " a:80, ,b " becomes ["a:80", "b"] after trimming and dropping
        // blanks, while "," or " " leaves nothing and returns null, the same as when the property
        // is unset.
        String value = System.getProperty(DOMAINS_PROPERTY);
        if (value == null) {
            return null;
        }
        List<String> hosts = new ArrayList<>();
        for (String host : value.split(",")) {
            if (!host.trim().isEmpty()) {
                hosts.add(host.trim());
            }
        }
        return hosts.isEmpty() ? null : hosts;
    }

    public interface Logger {
        void log(String log);
    }

    public static class Builder{
        private List<String> domains;
        private String apiPath;
        private HashMap<String, String> params;
        /**
         * Defaults to 600000 ms, that is 10 minutes.
         */
        private long interval = REFRESH_INTERVAL;
        private boolean loggable = false;
        private boolean developEnv = false;
        private OkHttpClient okHttpClient = null;
        private String devEnvPrefix = "Test";
        private OnDomainRequestCallback callback = null;
        private Logger logger = null;

        public Builder setDomains(String... domains) {
            // Arrays.asList gives a fixed-size list backed by the array; calling with no arguments
            // gives an empty list, which build rejects unless the property supplies hosts.
            this.domains = Arrays.asList(domains);
            return this;
        }

        public Builder setApiPath(String apiPath) {
            this.apiPath = apiPath;
            return this;
        }

        public Builder addParam(String key, String value) {
            // The map is created on the first add; repeating a key replaces its value.
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public Builder setRefreshInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setDevelopEnv(boolean develop) {
            this.developEnv = develop;
            return this;
        }

        public Builder setDevelopPrefix(String key) {
            this.devEnvPrefix = key;
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient client) {
            this.okHttpClient = client;
            return this;
        }

        public Builder setRequestCallback(OnDomainRequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DomainConfig build() {
            // The app.domains setting (DOMAINS_PROPERTY) replaces the hosts the code passes.
            List<String> setting = domainsSetting();
            if (setting != null) {
                domains = setting;
            }
            if (domains == null || domains.isEmpty()) {
                throw new IllegalArgumentException("获取动态域名的 IP 列表不能为空！");
            }
            if (TextUtils.isEmpty(apiPath)) {
                throw new IllegalArgumentException("请求的 url 路径不能为空！");
            }
            if (params == null || params.isEmpty()) {
                throw new IllegalArgumentException("请求的 参数 不能为空！");
            }
            if (okHttpClient == null) {
                okHttpClient = getDefaultOkHttpClient();
            }
            if (logger == null) {
                logger = EMPTY;
            }
            // callback may stay null; interval, loggable, developEnv and prefix pass through
            // unchecked, so a zero or negative interval is accepted here.
            return new DomainConfig(domains, apiPath, params, okHttpClient, interval, loggable, developEnv, devEnvPrefix, callback, logger);
        }
    }
}
