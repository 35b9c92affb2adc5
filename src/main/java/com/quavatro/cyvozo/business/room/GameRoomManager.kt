/*
 * Keeps room-level state in one singleton: the game property config loaded from the network, two
 * switch flags, and per-user first-entry flags in the default preference store.
 * requestGameRoomSetting unwraps the response and saves the property list on the main thread.
 * createDefaultGameProperties then reads that list, so it only has data to work from after a fetch
 * has succeeded. requestRoomSwitch updates the two flags only as items pass through the Observable
 * it returns. showChooseRoomModeDialog shows the mode picker and reports both its visit and the
 * click through RoomTrackReporter.
 */
package com.quavatro.cyvozo.business.room

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.ui.ChooseRoomModeView
import com.quavatro.cyvozo.business.room.ui.GamePropertyHelper
import com.quavatro.cyvozo.common.plugin.model.RoomGameConfigModel
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.config.Pickles
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchNetManager
import com.quavatro.cyvozo.mechanism.switchinfo.entity.RoomAllSwitchModel
import com.quavatro.cyvozo.mechanism.user.UserManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

object GameRoomManager {

    /**
     * Both keys read the current uid each time they are used, so they follow the logged-in user.
     */
    private val firstEnterRoomNewVersionKey get() = "KEY_FIRST_ENTER_ROOM_NEW_VERSION_${UserManager.ins().getUid()}"

    private val firstEnterGameRoomKey get() = "KEY_FIRST_ENTER_GAME_ROOM_${UserManager.ins().getUid()}"

    /**
     * Stays null until a response with a non-empty properties list arrives. A later empty or null
     * response leaves the previous list in place, because GameConfigSaver returns early.
     */
    var gameProperties: ArrayList<RoomGameProperty>? = null

    /**
     * False until requestRoomSwitch emits, and reset to false whenever a response lacks the field.
     */
    var khSwitchEnabled = false

    var realNameSwitchEnabled = false

    /**
     * Unwraps the model from the response wrapper; a null wrapper maps to a null model, which
     * GameConfigSaver ignores.
     */
    object GameConfigExtractor : Func1<ModelResponseHandler<RoomGameConfigModel>?, RoomGameConfigModel?> {
        override fun call(t: ModelResponseHandler<RoomGameConfigModel>?): RoomGameConfigModel? {
            return t?.model
        }
    }

    object GameConfigSaver : Action1<RoomGameConfigModel?> {
        override fun call(t: RoomGameConfigModel?) {
            if (t == null || t.properties.isNullOrEmpty()) return
            // Copies into a new ArrayList, so later changes to the response's own list do not
            // touch the stored one.
            gameProperties = ArrayList(t.properties)
        }
    }

    object RequestErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            AppLogger.e("GameRoomNetManage.reqGameRoomSetting():${throwable.message}")
        }
    }

    /**
     * Fire-and-forget: the Subscription is not kept, so the request cannot be cancelled. Failures
     * are only logged, and gameProperties keeps its old value.
     */
    fun requestGameRoomSetting() {
        GameRoomNetManage.fetchGameRoomConfig()
                .map(GameConfigExtractor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GameConfigSaver, RequestErrorLogger)
    }

    /**
     * Builds a chain: the top-level property cut down to its first item, then each property whose
     * parentId equals the previous level's first item id, in the same cut-down form. Example: top
     * P with items [a, b], Q with parentId a and items [c], R with parentId c gives [P(a), Q(c),
     * R(first item)].
     */
    @JvmStatic
    fun createDefaultGameProperties(): ArrayList<RoomGameProperty>? {
        //获取配置属性表中的父属性
        val firstParentProperty = GamePropertyHelper.findTopLevelProperty(gameProperties, true)
        // The chain starts from the first item's id, so a top-level property with no items gives
        // null rather than a partial list.
        if (firstParentProperty == null || firstParentProperty.items.isNullOrEmpty()) {
            AppLogger.w("GameRoomManage-createDefaultGameInfo：错误的parentProperty属性")
            return null
        }

        //创建房间设置信息，一定包含第一个父属性
        val installSettingProperties: ArrayList<RoomGameProperty> = ArrayList()
        // The !! cannot fail here, because items were checked as non-empty just above and
        // copyParentProperty only returns null for empty items.
        installSettingProperties.add(copyParentProperty(firstParentProperty)!!)

        //通过父子级关系递归找到后续父属性，添加到返回结果中
        appendChildPropertyToInstallSettings(firstParentProperty.items?.get(0)?.id, gameProperties, installSettingProperties)

        return installSettingProperties
    }

    //递归获取子属性
    private fun appendChildPropertyToInstallSettings(currentParentId: String?, properties: ArrayList<RoomGameProperty>?, installSettingProperties: ArrayList<RoomGameProperty>) {
        // Scans the whole list at every level. Every property matching currentParentId is appended
        // and followed depth-first in list order, so several children of one parent all end up in
        // the result. Parent links must not loop back, since nothing stops the recursion from
        // revisiting a property.
        if (properties == null) return

        properties.forEach { gameProperty ->

            if (gameProperty.parentId == currentParentId) {
                //找到属于该父属性的子属性
                val childParentProperty = copyParentProperty(gameProperty)
                // A matching property with no items is neither added nor followed further; the
                // check below also skips recursion for it.
                if (childParentProperty != null) installSettingProperties.add(childParentProperty)

                //通过递归，继续寻找子属性的孩子
                if (!gameProperty.items.isNullOrEmpty()) appendChildPropertyToInstallSettings(gameProperty.items[0].id, properties, installSettingProperties)
            }

        }
    }

    /**
     * 约定：只有父属性能够生成{@link com.quavatro.cyvozo.common.plugin.model.InstallGameProperty}元素
     */
    private fun copyParentProperty(parentProperty: RoomGameProperty?): RoomGameProperty? {
        if (parentProperty == null || parentProperty.items.isNullOrEmpty()) {
            return null
        }
        val property = RoomGameProperty()
        property.maxSelectNum = parentProperty.maxSelectNum
        property.title = parentProperty.title
        property.parentId = parentProperty.parentId
        property.selectMode = parentProperty.selectMode
        // Keeps only the first item; that same item's id is what
        // appendChildPropertyToInstallSettings follows to find the next level.
        property.items = arrayListOf(parentProperty.items[0])
        return property
    }

    @JvmStatic
    fun showChooseRoomModeDialog(context: Context?, source: String?, chooseRoomModeListener: (mode: Int) -> Unit) {
        // Any other context, null included, returns silently with no dialog and no tracking event.
        if (context !is Activity) {
            return
        }
        val contentView = ChooseRoomModeView(context)
        val dialog = AlertDialog.Builder(context, R.style.IkAlertDialogTheme_ChooseRoomMode).setView(contentView).create()
        // On a choice the dialog closes before the caller's listener runs. The click is reported
        // with the string label, while the listener gets the int mode.
        contentView.setChooseRoomModeListener { modeStr, mode ->
            dialog.dismiss()
            chooseRoomModeListener(mode)
            RoomTrackReporter.reportCreateLivePopClick(source, modeStr)
        }
        dialog.show()
        RoomTrackReporter.reportCreateLivePopVisit(source)
    }

    /**
     * 请求房间相关的开关
     */
    @JvmStatic
    fun requestRoomSwitch(): Observable<RoomAllSwitchModel> = SwitchNetManager.fetchRoomAllSwitch()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { switchBean ->
                khSwitchEnabled = switchBean?.data?.khSwitch ?: false
                // Each emission overwrites both flags; a null bean, null data or missing field
                // sets the flag to false.
                realNameSwitchEnabled = switchBean?.data?.realNameSwitch ?: false
            }

    @JvmStatic
    fun isFirstEnterRoomNewVersion(): Boolean {
        // A user with no stored value counts as entering for the first time. The cast assumes the
        // stored value under this key is a Boolean.
        return Pickles.getDefaultPickle().get(firstEnterRoomNewVersionKey, true) as Boolean
    }

    @JvmStatic
    fun markFirstEnterRoomNewVersionDone() {
        // After this, isFirstEnterRoomNewVersion returns false for the current uid only.
        Pickles.getDefaultPickle().put(firstEnterRoomNewVersionKey, false).apply()
    }

    @JvmStatic
    fun isFirstEnterGameRoom(): Boolean {
        // Same rule as isFirstEnterRoomNewVersion, but on its own key, so the two flags are set
        // independently.
        return Pickles.getDefaultPickle().get(firstEnterGameRoomKey, true) as Boolean
    }

    @JvmStatic
    fun markFirstEnterGameRoomDone() {
        Pickles.getDefaultPickle().put(firstEnterGameRoomKey, false).apply()
    }
}
