/*
 * Immutable event value holding a user model that may be null.
 */
package com.quavatro.cyvozo.business.audio.club.event

import com.quavatro.cyvozo.common.plugin.model.UserModel

data class UserInfoSendGiftEvent(val user: UserModel?)
