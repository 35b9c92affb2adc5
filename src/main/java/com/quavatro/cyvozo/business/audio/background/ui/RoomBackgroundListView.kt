/*
 * Shows room backgrounds in a three-column grid with pull-to-refresh and paging on scroll, and
 * applies the user's choice returned from the preview page. Requests go to the presenter, and
 * results come back through showData, showMoreData, showError and setLast. loadedCount adds up the
 * items received since the last refresh and becomes the offset for loadMore, while hasMore stops
 * paging once setLast reports the last page. A confirmed preview moves the checkmark in the
 * adapter and posts RoomBgChangedEvent with the chosen item.
 */
package com.quavatro.cyvozo.business.audio.background.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker
import com.quavatro.cyvozo.base.ui.toast.ToastUtil
import com.quavatro.cyvozo.business.audio.background.RoomBgContract
import com.quavatro.cyvozo.business.audio.background.presenter.RoomBgPresenter
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.RoomBgChangedEvent
import de.greenrobot.event.EventBus
import `in`.srain.cube.views.ptr.PtrFrameLayout

class RoomBackgroundListView(private val mContext: Context) : CyvoZoBaseView(mContext), RoomBgContract.View {

    /**
     * Attached at the end of initView, once the adapter and refresh layout exist for its callbacks
     * to update.
     */
    private val presenter: RoomBgContract.Presenter = RoomBgPresenter()

    private var recyclerView: RecyclerView? = null
    private var adapter: RoomBgAdapter? = null
    private var refreshLayout: InkePullToRefresh? = null

    /**
     * Starts true, so reaching the end of the list can ask for more before any setLast call.
     */
    private var hasMore = true
    /**
     * Offset for the next page: reset to 0 by refresh and grown by showData and showMoreData.
     */
    private var loadedCount = 0
    private var liveId = ""

    private var scrollIdle = true

    override fun initView() {
        super.initView()
        // Both values come from the extras copied in RoomBackgroundActivity; getInt yields 0 when
        // no selected id was passed.
        liveId = viewParam.extras.getString("key_live_id")
        val selectedId = viewParam.extras.getInt("key_selected_bg_id")
        setContentView(R.layout.audio_room_background)

        findViewById<GlobalTitleBar>(R.id.titlebar).let {
            it.setTitle("房间背景")
            it.setOnClick(object : GlobalTitleBar.BackClickListener {
                override fun onBack() {
                    // Requires the hosting context to be a CyvoZoBaseActivity, or the cast throws.
                    val activity = context as CyvoZoBaseActivity
                    activity.finish()
                }
            })
        }

        refreshLayout = findViewById<InkePullToRefresh>(R.id.pull_refresh)?.apply {
            // Pulling down calls refresh(), which reloads from offset 0.
            setPtrHandler(object : CanDoRefreshChecker(this@RoomBackgroundListView.context, this) {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    this@RoomBackgroundListView.refresh()
                }
            })
        }

        recyclerView = findViewById<RecyclerView>(R.id.grid_items)?.apply {
            layoutManager = GridLayoutManager(mContext, 3)
        }

        adapter = RoomBgAdapter(mContext).apply {
            // Stable ids come from RoomBgAdapter.getItemId, which returns the position.
            setHasStableIds(true)
            setSelectedId(selectedId)
        }
        recyclerView?.let {
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollIdle) {
                        // dragging started from rest: nothing to load yet
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: with 12 items loaded (positions 0 to 11), showing position 11
                        // gives 12 - 11 = 1, which triggers getMore.
                        val lastVisItem = layoutManager.findLastVisibleItemPosition()
                        val totalItemCount = layoutManager.itemCount
                        // load the next page once the last item is visible
                        if (hasMore && totalItemCount - lastVisItem == 1) {
                            getMore()
                        }
                    }
                    // Recorded after every state change, so the next call knows whether a drag
                    // started from rest.
                    scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE
                }
            })
        }
        presenter.attachView(this)
    }

    override fun refresh() {
        super.refresh()
        // Cleared first because showData adds the refreshed page size on top of it.
        loadedCount = 0
        // hasMore is not reset here; only setLast changes it.
        presenter.loadData(liveId, DATA_COUNT)
    }


    fun getMore() {
        AppLogger.log("getMore")
        presenter.loadMore(liveId, DATA_COUNT, loadedCount)
    }

    override fun showData(data: MutableList<RoomBgInfo>) {
        adapter?.setData(data)
        refreshLayout?.finishRefresh()
        // Example: a refresh returning 12 items sets loadedCount to 12, so the next loadMore asks
        // from offset 12.
        loadedCount += data.size
    }

    override fun showMoreData(data: MutableList<RoomBgInfo>) {
        // Appends to the grid; after two pages of 12, loadedCount is 24.
        adapter?.addData(data)
        loadedCount += data.size
    }

    override fun showError(errorMsg: String) {
        ToastUtil.show(errorMsg)
        // Also ends the pull-to-refresh spinner on error, since showData is the only other place
        // that ends it.
        refreshLayout?.finishRefresh()
    }

    override fun setLast(last: Boolean) {
        // A last page turns off getMore from the scroll listener until a later setLast(false).
        hasMore = !last
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // result of the background preview page
        if (12 == requestCode && Activity.RESULT_OK == resultCode) {
            // The index refers to the adapter's current list; the preview page returns it in its
            // result intent.
            val bgIndex = data?.getIntExtra("key_bg_preview_position", 0)
            adapter?.selectItem(bgIndex!!)
            EventBus.getDefault().post(RoomBgChangedEvent(adapter?.getItem(bgIndex!!)))
        }
    }

    companion object {
        /**
         * Page size sent with both the first load and every later page.
         */
        const val DATA_COUNT = 12
    }

}
