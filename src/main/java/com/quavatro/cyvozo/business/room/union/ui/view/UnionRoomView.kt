/*
 * Shows a union's live rooms in a pull-to-refresh list that uses the same layout as UnionPlayView.
 * Pull-to-refresh and onRetry call requestFirstPage, which asks UnionRoomPresenter for the rooms
 * of unionId and the current club room. The presenter answers through showRoomList, which hands
 * the whole result to the adapter. No offset or page state is kept, so each response replaces the
 * list rather than adding to it.
 */
package com.quavatro.cyvozo.business.room.union.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.union.model.entity.UnionRoomListData.UnionRoomListInfo
import com.quavatro.cyvozo.business.room.union.presenter.UnionRoomPresenter
import com.quavatro.cyvozo.business.room.union.presenter.contract.UnionRoomView as IUnionRoomView
import com.quavatro.cyvozo.business.room.union.ui.adapter.UnionRoomAdapter
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.view_union_play.view.*

/**
 * 公会开播界面
 */
class UnionRoomView @JvmOverloads constructor(
    context: Context,
    val unionId: Int = 0,
    attrs: AttributeSet? = null,
) : CyvoZoBaseView(context, attrs), IUnionRoomView {

    // 公会房间列表的presenter
    private var presenter: UnionRoomPresenter? = null

    private var adapter: UnionRoomAdapter? = null

    // Only the first request shows the full loading view; later requests rely on the
    // pull-to-refresh header.
    private var firstLoad = true

    init {
        // Builds the layout, presenter and list during construction through onViewHidden.
        onViewHidden()
    }

    override fun onViewHidden() {
        super.onViewHidden()
        setContentView(R.layout.view_union_play)
        initPresenter()
        setUpList()
    }

    override fun onRetry() {
        super.onRetry()
        requestFirstPage()
    }

    override fun showRoomList(data: UnionRoomListInfo) {
        refreshLayout.finishRefresh()
        loadingView?.hide()
        empty_view.visibility = View.GONE
        // A response whose info is null leaves the previous rooms in place, though the refresh
        // header, loading view and empty view are still dismissed.
        data.info?.let {
            // setItems receives the whole response, so rooms from an earlier response do not carry
            // over.
            adapter?.setItems(it)
            adapter?.notifyDataSetChanged()
        }
    }

    fun initPresenter() {
        presenter = UnionRoomPresenter(this)
    }

    private fun setUpList() {
        createLoadingView(fl_content)
        refreshLayout.setPtrHandler(object : CanDoRefreshChecker(context, refreshLayout), PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                requestFirstPage()
            }
        })
        recyclerUnion.layoutManager = SafeLinearLayoutManager(context)
        adapter = UnionRoomAdapter(context)
        recyclerUnion.adapter = adapter
    }

    /**
     * 请求数据第一页
     */
    private fun requestFirstPage() {
        if (firstLoad) {
            loadingView?.showLoading()
            firstLoad = false
        }
        presenter?.loadRoomList(unionId, ClubManagerInstance.getInstance().currentRoomId)
    }
}
