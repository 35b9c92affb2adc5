/*
 * Shows a group-chat message's send state as a fail icon, a spinner or neither, and turns a
 * message left in the sending state into a failed one after a short countdown. updateStatus first
 * cancels any countdown still running, then sets the two views' visibility for the status. Only
 * SENDING starts scheduleFailTimeout, which writes FAIL into GroupChatMessageCache when the count
 * ends. SendFailHandler writes the same FAIL status if the interval stream errors.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.concurrent.TimeUnit

internal class GroupChatMsgStatusView @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null) : FrameLayout(mContext, attrs) {

    /**
     * Holds the current countdown; it is replaced on each SENDING update and cancelled at the
     * start of every updateStatus call.
     */
    private var subscription: Subscription? = null
    private val countdownSeconds = 5

    init {
        View.inflate(mContext, R.layout.view_group_msg_status, this)

    }

    fun updateStatus(status: Int, chatBean: GroupChatBean) {
        // Cancelling first stops an older countdown from marking the message failed after its
        // status has already changed, for example from SENDING to NORMAL.
        subscription?.unsubscribe()

        when (status) {
            GroupMsgLocalStatus.NORMAL.value, GroupMsgLocalStatus.UPLOAD.value -> {
                findViewById<ImageView>(R.id.msgFail).visibility = View.GONE
                findViewById<ProgressBar>(R.id.msgSending).visibility = View.GONE
            }
            GroupMsgLocalStatus.FAIL.value -> {
                findViewById<ImageView>(R.id.msgFail).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.msgSending).visibility = View.GONE
            }
            GroupMsgLocalStatus.SENDING.value -> {
                findViewById<ImageView>(R.id.msgFail).visibility = View.GONE
                findViewById<ProgressBar>(R.id.msgSending).visibility = View.VISIBLE
                // The timeout gets chatBean.copy(), not chatBean, so the FAIL status is set on
                // that result.
                scheduleFailTimeout(chatBean.copy())
            }
        }
    }

    // Counts down once per second; when the count reaches 1 the message is marked as failed
    private fun scheduleFailTimeout(bean: GroupChatBean) {
        // take(5) lets through ticks 0 to 4, and the map turns them into 5, 4, 3, 2, 1. The value
        // 1 arrives on the fifth tick, about 4 seconds after the start.
        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countdownSeconds)
                .map { countdownSeconds - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Long> {
                    // The subscription checks skip the update when the countdown was cancelled
                    // before this tick was handled on the main thread.
                    if (it == 1L && subscription != null && subscription?.isUnsubscribed == false) {
                        GroupChatMessageCache.updateMessage(bean.apply {
                            msgLocalStatus = GroupMsgLocalStatus.FAIL.value
                        })
                    }
                }, SendFailHandler(bean))
    }

}
