/*
 * Shows a union's skill-certified companions in a pull-to-refresh, paged list where one item at a
 * time is marked selected. Pull-to-refresh and onRetry reset the offset and call requestFirstPage,
 * and scrolling to the bottom calls requestNextPage. The presenter answers through showPlayList,
 * which replaces or appends items in the list shared with the adapter. After each scroll settles,
 * the item nearest the top is marked selected, and a UnionPlayEvent from EventBus can move that
 * selection to a given position. The isLoading, isRefreshing, offset and userIds fields carry
 * paging state from a request to its response.
 */
package com.quavatro.cyvozo.business.room.union.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.union.event.UnionPlayEvent
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData.InfoBean
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData.UnionPlayListInfo
import com.quavatro.cyvozo.business.room.union.presenter.UnionPlayPresenter
import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionPlayView as IUnionPlayView
import com.quavatro.cyvozo.business.room.union.ui.adapter.UnionPlayAdapter
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer
import de.greenrobot.event.EventBus
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.view_union_play.view.*

/**
 * 公会技能讲解界面
 */
class UnionPlayView @JvmOverloads constructor(
    context: Context,
    val unionId: Int = 0,
    attrs: AttributeSet? = null,
) : CyvoZoBaseView(context, attrs), IUnionPlayView {

    // This same list is handed to the adapter in setUpList, so clear and addAll change the
    // adapter's data directly. Every change must be followed by notifyDataSetChanged.
    private var infos: ArrayList<InfoBean>? = null

    //公会的presenter
    private var presenter: UnionPlayPresenter? = null

    //公会的adapter
    private var adapter: UnionPlayAdapter? = null

    // hasNextPage comes from the last response, and isLoading blocks a second next-page request
    // until showPlayList runs.
    private var hasNextPage = false
    private var isLoading = false
    // Paging cursor from the presenter's last response; an empty string asks for the first page.
    private var offset: String? = ""
    private val pageSize = 10
    // Read by showPlayList: true replaces the list with the response, false appends to it.
    private var isRefreshing = true
    // Only the first request shows the full loading view; later requests rely on the
    // pull-to-refresh header.
    private var firstLoad = true
    // Holds every user id kept since the last first-page request, so later pages drop users
    // already shown.
    private val userIds: HashSet<String> = HashSet() //用来去重的userId列表

    // Sum of every vertical dy reported to onScrolled, in pixels, used to estimate which item sits
    // at the top.
    private var scrollOffset = 0 // 累计滚动偏移量
    // Set in setUpList: 200dp stands in for the item height when item 0 is not laid out, and 30dp
    // is the tolerance in the selection test.
    private var fallbackItemHeight = 0
    private var scrollThreshold = 0

    init {
        // Inflates the layout, registers with EventBus and builds the presenter and list during
        // construction.
        onViewHidden()
    }

    override fun onViewHidden() {
        super.onViewHidden()
        setContentView(R.layout.view_union_play)
        // EventBus注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initPresenter()
        setUpList()
    }

    override fun onRetry() {
        super.onRetry()
        offset = ""
        requestFirstPage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in onViewHidden, so a detached view stops receiving
        // UnionPlayEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    // EventBus delivers onEventMainThread methods on the main thread. It moves the selection mark
    // to event.position and ignores positions past the end of the list.
    fun onEventMainThread(event: UnionPlayEvent) {
        if (event.position >= infos?.size ?: 0) {
            return
        }

        // 取消选中状态
        infos?.forEach {
            it.isSelected = false
        }

        // 设置目标位置为选中状态
        infos?.get(event.position)?.apply {
            isSelected = true
        }

        adapter?.notifyDataSetChanged()
    }

    override fun showPlayList(data: UnionPlayListInfo) {
        refreshLayout.finishRefresh()
        loadingView?.hide()
        // Releases the guard set by requestNextPage so the scroll listener can ask for another
        // page.
        isLoading = false

        // An empty page stops paging. The empty tip shows on a refresh or when nothing was loaded
        // before, so an empty next page keeps the existing items.
        if (CollectionUtils.isEmpty(data.info)) {
            hasNextPage = false
            if (isRefreshing || CollectionUtils.isEmpty(infos)) {
                empty_view.visibility = View.VISIBLE
                tv_empty_tip.text = "公会暂时没有技能认证的陪玩哦"

                if (isRefreshing) {
                    infos?.clear()
                }
                adapter?.notifyDataSetChanged()
            }
            return
        }

        empty_view.visibility = View.GONE
        // A full page implies more may follow: with pageSize 10, a page of 10 keeps paging on and
        // a page of 7 turns it off. The size is counted before duplicates are removed.
        hasNextPage = data.info?.size == pageSize
        data.info?.let {
            if (isRefreshing) {
                infos?.clear()
            }
            infos?.addAll(removeDuplicateUsers(it))
            // The list is not empty here, because on a refresh userIds was just cleared, so
            // removeDuplicateUsers keeps every item of this non-empty page.
            if (isRefreshing) infos?.get(0)?.isSelected = true
            adapter?.notifyDataSetChanged()
        }
        // The next request continues from this cursor; an empty response returns earlier and
        // leaves the old offset in place.
        offset = data.offset
    }

    override fun onActivityPause() {
        super.onActivityPause()
        // Stops any voice clip still playing when the hosting activity pauses.
        resetSkillWidget()
    }

    fun initPresenter() {
        presenter = UnionPlayPresenter(this)
    }

    private fun setUpList() {
        // 初始化默认item高度（dp转px）
        fallbackItemHeight = DensityUtil.dp2px(context, 200f)
        scrollThreshold = DensityUtil.dp2px(context, 30f)
        createLoadingView(fl_content)
        refreshLayout.setPtrHandler(object : CanDoRefreshChecker(context, refreshLayout), PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                offset = ""
                requestFirstPage()
            }
        })
        recyclerUnion.layoutManager = LinearLayoutManager(context)
        adapter = UnionPlayAdapter(context, FromRegistry.unionPlay)
        // Creates infos on the first call and passes that same list to the adapter, so both read
        // one list.
        adapter?.setItems(infos ?: arrayListOf<InfoBean>().apply { infos = this })
        recyclerUnion.adapter = adapter

        recyclerUnion.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // 滚动结束时才处理选中状态和加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    var firstVisiblePosition = manager.findFirstVisibleItemPosition()
                    AppLogger.i("skillCardPlay:firstVisiblePosition=$firstVisiblePosition")
                    val items = adapter?.items
                    val itemCount = items?.size ?: 0
                    if (CollectionUtils.isEmpty(items) || firstVisiblePosition > itemCount) return

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    // 获取第0条item
                    val firstItem = layoutManager?.findViewByPosition(0)
                    // Item 0's measured height stands for every row. Once item 0 is off screen,
                    // findViewByPosition returns null and the 200dp fallback applies.
                    var height = firstItem?.height ?: fallbackItemHeight
                    var needAddCount = false
                    // Decides whether the item after the first visible one should be selected.
                    // Example: with height 600, threshold 90, scrollOffset 1000 and first visible
                    // 1, 1000 < 1200, |1000 - 1200| = 200 and |200 - 600| = 400 > 90, so position
                    // 2 is selected.
                    if (scrollOffset > 0) {
                        // scrollOffset < item.height * (firstVisiblePosition + 1) 且
                        // ||scrollOffset - item.height * (firstVisiblePosition + 1)| - item.height| > scrollThreshold 时，firstVisiblePosition自增
                        if (scrollOffset < (firstVisiblePosition + 1) * height && Math.abs(
                                Math.abs(
                                    scrollOffset - (firstVisiblePosition + 1) * height
                                ) - height
                            ) > scrollThreshold
                        ) needAddCount = true
                    }
                    // The bound check keeps the incremented index inside the list.
                    if (needAddCount && firstVisiblePosition + 1 < itemCount) firstVisiblePosition++
                    AppLogger.i("skillCardPlay:计算后-firstVisiblePosition=$firstVisiblePosition")
                    // Clears every mark before setting one, so only the computed item stays
                    // selected.
                    items?.forEach { it?.isSelected = false }
                    items?.get(firstVisiblePosition)?.isSelected = true

                    // 刷新视图
                    recyclerView.adapter?.notifyDataSetChanged()
                }

                // 分页加载
                var isScrollToBottom = false
                // The bottom counts as reached when the last adapter position is visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.adapter != null) {
                    isScrollToBottom =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == recyclerView.adapter!!.itemCount - 1
                }
                if (isScrollToBottom && hasNextPage && !isLoading && adapter != null && !CollectionUtils.isEmpty(
                        adapter?.items
                    )
                ) {
                    // Set here as well as in requestNextPage, so another idle event before the
                    // response cannot start a duplicate request.
                    isLoading = true
                    requestNextPage()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // follows the list's net vertical scroll.
                scrollOffset += dy
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                AppLogger.i("skillCardPlay-onScrolled:firstVisiblePosition=${layoutManager!!.findFirstVisibleItemPosition()}")
            }
        })
    }

    /**
     * 请求数据第一页
     */
    private fun requestFirstPage() {
        isLoading = false
        if (firstLoad) {
            loadingView?.showLoading()
            firstLoad = false
        }
        // Clearing userIds makes removeDuplicateUsers treat the response as a first page, and
        // isRefreshing makes showPlayList replace the list instead of appending to it.
        userIds.clear()
        isRefreshing = true
        // offset is empty here because onRetry and onRefreshBegin reset it before calling.
        presenter?.loadPlayList(unionId, offset ?: "", pageSize, ClubManagerInstance.getInstance().currentRoomId)
    }

    /**
     * 请求下一页数据
     */
    private fun requestNextPage() {
        isLoading = true
        isRefreshing = false
        // Sends the offset saved from the previous response, so loading continues after the last
        // loaded item.
        presenter?.loadPlayList(unionId, offset ?: "", pageSize, ClubManagerInstance.getInstance().currentRoomId)
    }

    /*
   * 使用userId过滤重复数据
   */
    private fun removeDuplicateUsers(list: List<InfoBean>): List<InfoBean> {
        // When userIds is empty, right after requestFirstPage, the page is kept whole, including
        // duplicates and items without a positive user id, and its positive ids are recorded.
        // Otherwise, items with a missing user or an id <= 0 are dropped, as is any id already
        // recorded. Example: with 5 and 7 recorded, a page of 7, 9 and 0 returns only 9.
        val targetList: MutableList<InfoBean>
        if (CollectionUtils.isEmpty(list)) {
            targetList = ArrayList()
        } else if (!userIds.isEmpty()) {
            targetList = ArrayList()
            for (i in list.indices) {
                if (list[i] == null || list[i]?.user == null || list[i]?.user?.id ?: 0 <= 0) {
                    continue
                }
                if (userIds.add(list[i]?.user?.id.toString())) {
                    targetList.add(list[i])
                } else {
                    AppLogger.e("UnionPlayView-removeDuplicateData-重复的房间：" + list[i]?.user?.id)
                }
            }
        } else {
            // 也需要对第一次进入进行缓存
            list.forEach { item ->
                val id = item?.user?.id ?: 0
                if (id > 0) userIds.add(id.toString())
            }
            targetList = list.toMutableList()
        }
        return targetList
    }

    /*
   * 关掉正在播放的音源
   */
    private fun resetSkillWidget() {
        // Stops playback on the shared VoicePlayer instance.
        VoicePlayer.getInstance(context).stop()
    }

}
