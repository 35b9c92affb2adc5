/*
 * Shows the update dialog for an AppUpdateEntity and starts the download from it. prompt first
 * reads an MMKV flag keyed by version and scene; if the flag is set it only logs. Otherwise it
 * sends a TrackUserLevelUp event and opens either the forced dialog or the optional one. In the
 * optional dialog, declining sends a click event with an empty type, and in the launcher scene it
 * also stores the ignore flag that prompt checks. The forced dialog cannot be cancelled and
 * swallows the back key, and it shows download progress as a percentage on its positive button.
 */
package com.galleza.app.update

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.Button
import com.galleza.app.update.entity.AppUpdateEntity
import com.galleza.common.appupdate.proxy.UpdatePrompter
import com.galleza.common.appupdate.proxy.UpdateProxy
import com.galleza.common.appupdate.entity.PromptEntity
import com.galleza.common.appupdate.entity.UpdateEntity
import com.galleza.common.appupdate.service.DownloadCallback
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelUp
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.tencent.mmkv.MMKV
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class UpdatePromptHandler : UpdatePrompter {

    override fun prompt(updateEntity: UpdateEntity, updateProxy: UpdateProxy, promptEntity: PromptEntity) {
        val version = updateEntity.versionName
        val scene = promptEntity.tag
        // Ignoring works per version and scene: declining 2.3.0 on launcher does not hide 2.3.0 in
        // other scenes, nor later versions.
        val ignored = isVersionIgnored(version, scene)
        if (ignored) {
            AppLogger.error("被忽略的版本：" + updateEntity.getVersionName())
        } else {
            // 有新版本，上报埋点
            val trackUp = TrackUserLevelUp()
            // The cast relies on UpdateEntityParser producing AppUpdateEntity; any other
            // UpdateEntity type would throw ClassCastException here.
            val entityApp: AppUpdateEntity = updateEntity as AppUpdateEntity
            trackUp.up_id = entityApp.updateId
            Trackers.getInstance().sendTrackData(trackUp)

            if (entityApp.isForce) {
                showForceUpdateDialog(updateEntity, updateProxy)
            } else {
                showPromptDialog(updateEntity, updateProxy, promptEntity.tag)
            }
        }
    }

    /**
     * 版本是否已被忽略
     *
     * @param version 版本号
     * @return 是否忽略
     */
    private fun isVersionIgnored(version: String, scene: String): Boolean {
        // For version "2.3.0" and scene "launcher" the key is "ignore_version_2.3.0_launcher"; a
        // missing key reads as false, so the prompt is shown.
        val ignoredVersion = MMKV.defaultMMKV().decodeBool("ignore_version_${version}_$scene", false)
        return ignoredVersion
    }

    /**
     * 保存忽略的版本号
     *
     * @param version 版本号
     */
    private fun saveIgnoredVersion(version: String, scene: String) {
        // Written only from the optional dialog's negative button, and only in the launcher scene;
        // nothing here clears the flag.
        MMKV.defaultMMKV().encode("ignore_version_${version}_$scene", true)
    }

    /**
     * 显示版本更新提示对话框
     *
     * @param updateEntity 版本更新信息实体
     * @param updateProxy  更新处理器，做更新的代理操作
     * @param scene        场景
     */
    private fun showPromptDialog(updateEntity: UpdateEntity, updateProxy: UpdateProxy, scene: String) {
        val entityApp = updateEntity as AppUpdateEntity
        val message = getUpdateContent(entityApp)
        // The dialog is built on updateProxy.context(), so it belongs to whatever context started
        // the check.
        IkAlertDialog.Builder(updateProxy.context())
            .setTitle(entityApp.title)
            .setMessage(message)
            .setPositiveButton(entityApp.positiveText, UpdateYesClickListener(entityApp, updateProxy, updateEntity))
            .setNegativeButton(entityApp.negativeText) { _, _ ->
                val trackClick = TrackUserLevelClick()
                trackClick.up_id = entityApp.updateId
                // An empty type marks a decline; UpdateYesClickListener sends "yes" for an accept,
                // both with the same up_id.
                trackClick.type = ""
                Trackers.getInstance().sendTrackData(trackClick)
                // Declines in other scenes are not stored, so the same version is offered again on
                // the next check.
                if ("launcher" == scene) {
                    saveIgnoredVersion((updateEntity as AppUpdateEntity).versionName, scene)
                }
            }
            .show()
    }

    private fun getUpdateContent(entityApp: AppUpdateEntity): String {
        return entityApp.updateContent
    }

    private fun showForceUpdateDialog(updateEntity: UpdateEntity, updateProxy: UpdateProxy) {
        val entityApp = updateEntity as AppUpdateEntity
        val message = getUpdateContent(entityApp)
        // This dialog has only a positive button, is not cancelable, and swallows the back key, so
        // starting the download is the one action left open.
        IkAlertDialog.Builder(updateProxy.context())
                .setTitle(entityApp.title)
                .setMessage(message)
                .setPositiveButton(entityApp.positiveText, false, ForceUpdateClickListener(updateProxy, updateEntity))
                .setOnKeyListener(BackKeyListener)
                .setCancelable(false)
                .show()
    }

    internal class UpdateYesClickListener(private val entityApp: AppUpdateEntity,
                                          private val updateProxy: UpdateProxy,
                                          private val updateEntity: UpdateEntity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val trackClick = TrackUserLevelClick()
            trackClick.up_id = entityApp.updateId
            trackClick.type = "yes"
            Trackers.getInstance().sendTrackData(trackClick)
            // No DownloadCallback is passed, so this dialog shows no progress, unlike the forced
            // one.
            updateProxy.startDownload(updateEntity, null)
        }
    }

    internal class ForceUpdateClickListener(private val updateProxy: UpdateProxy, private val updateEntity: UpdateEntity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Progress is drawn on the same dialog's positive button through
            // ButtonProgressCallback.
            updateProxy.startDownload(updateEntity, UpdatePromptHandler.ButtonProgressCallback(dialog))
        }
    }

    internal class ButtonProgressCallback(dialog: DialogInterface) : DownloadCallback {
        /**
         * The dialog must be an IkAlertDialog, which holds because only showForceUpdateDialog
         * attaches this listener. The weak reference means updates stop quietly once the button
         * has been collected.
         */
        private val buttonRef: WeakReference<Button?> = WeakReference(((dialog as IkAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)))
        override fun updateProgress(progress: Float, total: Long) {
            // progress is a fraction: 0.456 becomes 45.6, which rounds to 46 and shows "46%".
            val progressInt = (progress * 100).roundToInt()
            this.buttonRef.get()?.text = progressInt.toString() + "%"
        }

        override fun onError(error: Throwable?) {
            ToastUtils.show("" + error?.message)
        }

        /**
         * Clears the percentage text when the download ends and returns true.
         */
        override fun onFinish(file: File?): Boolean {
            this.buttonRef.get()?.text = ""
            return true
        }

        override fun resetButtonText() {
            this.buttonRef.get()?.text = ""
        }
    }


    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            // Returns true only for the back key, which consumes it; every other key returns false
            // and is handled normally.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
