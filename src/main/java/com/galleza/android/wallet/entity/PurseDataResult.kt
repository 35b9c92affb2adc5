package com.galleza.android.wallet.entity

import com.galleza.android.network.ApiBaseResult

/**
 * account is null when the response omits it; getPurseData then emits nothing.
 */
data class PurseDataResult(val account: PurseData?) : ApiBaseResult()
