/*
 * Shows a list of group chats in which items flagged isHead use a banner row and all other items
 * use a group row. getItemViewType derives a view type from each GroupBean, createItemHolder picks
 * the layout from that type, and onBindViewHolder hands the item at that position to the holder's
 * bindData. Group rows open the group through GroupChatLauncher with the adapter's source value
 * and the current user's uid, while the banner row opens the hot group list. Both click handlers
 * drop rapid repeat taps through ClickUtils.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.GroupChatLauncher
import com.quavatro.cyvozo.business.groupchat.bean.GroupBean
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.user.UserManager

class GroupChatListAdapter(context: Context, val source:String) :
    BaseRecyclerAdapter<GroupBean>(context) {
    /**
     * View type returned for head items; every other item gets the base adapter's type and so the
     * group row layout.
     */
    private val headViewType = 2

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder only returns HeadHolder or GroupChatListHolder,
        // both bound to GroupBean.
        bindHolder(holder as BaseRecycleViewHolder<GroupBean>, position)
    }

    fun bindHolder(holder: BaseRecycleViewHolder<GroupBean>, position: Int) {
        holder.bindData(getItems()?.get(position), position)
    }

    override fun createItemHolder(group: ViewGroup, i: Int): BaseRecycleViewHolder<*> {
        return if(i == headViewType){
            HeadHolder(inflater.inflate(R.layout.item_hot_group_chat,group,false))
        }else{
            GroupChatListHolder(inflater.inflate(R.layout.item_group_chat_list, group, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Reads the isHead flag of the item at this position; getItems must hold a GroupBean
        // there, or the cast throws.
        return if ((getItems()[position] as GroupBean).isHead) {
            headViewType
        } else {
            super.getItemViewType(position)
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position.toLong()
    }

    inner class GroupChatListHolder(itemView: View) :
        BaseRecycleViewHolder<GroupBean>(itemView) {
        override fun bindData(data: GroupBean?, position: Int) {
            data?.let { bean ->
                itemView.findViewById<AutoScaleDraweeView>(R.id.head)?.setImageURI(bean.portrait)
                itemView.findViewById<TextView>(R.id.group_name)?.text = bean.name
                itemView.findViewById<TextView>(R.id.group_desc)?.text = bean.desc
                // Permission 3 and permission 2 each show the badge with their own text and
                // background; any other value clears and hides it, so a recycled row never keeps a
                // previous group's badge.
                itemView.findViewById<TextView>(R.id.permission)?.let { tv ->
                    when (bean.permission) {
                        3 -> {
                            tv.visibility = View.VISIBLE
                            tv.text = "群主"
                            tv.setBackgroundResource(R.drawable.shape_group_owner_bg)
                        }
                        2 -> {
                            tv.visibility = View.VISIBLE
                            tv.text = "管理员"
                            tv.setBackgroundResource(R.drawable.shape_group_manager_bg)
                        }
                        else -> {
                            tv.text = ""
                            tv.visibility = View.GONE
                        }
                    }
                }
                // A new listener holding this bean is set on every bind, so a recycled row opens
                // the group it currently shows.
                itemView.findViewById<ConstraintLayout>(R.id.container)?.setOnClickListener(ItemClickListener(bean))
            }
        }

        internal inner class ItemClickListener(val bean:GroupBean) : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                // source comes from the adapter's constructor, so every row of one adapter reports
                // the same value.
                GroupChatLauncher.checkPermissionAndEnter(context, bean.id,UserManager.ins().getUid(),source)
            }

        }
    }

    inner class HeadHolder(itemView: View) : BaseRecycleViewHolder<GroupBean>(itemView) {

        override fun bindData(bean: GroupBean?, pos: Int) {
            bean?.let {
                itemView.findViewById<TextView>(R.id.group_desc)?.run {
                    // Puts the hot group count in front of fixed text, so a hotNum of 5 gives a
                    // string that starts with "5".
                    text = it.hotNum.toString() + "个热门群，看看他们都在聊什么"
                }
            }

            // The banner click is set even when bean is null, because opening the hot group list
            // does not use the item's data.
            itemView.findViewById<ConstraintLayout>(R.id.containerHot)?.run {
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View) {
                        if (ClickUtils.isFastDoubleClick(v)) {
                            return
                        }
                        DMGT.openHotGroupList(context)
                    }

                })
            }
        }
    }
}
