/*
 * An Rx error callback that marks the given message as failed in GroupChatMessageCache, whatever
 * the throwable is. It sets msgLocalStatus on the bean it holds, then passes that same bean to the
 * cache.
 */
package com.quavatro.cyvozo.business.groupchat.view

import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache
import rx.functions.Action1

internal class SendFailHandler(private val bean: GroupChatBean) : Action1<Throwable> {
    override fun call(e: Throwable?) {
        GroupChatMessageCache.updateMessage(bean.apply {
            msgLocalStatus = GroupMsgLocalStatus.FAIL.value
        })
    }
}
