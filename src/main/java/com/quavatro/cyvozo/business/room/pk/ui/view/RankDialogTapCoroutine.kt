/*
 * Suspending helper that shows the PK rank dialog for the model in the view's context.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel

internal suspend fun rankDialogTapCoroutine(
    view: AudioRoomPkNewView,
    model: RoomPkRankModel
) {
    AudioRoomPkRankDialog.show(view.context, model)
}
