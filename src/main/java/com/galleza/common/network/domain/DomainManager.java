/*
 * Keeps a key-to-host map for network requests, first restored from an MMKV cache and then
 * refreshed by polling a list of SLB IPs over HTTP. getDomainForKey, startRefreshDomain and
 * refreshDomains call assetInitialized, so init must run before them or they throw.
 * startRefreshDomain runs refreshDomains on a fixed interval. Each run tries the IPs in order on
 * an IO thread; the first non-null DomainBean is written to the cache, merged into mDomains and
 * used to rebuild the IP list for later runs. The prepared callback fires once per start/stop
 * cycle, guarded by mInitialized.
 */
package com.galleza.common.network.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galleza.common.network.domain.entity.DomainBean;
import com.galleza.common.network.domain.request.DomainRepository;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DomainManager {
    private static final String TAG = "DomainManager";
    private static final String PREFS_KEY = "domains_json";
    private static final String SLB_KEY = "SLB";

    private static volatile DomainManager INSTANCE;

    /**
     * Lazily creates the shared instance; OkHttpEventListenerFactory reaches reportQuality through
     * it, so network listeners and callers share one config.
     */
    public static DomainManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DomainManager();
        }
        return INSTANCE;
    }

    // 域名配置
    private DomainConfig mConfig = null;
    // 是否初始化了
    private boolean mInited = false;
    // context
    private Context mAppContext = null;
    // slb ip list
    private List<String> mSlbIps = null;
    // 缓存mmkv
    private MMKV mMMKV;
    private Gson mGson;
    // 域名数据
    private HashMap<String, String> mDomains = null;
    /**
     * Created lazily by the first refreshDomains call from the configured OkHttpClient, then
     * reused.
     */
    private DomainRepository mRepo;
    /**
     * Holds only the most recent poll, which stopRefreshDomain cancels.
     */
    private Disposable mDisposable = null;
    private Disposable mIntervalDisposable = null;

    private DomainPreparedCallback mPreparedCallback = null;
    // 是否初始化完成，拿到域名
    private AtomicBoolean mInitialized = new AtomicBoolean(false);

    /**
     * Only the first call has effect; later calls log and return, so a second config is ignored.
     * mInited is set last, after the cached domains are loaded.
     */
    public synchronized void init(Context context, DomainConfig config) {
        if (mInited) {
            printLog("DomainManager 已经初始化过了，无需重复初始化");
            return;
        }
        mAppContext = context.getApplicationContext();
        MMKV.initialize(mAppContext);
        mMMKV = MMKV.defaultMMKV();
        mGson = new Gson();
        mConfig = config;
        getCachedDomains();
        mInited = true;
    }

    public boolean domainAvailable() {
        return mDomains != null && !mDomains.isEmpty();
    }

    public void setPrepareCallback(DomainPreparedCallback callback) {
        mPreparedCallback = callback;
    }

    /**
     * In the develop env a prefixed key wins when it is mapped; otherwise the plain key is used.
     * For example, with prefix "test_" and key "api", the value for "test_api" is returned if
     * present, else the value for "api". Returns null when neither key is mapped or nothing is
     * loaded. An unprepared state is only logged, so cached values are still served.
     */
    public String getDomainForKey(String key) {
        assetInitialized();
        assetPrepared();
        String result = null;
        if (mDomains != null) {
            boolean gainFlag = false;
            // 兼容测试
            if (mConfig.mDevelopEnv) {
                String devKey = mConfig.mDevEnvKeyPrefix + key;
                if (mDomains.containsKey(devKey)) {
                    gainFlag = true;
                    result = mDomains.get(devKey);
                }
            }

            // 正式环境直接取
            if (!gainFlag && mDomains.containsKey(key)) {
                result = mDomains.get(key);
            }
        }
        printLog("key = " + key + ", value = " + result + ", devEnv = " + mConfig.mDevelopEnv);
        return result;
    }

    /**
     * An initial delay of 0 makes the first fetch run at once, then every mRefreshInterval ms. The
     * previous timer is disposed first so that two timers never poll together. The error handler
     * only logs, and after it fires the interval emits nothing more.
     */
    public void startRefreshDomain() {
        assetInitialized();
        if (mIntervalDisposable != null) {
            mIntervalDisposable.dispose();
        }
        mIntervalDisposable =
                Observable.interval(0L, mConfig.mRefreshInterval, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Long>) integer -> {
                            printLog("执行获取动态域名任务");
                            refreshDomains();
                        }, throwable ->
                                printLog("定期更新域名任务失败，" + throwable.getMessage())
                        );
    }

    /**
     * Also clears mInitialized, so after a restart the next poll result notifies the prepared
     * callback again.
     */
    public void stopRefreshDomain() {
        if (mIntervalDisposable != null) {
            mIntervalDisposable.dispose();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mInitialized.set(false);
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshDomains() {
        assetInitialized();
        if (mRepo == null) {
            mRepo = DomainRepository.get(mConfig.mOkHttpClient);
        }
        // When neither the cache nor an earlier response supplied SLB IPs, the list is seeded from
        // the configured mDomains.
        if (mSlbIps == null || mSlbIps.isEmpty()) {
            mSlbIps = new ArrayList<>();
            mSlbIps.addAll(mConfig.mDomains);
        }
        mDisposable =
                // 需要重新new一个list
                Observable.just(new ArrayList<>(mSlbIps))
                        .subscribeOn(Schedulers.io())
                        .flatMap(
                                (Function<List<String>, ObservableSource<DomainBean>>) ips -> {
                                    // 遍历ip list，逐个获取
                                    for (String ip : ips) {
                                        // An exception or a null result moves on to the next IP.
                                        // With IPs [a, b, c], if a throws and b returns a bean, c
                                        // is never requested.
                                        try {
                                            DomainBean result = mRepo.getDomain(ip, mConfig.mApiPath, mConfig.mParams);

                                            // 成功则结束轮询
                                            if (result != null) {
                                                return Observable.just(result);
                                            }
                                        } catch (Exception e) {
                                            // 日志记录
                                            mConfig.mLogger.log("更新域名配置失败，ip = " + ip + ", err = " + e.getMessage());
                                        }
                                    }
                                    // Reached only when every IP failed or returned null,
                                    // including when the list is empty.
                                    return Observable.error(new Throwable("轮询结束，未拉到域名配置"));
                                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                domainBean -> {
                                    // 结果保存到本地缓存，并更新到内存
                                    handleSuccess(domainBean);
                                    // compareAndSet lets only the first result after start or stop
                                    // notify the callback; later refreshes update the data
                                    // silently.
                                    if (mInitialized.compareAndSet(false, true)) {
                                        printLog("IP 组轮询成功，获取到动态域名，通知初始化成功");
                                        if (mPreparedCallback != null) {
                                            mPreparedCallback.onPrepared(true, false);
                                        }
                                    }
                                },
                                throwable -> {
                                    // 请求失败
                                    printLog("获取动态域名失败, 出现异常: " + throwable.getMessage());
                                    if (mInitialized.compareAndSet(false, true)) {
                                        printLog("IP 组轮询失败，没有获取到动态域名，通知初始化失败");
                                        if (mPreparedCallback != null) {
                                            mPreparedCallback.onPrepared(false, false);
                                        }
                                    }
                                }
                        );
    }


    private void getCachedDomains() {
        String domainsJson = mMMKV.getString(PREFS_KEY, "");
        parseDomains(domainsJson);
    }

    /**
     * Accepts only a bean with code 0 and non-empty data. Anything else, or a parse exception,
     * leaves mDomains as it was. An existing map is cleared and refilled in place rather than
     * replaced.
     */
    private void parseDomains(String domainsJson) {
        // 解析缓存的域名数据
        try {
            DomainBean result = mGson.fromJson(domainsJson, DomainBean.class);
            if (result != null && result.code == 0 && result.data != null && !result.data.isEmpty()) {
                if (mDomains == null) {
                    mDomains = result.data;
                } else {
                    mDomains.clear();
                    mDomains.putAll(result.data);
                }

                if (mDomains.containsKey(SLB_KEY)) {
                    updateSlbIp(mDomains.get(SLB_KEY));
                }

            }
        } catch (Exception e) {
            printLog("读取缓存失败：" + e.getMessage());
        }
    }

    /**
     * The whole bean is persisted so that parseDomains can restore it on the next init. Unlike
     * parseDomains, putAll merges, so keys missing from a new response keep their old values. A
     * missing SLB entry empties the IP list, and the next refresh then falls back to the
     * configured domains.
     */
    private void handleSuccess(DomainBean domainBean) {
        String dataJson = mGson.toJson(domainBean);
        mMMKV.putString(PREFS_KEY, dataJson);

        if (mDomains == null) {
            mDomains = new HashMap<>();
        }
        mDomains.putAll(domainBean.data);
        // 更新SLB ip列表
        updateSlbIp(domainBean.data.get(SLB_KEY));
    }

    private void updateSlbIp(String slbIpSource) {
        if (mSlbIps != null) {
            mSlbIps.clear();
        }
        if (!TextUtils.isEmpty(slbIpSource)) {
            if (mSlbIps == null) {
                mSlbIps = new ArrayList<>();
            }
            mSlbIps.addAll(Arrays.asList(slbIpSource.split(",")));
        }
        if (mSlbIps != null && !mSlbIps.isEmpty()) {
            printLog("缓存的SLB ip列表为：" + mSlbIps);
        } else {
            printLog("缓存的SLB ip列表为：empty");
        }
    }

    /**
     * Does nothing before init because mConfig is still null.
     */
    public void reportQuality(String host, long timeSpan, int code) {
        if (mConfig != null && mConfig.mRequestCallback != null) {
            mConfig.mRequestCallback.onRequestEnd(host, code, timeSpan, "");
        }
    }

    private void assetInitialized() {
        if (!mInited) {
            throw new IllegalStateException("DomainManager 未执行初始化！！");
        }
    }

    /**
     * Only logs, so callers proceed with whatever cached data exists.
     */
    private void assetPrepared() {
        if (!mInitialized.get()) {
            Log.i(TAG, "动态域名环境未准备好");
        }
    }

    /**
     * Needs a logger and mLoggable. The per-IP failure log in refreshDomains bypasses this check.
     */
    private void printLog(String msg) {
        if (mConfig != null && mConfig.mLogger != null && mConfig.mLoggable) {
            mConfig.mLogger.log(msg);
        }
    }

}
