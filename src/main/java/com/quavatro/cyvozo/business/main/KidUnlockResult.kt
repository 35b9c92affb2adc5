/*
 * Parses the kid-lock check response, mapping the JSON field equal to unlocked.
 */
package com.quavatro.cyvozo.business.main

import com.galleza.android.network.ApiBaseResult
import com.google.gson.annotations.SerializedName

data class KidUnlockResult(@SerializedName("equal") val unlocked: Int) : ApiBaseResult()
