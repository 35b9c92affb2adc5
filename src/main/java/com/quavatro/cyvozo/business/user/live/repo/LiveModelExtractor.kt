/*
 * Final map step of CreateLiveRepo, which unwraps the LiveModel from the info reply.
 */
package com.quavatro.cyvozo.business.user.live.repo

import com.quavatro.cyvozo.common.plugin.model.LiveModel
import io.reactivex.functions.Function

internal object LiveModelExtractor : Function<LiveInfoResult, LiveModel> {
    override fun apply(result: LiveInfoResult): LiveModel {
        return result.liveModel
    }
}
