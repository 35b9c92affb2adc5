/*
 * Shows a looping carousel of room campaign banners, optionally led by a first-recharge banner
 * built from a local drawable. Construction runs initView, which inflates the layout, configures
 * the pager, and decides from the wallet's current first-recharge value whether to add the
 * first-charge item. It then requests server banners and observes the wallet for later changes.
 * Server banners and the first-charge item are stored apart, and updateBannerData merges them into
 * the pager's list. Page-change and click callbacks read that merged list; onDetachedFromWindow
 * releases the presenter, stops looping and unregisters the wallet observer.
 */
package com.quavatro.cyvozo.business.audio.campaign

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.business.audio.util.RoomSizeHelper
import com.quavatro.cyvozo.business.commercial.pay.firstcharge.FirstChargeTracker
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBannerView
import com.quavatro.cyvozo.business.main.home.feed.HomeBannerPresenter
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.quavatro.cyvozo.logger.AppLogger
import com.galleza.android.wallet.WalletManager
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFirstPayShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAdvShow
import com.quavatro.cyvozo.tracker.Trackers
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.indicator.IndicatorView

/**
 * 房间内活动banner
 */
class RoomBannerView : FrameLayout {

    constructor(mContext: Context) : super(mContext)

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs)

    private var bannerPager: BannerViewPager<BannerItemModel, RoomBannerAdapter.RoomBannerHolder>? = null
    private var indicatorView: IndicatorView? = null

    private var homeBannerLoader: HomeBannerPresenter? = null

    // 点击回调
    private var bannerClickListener: ((Int, BannerItemModel) -> Unit)? = null

    /**
     * Cleared after the first onPageScrolled call, so that call tracks the page then showing
     * exactly once; later exposures come only from idle scroll states.
     */
    private var firstShow: Boolean = true

    /**
     * Holds only server banners; keeping the first-charge item separate lets either side change
     * without losing the other.
     */
    private var banners: MutableList<BannerItemModel> = ArrayList()

    /**
     * Set only in initView when the wallet result exists with freshUser true; the observer can
     * clear it, but nothing here sets it again.
     */
    private var firstChargeBanner: BannerItemModel? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_room_banner, this, true)
        bannerPager = findViewById(R.id.bannerView)
        indicatorView = findViewById(R.id.indicatorView)
        bannerPager?.run {
            // 动态设置下banner宽高
            layoutParams.width = RoomSizeHelper.getBannerWidth(context)
            layoutParams.height = RoomSizeHelper.getBannerWidth(context)
            adapter = RoomBannerAdapter()
            setIndicatorView(indicatorView)
            c(DensityUtil.dpToPx(context, 2f))
            e(RoomSizeHelper.getBannerIndicatorGap(context))
            b(DensityUtil.dpToPx(context, 5f))
            g(0)
            registerOnPageChangeCallback(mOnPageChangeCallback)
            setOnPageClickListener(pageSelectListener)
            create()
        }
        // Reads the live data value synchronously, so if the wallet has not produced a result yet,
        // no first-charge banner is added here.
        if (WalletManager.getInstance().firstRechargeLiveData.value != null) {
            if (WalletManager.getInstance().firstRechargeLiveData.value?.freshUser == true) {
                // The first-pay exposure is sent at most once per day, as gated by
                // shouldTrackToday and recorded by markTrackedToday.
                if (FirstChargeTracker.getInstance().shouldTrackToday()) {
                    FirstChargeTracker.getInstance().markTrackedToday()
                    val trackFirstPayShow = TrackFirstPayShow()
                    Trackers.getInstance().sendTrackData(trackFirstPayShow)
                }
                firstChargeBanner = BannerItemModel().apply {
                    isFirstCharge = true
                    pic = "res://com.quavatro.cyvozo/${R.drawable.first_pay_banner}"
                }
            }
        }
        loadBanners()
        // observeForever has no lifecycle owner, so the observer stays registered until
        // onDetachedFromWindow removes it.
        WalletManager.getInstance().firstRechargeLiveData.observeForever(walletObserver)
    }

    fun setOnBannerClickListener(listener: ((position: Int, bannerData: BannerItemModel) -> Unit)?) {
        bannerClickListener = listener
    }

    // 下载数据
    fun loadBanners() {
        if (homeBannerLoader == null) {
            homeBannerLoader = HomeBannerPresenter()
        }
        // Each response replaces the whole server list, then re-merges it with the first-charge
        // item.
        homeBannerLoader?.requestRoomBanner(object : HomeBannerView {
            override fun setBannerView(models: ArrayList<BannerItemModel>) {
                banners.clear()
                banners.addAll(models)
                updateBannerData()
            }
        })
    }

    fun getData(): List<BannerItemModel>? {
        return bannerPager?.data
    }

    fun startBannerLoad() {
        if (homeBannerLoader == null) {
            homeBannerLoader = HomeBannerPresenter()
        }
        // Cancels any pending refresh on the presenter before issuing a new request.
        homeBannerLoader?.cancelRefresh()
        loadBanners()
    }

    fun startAutoPlay() {
        bannerPager?.startLoop()
    }

    fun stop() {
        bannerPager?.stopLoop()
    }

    fun release() {
        // After release the presenter is null; the next loadBanners or startBannerLoad creates a
        // fresh one.
        homeBannerLoader?.release()
        homeBannerLoader = null
    }

    // 更新数据
    private fun updateBannerData() {
        // Example: a first-charge banner plus 3 server banners gives 4 items with first-charge at
        // index 0; first-charge alone gives size 1, which hides the indicator.
        val datas = ArrayList<BannerItemModel>()
        firstChargeBanner?.let {
            datas.add(0, it)
        }
        datas.addAll(banners)
        bannerPager?.setIndicatorVisibility(if (datas.size == 1) GONE else visibility)
        bannerPager?.refreshData(datas)
    }

    /**
     * banner 轮播回调
     */
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Tracks whichever page is current once a scroll settles, whether from a swipe or the
            // loop.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                trackBannerShow()
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            if (firstShow) {
                trackBannerShow()
                firstShow = false
            }
        }
    }

    private val pageSelectListener = PageSelectListener()

    /**
     * banner 点击回调
     */
    private inner class PageSelectListener : BannerViewPager.OnPageClickListener {
        override fun onPageClick(position: Int) {
            // Positions index the merged list, so with a first-charge banner present, server
            // banners start at index 1.
            if (position < (getData()?.size ?: 0) && getData()?.get(position) != null) {
                bannerClickListener?.invoke(position, getData()?.get(position)!!)
            }
        }
    }

    private fun trackBannerShow() {
        val current = bannerPager?.currentItem
        val data = bannerPager?.data
        // pos is 1-based, e.g. currentItem 2 sends pos 3; a missing pager or out-of-range index is
        // logged instead of tracked.
        if (current != null && current < data?.size ?: 0) {
            val item = data?.get(current) ?: return
            // The first-charge item is not reported as a live ad; its exposure goes through
            // TrackFirstPayShow in initView.
            if (item.isFirstCharge) {
                return
            }
            TrackLiveAdvShow().apply {
                pos = current + 1
                id = "${item.id}"
                Trackers.getInstance().sendTrackData(this)
            }
        } else {
            AppLogger.e("厅内资源出错，位置：$current 数量：${data?.size}")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        homeBannerLoader?.release()
        homeBannerLoader = null
        bannerPager?.stopLoop()
        WalletManager.getInstance().firstRechargeLiveData.removeObserver(walletObserver)
    }

    private val walletObserver = FirstRechargeObserver()

    // 所有属性初始化完成后再初始化视图
    init {
        // Property initializers and init blocks run in textual order, so placing this block above
        // mOnPageChangeCallback, pageSelectListener or walletObserver would hand null to the pager
        // and to observeForever.
        initView()
    }

    private inner class FirstRechargeObserver : Observer<FirstRechargeResult> {
        override fun onChanged(value: FirstRechargeResult?) {
            onRechargeResult(value)
        }

        fun onRechargeResult(result: FirstRechargeResult?) {
            // A null result is ignored and freshUser true keeps the banner; only a non-fresh
            // result removes it, and the pager refreshes only if a banner was present.
            if (result == null || result.freshUser) {
                return
            }
            // 非首充用户，移除首充项
            if (firstChargeBanner != null) {
                firstChargeBanner = null
                updateBannerData()
            }
        }
    }
}
