/*
 * An IMsgModel with no fields, so only its class identifies it.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel

class RoomPkDurationHideModel : IMsgModel(), ProguardKeep
