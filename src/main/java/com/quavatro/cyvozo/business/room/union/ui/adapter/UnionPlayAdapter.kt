/*
 * RecyclerView adapter for union play-list entries that mixes user rows with one kind of footer
 * row. An entry with isFoot set gets the footer view type and an empty FooterHolder. Every other
 * entry keeps the base adapter's view type and gets a UnionPlayHolder built with the adapter's
 * fromEntity and sourceId. Binding goes through bindItem, which skips positions outside the item
 * count.
 */
package com.quavatro.cyvozo.business.room.union.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.business.room.union.ui.adapter.holder.UnionPlayHolder
import com.quavatro.cyvozo.common.plugin.model.FromEntity
import android.view.View

class UnionPlayAdapter(context: Context?, private val fromEntity: FromEntity?, sourceId: Int? = -1
): BaseRecyclerAdapter<UnionPlayListData.InfoBean>(context) {
    /**
     * Holds the constructor argument; passing null keeps null, while leaving it out gives -1.
     */
    private var sourceId: Int? = -1
    private val normalViewType = 1//正常条目
    private val footViewType = 2//底部view

    init {
        this.sourceId = sourceId
    }

    override fun createItemHolder(group: ViewGroup?, viewType: Int): BaseRecycleViewHolder<*> {


        // Only the footer type is tested, so any other value, whatever the base getItemViewType
        // returns, produces a normal row.
        if (viewType == footViewType) {
            val holderView = inflater.inflate(R.layout.layout_home_recommend_foot_view, group, false)
            return FooterHolder(holderView)
        } else {
            val holderView = inflater.inflate(R.layout.item_union_play, group, false)
            return UnionPlayHolder(holderView, fromEntity, sourceId)
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position].isFoot) {//底部条目返回footViewType作为viewtype
            return footViewType
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseRecycleViewHolder<UnionPlayListData.InfoBean>, position)
    }

    fun bindItem(holder: BaseRecycleViewHolder<UnionPlayListData.InfoBean>, position: Int) {
        val items = this.items
        if (position >= 0 && position < itemCount) {
            holder.bind(items[position], position)
        }
    }

    private class FooterHolder(view: View) :
        BaseRecycleViewHolder<UnionPlayListData.InfoBean>(view) {
        /**
         * The footer shows no entry data, so binding does nothing.
         */
        override fun bind(baseModel: UnionPlayListData.InfoBean?, position: Int) {
        }

    }

}
