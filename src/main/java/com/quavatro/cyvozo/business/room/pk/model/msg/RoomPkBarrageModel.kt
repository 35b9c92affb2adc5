/*
 * Carries a PkBarrageInfo as an IMsgModel message; info defaults to null.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel

data class RoomPkBarrageModel(var info: PkBarrageInfo? = null) : IMsgModel(), ProguardKeep
