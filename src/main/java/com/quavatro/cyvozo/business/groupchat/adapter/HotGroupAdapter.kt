/*
 * Lists recommended hot groups and uses one row layout for every item, so no view type is
 * overridden. Each bind fills the cover, name, description and scale from a GroupBean and attaches
 * a join listener that holds that bean. Tapping join enters the group through GroupChatLauncher
 * with the current user's uid and a fixed "recommend" source, and rapid repeat taps are ignored.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.GroupChatLauncher
import com.quavatro.cyvozo.business.groupchat.bean.GroupBean
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.user.UserManager

class HotGroupAdapter(context: Context) :
    BaseRecyclerAdapter<GroupBean>(context) {

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as BaseRecycleViewHolder<GroupBean>, position)
    }

    fun bindHolder(holder: BaseRecycleViewHolder<GroupBean>, position: Int) {
        holder.bindData(getItems()?.get(position), position)
    }

    override fun createItemHolder(group: ViewGroup, i: Int): BaseRecycleViewHolder<*> {
        // Ignores the view type i, since every row uses the same layout.
        return HotGroupHolder(inflater.inflate(R.layout.item_hot_group_new, group, false))
    }


    inner class HotGroupHolder(itemView: View) :
        BaseRecycleViewHolder<GroupBean>(itemView) {
        override fun bindData(bean: GroupBean?, position: Int) {

            bean?.let {
                itemView.findViewById<AutoScaleDraweeView>(R.id.hot_group_cover)?.setImageURI(it.portrait)
                itemView.findViewById<TextView>(R.id.hot_group_name)?.text = it.name
                itemView.findViewById<TextView>(R.id.hot_group_desc)?.text = it.desc
                // scale is converted with toString, so it shows as the bare number with no
                // formatting.
                itemView.findViewById<TextView>(R.id.hot_group_scale)?.text = it.scale.toString()
                itemView.findViewById<TextView>(R.id.hot_group_join_button)?.setOnClickListener(JoinClickListener(it))
            }

        }

        internal inner class JoinClickListener(val bean:GroupBean) : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                // The source is fixed here, unlike GroupChatListAdapter, which takes it from its
                // constructor.
                GroupChatLauncher.checkPermissionAndEnter(context, bean.id,UserManager.ins().getUid(),"recommend")
            }
        }
    }
}
