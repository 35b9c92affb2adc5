/*
 * Wraps an optional RoomTagOption as the data payload of an ApiBaseResult response.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.entity

import com.galleza.android.network.ApiBaseResult

data class RoomTagOptionResult(
    val data: RoomTagOption?
) : ApiBaseResult()
