/*
 * Uses the same paging scheme for gift models: each inner list of GiftModel becomes one
 * VipWallPageView, and every page shares the one GiftClickListener. The count is zero until
 * setModels is called, and a later setModels needs notifyDataSetChanged before the pager shows it.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.adaper

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.giftwall.slider.vip.VipWallPageView
import com.cyvozo.gift.giftwall.slider.vip.listener.GiftClickListener
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig

class VipWallSliderAdapter(
        private val context: Context?,
        private val wallHost: GiftWallDisplayConfig?,
        private val pageCallback: GiftClickListener?,
        private val currentPage: Int
) : PagerAdapter() {
    private var models: List<List<GiftModel>>? = null

    override fun getCount(): Int {
        return models?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item =
                VipWallPageView(context!!, wallHost, pageCallback)
        // The string tag is how getItemPosition recognises a page, so instantiateItem and pageTag
        // must keep producing the same format.
        item.tag = pageTag(position)
        container.addView(item)
        item.setData(models?.get(position))
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, ob: Any): Boolean {
        return view === ob
    }

    override fun getItemPosition(ob: Any): Int {
        val item = ob as View
        val pageTag = pageTag(currentPage)
        // Only the page whose tag equals pageTag(currentPage) is kept across notifyDataSetChanged.
        // For example, with currentPage = 0 the pages at positions 1 and 2 are rebuilt.
        return if (pageTag == item.tag) {
            PagerAdapter.POSITION_UNCHANGED
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

    fun setModels(models: List<List<GiftModel>>?) {
        this.models = models
    }

    fun pageTag(position: Int) = "$position"
}
