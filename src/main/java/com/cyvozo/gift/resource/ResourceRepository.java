/*
 * Single entry point for gift resources: it reads through GiftResourceCache and refreshes from
 * GiftListApi. A refresh first resolves the stored version, then requests the list for it. Each
 * successful reply with data is saved to the cache, and its Spine, SVGA and 3D lists go to the
 * download managers before the list is emitted; the label refresh follows the same path without
 * downloads. Single-gift lookups try the cache and fall back to a list request. It also migrates
 * an old Spine directory and turns a Spine head config into scaled avatar bitmaps bound to bones.
 */
package com.cyvozo.gift.resource;

import rx.schedulers.Schedulers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.BitmapUtils;
import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListApi;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloadManager;
import com.cyvozo.gift.spine.model.download.SpineResourceDownloader;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.ErrorRecovery;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Observable;

public final class ResourceRepository {

    private static final String TAG = ResourceRepository.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built repository.
     */
    private static volatile ResourceRepository instance;
    /**
     * Passed as the flag to every download call; nothing in this class changes it from true.
     */
    private boolean enabled = true;

    private GiftResourceCache resourceCache;

    public static ResourceRepository getInstance() {
        if (instance == null) {
            synchronized (ResourceRepository.class) {
                if (instance == null) {
                    instance = new ResourceRepository();
                }
            }
        }
        return instance;
    }

    private ResourceRepository() {
        resourceCache = new GiftResourceCache();
    }

    public int getVersion() {
        return resourceCache.getVersion();
    }

    public GiftResourceModel getGiftResource(int giftId) {
        return resourceCache.getGiftResource(giftId);
    }

    public BundleResourceModel getBundleResource(int bundleId) {
        return resourceCache.getBundleResource(bundleId);
    }

    /**
     * 获取礼物资源
     */
    public synchronized Observable<GiftResourceModel> fetchGiftResource(int giftId) {
        // The cache lookup runs first, and the network branch is subscribed only when it emits
        // null; if neither yields a model, first errors and the result is a null emission.
        Observable<GiftResourceModel> cacheObservable = resourceCache.fetchGiftResource(giftId);
        return Observable.concat(cacheObservable, fetchGiftResourceWithList(giftId))
                .first(model -> model != null)
                .onErrorReturn(throwable -> null);
    }

    /**
     * Requests the list with version 0, whose doOnNext steps save it to the cache, then looks the
     * gift up in the cache again; a failed or empty reply emits nothing.
     */
    private synchronized Observable<GiftResourceModel> fetchGiftResourceWithList(int giftId) {
        return fetchGiftResourceList(0)
                .flatMap(listModel -> loadGiftResourceById(giftId, listModel));
    }

    /**
     * Does not read listModel; it re-reads the cache, relying on the save in fetchGiftResourceList
     * having run earlier in the same chain.
     */
    private Observable<GiftResourceModel> loadGiftResourceById(int giftId, GiftResourceListModel listModel) {
        return resourceCache.fetchGiftResource(giftId);
    }

    /**
     * 获取礼物资源更新列表任务
     */
    public Observable<GiftResourceListModel> fetchGiftResourceList(int version) {

        // Replies that fail or carry no data are dropped, so the result completes empty. The
        // doOnNext steps run in order on an io thread: cache save, then Spine, SVGA and 3D
        // downloads, and the list is emitted only after all of them.
        return GiftListApi.getGiftResources(version)
                .observeOn(Schedulers.io())
                .filter(response -> {
                    return response.isSuccess() && response.getData() != null;
                })
                .doOnNext(response -> {
                    //礼物资源本地持久化
                    applyGiftResources(response);
                })
                .doOnNext(response -> {
                    //创意礼物的Spine特效动画，资源本地持久化
                    syncSpineResources(response);
                })
                .doOnNext(response -> {
                    //创意礼物的SVGA特效动画，资源本地持久化
                    syncSvgaResources(response);
                })
                .doOnNext(response -> {
                    //创意礼物的3D礼物，预加载资源本地持久化
                    sync3dResources(response);
                })
                .map(response -> response.getData());
    }

    private void applyGiftResources(ModelHttpResponse<GiftResourceListModel> response) {
        resourceCache.saveGiftResourceList(response.getData());
    }

    /**
     * Passes the Spine list, which may be null, with the enabled flag to the download manager.
     */
    private void syncSpineResources(ModelHttpResponse<GiftResourceListModel> response) {
        if (response.getData() != null) {
            SpineResourceDownloadManager.getInstance().updateSpineResources(response.getData().spine_resource, enabled);
        }
    }

    /**
     * 下载 SVGA 资源
     */
    private void syncSvgaResources(ModelHttpResponse<GiftResourceListModel> response) {
        if (response.getData() != null) {
            SpineResourceDownloader.create().downloadAll(response.getData().svga_resource, enabled);
        }
    }

    /**
     * 下载 3D 资源
     */
    private void sync3dResources(ModelHttpResponse<GiftResourceListModel> response) {
        if (response.getData() != null) {
            AppLogger.log("开始同步 3d 礼物资源");
            SpineResourceDownloadManager.getInstance().updateMP4Resources(response.getData().threed_resource, enabled);
        }
    }

    /**
     * Replies without label icons are also dropped, so this path never saves an empty label list.
     */
    public Observable<GiftLabelResourceListModel> fetchGiftLabelResources(String version) {
        return GiftListApi.getGiftLabelResources(version)
                .observeOn(Schedulers.io())
                .filter(response -> response.isSuccess()
                        && response.getData() != null
                        && !CollectionUtils.isEmpty(response.getData().icon_info))
                .doOnNext(response -> {
                    applyGiftLabels(response);
                })
                .map(response -> response.getData());
    }

    private void applyGiftLabels(ModelHttpResponse<GiftLabelResourceListModel> response) {
        resourceCache.saveGiftLabelList(response.getData());
    }

    /**
     * Filters a snapshot of the cached resources down to Spine ones by type(); the cast assumes
     * each model reporting SPINE_GIFT_RESOURCE is a SpineResourcesModel.
     */
    public List<SpineResourcesModel> getSpineResources() {
        List<GiftResourceModel> resourceList = resourceCache.getGiftResourceList();
        List<SpineResourcesModel> list = new ArrayList<>();

        if (resourceList != null) {
            for (GiftResourceModel model : resourceList) {
                if (model == null) continue;
                if (model.type() == GiftResourceModel.SPINE_GIFT_RESOURCE) {
                    list.add((SpineResourcesModel) model);
                }
            }
        }
        return list;
    }

    /**
     * Chains the stored version into fetchGiftResourceList, sending 0 when nothing is stored;
     * errors become a null emission through ErrorRecovery.
     */
    public synchronized Observable<GiftResourceListModel> fetchLatestGiftResources() {

        return resourceCache.loadVersion()
                .flatMap(this::fetchGiftResourceList)
                .onErrorReturn(new ErrorRecovery() {
                    @Override
                    public GiftResourceListModel recover(Throwable throwable) {
                        return null;
                    }
                });
    }

    /**
     * 兼容老的 Spine 缓存  将老的 spine 文件从 每个 App 分配的  Cache 转移到 每个 App 分配的 Files 下
     */
    public void migrateSpineCacheDir() {
        // Builds spine_resource paths under the app cache and files directories, creates the
        // target if missing, and renames the old directory onto it; the outcome is only logged and
        // any exception is printed, so a failed move does not stop loadVersion.
        try {
            String oldPath = ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator + "spine_resource";
            String newPath = ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "spine_resource";
            File oldPathFile = new File(oldPath);
            File newPathFile = new File(newPath);
            if (!newPathFile.exists()) {
                newPathFile.mkdirs();
            }
            boolean isSuccess = oldPathFile.renameTo(newPathFile);
            AppLogger.logWithTag(TAG, "rename : " + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the label version and fetches labels for it; errors become a null emission.
     */
    public synchronized Observable<GiftLabelResourceListModel> fetchLatestGiftLabels() {

        return resourceCache.loadLabelVersion()
                .flatMap(version -> fetchLabelResourcesForKey(version))
                .onErrorReturn(new ErrorRecovery() {
                    @Override
                    public GiftLabelResourceListModel recover(Throwable throwable) {
                        return null;
                    }
                });
    }

    private Observable<GiftLabelResourceListModel> fetchLabelResourcesForKey(String version) {
        // A null or empty version, which loadLabelVersion emits when nothing is stored, is sent as
        // "0".
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        return fetchGiftLabelResources(version);
    }

    public GiftLabelResourceModel getGiftLabel(int iconId) {
        return resourceCache.getGiftLabel(iconId);
    }

    /**
     * Parses the head config on an io thread, and only when subscribed.
     */
    public Observable<SpineHeadModel> loadSpineHeadModel(String headModelFolderPath) {
        return Observable.fromCallable((Callable<SpineHeadModel>) () -> {
            return parseSpineHead(headModelFolderPath);
        })
                .subscribeOn(Schedulers.io());
    }

    private static SpineHeadModel parseSpineHead(String headModelFolderPath) {
        AppLogger.log("cocosSpineView playSpine : getSpineHeadModel():" + headModelFolderPath);
        // Reads config.json directly inside the given folder and parses it as SpineHeadModel.
        String loc = headModelFolderPath + File.separator + "config.json";
        String headModelConfigJson = FileUtils.readFile(loc);
        return SafeJsonUtils.fromJson(headModelConfigJson, SpineHeadModel.class);
    }

    /**
     * Returns null rather than an empty list for a null or empty set, so callers must check for
     * null; list order follows HashSet iteration.
     */
    private List<SpineHeadEntity> toEntityList(Set<SpineHeadEntity> entities) {
        if (entities == null) {
            return null;
        }
        if (entities.size() == 0) {
            return null;
        }
        return new ArrayList<>(entities);
    }

    /**
     * For each texture head whose id contains _1 it binds myHeadBitmap to the bone, and for _2 it
     * binds propHeadBitmap, each scaled to the frame size; an id containing both yields two
     * entities.
     */
    public List<SpineHeadEntity> buildSpineHeadEntities(SpineHeadModel spineHeadModel, Bitmap propHeadBitmap, Bitmap myHeadBitmap) {
        Set<SpineHeadEntity> entities = new HashSet<>();
        // A missing model or empty param list returns null through toEntityList.
        if (spineHeadModel == null || CollectionUtils.isEmpty(spineHeadModel.param)) {
            return toEntityList(entities);
        }
        for (SpineHeadModel.SpineTextHeadModel spineTextHeadModel : spineHeadModel.param) {
            List<SpineHeadModel.TexHeadBean> texHeadBeans = spineTextHeadModel.texHead;
            if (CollectionUtils.isEmpty(texHeadBeans)) {
                continue;
            }
            if (texHeadBeans.size() == 0) {
                continue;
            }

            for (SpineHeadModel.TexHeadBean texHeadBean : texHeadBeans) {
                // A null bean or null id stops the rest of this texHead list, and the loop moves
                // on to the next param entry.
                if (texHeadBean == null) {
                    break;
                }
                String id = texHeadBean.id;
                if (id == null) {
                    break;
                }
                if (id.contains("_1")) {

                    // A missing avatar is replaced by the placeholder drawable decoded as
                    // ARGB_8888; assigning it to the parameter means it is decoded once per call
                    // and reused by later heads.
                    if (myHeadBitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        myHeadBitmap = BitmapFactory.decodeResource(ContextUtils.getContext().getResources(), R.drawable.user_avatar_circle_place_holder, options);
                    }

                    // Width and height default to 100 when the frame is absent, unparsable or not
                    // positive. Example: w "120" and h "abc" give 120 by 100; if w fails to parse,
                    // h is never parsed and both become 100.
                    int w = 0;
                    int h = 0;
                    if (texHeadBean.frame != null) {
                        try {
                            w = Integer.parseInt(texHeadBean.frame.w);
                            h = Integer.parseInt(texHeadBean.frame.h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    w = w > 0 ? w : 100;
                    h = h > 0 ? h : 100;

                    // Scales the chosen avatar to the frame size and binds it to the bone and
                    // spine names from the head.
                    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(myHeadBitmap, w, h);
                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = texHeadBean.boneName;
                    spineHeadEntity.spineName = texHeadBean.spineName;
                    spineHeadEntity.bitmap = scaledBitmap;

                    entities.add(spineHeadEntity);
                }

                if (texHeadBean.id.contains("_2")) {
                    // Same steps as the _1 branch, using propHeadBitmap or the placeholder.
                    if (propHeadBitmap == null) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        propHeadBitmap = BitmapFactory.decodeResource(ContextUtils.getContext().getResources(), R.drawable.user_avatar_circle_place_holder, options);
                    }
                    int w = 0;
                    int h = 0;
                    if (texHeadBean.frame != null) {
                        try {
                            w = Integer.parseInt(texHeadBean.frame.w);
                            h = Integer.parseInt(texHeadBean.frame.h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    w = w > 0 ? w : 100;
                    h = h > 0 ? h : 100;

                    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(propHeadBitmap, w, h);
                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = texHeadBean.boneName;
                    spineHeadEntity.spineName = texHeadBean.spineName;
                    spineHeadEntity.bitmap = scaledBitmap;
                    entities.add(spineHeadEntity);
                }
            }
        }

        return toEntityList(entities);
    }
}
