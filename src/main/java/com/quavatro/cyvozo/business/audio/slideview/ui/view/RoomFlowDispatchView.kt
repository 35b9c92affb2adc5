/*
 * Shows a vertical list of recommended rooms under a title row and reports which rooms the user
 * sees. requestFlow starts a presenter that loads rooms and calls back into showRooms. showRooms
 * puts a title entry and one entry per room into the list shared with the adapter. Scrolling
 * triggers reportVisibleItems, which sends each newly seen room once. clearItems resets both the
 * list and that record, so a later request loads and reports afresh.
 */
package com.quavatro.cyvozo.business.audio.slideview.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.audio.slideview.TrackReporter
import com.quavatro.cyvozo.business.audio.slideview.presenter.RoomFlowDispatchPresenter
import com.quavatro.cyvozo.business.audio.slideview.presenter.view.RoomFlowView
import com.quavatro.cyvozo.business.audio.slideview.ui.adapter.RoomFlowDispatchAdapter
import com.quavatro.cyvozo.business.room.ui.view.MxRecViewDecoration
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSideLiveVisit
import kotlinx.android.synthetic.main.layout_room_flow_dispatch.view.*

class RoomFlowDispatchView : CustomBaseViewFrameLayout, RoomFlowView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, set: AttributeSet?) : super(context, set)

    private var layoutManager: SafeLinearLayoutManager? = null
    private var adapter: RoomFlowDispatchAdapter? = null
    private var presenter: RoomFlowDispatchPresenter? = null
    // Handed to the adapter by reference in initView, so later changes reach the screen through
    // notifyDataSetChanged.
    private var items: ArrayList<ListItem> = ArrayList()
    // 本 View 生命周期内（未 clearItems 前）已曝光上报过的房间 id，防重复
    private val exposedIds: HashSet<String> = HashSet()

    override fun initView() {
        recycler_view_flow.setHasFixedSize(true)
        layoutManager = SafeLinearLayoutManager(context)
        recycler_view_flow.layoutManager = layoutManager
        recycler_view_flow.addItemDecoration(MxRecViewDecoration(DensityUtil.dp2px(context, 5.0f)))
        // The context must be an Activity; otherwise this cast throws.
        adapter = RoomFlowDispatchAdapter(context as Activity)
        adapter?.setHasStableIds(true)
        adapter?.setItems(items)
        recycler_view_flow.adapter = adapter
        // 滚动时补报新可见项
        recycler_view_flow.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                reportVisibleItems()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.layout_room_flow_dispatch

    @Synchronized
    private fun reportVisibleItems() {
        // With no layout manager both ends default to 0. RecyclerView returns NO_POSITION (-1)
        // when nothing is shown, and the next check rejects that case.
        var firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0
        var lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
        if (firstVisible < 0 || lastVisible < 0) {
            return
        }
        // Clamps the end. For example, with 5 items and a last position of 7, the loop runs to 5,
        // and the i < items.size check then skips index 5.
        if (lastVisible > items.size) {
            lastVisible = items.size
        }
        var visibleItems = ArrayList<TrackSideLiveVisit.Info>()
        var i = firstVisible

        while (i <= lastVisible) {
            if (i < items.size) {
                var item = items[i]
                // Every entry built by showRooms holds a LiveModel, the title row included, so
                // this cast holds for them.
                val liveModel = item.data as LiveModel
                // The id is recorded only once the first two checks pass, because && stops early.
                // Models that are isNull or lack a creator are never marked as seen.
                if (!liveModel.isNull && liveModel.creator != null && isNewExposure(liveModel)) {
                    val info = TrackSideLiveVisit.Info()
                    info.live_id = liveModel.id
                    info.live_uid = liveModel.creator?.id.toString()
                    info.show_id = liveModel.show_id.toString()
                    visibleItems.add(info)
                }
            }
            if (i == lastVisible) break
            i++
        }
        if (!CollectionUtils.isEmpty(visibleItems)) {
            TrackReporter.trackLiveVisit(visibleItems)
            AppLogger.e("房间流量分发曝光埋点上报 size:" + visibleItems.size)
        }
    }

    // 检查该房间是否为首次曝光，防重复上报
    private fun isNewExposure(liveModel: LiveModel?): Boolean {
        if (liveModel == null) {
            return true
        }
        // HashSet.add returns false for an id already present, so a room seen again while
        // scrolling is not reported twice.
        return exposedIds.add(liveModel.id)
    }

    override fun showRooms(rooms: ArrayList<LiveModel>) {
        AppLogger.log("RoomFlowDispatchView-size:" + rooms?.size)
        // A title entry tagged 1 is inserted at the front on each call, and every room follows,
        // tagged 2.
        val titleItem = ListItem(1, LiveModel(true))
        items.add(0, titleItem);
        val itemsTemp =  rooms?.map {
            ListItem(2, it)
        }
        itemsTemp?.let {
            items.addAll(it)
            adapter?.setItems(items)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmpty() {

    }

    override fun showError(error: String) {

    }

    fun requestFlow() {
        // Loads only when the list is empty. The old presenter is unsubscribed first so its
        // pending load cannot also add rooms. The visit below is tracked on every call, whether or
        // not a load starts.
        if (CollectionUtils.isEmpty(items)) {
            presenter?.unsubscribe()
            presenter = RoomFlowDispatchPresenter(this)
            presenter?.loadRoomFlow()
        }
        TrackReporter.trackVisit()
    }

    fun clearItems() {
        items.clear()
        adapter?.notifyDataSetChanged()
        presenter?.unsubscribe()
        // Clearing the seen ids lets rooms be reported again after the next load.
        exposedIds.clear()
    }

    override fun onDetachedFromWindow() {
        // Stops the presenter before detaching so its callbacks no longer reach this view.
        presenter?.unsubscribe()
        super.onDetachedFromWindow()
    }
}
