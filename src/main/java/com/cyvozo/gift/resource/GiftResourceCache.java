/*
 * Holds gift resources and gift labels in maps keyed by id. The maps are refilled from JSON files
 * on disk when empty and updated from server lists through saveGiftResourceList and
 * saveGiftLabelList. Each save merges the list into memory first and then writes the whole list to
 * its file, which the load-from-cache methods later parse and merge back. loadVersion and
 * loadLabelVersion report the stored version, trying memory before disk, and fetchGiftResource
 * does the same for a single gift. Merges, writes and disk loads run under the instance lock,
 * while the plain getters and the volatile version fields are read without it.
 */
package com.cyvozo.gift.resource;

import rx.schedulers.Schedulers;

import android.text.TextUtils;

import com.cyvozo.gift.common.CachePaths;
import com.cyvozo.gift.common.FileUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

public class GiftResourceCache {

    private static final String TAG = GiftResourceCache.class.getSimpleName();

    /**
     * Last list version merged from the server or from disk; 0 means none is known, which makes
     * loadVersion fall through to the file. Volatile because it is read outside the lock.
     */
    public volatile int version;

    /**
     * Version string of the last merged label list; null or empty makes loadLabelVersion read the
     * label file.
     */
    public volatile String labelVersion;

    /**
     * All gift kinds share this map keyed by resource id; LinkedHashMap keeps first-insertion
     * order for getGiftResourceList, and re-putting an existing id keeps its old position.
     */
    public Map<Integer, GiftResourceModel> giftResourceMap = new LinkedHashMap<>();

    public Map<Integer, BundleResourceModel> bundleResourceMap = new LinkedHashMap<>();

    public Map<Integer, GiftLabelResourceModel> giftLabelMap = new LinkedHashMap<>();

    protected GiftResourceCache() {
    }

    /**
     * Reads disk only when the map is empty, so a gift missing from a non-empty map returns null
     * without a file read.
     */
    GiftResourceModel getGiftResource(int giftId) {

        if (giftResourceMap == null || giftResourceMap.size() == 0) {
            loadGiftResourcesFromCache();
        }

        return giftResourceMap != null ? giftResourceMap.get(giftId) : null;
    }

    /**
     * Copies the values under the lock so callers can iterate the result while a merge runs.
     */
    public synchronized List<GiftResourceModel> getGiftResourceList() {
        List<GiftResourceModel> list = new ArrayList<>();
        for (Map.Entry<Integer, GiftResourceModel> entry : giftResourceMap.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Resolves the list version: the in-memory value if nonzero, otherwise the value after
     * migrating the old Spine directory and merging the disk file on an io thread, otherwise 0.
     */
    Observable<Integer> loadVersion() {
        Observable<Integer> cacheObservable = Observable.
                fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        //将 Cache 下的 spine_resource 移动到  files/spine_resource
                        ResourceRepository.getInstance().migrateSpineCacheDir();
                        loadGiftResourcesFromCache();
                        return version;
                    }
                })
                .subscribeOn(Schedulers.io());


        // just captures version when loadVersion is called; concat subscribes to the disk branch
        // only if that value is 0, and first errors when neither branch is nonzero, which
        // onErrorReturn turns into 0. Example: memory 0 and a file holding version 12 emit 12.
        Observable<Integer> ableObservable = Observable.just(version);

        //先取内存中的版本，再读本地缓存
        return Observable
                .concat(ableObservable, cacheObservable)
                .first(version -> version != 0)
                .onErrorReturn(throwable -> 0);
    }

    /**
     * Same memory-then-disk order for the label version, testing for a non-empty string; with
     * nothing found it emits null.
     */
    Observable<String> loadLabelVersion() {
        Observable<String> cacheObservable = Observable.
                fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        loadGiftLabelsFromCache();
                        return labelVersion;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<String> ableObservable = Observable.just(labelVersion);

        return Observable
                .concat(ableObservable, cacheObservable)
                .first(version -> !TextUtils.isEmpty(version))
                .onErrorReturn(throwable -> null);
    }

    int getVersion() {
        return version;
    }

    /**
     * Looks the gift up in memory, then again after merging the disk file on an io thread; emits
     * the first non-null model, or null when both miss.
     */
    synchronized Observable<GiftResourceModel> fetchGiftResource(int giftId) {
        // A null from get is emitted but rejected by first, which then subscribes to the disk
        // branch.
        Observable<GiftResourceModel> ableObservable = Observable.just(giftId)
                .map(id -> giftResourceMap.get(id));

        Observable<GiftResourceModel> cacheObservable = Observable.just(giftId)
                .observeOn(Schedulers.io())
                .map(id -> {
                    loadGiftResourcesFromCache();
                    return giftResourceMap.get(id);
                });

        return Observable
                .concat(ableObservable, cacheObservable)
                .first(model -> model != null)
                .onErrorReturn(throwable -> null);
    }

    /**
     * Memory is updated before the file is written, so lookups see the new entries as soon as the
     * merge ends.
     */
    synchronized void saveGiftResourceList(GiftResourceListModel model) {
        if (model == null) {
            return;
        }

        //内存缓存
        mergeGiftResources(model);

        //本地持久化
        persistGiftResources(model);
    }

    synchronized void saveGiftLabelList(GiftLabelResourceListModel model) {
        if (model == null) {
            return;
        }
        //内存缓存
        mergeGiftLabels(model);

        //本地持久化
        persistGiftLabels(model);
    }

    /**
     * Merges rather than replaces: ids absent from the model stay in the map. Lists go in the
     * order resources, spine, SVGA, 3D, so a duplicate id keeps the later entry; for example id 5
     * in both resources and svga_resource ends up as the SVGA model. version is overwritten even
     * when every list is null.
     */
    private synchronized void mergeGiftResources(GiftResourceListModel model) {
        if (model == null) {
            return;
        }

        version = model.version;

        if (null != model.resources)
            for (GiftResourceModel resource : model.resources) {
                if (resource == null) continue;
                Integer key = resource.id;
                giftResourceMap.put(key, resource);
            }

        if (null != model.spine_resource)
            for (GiftResourceModel resource : model.spine_resource) {
                if (resource == null) continue;
                Integer key = resource.id;
                giftResourceMap.put(key, resource);
            }

        if (null != model.svga_resource)
            for (GiftResourceModel resource : model.svga_resource) {
                if (resource == null) continue;
                Integer key = resource.id;
                giftResourceMap.put(key, resource);
            }

        if (null != model.threed_resource)
            for (GiftResourceModel resource : model.threed_resource) {
                if (resource == null) continue;
                Integer key = resource.id;
                giftResourceMap.put(key, resource);
            }
    }

    /**
     * Sets labelVersion even when icon_info is null, then adds labels by icon_id; a repeated
     * icon_id keeps the last one.
     */
    private synchronized void mergeGiftLabels(GiftLabelResourceListModel model) {
        if (model == null) {
            return;
        }
        labelVersion = model.version;
        if (null != model.icon_info)
        for (GiftLabelResourceModel label : model.icon_info) {
            if (label == null) continue;
            giftLabelMap.put(label.icon_id, label);
        }
    }

    /**
     * Writes the full model, not the merged map, to giftResourcePath; the next disk load parses
     * this file back.
     */
    private synchronized void persistGiftResources(GiftResourceListModel model) {
        FileUtils.writeJson(CachePaths.giftResourcePath, model);
    }

    private synchronized void persistGiftLabels(GiftLabelResourceListModel model) {
        FileUtils.writeJson(CachePaths.giftLabelResourcePath, model);
    }

    GiftLabelResourceModel getGiftLabel(int iconId) {
        if (giftLabelMap == null || giftLabelMap.size() == 0) {
            loadGiftLabelsFromCache();
        }
        return giftLabelMap != null ? giftLabelMap.get(iconId) : null;
    }

    /**
     * An empty bundle map triggers a gift resource disk load before the lookup.
     */
    BundleResourceModel getBundleResource(int bundleId) {
        if (bundleResourceMap == null || bundleResourceMap.size() == 0) {
            loadGiftResourcesFromCache();
        }
        return bundleResourceMap != null ? bundleResourceMap.get(bundleId) : null;
    }

    /**
     * A missing or empty file, or text that does not parse, leaves memory untouched; otherwise the
     * stored list is merged over current entries, which also resets version to the stored value.
     */
    private synchronized void loadGiftResourcesFromCache() {
        String localGiftListData = FileUtils.readFile(CachePaths.giftResourcePath);

        if (!TextUtils.isEmpty(localGiftListData)) {
            GiftResourceListModel model = SafeJsonUtils.fromJson(
                    localGiftListData, GiftResourceListModel.class
            );

            if (model != null) {
                mergeGiftResources(model);
            }
        }
    }

    /**
     * Label counterpart of loadGiftResourcesFromCache, reading giftLabelResourcePath and merging
     * through mergeGiftLabels.
     */
    private synchronized void loadGiftLabelsFromCache() {
        String localGiftLabelListData = FileUtils.readFile(CachePaths.giftLabelResourcePath);

        if (!TextUtils.isEmpty(localGiftLabelListData)) {
            GiftLabelResourceListModel model = SafeJsonUtils.fromJson(
                    localGiftLabelListData, GiftLabelResourceListModel.class
            );
            if (model != null) {
                mergeGiftLabels(model);
            }
        }
    }
}
