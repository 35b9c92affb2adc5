/*
 * Shows the discover square: a banner carousel above a paged list of user cards, with
 * pull-to-refresh, load-more at the list end, and a chat button on each card. Requests go through
 * BannerViewModel and SquareViewModel, and the LiveData observers set up in onViewCreated apply
 * the results to the banner and to SquareAdapter. The flags refreshing, hasMore and loadingMore
 * are shared by onRetry, the scroll listener and the squareInfo observer, so one request is in
 * flight at a time and a refresh replaces the list instead of extending it. One second after the
 * list settles, newly visible users are reported once per refresh cycle through DiscoverTracker.
 */
package com.quavatro.cyvozo.business.main.discover.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.util.DensityUtils
import com.google.android.material.appbar.AppBarLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.base.utils.guava.ObjectStringBuilder
import com.quavatro.cyvozo.business.main.discover.DiscoverTracker
import com.quavatro.cyvozo.business.main.discover.model.BannerViewModel
import com.quavatro.cyvozo.business.main.discover.model.SquareViewModel
import com.quavatro.cyvozo.business.main.discover.repo.entity.SquareItemInfo
import com.quavatro.cyvozo.business.main.discover.ui.adapter.SquareAdapter
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.quavatro.cyvozo.business.main.home.ui.adapter.BannerAdapter
import com.quavatro.cyvozo.business.room.RoomTrackHelper
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSquareUserShow
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.zhpan.bannerview.BannerViewPager
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.fragment_square.*
import kotlin.math.abs

/**
 *  文件描述：发现-广场组件
 */
class SquareFragment : CyvoZoBaseLoadingFragment(),
    SquareAdapter.SquareListener {

    private var bannerViewModel: BannerViewModel? = null
    private var model: SquareViewModel? = null
    private var adapter: SquareAdapter? = null
    private var bannerView: BannerViewPager<BannerItemModel, BannerAdapter.BannerViewHolder>? = null

    /**
     * refreshing makes the next squareInfo result clear the adapter first; loadingMore blocks a
     * second load-more while a request is pending; both are reset by the squareInfo observer.
     */
    private var refreshing: Boolean = false
    private var hasMore: Boolean = false
    private var loadingMore: Boolean = false

    /**
     * Card whose chat status was last requested, so the status observer can mark it as replied.
     */
    private var pendingItem: SquareItemInfo? = null

    /**
     * 2 * 60 * 1000 = 120000 ms, so a resume two minutes or more after the last pause or hide
     * triggers a full refresh.
     */
    private val refreshInterval = 2 * 60 * 1000L
    /**
     * Starting at -1 makes the elapsed time on the first resume far larger than refreshInterval,
     * so the first visible resume always refreshes.
     */
    private var lastPauseTime = -1L

    /**
     * Ids of users already loaded in this paging run, sent with each load-more request;
     * shownUserIds holds those already reported as shown since the last refresh.
     */
    private val userIds = ArrayList<String>()
    private val shownUserIds = HashSet<String>()

    /**
     * Only the first onRetry shows the full-screen loading view; later refreshes rely on the pull
     * header.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bannerViewModel = ViewModelProvider(this).get(BannerViewModel::class.java)
        model = ViewModelProvider(this).get(SquareViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_square, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // An empty banner list still calls create with an empty list before hiding the view, so
        // stale banners are not kept.
        bannerViewModel?.banners?.observe(viewLifecycleOwner) { banners ->
            if (banners.isNullOrEmpty()) {
                bannerView?.create(ArrayList<BannerItemModel>())
                bannerView?.visibility = View.GONE
            } else {
                bannerView?.create(banners)
                bannerView?.visibility = View.VISIBLE
                // The loop is started on a 50 ms post through the view instead of right after
                // create.
                bannerView?.postDelayed({
                    bannerView?.startLoop()
                }, 50)
            }
            // Either observer may finish the refresh header, since onRetry issues both requests
            // together.
            refreshLayout?.finishRefresh()
        }

        model?.squareInfo?.observe(viewLifecycleOwner) {
            if (it != null) {
                val list = it.list_info
                if (list != null) {
                    // Only a pull or retry refresh clears the list; a load-more result is appended
                    // to what is shown.
                    if (refreshing) {
                        // 下拉刷新
                        adapter?.clearAll()
                    }

                    // 追加数据
                    adapter?.addItems(list)

                    for (item in list) {
                        userIds.add(item.user?.id.toString())
                    }
                }
                // has_more must equal 1 exactly; any other value ends paging and adds the footer
                // item.
                hasMore = (it.has_more == 1)
                if (!hasMore) {
                    // 没有更多数据了，且列表中有数据时，加一个“没有更多数据了”的箱子
                    if (!adapter?.items.isNullOrEmpty()) {
                        // The footer item is only added when the list already has entries, so an
                        // empty result shows empty_view alone.
                        adapter?.addItem(SquareItemInfo(null, false, true))
                    }
                }
                // Visible users are reported one second after new data arrives, giving the list
                // time to lay out.
                recycler_view_square?.postDelayed(trackUserShowTask, 1000)
            }
            empty_view?.isVisible = adapter?.items.isNullOrEmpty()
            recycler_view_square?.isVisible = adapter?.items.isNullOrEmpty().not()
            loadingMore = false
            refreshing = false
            loadingView?.hideLoading()
            refreshLayout?.finishRefresh()
        }

        // result.first is the user id and result.second decides whether to open the chat; for the
        // current user nothing happens, not even the card update.
        model?.status?.observe(viewLifecycleOwner) { result ->
            if (result != null && result.second) {
                val userId = result.first
                if (userId == UserManager.ins().userId) {
                    return@observe
                }
                activity?.let {
                    val model = UserModel()
                    model.id = userId
                    DMGT.openChatRoom(it, model, 1, false, "mess_list", "find", "", false)
                }

                // Marking the pending card as replied makes the next tap on it go straight to
                // openChatRoom without another status request.
                pendingItem?.has_reply = true
                adapter?.notifyDataSetChanged()

            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d("fragment-SquareFragment-onResume")
        if (isHidden) return
        // With the example interval, a pause at 10:00:00 followed by a resume at 10:01:30 only
        // restarts the banner, while a resume at 10:02:30 scrolls up and refreshes.
        if (System.currentTimeMillis() - lastPauseTime > refreshInterval) {
            scrollToTop()
            refreshLayout?.startRefresh()
        } else {
            bannerView?.startLoop()
        }

        DiscoverTracker.trackTabVisit("square")
    }

    override fun onPause() {
        super.onPause()
        lastPauseTime = System.currentTimeMillis()
        bannerView?.stopLoop()
        recycler_view_square?.removeCallbacks(trackUserShowTask)
    }

    override fun onDestroyView() {
        // loadingView is cleared before the base class tears down the view.
        loadingView = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.d("fragment-SquareFragment-onHiddenChanged-${hidden}")
        // Hiding counts as a pause for the refresh timer, but unhiding only restarts the banner;
        // refreshing on return is left to onResume.
        if (isHidden) {
            bannerView?.stopLoop()
            lastPauseTime = System.currentTimeMillis()
        } else {
            bannerView?.startLoop()
        }
    }

    /**
     * Each refresh restarts exposure tracking by clearing shownUserIds and cancels any pending
     * tracking task from the old list.
     */
    override fun onRetry() {
        super.onRetry()
        if (isHidden) return
        reqBanner()
        refreshing = true
        shownUserIds.clear()
        if (firstLoad) {
            loadingView?.showLoading()
            firstLoad = false
        }
        // Setting loadingMore during a refresh stops the scroll listener from firing a load-more
        // until the result arrives.
        loadingMore = true
        recycler_view_square?.removeCallbacks(trackUserShowTask)
        reqSquareList()
    }

    private fun reqBanner() {
        bannerViewModel?.loadBanners(7)
    }

    private fun reqSquareList() {
        if (model == null) return

        // When the last result reported no more data, the id history is dropped, so this request
        // starts a new paging run.
        if (hasMore.not()) {
            userIds.clear()
        }

        try {
            // The history is trimmed once it passes 200 entries; with 250 ids, subList(0,
            // 199).clear() removes the oldest 199 and keeps the newest 51.
            if (userIds.size > 200) {
                userIds.subList(0, 200 - 1).clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty history sends an empty string; otherwise the ids are joined in load order
        // through ObjectStringBuilder.
        val ids = if (userIds.isEmpty()) "" else
            ObjectStringBuilder.of("").join(userIds)
        model?.loadSquareInfo(ids)
    }

    private fun initViews() {
        createLoadingView(fl_content)

        /**
         * 1. 下拉刷新
         */
        refreshLayout.setPtrHandler(object : CanDoRefreshChecker(context, refreshLayout) {
            // Pulling the header runs the same path as a retry, including the banner reload.
            override fun onRefreshBegin(ptrFrameLayout: PtrFrameLayout?) {
                onRetry()
            }
        })

        /**
         * 2. 向上滑动顶部Header隐藏，向下滑动Header出现
         *    查看banner时，除非header已出现，否则禁用刷新功能
         */
        val appBar = top_layout as AppBarLayout
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                // An offset of 0 means the app bar is fully expanded; any negative offset disables
                // pull-to-refresh so it cannot fight the collapsing header.
                refreshLayout?.setPullRefreshEnable(offset >= 0)
                // Once the header has scrolled 75 dp or more out of view, the banner loop stops,
                // and it restarts when the header comes back within that distance.
                if (abs(offset) >= DensityUtils.dipToPx(75)) {
                    bannerView?.stopLoop()
                } else {
                    bannerView?.startLoop()
                }
            }
        })

        bannerView = banner_view as BannerViewPager<BannerItemModel, BannerAdapter.BannerViewHolder>?
        bannerView?.run {
            val offset = DensityUtils.dipToPx(5)
            a(0, 0, 0, offset)
            d(DensityUtils.dipToPx(5))
            b(DensityUtils.dipToPx(5), DensityUtils.dipToPx(15))
            setAdapter(BannerAdapter("find"))
        }

        recycler_view_square.run {
            layoutManager = SafeLinearLayoutManager(this@SquareFragment.context)
            addItemDecoration(ItemDecoration(DensityUtil.dipToPx(this@SquareFragment.context, 12.5f)))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Without a visible banner the app bar offset listener is not the only gate,
                    // so refresh is allowed only when the list cannot scroll further up.
                    if (bannerView == null || bannerView?.visibility != View.VISIBLE) {
                        refreshLayout?.setPullRefreshEnable(recyclerView.canScrollVertically(-1).not())
                    }
                    var lastItemVisible = false
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.adapter != null) {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        // With 20 items, the last item counts as visible only when position 19 is
                        // on screen after scrolling stops.
                        lastItemVisible = (manager.findLastVisibleItemPosition() == (recyclerView.adapter!!.itemCount - 1))
                    }
                    // Load-more needs the end reached, more data promised, no pending request and
                    // a non-empty adapter.
                    if (lastItemVisible && hasMore && !loadingMore) {
                        if (this@SquareFragment.adapter == null) return
                        if (CollectionUtils.isEmpty(this@SquareFragment.adapter?.items)) return
                        loadingMore = true
                        reqSquareList()
                    }
                    // Tracking waits for the list to rest one second; any new scroll cancels the
                    // pending report.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recycler_view_square?.postDelayed(trackUserShowTask, 1000)
                    } else {
                        recycler_view_square?.removeCallbacks(trackUserShowTask)
                    }
                }
            })
        }

        adapter = SquareAdapter(context, this)

        recycler_view_square.run {
            adapter = this@SquareFragment.adapter
        }
        adjustRecyclerPadding()
    }

    private fun scrollToTop() {
        top_layout.run {
            // Resetting the AppBarLayout behavior offset to 0 fully expands the header at once,
            // while the list scrolls back smoothly.
            val layoutParams = layoutParams as CoordinatorLayout.LayoutParams
            val behavior = layoutParams.behavior
            if (behavior is AppBarLayout.Behavior) {
                if (behavior.topAndBottomOffset != 0) {
                    behavior.topAndBottomOffset = 0
                }
            }

        }
        recycler_view_square?.smoothScrollToPosition(0)
    }

    private fun adjustRecyclerPadding() {
        if (recycler_view_square == null) return
        // The 60 dp bottom padding with clipToPadding off lets cards scroll into the padded area,
        // so the last card can rise clear of anything overlaying the bottom.
        recycler_view_square.setPadding(0, 0, 0, DensityUtil.dipToPx(context, 60f))
        recycler_view_square.clipToPadding = false
    }

    /**
     * Does nothing if the view model was never created in onCreate.
     */
    override fun onRefresh() {
        if (model != null) {
            scrollToTop()
            onRetry()
        }
    }

    /**
     * Cards already marked has_reply open the chat at once; others first ask the view model for
     * chat status, and the status observer then opens the chat.
     */
    override fun onActionClick(item: SquareItemInfo?, position: Int) {
        val model = model ?: return
        if (item == null) return
        val userId = item.user?.id ?: return
        if (item.has_reply) {
            activity?.let {
                val model = UserModel()
                model.id = userId
                DMGT.openChatRoom(it, model, 1, false, "mess_list", "find", "", false)
            }
            RoomTrackHelper.trackFindNewChatClick("square", "priv_chat", userId.toString(), "", "")

        } else {
            pendingItem = item
            model.loadStatus(userId)
            RoomTrackHelper.trackFindNewChatClick("square", "chat", userId.toString(), "", "")

        }
    }

    private val trackUserShowTask = Runnable {
        showVisibleUsers()
    }

    /**
     * The first item only gets bottom spacing, and every other item gets spacing above and below,
     * so two adjacent cards are 2 × spacing apart; with the 12.5 dp used here, that is 25 dp.
     */
    inner class ItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
        ) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.set(0, spacing, 0, spacing)
            } else {
                outRect.set(0, 0, 0, spacing)
            }
        }

    }

    /**
     * Any exception while reading positions or items is caught and printed, so a failed report
     * never breaks the list.
     */
    private fun showVisibleUsers() {
        try {
            val recyclerView = recycler_view_square ?: return
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = manager.findFirstVisibleItemPosition()
            val lastVisible = manager.findLastVisibleItemPosition()
            if (firstVisible < 0 || lastVisible < 0) return
            val userList = ArrayList<TrackSquareUserShow.Info>()
            // Both ends are inclusive, so positions 3 to 6 check four cards; items without a user
            // are skipped.
            for (index in firstVisible..lastVisible) {
                val item = adapter?.items?.get(index) ?: continue
                val userId = item.user?.id ?: continue
                if (addShownUser(userId)) {
                    userList.add(TrackSquareUserShow.Info().also {
                        it.obj_uid = userId.toString()
                    })
                }
            }
            if (userList.isNotEmpty()) {
                DiscoverTracker.trackUserShow(userList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * HashSet.add returns false for an id already present, so each user is reported at most once
     * between refreshes.
     */
    private fun addShownUser(userId: Int): Boolean {
        return shownUserIds.add(userId.toString())
    }

}
