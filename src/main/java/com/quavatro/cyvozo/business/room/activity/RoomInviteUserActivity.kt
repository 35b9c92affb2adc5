/*
 * Lists users who can be invited to a room, starting with mutual users and switching to search
 * results while the search box has text. The view model delivers pages of 20 through mutualUsers
 * and searchResults. appendUsers adds each page to the adapter, and it clears the adapter first
 * whenever the page kind differs from inviteType. Typing sets inviteType to -1, so the first page
 * of a new search, or of the reloaded mutual list, replaces what was shown. Scrolling to the last
 * row asks for the next page of whichever kind is showing.
 */
package com.quavatro.cyvozo.business.room.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.business.room.ui.adapters.RoomInviteFriendsAdapter
import com.quavatro.cyvozo.business.room.viewmodel.RoomInviteUserViewModel
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity
import com.quavatro.cyvozo.mechanism.LoadingViewHolder
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import kotlinx.android.synthetic.main.layout_room_invite_friends.*

@ActivityConfig(translucentStatusBar = true, lightStatusBar = true, fitsSystemWindows = true)
class RoomInviteUserActivity : OnePageSwipebackActivity(), TextWatcher {
    private lateinit var viewModel: RoomInviteUserViewModel

    private var friendsAdapter: RoomInviteFriendsAdapter? = null

    // Loading placeholder over the page content, made on first use.
    private val loading: LoadingViewHolder? by lazy { LoadingViewHolder(this, findViewById(android.R.id.content), null) }

    private var layoutManager: LinearLayoutManager? = null
    // search = 1 / mutual = 0;
    private var inviteType = 0

    // initViewModel must run before loadInitialUsers, because viewModel is lateinit and the first
    // mutual-users request goes through it.
    override fun initContent() {
        setContentView(R.layout.layout_room_invite_friends)
        initViews()
        initViewModel()
        loadInitialUsers()
    }

    private fun initViews() {
        title_bar.setTitle(getString(R.string.room_invite_friends_title))
        title_bar.setOnClick(object : GlobalTitleBar.BackClickListener {
            override fun onBack() {
                finish()
            }
        })
                rv_invite_friends.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Paging starts only when scrolling stops with the final row fully
                        // visible; for example, with 20 rows shown, position 19 equals size - 1,
                        // so the offset is 20 and the next page starts there.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                                recyclerView.layoutManager is LinearLayoutManager) {
                            val lm = recyclerView.layoutManager as LinearLayoutManager
                            val lastVisible = lm.findLastCompletelyVisibleItemPosition()
                            val items = friendsAdapter?.items
                            if (items != null && lastVisible == items.size - 1) {
                                val offset = friendsAdapter?.items?.size ?: 0
                                if (inviteType == 0) {
                                    // Mutual paging stops once the list holds total rows; for
                                    // example, with total 45 and 40 rows shown, offset 40 with
                                    // count 20 is requested, but at 45 nothing more is asked for.
                                    // Search paging has no such bound.
                                    if (viewModel.total > offset) {
                                        viewModel.loadMutualUsers(offset, 20)
                                    }
                                } else if (inviteType == 1) {
                                    viewModel.searchFriends(et_search_invite_friends.text.toString(), offset,
                                            20)
                                }
                            }
                        }
                    }
                })

                layoutManager = SafeLinearLayoutManager(this)
                layoutManager?.orientation = LinearLayoutManager.VERTICAL
                // The adapter's items list is both what appendUsers extends and what the scroll
                // listener reads for the paging offset.
                friendsAdapter = RoomInviteFriendsAdapter(this)
                rv_invite_friends.adapter = friendsAdapter
                rv_invite_friends.layoutManager = layoutManager

                et_search_invite_friends.addTextChangedListener(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RoomInviteUserViewModel::class.java)
        viewModel.mutualUsers.observe(this@RoomInviteUserActivity, Observer<ArrayList<UserFollowingOrFanModel>?>
        { users -> appendUsers(users, 0) })
        viewModel.searchResults.observe(this@RoomInviteUserActivity, Observer<ArrayList<UserFollowingOrFanModel>?>
        { users -> appendUsers(users, 1) })
        viewModel.loading.observe(this@RoomInviteUserActivity, Observer<Boolean?>
        { visible -> setLoadingVisible(visible) })
    }

    private fun loadInitialUsers() {
        viewModel.loadMutualUsers(0, 20)
    }

    private fun appendUsers(userModels: ArrayList<UserFollowingOrFanModel>?, type: Int) {
        // Null values from the LiveData are ignored and leave the list unchanged.
        if (userModels == null)
            return
        // A page of another kind, or the first page after typing set inviteType to -1, replaces
        // the list instead of extending it; for example, a search page that arrives while mutual
        // users are shown clears them, and inviteType becomes 1.
        if (inviteType != type) {
            friendsAdapter?.clearAll()
            inviteType = type
        }
        friendsAdapter?.items?.apply { addAll(userModels) }
        friendsAdapter?.notifyDataSetChanged()
    }

    private fun setLoadingVisible(visible: Boolean?) {
        if (visible == true) loading?.hideLoading()
        else loading?.hide()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Any result from this new request replaces the current list.
        inviteType = -1
        // Cleared text reloads mutual users from offset 0; other text starts a new search.
        if (s == null || s.isEmpty()) {
            viewModel.loadMutualUsers(0, 20)
        } else {
            viewModel.searchFriends(s.toString(), 0, 20)
        }
    }

    // The text listener is detached so that later text changes no longer start requests through
    // the view model.
    override fun onDestroy() {
        super.onDestroy()
        et_search_invite_friends?.setOnEditorActionListener(null)
        et_search_invite_friends?.removeTextChangedListener(this)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            ActivityLauncher.startActivity(context, Intent(context, RoomInviteUserActivity::class.java))
        }
    }
}
