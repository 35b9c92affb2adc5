/*
 * Loads the follow list through UserNotifyModelImpl and hands the results to an attached
 * ImChatListener.Callback2. Successful data goes to onRelationshipChanged, while failed results
 * and errors go to onMessageReceived. After detachView clears the view, late results are dropped
 * by the null-safe calls.
 */
package com.quavatro.cyvozo.business.imchat.presenter

import com.quavatro.cyvozo.business.imchat.ImChatListener
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl
import rx.Subscription

/**
 * 加载关注列表并回调给视图
 *
 * @property view ImChatListener.Callback2?
 */
class RelationListPresenter {

    var view: ImChatListener.Callback2? = null
        private set

    private var request: Subscription? = null

    fun attachView(view: ImChatListener.Callback2) {
        this.view = view
    }

    /**
     * Call when the screen is destroyed: cancels the request in flight and releases the view.
     */
    fun detachView() {
        request?.unsubscribe()
        this.view = null
    }

    fun loadFollowList(startPos: Int, endPos: Int, verifyStatus: Int) {
        // Only the latest Subscription is stored, so detachView cancels just the most recent load.
        request = UserNotifyModelImpl.getLiveFollowList(startPos, endPos, verifyStatus).subscribe(
            {
                if (it.isSuccess) {
                    view?.onRelationshipChanged(it.resultEntity)
                } else {
                    view?.onMessageReceived(it.errorMessage)
                }
            },
            {
                // A throwable without a message is reported as an empty string.
                view?.onMessageReceived(it.message ?: "")
            }
        )
    }
}
