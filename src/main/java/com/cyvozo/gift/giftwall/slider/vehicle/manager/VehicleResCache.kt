/*
 * Keeps vehicle entry-animation files ready in memory, keyed by resource id. preload asks the
 * server for the resource list, sending the version stored in a local model file cache, and saves
 * the list when its version differs. It then runs one background chain per resource: reuse an
 * unpacked SVGA file on disk if one exists, otherwise download the archive, unzip it into cacheDir
 * and register the extracted file. A miss in getAnimFile only starts a new fetch, so the file
 * shows up on a later call.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.manager

import android.text.TextUtils
import android.util.Log

import com.cyvozo.gift.common.CachePaths
import com.cyvozo.gift.common.FileUtils
import com.cyvozo.gift.common.ZipUtils
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResListModel
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResModel
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.base.utils.text.StringUtils
import com.quavatro.cyvozo.common.storage.StorageDirs
import com.quavatro.cyvozo.common.util.EncodeUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.cache.ModelFileCache
import com.quavatro.cyvozo.network.download.DownloadManager
import com.quavatro.cyvozo.network.download.DownloadResponse
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam
import com.quavatro.cyvozo.network.http.DefaultSubscriber

import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** 座驾资源缓存 */
class VehicleResCache {
    /**
     * Written by the background threads that loadAnim starts and read by getAnimFile callers,
     * which is why it is a concurrent map; nothing in this class removes entries.
     */
    private val fileCache: ConcurrentHashMap<Int, File> by lazy { ConcurrentHashMap<Int, File>() }

    private val resListCache: ModelFileCache<VehicleResListModel> =
            ModelFileCache<VehicleResListModel>(
                    CachePaths.enterRoomVehicleResourcePath,
                    VehicleResListModel::class.java
            )

    private val cacheDir: String = StorageDirs.getEnterVehicleResDir()

    /**
     * getVehicleRes searches this list, so it stays null until a non-empty list has gone through
     * loadAnimations.
     */
    private var resModels: MutableList<VehicleResModel>? = null

    fun preload() {
        AppLogger.e("座驾资源开始预加载")
        requestVehicleRes()
    }

    private fun requestVehicleRes() {
        fetchRes(resListCache.read().getVersion())
    }

    private fun VehicleResListModel?.getVersion(): String {
        // A missing saved list or missing data sends "0" as the version.
        return this?.data?.version ?: "0"
    }

    private fun fetchRes(version: String) {
        VehicleWallNetManager.fetchVehicleRes(version)
                ?.doOnNext { handleResList(it) }
                ?.subscribe(DefaultSubscriber("获取进场座驾资源错误🙅"))
    }

    private fun handleResList(remoteResData: VehicleResListModel?) {
        val resList = remoteResData?.data?.info
        // A null response (VehicleResMapper emits null on failure) or an empty info list falls
        // back to the list saved earlier.
        if (CollectionUtils.isEmpty(resList)) {
            loadAnimations(resListCache.read()?.data?.info)
            return
        }

        val localData = resListCache.read()
        // Equal versions load the remote list without rewriting the file. A new version is saved
        // first, so the next preload sends it.
        if (remoteResData?.data?.version == localData?.data?.version) {
            loadAnimations(remoteResData?.data?.info)
        } else {
            remoteResData?.let { resListCache.save(it) }
            loadAnimations(remoteResData?.data?.info)
        }
    }

    private fun loadAnimations(resList: MutableList<VehicleResModel>?) {
        if (CollectionUtils.isEmpty(resList)) return
        resModels = resList
        // A missing resId becomes 0 and a missing URL becomes empty; loadAnim skips both.
        resList?.forEach { vehicle ->
            val resId = vehicle.resId ?: 0
            val downloadUrl = vehicle.anim ?: ""
            loadAnim(resId, downloadUrl, 0)
        }
    }

    private fun loadAnim(resId: Int, downloadUrl: String, tryCount: Int) {
        var tCount: Int = tryCount
        if (resId <= 0 || TextUtils.isEmpty(downloadUrl)) return

        // Any filter returning false ends the chain for this id: the id is already in memory, an
        // extracted file is already on disk, the download failed, the downloaded file is missing,
        // or the unzip failed. Only a full pass reaches reloadCached.
        Observable.just(resId)
                .observeOn(Schedulers.newThread())
                .filter { !isCached(it) }
                .filter { hasCachedFile(it, downloadUrl) }
                .flatMap(ResDownloadFunc(downloadUrl))
                .filter { isDownloadSucc(it, resId, downloadUrl, tCount) }
                .map(ResFileFunc)
                .filter(FileExistsFunc)
                .filter { unzipFile(it, resId, downloadUrl) }
                .doOnNext { reloadCached(downloadUrl, resId) }
                .subscribe(DefaultSubscriber("loadVehicleAnimRes to memory..."))
    }

    // Returns false when a cached file was found and put into memory, true when it still has to be downloaded
    private fun hasCachedFile(it: Int, downloadUrl: String): Boolean {
        val cacheFile = getCachedFile(downloadUrl)
        if (cacheFile != null) {
            if (cacheFile.exists()) {
                putFile(it, cacheFile)
                return false
            }
            return true
        }
        return true
    }

    /**
     * A directory without a findable SVGA file is deleted, so the next pass downloads the archive
     * again instead of reusing that directory.
     */
    private fun getCachedFile(downloadUrl: String): File? {
        val parent = buildFile(downloadUrl)
        if (!FileUtils.isExistingDir(parent?.absolutePath)) {
            return null
        }
        val cachePath = FileUtils.findSvgaFile(parent?.absolutePath)
        if (StringUtils.isEmpty(cachePath)) {
            FileUtils.deleteRecursively(parent)
            return null
        }
        val cacheFile = File(cachePath)
        if (!cacheFile.exists()) {
            FileUtils.deleteRecursively(parent)
            return null
        }
        return cacheFile
    }

    /**
     * The lookup uses cacheDir/encode(downloadUrl). It finds the extraction only when the unzip
     * target name, taken from the downloaded file's name, matches that encoded URL. Otherwise it
     * just logs.
     */
    private fun reloadCached(downloadUrl: String, resId: Int) {
        val cacheFile = getCachedFile(downloadUrl)
        if (cacheFile != null && cacheFile.exists()) {
            putFile(resId, cacheFile)
        } else {
            AppLogger.log("loadVehicleAnimRes-再次加载动画-no:" + resId.toString())
        }
    }

    /**
     * An IOException is logged and turned into false, which stops the chain. Other exceptions
     * reach the subscriber's error path.
     */
    private fun unzipFile(file: File, resId: Int, downloadUrl: String): Boolean {
        return try {
            ZipUtils.unzip(file.absolutePath, cacheDir + File.separator + file.name)
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("robin", "缓存座驾资源失败，resId = $resId, url = $downloadUrl, err =  ${e.message}")
            false
        }
    }

    private fun isDownloadSucc(
            downloadResp: DownloadResponse?,
            resId: Int,
            downloadUrl: String,
            tryCount: Int
    ): Boolean {
        val downLoadSucc = downloadResp?.isSuccess() ?: false
        if (!downLoadSucc) {
            // A failure starts a fresh loadAnim chain with tryCount + 1 and ends this one.
            // Starting from 0, retries are started at counts 0, 1 and 2, so one resource gets at
            // most four download attempts.
            if (tryCount < 3) {
                loadAnim(resId, downloadUrl, tryCount + 1)
            }
        }
        return downLoadSucc
    }

    private class ResDownloadFunc(
            private val url: String
    ) : Func1<Int, Observable<out DownloadResponse>> {
        /**
         * The emitted id is ignored. The file is saved in the shared download directory, named by
         * the encoded URL.
         */
        override fun call(t: Int?): Observable<out DownloadResponse> {
            val downloadParam =
                    ReqDonwloadParam(url).apply {
                        folder = StorageDirs.getV2ResourceDownDir()
                        fileName = EncodeUtils.encode(url)
                    }
            return DownloadManager.download(downloadParam)
        }
    }

    private fun isCached(it: Int): Boolean {
        val exists = getFile(it) != null
        return exists
    }

    private fun putFile(res: Int, file: File) {
        fileCache[res] = file
    }

    private fun getFile(res: Int): File? {
        return if (fileCache.isEmpty()) null else fileCache[res]
    }

    /**
     * Returns what is in memory now. An empty map or an unknown id triggers a background refetch
     * and still returns the current value, which is null on a miss.
     */
    fun getAnimFile(res: Int): File? {
        if (fileCache.size == 0) {
            requestVehicleRes()
        }
        val file = fileCache[res]
        if (file == null) {
            requestVehicleRes()
        }
        return file
    }

    /**
     * Returns null before any list is loaded or when no entry has this resId.
     */
    fun getVehicleRes(resId: Int): VehicleResModel? {
        if (CollectionUtils.isEmpty(resModels)) {
            return null
        }
        return resModels?.find { it.resId == resId }
    }

    private fun buildFile(downloadUrl: String): File? {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null
        }
        // Naming the directory after the encoded URL lets getCachedFile locate an extraction from
        // the URL alone.
        val nameEncode = EncodeUtils.encode(downloadUrl)
        return File(cacheDir, nameEncode)
    }

    private object ResFileFunc : Func1<DownloadResponse, File> {
        override fun call(downloadResp: DownloadResponse): File {
            return File(StorageDirs.getV2ResourceDownDir(), downloadResp.getFileName())
        }
    }

    private object FileExistsFunc : Func1<File?, Boolean> {
        override fun call(file: File?): Boolean {
            return file?.exists() ?: false
        }
    }
}
