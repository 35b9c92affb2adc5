/*
 * Wraps a nullable RoomPkRankModel.InfoBean in an IMsgModel; callers must always pass info.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel

class RoomPkDurationAddModel(var info: RoomPkRankModel.InfoBean?) : IMsgModel(), ProguardKeep {

}
