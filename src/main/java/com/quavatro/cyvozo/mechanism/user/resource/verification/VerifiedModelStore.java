/*
 * Keeps verified resources in memory by id and on disk as one cached list. updateFromResponse
 * takes the server's list and saves it to the file cache only when its version differs from the
 * cached one. Otherwise, or when the response is missing or empty, it fills the id lookup from the
 * cached copy. Entries are only put, never removed, so the lookup keeps earlier ids and a later
 * list overwrites entries that share an id.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.cache.ModelCache;
import com.quavatro.cyvozo.mechanism.user.cache.ModelFileCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;

public class VerifiedModelStore {

    /**
     * Server payload: the resource list plus a version number that decides whether the disk copy
     * is stale.
     */
    static class VerifiedListModel extends BaseModel {

        private static final long serialVersionUID = 1L;
        public ArrayList<VerifiedModel> resources;
        public int version;

        private VerifiedListModel() {}
    }

    private final SparseArray<VerifiedModel> modelsById = new SparseArray<>();

    /**
     * Disk copy of the last saved list, stored in one file under the app cache directory and
     * loaded on every update.
     */
    private final ModelCache<VerifiedListModel> listCache = new ModelFileCache<>(StorageDirs.getCacheDir() + "verifiedResource.cache", VerifiedListModel.class);

    /**
     * Request description for the verified-resource endpoint; its fields become request parameters
     * and InkeDefaultURLBuilder builds the URL.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/resource/verified", builder = InkeDefaultURLBuilder.class)
    private static class RequestVerifiedResourceParam extends ParamEntity {
        public String scale;
        public String version; // 请求版本号
    }

    void updateFromResponse(VerifiedListModel res) {
        if (!(res != null && !CollectionUtils.isEmpty(res.resources))) {
            // No usable response: fall back to the locally cached list
            VerifiedListModel oldModel = listCache.load();
            if (oldModel != null)
                cacheResources(oldModel.resources);
            return;
        }

        VerifiedListModel oldModel = listCache.load();

        AppLogger.log("update verify res,服务端版本号：" + res.version + "  本地缓存版本号：" + getVersion(oldModel));

        // Example: server version 5 and cached version 4 save the new list and index it. Both at 5
        // keep the cached list and leave the file untouched. A missing cache counts as changed.
        if (oldModel == null || res.version != oldModel.version) {
            listCache.save(res);
            cacheResources(res.resources);
        } else {
            cacheResources(oldModel.resources);
        }
    }

    private void cacheResources(ArrayList<VerifiedModel> resources) {
        // A null or empty list leaves the lookup unchanged.
        if (CollectionUtils.isEmpty(resources))
            return;
        for (VerifiedModel item : resources) {
            // For duplicate ids within one list, the later item wins.
            modelsById.put(item.id, item);
        }
    }

    private int getVersion(VerifiedListModel listModel) {
        // A missing cache reports version 0, which only the log line uses.
        return listModel != null ? listModel.version : 0;
    }
}
