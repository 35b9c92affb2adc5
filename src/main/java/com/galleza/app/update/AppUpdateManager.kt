/*
 * Runs the app's update check on top of UpdateSdk. initUpdate registers the global configuration:
 * a download service whose version request goes through UpdateCheckRequester, the JSON parser and
 * the error handler. It then deletes the cached download folder for the running version on a
 * background pool. checkUpdate builds one request per call, tagged with the scene.
 * UpdateCheckRequester reads that scene back from the params map to call the checkVersion API. The
 * response data is turned back into JSON for UpdateEntityParser, and the prompt goes to
 * UpdatePromptHandler.
 */
package com.galleza.app.update

import android.app.Application
import android.content.Context
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.galleza.app.update.api.UpdateService as UpdateApi
import com.galleza.app.update.entity.UpdateData
import com.galleza.app.update.entity.AppUpdateEntity
import com.galleza.app.update.entity.hasNewVersion
import com.galleza.common.appupdate.AppUpdateConfig
import com.galleza.common.appupdate.UpdateSdk
import com.galleza.common.appupdate.listener.UpdateErrorCallback
import com.galleza.common.appupdate.listener.UpdateResultCallback
import com.galleza.common.appupdate.log.UpdateLogger
import com.galleza.common.appupdate.proxy.NoUpdateCallback
import com.galleza.common.appupdate.proxy.UpdateParser
import com.galleza.common.appupdate.service.UpdateService
import com.galleza.common.appupdate.download.DefaultDownloadService
import com.galleza.common.appupdate.entity.UpdateEntity
import com.galleza.common.appupdate.entity.UpdateError
import com.galleza.common.appupdate.utils.UpdateFileUtils
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools
import com.quavatro.cyvozo.common.util.UrlHostResolver
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.reflect.Type

object AppUpdateManager {

    fun initUpdate(application: Application) {
        // checkUpdate sets neither a parser nor an error handler, so the UpdateEntityParser and
        // UpdateErrorHandler registered here are the only ones this code supplies.
        UpdateSdk.config()
            .setDebug(false)
            .setLogEnabled(true)
            .setNotifyEnabled(true)
            .setInstallEnabled(true)
            .setService(DefaultDownloadService(UpdateCheckRequester()))
            .setParser(UpdateEntityParser())
            .setErrorCallback(UpdateErrorHandler())
            .initialize(application)

        // Cleanup is queued only after the SDK is configured and runs off the calling thread; it
        // touches only the folder named after the installed version.
        scheduleCacheCleanup(application)
    }

    /**
     * The from value is sent as the "scene" param, which UpdateCheckRequester sends to the API,
     * and is also set as the tag.
     */
    fun checkUpdate(context: Context, from: String) {
        val builder = UpdateSdk.builder(context)
            .putParam("scene", from)
            .setPrompter(UpdatePromptHandler())
            .setTag(from)

        // Only the "launcher" scene gets a no-update callback, and that callback only writes a log
        // line.
        if ("launcher" == from) {
            builder.setNoUpdateCallback(NoUpdateLogger)
        }

        // When AppUpdateConfig.current() returns null, this request gets its own
        // DefaultDownloadService with a fresh UpdateCheckRequester, so the check still has a
        // service.
        if (AppUpdateConfig.current() == null) {
            builder.setUpdateService(DefaultDownloadService(UpdateCheckRequester()))
        }

        // UpdateCheckRequester does not read the url argument; the API call depends only on the
        // scene param.
        builder.setUrl(getUpdateCheckUrl())
            .start()
    }

    private fun getUpdateCheckUrl(): String {
        return UrlHostResolver.resolveUrl("App_HOST/api/public/check_version")
    }

    private fun scheduleCacheCleanup(application: Application) {
        ExecutorPools.DEFAULT.get().execute(CacheCleanTask(application))
    }

    /**
     * Drops the "-dev" suffix so the cache folder name matches the plain version, e.g. "2.3.0-dev"
     * becomes "2.3.0".
     */
    private fun readVersionName(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName.replace("-dev", "")
    }

    /**
     * Deletes depth first, children before their directory, because File.delete does not remove a
     * non-empty directory; a path that does not exist is left alone.
     */
    private fun deleteRecursively(path: String) {
        val file = File(path)
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                for (it in files) {
                    deleteRecursively(it.absolutePath)
                }
            }
            file.delete()
        }
    }

    private object NoUpdateLogger : NoUpdateCallback {
        override fun onNoUpdate() {
            AppLogger.info("暂无新版本， scene = launcher")
        }
    }

    /**
     * Reads the JSON written by UpdateCheckSuccessConsumer back into UpdateData and copies its
     * fields onto an AppUpdateEntity; supportsCache reports false.
     */
    class UpdateEntityParser : UpdateParser {
        override fun supportsCache() = false

        override fun parse(json: String?): UpdateEntity {
            val data: UpdateData = GsonUtils.fromJson(json, UpdateData::class.java as Type)

            val entity = AppUpdateEntity(
                data.title,
                data.cancelText,
                data.okText,
                data.noVersionPrompt,
                data.updateId
            )
            // hasUpdate comes from the hasNewVersion extension; isForce is true only when the
            // server sends exactly 1, and any other value gives an optional update.
            entity.hasUpdate = data.hasNewVersion()
            entity.isForce = data.isForce == 1
            entity.versionName = data.version
            entity.downloadUrl = data.apkUrl
            entity.md5 = data.md5
            entity.size = data.apkTotalSize
            entity.updateContent = data.content
            return entity
        }

        override fun parseAsync(json: String?, callback: UpdateResultCallback?) {
        }
    }

    class UpdateErrorHandler : UpdateErrorCallback {
        /**
         * A null error is ignored. detailMsg is always logged first. The ignored-version and
         * no-new-version codes show a fixed toast text, and every other code shows the error's own
         * message.
         */
        override fun onError(error: UpdateError?) {
            if (error != null) {
                AppLogger.error("" + error.detailMsg)
                if (error.code == UpdateError.CHECK_IGNORED_VERSION
                    || error.code == UpdateError.CHECK_NO_NEW_VERSION
                ) {
                    ToastUtils.show("当前已是最新版本")
                } else {
                    ToastUtils.show(error.message)
                }

            }
        }
    }

    private class CacheCleanTask(
        private val application: Application
    ) : Runnable {
        /**
         * The target path is the "xupdate" directory plus the current version name, for example
         * <dir>/2.3.0.
         */
        override fun run() {
            // <xupdate 目录>/{versionName}
            val dirPath = UpdateFileUtils.getDirectory(application, "xupdate") +
                    File.separator +
                    readVersionName(application)
            // A failed delete only produces a log entry, so cleanup never stops startup.
            try {
                deleteRecursively(dirPath)
            } catch (e: Exception) {
                AppLogger.exception(e, "")
            }
        }
    }

    class UpdateCheckRequester : DefaultDownloadService.RequestDetector {
        /**
         * The get flag and url are not used. The scene that checkUpdate put in params is the only
         * input, and ResultTransformer(true) runs before the result reaches the success or error
         * consumer.
         */
        override fun request(get: Boolean, url: String, params: Map<String, Any>, callBack: UpdateService.RequestCallback2) {
            val apiService = ApiServiceCreator.create(UpdateApi::class.java)
            val scene = params["scene"]
            apiService.checkVersion(scene as String)
                .compose(ResultTransformer(true))
                .subscribe(UpdateCheckSuccessConsumer(callBack), UpdateCheckErrorConsumer(callBack))
        }

        private class UpdateCheckSuccessConsumer(
            private val callback: UpdateService.RequestCallback2
        ) : Consumer<ApiDataResult<UpdateData>> {
            /**
             * result.data is serialized back to JSON because the callback takes a string, and that
             * string has the UpdateData shape that UpdateEntityParser.parse reads.
             */
            override fun accept(result: ApiDataResult<UpdateData>) {
                UpdateLogger.info("check new version: ${result.data}")
                callback.onSuccess(GsonUtils.toJson(result.data))
            }
        }

        private class UpdateCheckErrorConsumer(
            private val callback: UpdateService.RequestCallback2
        ) : Consumer<Throwable> {
            /**
             * The throwable is logged and then forwarded unchanged, so failures reach the SDK's
             * own error path.
             */
            override fun accept(error: Throwable?) {
                UpdateLogger.error("check new version failed", error)
                callback.onError(error)
            }
        }
    }
}
