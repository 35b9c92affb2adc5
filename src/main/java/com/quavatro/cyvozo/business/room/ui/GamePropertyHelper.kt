/*
 * Provides static helpers for game properties: one opens the edit dialog and the other finds the
 * single top-level property, meaning one whose parentId is null or empty. findTopLevelProperty
 * returns null and logs an error for a null or empty list. Outside test mode it does the same when
 * more than one top-level entry exists.
 */
package com.quavatro.cyvozo.business.room.ui

import android.content.Context
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty
import com.quavatro.cyvozo.logger.AppLogger

class GamePropertyHelper {
    companion object {
        fun showEditDialog(context: Context, game: Int,
                                               submitListener: GamePropertyEditDialog.SubmitCallback, property: List<RoomGameProperty>?) {
            // The dialog takes its arguments in a different order from this method's parameters.
            GamePropertyEditDialog(context, submitListener, property, game).show()
        }

        fun findTopLevelProperty(property: List<RoomGameProperty>?, isTest: Boolean?): RoomGameProperty? {
            // -1 means no top-level item has been found yet.
            var index = -1
            if (property.isNullOrEmpty()) {
                AppLogger.e("空的属性列表，请输入正确的属性列表")
                return null
            }
            property.run {
                for (item in this) {
                    if (item.parentId.isNullOrEmpty()) {
                        if (index == -1) {
                            index = indexOf(item)
                        } else {
                            AppLogger.e("出现多个顶层游戏属性，请输入正确的属性列表")
                            return null
                        }
                        // With isTest true, the first top-level item is returned at once and the
                        // duplicate check never runs. For example, [A, B] with both parentIds
                        // empty gives A when isTest is true and null when it is false or null.
                        if (isTest == true) {
                            return get(index)
                        }
                    }
                }
            }
            // index stays -1 only when no item has an empty parentId, which gives null.
            return if (index >= 0) property?.get(index) else null
        }
    }
}
