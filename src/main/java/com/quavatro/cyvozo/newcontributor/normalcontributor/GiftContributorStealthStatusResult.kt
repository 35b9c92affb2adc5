/*
 * setStealthState response: the stealth model under data, on the ApiBaseResult base.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.galleza.android.network.ApiBaseResult

data class GiftContributorStealthStatusResult(val data: GiftContributorStealthStatusModel) : ApiBaseResult()
