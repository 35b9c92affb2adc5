/*
 * Reduces a share-rules response to its rules text, which LiveRepository.getShareRules emits as a
 * string.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiDataResult
import com.quavatro.cyvozo.business.audio.share.model.ShareRules
import io.reactivex.functions.Function

internal object ShareRulesMapper : Function<ApiDataResult<ShareRules>, String> {
    override fun apply(t: ApiDataResult<ShareRules>): String = t.data.rules
}
