/*
 * Shows vehicle models page by page in a ViewPager: each inner list becomes one
 * VehicleWallPageView, so the outer list's size is the page count. setModels only replaces the
 * data, so the host must call notifyDataSetChanged afterwards for the pager to show it. Each page
 * is tagged with its position as a string, and getItemPosition compares that tag with the fixed
 * currentPage.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.adaper

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.cyvozo.gift.giftwall.slider.vehicle.VehicleWallPageView
import com.cyvozo.gift.giftwall.slider.vehicle.callback.VehicleItemListener
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig

/** 座驾礼物墙分页器 */
class VehicleWallSliderAdapter(
        private val context: Context?,
        private val wallHost: GiftWallDisplayConfig?,
        private val pageCallback: VehicleItemListener?,
        private val currentPage: Int
) :
        PagerAdapter() {
    private var models: List<List<VehicleModel>>? = null

    fun setModels(models: List<List<VehicleModel>>?) {
        this.models = models
    }

    override fun getCount(): Int {
        return models?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A null context throws here, so the adapter must be built with a real context before the
        // pager asks for pages.
        val item = VehicleWallPageView(context!!, wallHost, pageCallback)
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
        // With currentPage = 1, only the page tagged "1" reports POSITION_UNCHANGED when the data
        // changes; every other page returns POSITION_NONE and is destroyed and rebuilt from the
        // new models.
        return if (pageTag == item.tag) {
            PagerAdapter.POSITION_UNCHANGED
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

    fun pageTag(position: Int) = "$position"
}
