/*
 * Keeps an in-memory map from user level to its badge model, filled first from a JSON file in the
 * app's cache directory and then from the server. load applies the saved list, then requests the
 * rank-level resource with the saved version, or 0 when nothing is saved. On a non-empty reply it
 * merges the reply into the map and overwrites the file. Entries are only added or replaced and
 * never removed, so a level missing from a newer list keeps its old badge. getRankLevel and apply
 * share the instance lock.
 */
package com.quavatro.cyvozo.mechanism.user.resource;

import android.content.Context;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.cache.ModelFileCache;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Resources of user levels (the badge of each level). {@link #load()} reads the saved list, then asks the
 * server for a newer version and saves that.
 */
public class UserResManager {

    private static final UserResManager INSTANCE = new UserResManager();

    /**
     * Shape both of the server reply and of the cache file; its version is sent back on the next
     * load.
     */
    static class RankLevelListModel {
        public ArrayList<RankLevelModel> resources;
        public int version;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/resource/rank_level", builder = InkeDefaultURLBuilder.class)
    private static class RequestRankLevelParam extends ParamEntity {
        public int version;
    }

    private final SparseArray<RankLevelModel> levels = new SparseArray<>();
    private ModelFileCache<RankLevelListModel> cache;

    public static UserResManager getInstance() {
        return INSTANCE;
    }

    public static UserResManager get() {
        return INSTANCE;
    }

    /**
     * The badges of level, or null when the level is not known (yet).
     */
    public synchronized RankLevelModel getRankLevel(int level) {
        return levels.get(level);
    }

    public void load() {
        // cache() is null until an app context exists; then nothing is read and the request goes
        // out with version 0.
        RankLevelListModel saved = cache() == null ? null : cache().read();
        apply(saved);
        RequestRankLevelParam param = new RequestRankLevelParam();
        // A saved list at version 3 sends version 3, so the server can tell what the client
        // already holds.
        param.version = saved == null ? 0 : saved.version;
        RxHttp.request(param, new HttpResponse<>(RankLevelListModel.class), null, (byte) 0)
                .subscribe(new Action1<HttpResponse<RankLevelListModel>>() {
                    @Override
                    public void call(HttpResponse<RankLevelListModel> response) {
                        RankLevelListModel model = response == null ? null : response.getData();
                        // A missing or empty list is ignored, so the map and the file keep the
                        // saved data.
                        if (model != null && model.resources != null && !model.resources.isEmpty()) {
                            apply(model);
                            if (cache() != null) {
                                cache().write(model);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // the saved list stays in use
                    }
                });
    }

    /**
     * When two items share a level, the later one in the list replaces the earlier one.
     */
    synchronized void apply(RankLevelListModel model) {
        if (model == null || model.resources == null) {
            return;
        }
        for (RankLevelModel item : model.resources) {
            if (item != null) {
                levels.put(item.level, item);
            }
        }
    }

    private synchronized ModelFileCache<RankLevelListModel> cache() {
        if (cache == null) {
            Context context = ContextUtils.getAppContext();
            if (context != null) {
                // Created lazily because the app context may not exist yet when the singleton is
                // built; once set, it is kept.
                cache = new ModelFileCache<>(new File(context.getCacheDir(), "rankLevelResourceV1.cache").getPath(),
                        RankLevelListModel.class);
            }
        }
        return cache;
    }
}
