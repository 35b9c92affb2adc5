/*
 * Wraps the personal card summary as the data payload of an API result.
 */
package com.galleza.honor.model

import com.galleza.android.network.ApiBaseResult

data class PersonalHonorCardResult(
        val data: PersonalHonorCard
) : ApiBaseResult()
