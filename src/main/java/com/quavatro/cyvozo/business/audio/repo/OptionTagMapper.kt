/*
 * Unwraps a tag-option response's data; null data throws, so the stream delivers an error instead
 * of a value.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOption
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOptionResult
import io.reactivex.functions.Function

internal object OptionTagMapper : Function<RoomTagOptionResult, RoomTagOption> {
    override fun apply(t: RoomTagOptionResult): RoomTagOption = t.data!!
}
