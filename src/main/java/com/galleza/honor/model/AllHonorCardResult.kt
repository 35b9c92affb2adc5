/*
 * Wraps the parsed card list as the data payload of an API result.
 */
package com.galleza.honor.model

import com.galleza.android.network.ApiBaseResult

data class AllHonorCardResult(
    val data: AllHonorCard
) : ApiBaseResult()
