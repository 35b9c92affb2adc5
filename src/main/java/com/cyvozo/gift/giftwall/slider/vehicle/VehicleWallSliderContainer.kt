/*
 * Shows vehicles in a ViewPager, packing them into pages by area, with a sliding indicator and an
 * empty state. The Builder fills a GiftWallDisplayConfig whose fields set the pager height and the
 * indicator drawable, then constructs the view; its init inflates the layout and attaches the
 * adapter. setData groups the list, records each vehicle's page:slot location and the page holding
 * the selected vehicle, then pushes the groups to the adapter and refreshes every attached page
 * view. Page changes update mCurPage, the indicator and CurrentPageHolder, and re-bind the newly
 * selected page.
 */
package com.cyvozo.gift.giftwall.slider.vehicle

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.CurrentPageHolder
import com.cyvozo.gift.giftwall.slider.PagePositionSource
import com.cyvozo.gift.giftwall.slider.vehicle.adaper.VehicleWallSliderAdapter
import com.cyvozo.gift.giftwall.slider.vehicle.callback.VehicleItemListener
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.base.utils.android.AndroidUnit
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils

class VehicleWallSliderContainer(context: Context, val config: GiftWallDisplayConfig?, val callBack: VehicleItemListener?) : LinearLayout(context), ViewPager.OnPageChangeListener, PagePositionSource {
    /**
     * Selected page index, written by onPageSelected and selectPage and read by setData and
     * PagePositionSource callers; it survives later setData calls.
     */
    var mCurPage = 0
    /**
     * Page count from the last non-empty setData; showEmptyState does not reset it.
     */
    var currentCountPage = 0
    var mAdapter: VehicleWallSliderAdapter? = null
    private var groups: MutableList<MutableList<VehicleModel>>? = null
    /**
     * Last page that holds the selected vehicle, as found by groupVehicles, or -1 when none
     * matched.
     */
    var mDefaultSelectedPage = -1

    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.refactor_normal_centre, this, true)
        setupViews()
    }

    private fun setupViews() {
        // Pager and empty-view heights come from config.maxCount, which Builder.setHeight fills,
        // with a 230dp fallback when config is null.
        findViewById<InkeViewPager>(R.id.pager).layoutParams.height = config?.maxCount ?: AndroidUnit.DP.toPx(230f).toInt()
        findViewById<InkeViewPager>(R.id.pager).addOnPageChangeListener(this)
        findViewById<LinearLayout>(R.id.ll_gift_wall_empty).layoutParams.height = config?.maxCount ?: AndroidUnit.DP.toPx(230f).toInt()
        setupAdapter()
        findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.global_empty_vehicle)
        findViewById<TextView>(R.id.tv_empty_tip).text = "当前暂无座驾～"
    }

    private fun setupAdapter() {
        // mCurPage is still 0 here, because the property initializers run before the init block.
        mAdapter = VehicleWallSliderAdapter(context, config, callBack, mCurPage)
        findViewById<InkeViewPager>(R.id.pager).adapter = mAdapter
        //设置指标图案
        val drawable = StateListDrawable()
        // The indicator drawable resource comes from config.spacing, which Builder.setIndicatorRes
        // fills.
        drawable.addState(IntArray(0), resources.getDrawable(config!!.spacing))
        val sIndicator = findViewById<SlidingIndicator>(R.id.gallery_indicator)
        sIndicator.setIndicatorDrawable(drawable)
    }


    fun getCurrentRootView(): View {
        return findViewById(R.id.gift_wall_slider_container_llyt)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun getCurrentItemOnViewPager(): Int {
        return mCurPage
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

        //设置下指标
        findViewById<SlidingIndicator>(R.id.gallery_indicator).setSelectedIndex(position)
        mCurPage = position
        // postValue hands the index to LiveData observers on the main thread, and several quick
        // posts may deliver only the last one.
        CurrentPageHolder.pageLiveData.postValue(position)
        if (CollectionUtils.isEmpty(groups)) return

        val pageData = groups?.get(position)
        val inkeViewPager = findViewById<InkeViewPager>(R.id.pager)
        // The page view is found by the adapter's tag so the newly selected page is re-bound with
        // its group, and a page that is not attached is skipped.
        val page = inkeViewPager.findViewWithTag<View>(mAdapter?.pageTag(position))
        if (page is VehicleWallPageView) {
            page.setData(pageData)
        }
    }

    fun selectPage(index: Int) {
        // Out-of-range indices and a missing adapter are ignored; when the index differs from the
        // current item, setting currentItem fires onPageSelected.
        if (index < 0 || mAdapter == null || index >= mAdapter!!.count) return
        if (findViewById<InkeViewPager>(R.id.pager) != null) {
            mCurPage = index
            findViewById<InkeViewPager>(R.id.pager).currentItem = index
        }
    }

    fun getDefaultSelectedPage(): Int {
        return mDefaultSelectedPage
    }

    fun setData(list: MutableList<VehicleModel>, selectModel: VehicleModel) {
        // Empty input gives null groups and shows the empty state. mDefaultSelectedPage is then -1.
        groups = groupVehicles(list, selectModel)
        if (CollectionUtils.isEmpty(groups)) {
            showEmptyState()
            return
        }
        findViewById<LinearLayout>(R.id.ll_gift_wall_empty).visibility = View.GONE
        findViewById<InkeViewPager>(R.id.pager).visibility = View.VISIBLE
        findViewById<SlidingIndicator>(R.id.gallery_indicator).visibility = View.VISIBLE
        val pages: Int = groups?.size ?: 0
        // With a single page the indicator is hidden.
        findViewById<SlidingIndicator>(R.id.gallery_indicator).visibility = if (pages > 1) View.VISIBLE else View.GONE
        findViewById<SlidingIndicator>(R.id.gallery_indicator).setCount(pages)
        // The previous mCurPage is reapplied, so a refresh keeps the same page index.
        findViewById<InkeViewPager>(R.id.pager).currentItem = mCurPage
        findViewById<SlidingIndicator>(R.id.gallery_indicator).setSelectedIndex(mCurPage)
        // The adapter gets the new groups on every update, and each attached page view is
        // refreshed below.
        mAdapter?.setModels(groups)
        mAdapter?.notifyDataSetChanged()
        currentCountPage = pages
        val inkeViewPager = findViewById<InkeViewPager>(R.id.pager)
        for (position in 0 until pages) {
            val page = inkeViewPager.findViewWithTag<View>(mAdapter?.pageTag(position))
            if (page is VehicleWallPageView) {
                page.setData(groups?.get(position))
            }
        }
    }

    fun showEmptyState() {
        findViewById<LinearLayout>(R.id.ll_gift_wall_empty).visibility = View.VISIBLE
        findViewById<InkeViewPager>(R.id.pager).visibility = View.GONE
        findViewById<SlidingIndicator>(R.id.gallery_indicator).visibility = View.GONE
    }


    // 按面积把座驾分页，每页面积之和不超过1
    private fun groupVehicles(gifts: MutableList<VehicleModel>, model: VehicleModel): MutableList<MutableList<VehicleModel>>? {
        // Reset first so that an empty list, which returns early, leaves no stale page.
        mDefaultSelectedPage = -1
        if (CollectionUtils.isEmpty(gifts)) return null
        val pages = mutableListOf<MutableList<VehicleModel>>()
        var page: MutableList<VehicleModel> = mutableListOf()
        var score = 0.0
        for (vehicle in gifts) {
            val modelScore = vehicle.widthRate * vehicle.heightRate
            val pageScore: Double = 1.0
            // A new page starts for the first vehicle, or when the area left on the page is
            // smaller than this vehicle's. Example with areas 0.5, 0.5 and 0.25: the first opens
            // page 0, the second fits exactly because 1.0 - 0.5 is not < 0.5, and the third sees
            // 1.0 - 1.0 = 0 < 0.25 and opens page 1. A zero-area vehicle leaves score at 0, so the
            // next vehicle opens a new page.
            if (score == 0.0 || pageScore - score < modelScore) {
                page = mutableListOf()
                pages.add(page)
                score = 0.0
            }
            // Location is "page:slot", for example "1:0" for the third vehicle in the example
            // above.
            vehicle.giftModel?.location = "${pages.size - 1}:${page.size}"
            Log.e("niwaxx", "座驾墙-礼物名字：" + vehicle.giftModel?.name + "  " + vehicle.giftModel?.location)
            page.add(vehicle)
            score += modelScore
            //添加的礼物跟选择的礼物一样
            if (vehicle.giftModel?.id == model.giftModel?.id) {
                //确定选择那一页
                if (pages.size > 0)
                    // If several vehicles share the selected id, the page of the last one wins.
                    mDefaultSelectedPage = pages.size - 1
            }
        }
        return pages
    }

    /**
     * Each setter stores its value in a config field: height in maxCount, width in minCount,
     * margin in columns, indicator resource in spacing, and empty icon in padding. The container
     * itself reads only maxCount and spacing, and the whole config also goes to the adapter.
     */
    class Builder(private val context: Context) {
        private val config = GiftWallDisplayConfig()
        private var callBack: VehicleItemListener? = null

        fun setHeight(height: Int): Builder {
            config.maxCount = height
            return this
        }

        fun setWidth(width: Int): Builder {
            config.minCount = width
            return this
        }

        fun setMargin(margin: Int): Builder {
            config.columns = margin
            return this
        }

        fun setIndicatorRes(indicatorRes: Int): Builder {
            config.spacing = indicatorRes
            return this
        }

        fun setEmptyIconRes(emptyIconRes: Int): Builder {
            config.padding = emptyIconRes
            return this
        }

        fun setCallBack(callBack: VehicleItemListener?): Builder {
            this.callBack = callBack
            return this
        }

        fun build(): VehicleWallSliderContainer {
            // build always passes a non-null config, so the container's null fallbacks do not
            // apply to views made here.
            return VehicleWallSliderContainer(context, config, callBack)
        }
    }

}
