/*
 * Shows a paged vertical list of play entries from DiscoverViewModel, keeps exactly one entry
 * marked selected and restarts that entry's voice card when scrolling settles. reqFirstPageData
 * and reqMorePageData call loadPlayList with the stored offset; the LiveData observer passes each
 * result to applyListInfo, which replaces or appends rows, adds a foot row when no pages remain
 * and saves the next offset. The scroll listener picks the selected row when scrolling stops and
 * asks for the next page once the last row is visible. Showing the fragment again re-registers for
 * EventBus events and reloads if more than two minutes have passed since it was paused or hidden.
 */
package com.quavatro.cyvozo.business.main.discover.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.main.discover.DiscoverStateHolder
import com.quavatro.cyvozo.business.main.discover.DiscoverTracker
import com.quavatro.cyvozo.business.main.discover.model.DiscoverViewModel
import com.quavatro.cyvozo.business.room.union.event.UnionPlayEvent
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.business.room.union.ui.adapter.UnionPlayAdapter
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindTabVisit
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.skill.widget.SkillCardView
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer
import de.greenrobot.event.EventBus
import kotlin.math.abs

class AccompanyFragment : CyvoZoBaseLoadingFragment() {

    private lateinit var discoverViewModel: DiscoverViewModel
    /**
     * Created only when null in onViewCreated, so rows survive a view rebuild; applyListInfo
     * clears it on refresh and appends otherwise.
     */
    private var dataList: ArrayList<UnionPlayListData.InfoBean>? = null
    private var adapter: UnionPlayAdapter? = null
    /**
     * Taken from has_more == 1 in each response and checked by the scroll listener before it
     * requests another page.
     */
    private var hasMore: Boolean = false
    /**
     * Set before a page request and cleared in applyListInfo and reqFirstPageData, so repeated
     * idle scroll events cannot start a second request.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Running sum of dy from onScrolled, reset only in reqFirstPageData, used to correct the first
     * visible position.
     */
    private var scrollOffset = 0
    /**
     * Pixel values set in onViewCreated: 200dp is the fallback row height, 30dp the tolerance for
     * the position correction.
     */
    private var defaultItemHeight = 0
    private var scrollThreshold = 0
    /**
     * Read from the "top_id" argument (default 0) and passed to the adapter and to every
     * loadPlayList call.
     */
    private var topId: Int = 0
    private var tabName: String? = null
    /**
     * Keeps TrackFindTabVisit to one send per visible period; cleared on create, pause and hide.
     */
    private var hasTrackedVisit = false

    /**
     * Held in a field so removeViewModelObserver removes the same instance that observeViewModel
     * added.
     */
    private val dataObserver = Observer<UnionPlayListData.UnionPlayListInfo?> { info -> applyListInfo(info) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.e("fragment-AccompanyFragment-onCreate-$this")
        // Registration is checked first, so later calls from onShown do not register twice.
        registerEventBus()
        arguments?.let {
            topId = it.getInt("top_id", 0)
            tabName = it.getString("name")
            AppLogger.e("DiscoverFragment:topId=$topId name=$tabName")
        }
        hasTrackedVisit = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.quavatro.cyvozo.R.layout.fragment_accompany, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.e("fragment-AccompanyFragment-onViewCreated-$this")

        defaultItemHeight = DensityUtil.dp2px(context, 200f)
        scrollThreshold = DensityUtil.dp2px(context, 30f)

        applyStatusBarPadding(requireView().findViewById<FrameLayout>(com.quavatro.cyvozo.R.id.fl_content))

        // Scoped to this fragment; until this runs, observeViewModel and both load methods skip
        // their work without error.
        discoverViewModel = ViewModelProvider(this).get(DiscoverViewModel::class.java)
        observeViewModel()

        requireView().findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion).layoutManager =
            SafeLinearLayoutManager(context)

        adapter = UnionPlayAdapter(context, FromRegistry.discover, topId)
        if (dataList == null) dataList = ArrayList()
        adapter?.setItems(dataList)
        adapter?.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion).adapter = adapter

        requireView().findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // True when the list cannot scroll further up, that is, it sits at the top.
                    DiscoverStateHolder.refreshLiveData.value = !recyclerView.canScrollVertically(-1)

                    var position: Int
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        AppLogger.log("skillCardPlay:firstVisiblePosition=$position")
                        val list = adapter?.items
                        val size = list?.size ?: 0

                        if (CollectionUtils.isEmpty(list) || position >= size) return
                        var itemHeight = defaultItemHeight
                        (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(0)?.let {
                            itemHeight = it.height
                        }
                        // Correct the first visible position using the accumulated scroll offset
                        if (scrollOffset > 0) {
                            // Assuming equal row heights, this is the bottom edge of the first
                            // visible row in scrolled pixels.
                            val halfOffsetHeight: Int = position * itemHeight + itemHeight
                            if (scrollOffset < halfOffsetHeight) {
                                // The inner term is how much of the first row has scrolled off;
                                // past the tolerance the next row is chosen. With itemHeight 600,
                                // position 2 and threshold 90: offset 1500 gives |300 - 600| =
                                // 300, so position becomes 3; offset 1250 gives |550 - 600| = 50,
                                // so it stays 2.
                                if (abs(kotlin.math.abs(scrollOffset - halfOffsetHeight) - itemHeight) > scrollThreshold
                                    && position + 1 < size
                                ) {
                                    position++
                                }
                            }
                        }
                        AppLogger.log("skillCardPlay:计算后-firstVisiblePosition=$position")
                        val skillCardPlay = (recyclerView.layoutManager as LinearLayoutManager)
                            .findViewByPosition(position)?.findViewById<SkillCardView>(com.quavatro.cyvozo.R.id.skill_card_play)
                        // Stops any current playback before the chosen card restarts its voice.
                        VoicePlayer.getInstance(context).stop()
                        skillCardPlay?.restartVoice()
                        // Only the chosen row stays selected; the full refresh redraws every row
                        // with the new flags.
                        list?.forEach { it.isSelected = false }
                        list?.get(position)?.isSelected = true
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.adapter != null) {
                        val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // Loads more only when the last row is visible, the server reported more
                        // pages and no request is pending.
                        if (lastVisiblePosition == recyclerView.adapter!!.itemCount - 1
                            && hasMore && !isLoadingMore
                            && adapter != null
                            && !CollectionUtils.isEmpty(adapter?.items)
                        ) {
                            isLoadingMore = true
                            reqMorePageData()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollOffset += dy
                }
            })

        applyListPadding()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        removeViewModelObserver()
        AppLogger.e("fragment-AccompanyFragment-onDestroy-$this")
    }

    override fun onRetry() {
        super.onRetry()
        // A hidden fragment does not reload.
        if (isHidden) return
        stopSkillCardPlay()
        reqFirstPageData()
    }

    /**
     * isFirstLoad shows the loading view only for the first request; isRefresh tells applyListInfo
     * whether to replace or append rows; offset is replaced from each non-empty response.
     */
    private var isFirstLoad = true
    private var isRefresh = true
    private var offset = ""
    private val pageSize = 10
    private fun reqFirstPageData() {
        isLoadingMore = false
        if (isFirstLoad) {
            loadingView?.showLoading()
            isFirstLoad = false
        }
        offset = ""
        isRefresh = true
        // Resets scroll tracking to match the scroll to the top that applyListInfo performs on
        // refresh.
        scrollOffset = 0
        if (this::discoverViewModel.isInitialized) {
            discoverViewModel.loadPlayList(offset, pageSize, topId)
        }
    }

    private fun reqMorePageData() {
        // Reuses the offset saved from the previous response.
        isRefresh = false
        if (this::discoverViewModel.isInitialized) {
            discoverViewModel.loadPlayList(offset, pageSize, topId)
        }
    }

    /**
     * At -1, now minus lastPauseTime always exceeds 120000, so the first show and any show after
     * pausing with no rows trigger a reload.
     */
    private var lastPauseTime: Long = -1L

    override fun onResume() {
        super.onResume()
        AppLogger.e("fragment-AccompanyFragment-onResume-$this")
        if (isHidden) return
        onShown()
    }

    private fun onShown() {
        registerEventBus()
        // 120_000 ms is two minutes since the last pause or hide.
        val needRefresh: Boolean = System.currentTimeMillis() - lastPauseTime > 120_000L
        if (needRefresh) {
            AppLogger.d("fragment-AccompanyFragment-onResume-needRefresh=$needRefresh-$this")
            onRetry()
        } else {
            adapter?.notifyDataSetChanged()
            AppLogger.d("fragment-AccompanyFragment-onResume-needRefresh=$needRefresh-$this")
        }
        if (!hasTrackedVisit) {
            hasTrackedVisit = true
            val trackFindTabVisit = TrackFindTabVisit().apply {
                tab_name = tabName
                tab_id = "$topId"
            }
            Trackers.getInstance().sendTrackData(trackFindTabVisit)
        }
        // Re-syncs the at-top flag on each show; without a view the flag becomes true.
        DiscoverStateHolder.refreshLiveData.value =
            !(view?.findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)?.canScrollVertically(-1) ?: false)
        DiscoverTracker.trackTabVisit("accompany")
    }

    override fun onPause() {
        super.onPause()
        AppLogger.e("fragment-AccompanyFragment-onPause-$this")
        // An empty list stores -1 so the next show always reloads.
        lastPauseTime = if (dataList.isNullOrEmpty()) -1L else System.currentTimeMillis()
        stopSkillCardPlay()
        unregisterEventBus()
        hasTrackedVisit = false
        ActivityHelper.release(context)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.e("fragment-AccompanyFragment-onHiddenChanged-$hidden-$this")
        if (hidden) {
            // Unlike onPause, hiding records the time even when the list is empty.
            lastPauseTime = System.currentTimeMillis()
            hasTrackedVisit = false
            unregisterEventBus()
        } else {
            onShown()
        }
    }

    override fun onDestroyView() {
        // The adapter and loading view are released with the view; dataList is kept for the next
        // view.
        loadingView = null
        adapter?.clearAll()
        adapter = null
        super.onDestroyView()
        AppLogger.e("fragment-AccompanyFragment-onDestroyView-$this")
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun stopSkillCardPlay() {
        VoicePlayer.getInstance(context).stop()
    }

    private fun observeViewModel() {
        if (this::discoverViewModel.isInitialized) {
            discoverViewModel.playListInfo.observe(viewLifecycleOwner, dataObserver)
        }
    }

    private fun removeViewModelObserver() {
        if (this::discoverViewModel.isInitialized) {
            discoverViewModel.playListInfo.removeObserver(dataObserver)
        }
    }

    /**
     * Runs for every LiveData value; a null result or one with no rows takes the path after the
     * first block.
     */
    private fun applyListInfo(info: UnionPlayListData.UnionPlayListInfo?) {
        loadingView?.hideLoading()
        isLoadingMore = false
        if (isRefresh) {
            // A refresh drops old rows before the new page is added.
            dataList?.clear()
        }

        if (info != null && !CollectionUtils.isEmpty(info.info)) {
            requireView().findViewById<LinearLayout>(com.quavatro.cyvozo.R.id.empty_view).visibility = View.GONE
            hasMore = info.has_more == 1
            info.info?.let { dataList?.addAll(it) }

            if (!hasMore) {
                // The foot row marks the end of the list when the server reports no further pages.
                dataList?.add(UnionPlayListData.InfoBean().apply { isFoot = true })
            }
            if (isRefresh) {
                // After a refresh the first row starts selected, matching the voice restart below.
                dataList?.get(0)?.isSelected = true
            }
            adapter?.notifyDataSetChanged()

            if (isRefresh) {
                view?.findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)?.scrollToPosition(0)
                // The 50 ms delay gives scrollToPosition time to lay out row 0 before its card is
                // looked up.
                view?.findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)?.postDelayed(object : Runnable {
                    override fun run() {
                        val skillCardPlay = (view
                            ?.findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)?.layoutManager as LinearLayoutManager?)
                            ?.findViewByPosition(0)?.findViewById<SkillCardView>(com.quavatro.cyvozo.R.id.skill_card_play)
                        skillCardPlay?.restartVoice()
                    }
                }, 50)
            }
            // Saved for the next reqMorePageData call; the early return skips the empty-result
            // handling.
            offset = info.offset
            return
        }

        // For a refresh with no rows the list was just cleared, so the empty view appears.
        hasMore = info != null && info.has_more == 1
        if (CollectionUtils.isEmpty(dataList)) {
            requireView().findViewById<LinearLayout>(com.quavatro.cyvozo.R.id.empty_view).visibility = View.VISIBLE
        } else {
            // A load-more that returns nothing and reports no further pages still closes the list
            // with a foot row.
            if (!isRefresh && !hasMore) {
                dataList?.add(UnionPlayListData.InfoBean().apply { isFoot = true })
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread; this moves the
     * single selection to the event's position.
     */
    fun onEventMainThread(event: UnionPlayEvent) {
        if (event.position > (dataList?.size ?: 0)) return
        dataList?.forEach { it.isSelected = false }
        dataList?.get(event.position)?.isSelected = true
        adapter?.notifyDataSetChanged()
    }

    private fun applyListPadding() {
        val listView = requireView().findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion)
        listView?.let {
            // Adds 75dp of bottom padding; with clipToPadding off, rows still draw inside that
            // padding while scrolling.
            it.setPadding(0, 0, 0, DensityUtil.dp2px(context, 75f))
            requireView().findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerUnion).clipToPadding = false
        }
    }

    companion object
}
