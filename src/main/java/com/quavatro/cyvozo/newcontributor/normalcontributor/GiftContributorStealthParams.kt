/*
 * Request body for setStealthState; its snake_case property names serve as field names.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GiftContributorStealthParams(val stealth_state: Int, val live_id: String) : ProguardKeep
