/*
 * Shows the group chats the user has joined, plus an entry to the hot group list. The constructor
 * inflates the layout and wires the RecyclerView to a GroupChatListAdapter built with from. It
 * also creates a JoinGroupPresenter with this view as its JoinGroupListCallback. refresh asks the
 * presenter to load, and results come back through onLoaded, which chooses between the list and
 * the empty view.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatListAdapter
import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean
import com.quavatro.cyvozo.business.groupchat.join.JoinGroupPresenter
import com.quavatro.cyvozo.business.groupchat.joinlist.JoinGroupListCallback
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.utils.dpToPx
import kotlinx.android.synthetic.main.layout_group_list.view.*

class GroupChatListView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null, val from: String) : FrameLayout(context, attrs), JoinGroupListCallback {


    private var adapter: GroupChatListAdapter? = null
    private var presenter: JoinGroupPresenter? = null

    // 是否正在加载中
    private var loading = false

    init {
        setupViews()
        presenter = JoinGroupPresenter(this)
    }

    private fun setupViews() {
        inflate(context, R.layout.layout_group_list, this)

        recycler_view_group?.run {
            layoutManager = SafeLinearLayoutManager(context)
        }

        adapter = GroupChatListAdapter(context, from)

        recycler_view_group?.adapter = adapter
        // Fast repeated taps are ignored, so DMGT.openHotGroupList runs once per deliberate tap.
        hot_group_area?.setOnClickListener {
            if (ClickUtils.isFastDoubleClick(it)) {
                return@setOnClickListener
            }
            DMGT.openHotGroupList(context)
        }
    }

    // Each result starts with the empty view and the hot-group area hidden, then shows again only
    // what the data supports.
    override fun onLoaded(dataBean: JoinGroupListBean?) {
        loading = false
        empty_view?.isVisible = false
        hot_group_area?.isVisible = false
        dataBean?.run {
            // A hotNum of 0 still shows the entry, with a count of 0.
            if (hotNum >= 0) {

                hot_group_area?.isVisible = true
                hot_group_area?.findViewById<TextView?>(R.id.group_desc)?.run {
                    text = "${hotNum}" + "个热门群，看看他们都在聊什么"
                }
            }
            list?.run {
                // An empty list clears the adapter and shows the empty view; a non-empty list
                // replaces the items and returns before the fallback below.
                if (size == 0) {
                    // 清空，显示空数据
                    adapter?.clearAll()
                    empty_view?.isVisible = true
                    return
                }
                adapter?.setItems(list)
                adapter?.run {
                    notifyDataSetChanged()
                    return
                }
            }
        }
        // 清空，显示空数据
        adapter?.clearAll()
        // This fallback is reached when dataBean or its list is null, and also when adapter is
        // null, so each of those results ends on the empty view.
        empty_view?.isVisible = true
    }

    fun refresh() {
        presenter?.loadJoinGroups()
    }


    fun applyListBottomPadding() {
        // With 75 dp of bottom padding and clipToPadding off, items scroll through the padded
        // strip while the last item can stop 75 dp above the bottom edge.
        recycler_view_group?.setPadding(0, 0, 0, 75.dpToPx())
        recycler_view_group?.clipToPadding = false
    }

}
