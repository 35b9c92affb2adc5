/*
 * Serves switch flags, server URLs and the log id from one process-wide singleton, backed by a
 * ServiceInfoCache built for the chosen Environment. Every public query first calls
 * ensureEnvironment, which picks PublicEnv when none was chosen, so the cache is created lazily on
 * first use. The cache is seeded through TextStore with the environment's local cache key and the
 * JSON read from that environment's asset file. Changing environment disposes the old cache before
 * the new one is built. The public queries and the environment change are synchronized on the
 * instance, so a query does not interleave with a cache swap.
 */
package com.wellara.chorus.serviceinfo;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.wellara.chorus.conn.util.DebugAssert;
import com.wellara.chorus.serviceinfo.model.ServerUrlModel;
import com.wellara.chorus.serviceinfo.model.ServiceInfoModel;
import com.wellara.chorus.serviceinfo.model.SwitchModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.util.UrlHostResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 管理ServiceInfo
 */
@SuppressWarnings("unused")
public final class ServiceInfoManager {
    private static final ServiceInfoManager instance = new ServiceInfoManager();

    /**
     * Assigned only in updateEnvironment; it stays null until the first query.
     */
    private volatile ServiceInfoCache cache;
    /**
     * Null means no environment chosen yet; ensureEnvironment tests this to decide whether the
     * cache must be built.
     */
    private Environment environment = null;

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    /**
     * The identity check makes a repeat call with the same environment a no-op, so the existing
     * cache is kept instead of rebuilt.
     */
    private synchronized void updateEnvironment(@NonNull Environment environment) {
        if (this.environment == environment) {
            return;
        }
        this.environment = environment;
        // The old cache is disposed before the new one replaces it; on the first call there is
        // none to dispose.
        if (cache != null) {
            cache.dispose();
        }
        cache = new ServiceInfoCache(TextStore.of(environment.getLocalCacheKey(), this.environment.getBuiltInServiceInfoConfig()));
    }

    /**
     * 获取switch开关状态
     *
     * @param useSwitch true使用switch的值,  否则使用default的值
     * @param name           开关名称
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized boolean isSwitchOn(boolean useSwitch, @NonNull String name) {
        // After this call cache is non-null, so findSwitch below can be called directly.
        ensureEnvironment();

        SwitchModel switchModel = cache.findSwitch(name);
        if (switchModel == null) {
            new StringBuilder("getSwitch: ").append(name)
                    .append("; \u4e0d\u5b58\u5728\u8fd9\u4e2akey\u76f8\u5173\u7684\u5f00\u5173\u914d\u7f6e");
            //当找不到相应switch配置时, 默认是关闭状态
            return false;
        }
        // Reads switch_ when useSwitch is true and default_ otherwise; any nonzero value counts as
        // on, e.g. switch_ = 2 with useSwitch true returns true.
        return (useSwitch ? switchModel.switch_ : switchModel.default_) != 0;
    }

    /**
     * 获取服务器url
     *
     * @param name 服务器url配置名称
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized String getServerUrl(@NonNull String name) {
        ensureEnvironment();

        // Reads the volatile field once so the matcher and the lookup below work on the same cache
        // instance.
        ServiceInfoCache cache = this.cache;
        if (DebugAssert.enabled) {
            DebugAssert.checkArgument(!TextUtils.isEmpty(name));
        }
        ServiceInfoModel model = cache.getServiceInfo();
        if (DebugAssert.enabled) {
            DebugAssert.checkState(model != null);
        }
        // When DebugAssert is disabled, a missing model yields an empty string instead of failing.
        if (model == null) {
            return "";
        }
        // Takes the first server entry the matcher accepts for this cache and name, or null when
        // none matches.
        ServerUrlModel value = ServiceInfoCache.findFirst(model.servers, new ServiceInfoCache.ServerUrlNameMatcher(cache, name));
        // Unlike the checks above, this report is not gated by DebugAssert.enabled.
        DebugAssert.reportIf(value == null,
                "\u6ca1\u6709\u53d1\u73b0\u548ckey: %s \u76f8\u5173\u7684ServiceInfo url\u914d\u7f6e", name);
        String host = System.getProperty(UrlHostResolver.HOST_PROPERTY); // when set, it takes the place of the url's host, as in the main app
        return value == null ? "" : TextUtils.isEmpty(host) ? value.url : value.url.replaceFirst("^[a-z]+://[^/]+", host.replaceAll("/+$", ""));
    }

    /**
     * 获取日志追踪id
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized String getLogId() {
        ensureEnvironment();

        ServiceInfoModel model = cache.getServiceInfo();
        if (DebugAssert.enabled) {
            DebugAssert.checkState(model != null);
        }
        // Returns "" with no model; otherwise the model's logId, which keeps its "" default when
        // the JSON lacks the logid key.
        if (model == null) {
            return "";
        }
        String logId = model.logId;
        if (DebugAssert.enabled) {
            DebugAssert.checkResult(logId != null);
        }
        return logId;
    }

    /**
     * Lazily falls back to PublicEnv when no environment has been set.
     */
    private synchronized void ensureEnvironment() {
        if (environment == null) {
            updateEnvironment(Environment.PublicEnv);
        }
    }

    /**
     * 运行环境
     */
    public enum Environment {
        /**
         * Each constant supplies its own asset file, backup update URL and cache key, so the two
         * environments keep separate local caches.
         */
        TestEnv {
            @Override
            final String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }

            @Override
            final String getBackupUpdateUrl() {
                return "https://serviceinfo.test.app.example/serviceinfo/info";
            }

            @Override
            final String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

        },
        PublicEnv {
            @Override
            final String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }

            @Override
            final String getBackupUpdateUrl() {
                return "https://serviceinfo.app.example/serviceinfo/info";
            }

            @Override
            final String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }
        },
        ;

        /**
         * JSON text of the service info bundled in the app's assets; "" when the asset cannot be
         * read.
         */
        abstract String getBuiltInServiceInfoConfig();

        /**
         * 备份serviceinfo更新地址
         */
        abstract String getBackupUpdateUrl();

        /**
         * Key under which TextStore keeps this environment's cached text; the two constants use
         * distinct keys.
         */
        abstract String getLocalCacheKey();

        /**
         * Reads a whole asset as text with the platform default charset; on IOException it prints
         * the stack trace and returns "", and the finally block closes the reader in both cases.
         */
        private static String readAsserts(String filename) {
            BufferedReader reader = null;
            try {
                AssetManager manager = ResourceUtils.getAppContext().getAssets();
                InputStream input = manager.open(filename);
                reader = new BufferedReader(new InputStreamReader(input));

                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[1024];
                int read;
                // read returns -1 at end of stream, and only the count actually read is appended,
                // so a short final chunk adds no stale characters from the 1024-char buffer.
                while ((read = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, read);
                }
                return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

}
