/*
 * Shows one group's members as a paged list and lets users with enough permission open profiles,
 * invite people and remove members. onCreate copies the group id from the intent into
 * GroupMemberViewModel, sets up the list and observes two status streams. onStart asks for the
 * first page, and the scroll listener asks for the next page once a scroll stops at the end of the
 * list. Loaded pages create the adapter on the first success and replace its items after that. A
 * successful removal instead applies a diffed update from the view model's member list.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.groupchat.detail.adapter.GroupMemberPageAdapter
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupMemberViewModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils
import com.quavatro.cyvozo.mechanism.launch.ActivityLauncher
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupInviteFriendClick
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers

@ActivityConfig(fullScreen = false, immersiveStatusBar = true, lightStatusBar = true)
class GroupMemberActivity : CyvoZoBaseActivity() {

    /**
     * Pages only when the list comes to rest with the last item showing. Example: itemCount 20 and
     * last visible position 19 gives 20 - 19 == 1, so loadNextPage runs. A last visible position
     * of 18 gives 2, and nothing happens.
     */
    private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (!(newState == RecyclerView.SCROLL_STATE_DRAGGING && isIdle)) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动
                    // While the first item is still on screen, no next page is requested, so a
                    // list that fits on one screen does not page when a scroll stops.
                    if (layoutManager!!.findFirstVisibleItemPosition() != 0) {
                        val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                        if (layoutManager.itemCount - lastItemPosition == 1) {
                            obtainViewModel().loadNextPage()
                        }
                    }
                }
            }
            // Stored after the checks so the next callback compares against the state from this
            // one.
            isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
        }
    }

    /**
     * Starts true because the list is at rest before any scroll event arrives.
     */
    private var isIdle = true

    /**
     * ViewModelProvider returns the same instance scoped to this activity on every call. groupId,
     * permission and adminCount are therefore shared by all the callbacks here.
     */
    private fun obtainViewModel(): GroupMemberViewModel {
        return ViewModelProvider(this).get(GroupMemberViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member)
        // Must be set before onStart calls loadFirstPage. A missing extra or null intent gives 0.
        obtainViewModel().groupId = intent?.getIntExtra("group_id", 0) ?: 0
        setupViews()
        // Loading updates are ignored. A finished load either binds the view model's full member
        // list or toasts the error.
        obtainViewModel().getMemberStatus().observe(this) {
            if (!it.loading) {
                if (it.succeed) {
                    findViewById<RecyclerView>(R.id.group_chat_member_list).requestLayout()
                    bindMembers(obtainViewModel().getMembers())
                } else {
                    findViewById<RecyclerView>(R.id.group_chat_member_list).requestLayout()
                    ToastUtils.show(it.error)
                }
            }
        }
        // Works on the view model's current list after the removal. If no adapter has been set
        // yet, the safe cast leaves nothing to update.
        obtainViewModel().getRemoveStatus().observe(this) {
            if (it.succeed) {
                val recyclerView = findViewById<RecyclerView>(R.id.group_chat_member_list)
                val adapter = recyclerView.adapter as? GroupMemberPageAdapter
                adapter?.updateItemsWithDiff(obtainViewModel().getMembers())
            } else {
                ToastUtils.show(it.message)
            }
        }
        playEnterAnimation()
    }

    private fun setupViews() {
        val titleBar = findViewById<IkTitleBar>(R.id.group_chat_member_title)
        titleBar.setNavListener {
            onBackPressed()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.group_chat_member_list)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.group_chat_member_list).addOnScrollListener(recyclerViewScrollListener)
        // Adds a top gap of CARD_GAT dp before position 0 and before position adminCount, which
        // separates the first adminCount rows from the rest. Example: adminCount 3 puts the gap
        // above items 0 and 3. With adminCount 0, both branches match item 0 and give the same
        // gap.
        findViewById<RecyclerView>(R.id.group_chat_member_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                (parent.layoutManager)?.let {
                    val itemPosition: Int = it.getPosition(view)
                    when {
                        itemPosition == 0 -> {
                            outRect.top = ScreenUtils.dpToPx(CARD_GAT)
                        }
                        itemPosition == obtainViewModel().adminCount -> {
                            outRect.top = ScreenUtils.dpToPx(CARD_GAT)
                        }
                    }
                }
            }
        })
    }

    /**
     * The first successful bind creates the adapter and attaches its click listeners once. Later
     * binds only swap the items.
     */
    private fun bindMembers(members: List<MemberInfo>) {
        // The add-member action is set only when the permission is non-zero, and it is set again on
        // every bind.
        if (obtainViewModel().permission != 0) {
            findViewById<IkTitleBar>(R.id.group_chat_member_title).setActionText("添加成员") {
                GroupInviteActivity.launch(this, obtainViewModel().groupId)
                Trackers.getInstance().sendTrackData(TrackGroupInviteFriendClick())
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.group_chat_member_list)
        if (recyclerView.adapter == null) {
            val recyclerView = findViewById<RecyclerView>(R.id.group_chat_member_list)
            recyclerView.adapter = GroupMemberPageAdapter(members).apply {
                setClickListener {
                    // The permission is read at click time, so the listeners follow later view model
                    // updates.
                    val permission = obtainViewModel().permission
                    // Any positive permission opens the tapped member's profile with the group id
                    // passed as a string. Zero or below shows a toast instead.
                    if (permission > 0) {
                        DMGT.openUserProfileFrom(this@GroupMemberActivity, it.id, obtainViewModel().groupId.toString())
                    } else {
                        ToastUtils.show("你还不是本群成员，加入本群即可查看")
                    }
                }
                setLongClickListener {
                    // Permission 2 may remove members whose own permission is below 2, but not
                    // itself. Permission 3 may remove anyone except itself. Any other value shows
                    // no menu.
                    when (obtainViewModel().permission) {
                        2 -> {
                            if (it.id != UserManager.ins().uid && it.permission < 2) {
                                buildRemoveMenu(it)
                            }
                        }
                        3 -> {
                            if (it.id != UserManager.ins().uid) {
                                buildRemoveMenu(it)
                            }
                        }
                    }
                }
            }
        } else {
            val recyclerView = findViewById<RecyclerView>(R.id.group_chat_member_list)
            ((recyclerView.adapter as? GroupMemberPageAdapter)?.updateItems(members))
        }
    }

    /**
     * The menu's single item asks the view model to remove the member, and the outcome comes back
     * through getRemoveStatus. Cancel only closes the sheet.
     */
    private fun buildRemoveMenu(member: MemberInfo) {
        IkBottomSheetDialog.MenuBuilder(this).setItems(listOf("移出群聊")) { dialog, _ ->
            obtainViewModel().removeMember(member)
            dialog.dismiss()
        }.setNegativeButton("取消") { _, _ ->
        }.createAndShow()
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the activity starts, after onCreate has set groupId. Returning from the
        // invite screen therefore reloads from the first page.
        obtainViewModel().loadFirstPage()
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    /**
     * The exit transition is overridden after super.finish so that it applies to this closing
     * animation.
     */
    override fun finish() {
        super.finish()
        playExitAnimation()
    }

    companion object Launcher {
        /**
         * Top gap in dp that the item decoration uses at both card boundaries.
         */
        private const val CARD_GAT = 10

        /**
         * Writes the group id under the same "group_id" key that onCreate reads.
         */
        fun launch(context: Context, groupId: Int) {
            val intent = Intent(context, GroupMemberActivity::class.java).apply {
                putExtra("group_id", groupId)
            }
            ActivityLauncher.launch(context, intent)
        }
    }
}
