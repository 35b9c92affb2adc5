/*
 * Builds request parameters and makes the discover feature's network calls through a service
 * created from AccompanyApi on each call. Each method returns the Observable with
 * ResultTransformer(true) applied, so callers subscribe to get the transformed result. Nothing is
 * cached between calls.
 */
package com.quavatro.cyvozo.business.main.discover.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent
import com.quavatro.cyvozo.business.main.discover.repo.entity.AccompanyTagInfo
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareInfo
import com.quavatro.cyvozo.mechanism.user.UserManager

import io.reactivex.Observable

import java.util.ArrayList

object AccompanyRepository {

    fun reqAccompanyTags(): Observable<ApiDataResult<ArrayList<AccompanyTagInfo>>> {
        return ApiServiceCreator.create(AccompanyApi::class.java)
            .getTags()
            .compose(ResultTransformer(true))
    }

    /**
     * ids is sent unchanged as the exclude field, and its format is whatever the caller and server
     * agree on.
     */
    fun reqSquare(ids: String): Observable<ApiDataResult<SquareInfo>> {
        return ApiServiceCreator.create(AccompanyApi::class.java)
            .postSquare(SquareParam().also {
                it.exclude = ids
            })
            .compose(ResultTransformer(true))
    }

    fun reqSquareInvite(peerId: Int): Observable<ApiBaseResult> {
        return ApiServiceCreator.create(AccompanyApi::class.java)
            .postSquareInvite(SquareInviteParam().also {
                it.type = 1
                // The current time in milliseconds serves as seq_id, so two invites sent in the
                // same millisecond share it.
                it.seq_id = System.currentTimeMillis()
                it.peer_id = peerId
                // nick stays null when UserManager has no user model.
                it.nick = UserManager.ins().getUserModel()?.nick
                // The invite carries a text content object whose content is set empty and whose
                // quick_reply_type is set to 1.
                it.content = IMChatContent().apply {
                    this.text_content = IMChatMessageTextContent().apply {
                        content = ""
                        quick_reply_type = 1
                    }
                }
            })
            .compose(ResultTransformer(true))
    }

    /**
     * This is the body of the invite request, and reqSquareInvite overwrites these defaults before
     * sending.
     */
    class SquareInviteParam : ProguardKeep {
        var type = 0
        var seq_id = 0L
        var peer_id = 0
        var nick: String? = null
        var content: IMChatContent? = null
    }

    class SquareParam : ProguardKeep {
        var exclude: String = ""

    }
}
