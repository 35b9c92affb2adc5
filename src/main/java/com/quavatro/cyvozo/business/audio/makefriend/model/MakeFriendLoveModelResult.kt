/*
 * API result carrying a ranking title, tips and the list of ranked entries.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model

import com.galleza.android.network.ApiBaseResult

data class MakeFriendLoveModelResult(
        val rank_tips: String,
        val rank_title: String,
        val rank_list: MutableList<MakeFriendLoveModel>
) : ApiBaseResult()
