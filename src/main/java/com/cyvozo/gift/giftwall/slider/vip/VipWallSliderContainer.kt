/*
 * Shows VIP gifts in a paged ViewPager with a page indicator, or an empty-state panel when there
 * is nothing to show. updateGiftList packs the gifts into pages by their area share, remembers
 * which page holds the selected gift, and pushes the groups into VipWallSliderAdapter and into any
 * page views already attached, which it finds by tag. onPageSelected keeps mCurPage, the indicator
 * and CurrentPageHolder in step with swipes. The Builder fills a GiftWallDisplayConfig, which must
 * carry an indicator drawable before the view is built.
 */
package com.cyvozo.gift.giftwall.slider.vip

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.CurrentPageHolder
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.giftwall.slider.PagePositionSource
import com.cyvozo.gift.giftwall.slider.vehicle.adaper.VipWallSliderAdapter
import com.cyvozo.gift.giftwall.slider.vip.listener.GiftClickListener
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig
import com.quavatro.cyvozo.base.utils.android.AndroidUnit
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import kotlinx.android.synthetic.main.refactor_normal_centre.view.*

class VipWallSliderContainer(
    context: Context?, val config: GiftWallDisplayConfig?, val callBack: GiftClickListener?
) : LinearLayout(context), ViewPager.OnPageChangeListener, PagePositionSource {

    // Stays -1 until a grouping finds the selected gift. Each grouping resets it first.
    var mDefaultSelectedPage: Int = -1
    // Pages from the last grouping, or null when the last list was empty; onPageSelected reads a
    // group from it by position.
    private var dataGroups: List<List<GiftModel>>? = null
    var mAdapter: VipWallSliderAdapter? = null

    init {
        orientation = VERTICAL
        // Inflates with attachToRoot true, so the synthetic view properties used below resolve
        // against this view itself.
        LayoutInflater.from(context).inflate(R.layout.refactor_normal_centre, this, true)
        initViews()
    }

    // Current page index, handed to the adapter at creation and restored by updateGiftList, so a
    // refresh keeps the page the user was on.
    var mCurPage: Int = 0
    var currentCountPage = 0

    private fun initViews() {
        // The pager and the empty panel share one height, falling back to 230dp when no configured
        // height is available.
        pager.layoutParams.height =
            config?.height ?: AndroidUnit.DP.toPx(230.0f).toInt()
        pager.addOnPageChangeListener(this)
        (ll_gift_wall_empty.layoutParams).height =
            config?.height ?: AndroidUnit.DP.toPx(230.0f).toInt()

        setupAdapterAndIndicator()

        iv_empty.setImageResource(R.drawable.global_empty_vehicle)
        tv_empty_tip.text = "当前暂无VIP礼物～"
    }

    private fun setupAdapterAndIndicator() {
        mAdapter =
            VipWallSliderAdapter(
                context, config, callBack, mCurPage
            )
        pager.adapter = mAdapter
        val drawableSelected = StateListDrawable()
        // config must be non-null here. The configured indicator drawable is used for every indicator
        // state.
        drawableSelected.addState(
            StateSet.WILD_CARD,
            resources.getDrawable(config!!.indicatorDrawable)
        )
        gallery_indicator.setIndicatorDrawable(drawableSelected)
    }

    fun getCurrentRootView(): View {
        return gift_wall_slider_container_llyt
    }

    override fun getCurrentItemOnViewPager(): Int {
        return mCurPage
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Indicator, mCurPage and the shared page LiveData update first, even before any data exists.
    // With no groups the method stops there; otherwise the page view now shown, found by its
    // adapter tag, is given its group.
    override fun onPageSelected(position: Int) {
        gallery_indicator.setSelectedIndex(position)
        mCurPage = position
        CurrentPageHolder.pageLiveData.postValue(mCurPage)
        if (CollectionUtils.isEmpty(dataGroups)) return
        val dataGroup = dataGroups?.get(position)
        val page = pager.findViewWithTag<View>(mAdapter?.pageTag(position))
        if (page is VipWallPageView) {
            page.setData(dataGroup)
        }
    }


    // Ignores indices outside 0 until the adapter's page count; with 3 pages, both 3 and -1 do
    // nothing.
    fun selectPage(page: Int) {
        if (page < 0) return
        if (page >= (mAdapter?.count ?: 0)) return
        pager ?: return
        mCurPage = page
        pager.setCurrentItem(page)
    }

    fun getDefaultSelectedPage(): Int {
        return mDefaultSelectedPage
    }

    // Regroups the whole list on every call; selectModel only decides mDefaultSelectedPage and
    // does not move the pager.
    fun updateGiftList(giftList: List<GiftModel>, selectModel: GiftModel) {
        dataGroups = groupGiftsIntoPages(giftList, selectModel)
        if (CollectionUtils.isEmpty(dataGroups)) {
            showEmptyState()
            return
        }

        ll_gift_wall_empty.visibility = View.GONE
        val pageCount = dataGroups?.size ?: 0
        pager.visibility = View.VISIBLE
        gallery_indicator.visibility = View.VISIBLE
        gallery_indicator.visibility = if (pageCount > 1) View.VISIBLE else View.GONE
        gallery_indicator.setCount(pageCount)

        //更新
        pager.currentItem = mCurPage

        gallery_indicator.setSelectedIndex(mCurPage)

        // The adapter gets the new groups on every update, and each attached page view is
        // refreshed below.
        mAdapter?.setModels(dataGroups)
        mAdapter?.notifyDataSetChanged()
        currentCountPage = pageCount

        // findViewWithTag returns null for pages not currently attached, and the type check skips
        // those.
        for (position in 0 until pageCount) {
            val childListView = pager.findViewWithTag<View>(mAdapter?.pageTag(position))
            if (childListView is VipWallPageView) {
                childListView.setData(dataGroups?.get(position))
            }
        }
    }

    fun showEmptyState() {
        ll_gift_wall_empty.visibility = View.VISIBLE
        pager.visibility = View.GONE
        gallery_indicator.visibility = View.GONE
    }

    // Fills each page until the summed widthRate*heightRate would pass 1.0, then opens a new page;
    // the first gift always opens one because rate starts at 0. With rates 0.5, 0.3 and 0.4, page
    // 0 takes the first two (0.8), and 0.4 exceeds the 0.2 left, so it opens page 1. A gift with
    // rate 0 leaves rate at 0, so the next gift opens a new page.
    private fun groupGiftsIntoPages(giftList: List<GiftModel>?, selectModel: GiftModel): List<List<GiftModel>>? {
        mDefaultSelectedPage = -1
        if (CollectionUtils.isEmpty(giftList)) return null
        val pages = ArrayList<ArrayList<GiftModel>>()
        var currentGroup = ArrayList<GiftModel>()
        var rate: Double = 0.0
        var addPage: Boolean
        giftList?.forEach { gift: GiftModel ->
            addPage = rate == 0.0

            val giftRate = gift.widthRate * gift.heightRate
            // 按宽高占比累加，当前页放不下时另起一页
            if (addPage || 1.0 - rate < giftRate) {
                currentGroup = ArrayList()
                pages.add(currentGroup)
                rate = 0.0
            }
            // location records page:index, so the third gift on page 1 becomes "1:2".
            gift.location = (pages.size - 1).toString() + ":" + currentGroup.size
            Log.e("niwaxx", "vip礼物墙-礼物名字：" + gift.name + "  " + gift.location)
            currentGroup.add(gift)
            rate += giftRate
            // If several gifts share the selected id, the last match wins.
            if (gift.id == (selectModel.id)) {
                if (pages.size > 0) mDefaultSelectedPage = pages.size - 1
            }
        }
        return pages

    }


    /**
     *  用于配置并创建 VipWallSliderContainer
     */
    class Builder(private val context: Context?) {
        /**
         * build hands this same config object to every container it creates, so setters called
         * after build also change containers built earlier.
         */
        private val config: GiftWallDisplayConfig = GiftWallDisplayConfig()
        private var callBack: GiftClickListener? = null

        fun height(height: Int): Builder {
            config.height = height
            return this
        }

        fun width(width: Int): Builder {
            config.width = width
            return this
        }

        fun padding(padding: Int): Builder {
            config.padding = padding
            return this
        }

        fun emptyDrawable(emptyDrawable: Int): Builder {
            config.spacing = emptyDrawable
            return this
        }

        fun indicatorDrawable(indicatorDrawable: Int): Builder {
            config.indicatorDrawable = indicatorDrawable
            return this
        }

        fun callBack(callBack: GiftClickListener?): Builder {
            this.callBack = callBack
            return this
        }

        /**
         * The container resolves config.indicatorDrawable as a drawable resource during
         * construction, so set it before calling build.
         */
        fun build(): VipWallSliderContainer {
            return VipWallSliderContainer(context, config, callBack)
        }
    }
}
