/*
 * Lets the user pick friends to invite into a group and sends the invitation. Friend data,
 * selection and invite operations live in the activity-scoped `GroupInviteViewModel`, and the
 * activity only observes its LiveData streams. A vertical list shows all candidates, and a
 * horizontal strip shows the current selection. The complete button's color and the tip's
 * visibility follow whether anything is selected. `onStart` triggers the first load. Scrolling to
 * the bottom requests more, and each `FriendListLiveData` change rebuilds the list through
 * `refreshFriendList`. The complete button calls `inviteMembers`, and the `InviteEvent` stream
 * reports success, failure or the per-invite limit as toasts.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.detail.adapter.FriendListAdapter
import com.quavatro.cyvozo.business.groupchat.detail.adapter.SelectedAdapter
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.FriendItemStatus
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.FriendListLiveData
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupInviteViewModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.InviteEvent
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.SelectItemStatus
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupInviteSuccessShow
import com.quavatro.cyvozo.tracker.Trackers

@ActivityConfig(fitsSystemWindows = false, lightStatusBar = true, translucentStatusBar = true)
class GroupInviteActivity : CyvoZoBaseActivity(), View.OnClickListener {

    /**
     * `ViewModelProvider(this)` returns the same instance for this activity on every call, so
     * repeated calls all share one selection and friend state.
     */
    private fun obtainViewModel() = ViewModelProvider(this).get(GroupInviteViewModel::class.java)

    /**
     * A missing extra leaves 0, which is still passed to `loadFriends` and `inviteMembers`
     * unchanged.
     */
    private var groupId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_invite)

        groupId = intent?.getIntExtra("group_id", 0) ?: 0
        initViews()
        playEnterAnimation()
    }

    private fun initViews() {
        findViewById<IkTitleBar>(R.id.group_chat_add_member_title).setNavListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<TextView>(R.id.group_chat_complete).setOnClickListener(this)

        // Tapping the title bar scrolls the friend list back to the top.
        findViewById<IkTitleBar>(R.id.group_chat_add_member_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RecyclerView>(R.id.group_chat_add_member_friend_list).smoothScrollToPosition(0)
            }
        })

        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).clipToPadding = false

        // Adds a left gap to every selected chip, including the first. `clipToPadding = false`
        // keeps chips visible while they scroll under the padding.
        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, st: RecyclerView.State) {
                outRect.left = ScreenUtils.dpToPx(10)
            }
        })

        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).adapter = SelectedAdapter(this)
        findViewById<RecyclerView>(R.id.group_chat_add_member_friend_list).addOnScrollListener(scrollListener)

        //监听好友列表的更新
        obtainViewModel().getFriendListStatus().observe(this, object : Observer<FriendListLiveData> {
            override fun onChanged(t: FriendListLiveData) {
                refreshFriendList()
            }
        })

        //监听好友的状态更新
        obtainViewModel().getItemStatus().observe(this, object : Observer<FriendItemStatus> {
            // Only the changed row is rebound, with the "notify_change" payload. A negative
            // position means there is no visible row to update and is ignored.
            override fun onChanged(t: FriendItemStatus) {
                t.apply {
                    if (position >= 0) {
                        findViewById<RecyclerView>(R.id.group_chat_add_member_friend_list).adapter?.notifyItemChanged(position, "notify_change")
                    }
                }
            }
        })

        //监听选中的好友列表的更新
        obtainViewModel().getSelectionChange().observe(this, object : Observer<SelectItemStatus> {
            override fun onChanged(action: SelectItemStatus) {
                val selectedFriends = obtainViewModel().getSelectedInvites()
                (findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).adapter as? SelectedAdapter)?.updateItems(selectedFriends)
                // With a selection, the complete button takes the active color and the strip jumps
                // to `scrollPosition` when it is non-negative. Without a selection, the button
                // turns grey.
                if (selectedFriends.isNotEmpty()) {
                    findViewById<TextView>(R.id.group_chat_complete).setTextColor(Color.parseColor("#FF6793"))
                    if (action.scrollPosition >= 0) {
                        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).scrollToPosition(action.scrollPosition)
                    }
                    findViewById<TextView>(R.id.group_chat_add_member_select_tips).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.group_chat_complete).setTextColor(Color.parseColor("#B8B8B8"))
                    // The tip reappears only if the selection is still empty 200 ms later. This
                    // keeps a quick deselect-then-select from flashing the tip.
                    findViewById<TextView>(R.id.group_chat_add_member_select_tips).postDelayed(object : Runnable {
                        override fun run() {
                            if (obtainViewModel().getSelectedInvites().isEmpty()) {
                                findViewById<TextView>(R.id.group_chat_add_member_select_tips).visibility = View.VISIBLE
                            }
                        }
                    }, 200L)
                }
            }
        })

        obtainViewModel().getOperationStatus().observe(this, object : Observer<InviteEvent> {
            override fun onChanged(event: InviteEvent) {
                // Events are matched by string. Any other value is ignored, and each toast falls
                // back to a built-in text when `message` is null.
                when (event.event) {
                    "finish_invite" -> {
                        ToastUtils.show(event.message ?: "邀请成功")
                        // The whole friend list is rebound after a successful invite, because the
                        // row states of every invited friend can change at once. The strip is then
                        // refilled from the view model's current selection.
                        findViewById<RecyclerView>(R.id.group_chat_add_member_friend_list).adapter?.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.group_chat_add_member_select_list).apply {
                            (adapter as? SelectedAdapter)?.updateItems(obtainViewModel().getSelectedInvites())
                        }
                        findViewById<TextView>(R.id.group_chat_complete).setTextColor(Color.parseColor("#B8B8B8"))
                        TrackGroupInviteSuccessShow().apply {
                            Trackers.getInstance().sendTrackData(this)
                        }
                    }
                    "finish_invite_error" -> {
                        ToastUtils.show(event.message ?: "操作失败")
                    }
                    "limit_to_invite" -> {
                        ToastUtils.show(event.message ?: "单次邀请已达上限")
                    }
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()

        // Loading happens on every start, not only on create, so returning to this screen requests
        // the friend list again.
        obtainViewModel().loadFriends(groupId)
    }

    private fun playEnterAnimation() {
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        this.overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun finish() {
        super.finish()
        playExitAnimation()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The view is matched by reference against the complete button. A tap with no
            // selection does nothing.
            findViewById<TextView>(R.id.group_chat_complete) -> {
                if (obtainViewModel().getSelectedInvites().isNotEmpty()) {
                    obtainViewModel().inviteMembers(groupId)
                }
            }
        }
    }

    /**
     * 刷新好友列表
     */
    private fun refreshFriendList() {
        // An empty result shows the empty layout and hides the complete button. `hasFriend`
        // chooses the message: true means friends exist but none can be invited from this group,
        // false means the user has no friends.
        val allFriends = obtainViewModel().getAllInvites()
        if (allFriends.isEmpty()) {
            findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
            if (obtainViewModel().hasFriend) {
                findViewById<View>(R.id.empty_layout).findViewById<TextView>(R.id.empty_text).text = "只能邀请不在本群的好友哦"
            } else {
                findViewById<View>(R.id.empty_layout).findViewById<TextView>(R.id.empty_text).text = "您还没有好友哦"
            }
            findViewById<TextView>(R.id.group_chat_complete).visibility = View.GONE
            return
        } else {
            findViewById<View>(R.id.empty_layout).visibility = View.GONE
            findViewById<TextView>(R.id.group_chat_complete).visibility = View.VISIBLE
        }

        findViewById<RecyclerView>(R.id.group_chat_add_member_friend_list)?.apply {
            // A null layout manager marks the first fill, so the manager and adapter are created
            // once. Later refreshes only push the new list into the existing `FriendListAdapter`.
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(this@GroupInviteActivity, RecyclerView.VERTICAL, false)
                adapter = FriendListAdapter(this@GroupInviteActivity, allFriends)
            } else {
                (adapter as? FriendListAdapter)?.setItems(allFriends)
            }
        }
    }

    /**
     * Requests more friends when scrolling stops at the end of the list.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Records whether the previous scroll state was idle; it is updated at the end of every
        // state change.
        var idle = true

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            //从空闲状态开始拖动时不做处理
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && idle) {
            }
            //停止滚动时，若最后可见的项为最后一项则加载
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                layoutManager!!.apply {
                    // When the first visible position is 0, nothing is requested, so a list that
                    // fits entirely on screen does not trigger a load.
                    if (findFirstVisibleItemPosition() != 0) {
                        val lastCompleteVisibleItemPosition = findLastVisibleItemPosition()
                        // The last visible row must be the final item. For example, with 20 items
                        // and last visible position 19, 20 − 19 = 1, so `loadFriends` is called
                        // again with the same group id.
                        if (itemCount - lastCompleteVisibleItemPosition == 1) {
                            obtainViewModel().loadFriends(groupId)
                        }
                    }
                }
            }
            idle = newState == RecyclerView.SCROLL_STATE_IDLE
        }
    }

    companion object {
        /**
         * Only the group id is passed. The screen returns no result, and its outcome is shown
         * through toasts.
         */
        fun launch(context: Context, groupId: Int) {
            val intent = Intent(context, GroupInviteActivity::class.java)
            intent.putExtra("group_id", groupId)
            ActivityLauncher.start(context, intent)
        }
    }
}
