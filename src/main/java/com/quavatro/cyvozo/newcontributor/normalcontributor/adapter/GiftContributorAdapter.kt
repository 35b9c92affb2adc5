/*
 * Supplies gift contribution ranking entries to a RecyclerView and delegates layout and binding to
 * GiftContributorHolder. Positions 0 to 2 get the podium view type and every later position gets
 * the ordinary type. Because RecyclerView pools holders by type, podium styling is never reused on
 * an ordinary row.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionRankModel

class GiftContributorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var rankList: List<GiftContributionRankModel> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is safe only because createHolder returns a GiftContributorHolder for every
        // view type.
        bindHolder(holder as GiftContributorHolder, position)
    }

    override fun getItemCount(): Int {
        return rankList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position !in 0..2) {
            GiftContributorHolder.TYPE_02
        } else {
            GiftContributorHolder.TYPE_01
        }
    }

    /**
     * Replaces the list reference without calling any notify method, so the RecyclerView shows the
     * new entries only after the caller notifies it.
     */
    fun setRankList(list: List<GiftContributionRankModel>) {
        rankList = list
    }

    /**
     * 创建 ViewHolder
     */
    fun createHolder(parent: ViewGroup, viewType: Int): GiftContributorHolder {
        // viewType is not used here, so both types inflate the same layout and differ only in how
        // bindData styles them.
        return GiftContributorHolder.create(parent)
    }

    fun bindHolder(holder: GiftContributorHolder, position: Int) {
        holder.bindData(position, rankList[position])
    }

}
