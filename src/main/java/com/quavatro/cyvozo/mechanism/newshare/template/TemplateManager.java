/*
 * Keeps one process-wide copy of the web domain lists from the tips endpoint. refreshTips first
 * applies the JSON stored in preferences, once per process, so the lists are usable before the
 * network answers. It then requests fresh tips. A success response with dm_error 0 is both saved
 * to preferences and applied. Readers get the lists through the two getters.
 */
package com.quavatro.cyvozo.mechanism.newshare.template;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.newshare.entity.RootTipsModel;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

public final class TemplateManager {

    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }


    private TemplateManager() {
    }

    /**
     * Null until a cache load or response supplies a non-empty list; each update replaces the list
     * rather than merging into it.
     */
    private ArrayList<String> safeWebDomains;

    private ArrayList<String> ignoreWebDomains;

    /**
     * Makes loadCachedTips read preferences only on the first refreshTips call.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);


    /**
     * 更新模板
     */
    @SuppressWarnings("unchecked")
    public void refreshTips() {

        loadCachedTips();

        requestTips(new HttpCallback() {

            @Override
            public void onSuccess(HttpResponse responseData) {
                // The response is built in requestTips as a ModelHttpResponse of RootTipsModel,
                // which is what makes this cast hold.
                handleResponse((ModelHttpResponse<RootTipsModel>) responseData);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }

            public void handleResponse(final ModelHttpResponse<RootTipsModel> response) {
                RootTipsModel data = response.getResult();
                // Saving before applying means the next process starts from these domains even if
                // its own request fails.
                if (data != null && data.dm_error == 0) {
                    saveTips(data);
                    applyDomains(data);
                }
            }
        }).subscribe();
    }


    private void loadCachedTips() {
        if(loaded.compareAndSet(false, true)) {
            // A null result, such as nothing parseable stored, leaves the lists untouched.
            RootTipsModel data = readCachedTips();
            if (data != null) {
                applyDomains(data);
            }
        }
    }

    private RootTipsModel readCachedTips() {
        String model = PreferenceCache.getInstance().getString("tips", "");
        return SafeJsonUtils.fromJson(model, RootTipsModel.class);
    }

    private void saveTips(RootTipsModel model) {
        PreferenceCache.getInstance().putString("tips", SafeJsonUtils.toJson(model));
        // commitEdits writes the pending "tips" string so readCachedTips can see it later.
        PreferenceCache.getInstance().commitEdits();
    }

    private static Observable<ModelHttpResponse<RootTipsModel>> requestTips(HttpCallback<ModelHttpResponse<RootTipsModel>> callback) {
        final GetShareTipsReq req = new GetShareTipsReq();
        ModelHttpResponse<RootTipsModel> bean = new ModelHttpResponse<>(RootTipsModel.class);
        return RxHttp.requestWrapped(req, bean, callback, (byte) 0);
    }


    /**
     * 根据模板更新网页安全域名
     */
    private void applyDomains(RootTipsModel rootData) {
        // An empty or missing list in the data keeps the current list, so a partial response
        // cannot clear a domain set.
        if (rootData != null) {
            if (!CollectionUtils.isEmpty(rootData.safe_web_domain)) {
                safeWebDomains = rootData.safe_web_domain;
            }

            if (!CollectionUtils.isEmpty(rootData.ignore_web_domain)) {
                ignoreWebDomains = rootData.ignore_web_domain;
            }
        }
    }

    /**
     * Returns the held list itself, not a copy, or null if none has been applied.
     */
    public ArrayList<String> getSafeWebDomains() {
        return safeWebDomains;
    }

    public ArrayList<String> getIgnoreWebDomains() {
        return ignoreWebDomains;
    }

    /**
     * Request entity with no extra parameters; its endpoint path is built by the annotated URL
     * builder.
     */
    @RequestInfo(path = "App_HOST/api/live/tips", builder = InkeDefaultURLBuilder.class)
    private static class GetShareTipsReq extends ParamEntity {
    }
}
