/*
 * Shows one page of a gift contribution ranking inside a parent fragment, reading its tab
 * position, love flag and type from arguments and joining three view models: the activity's shared
 * state, the parent fragment's list model and its own ContributionViewModel. Loads arrive through
 * loadStatus and are turned into rank rows for the adapter. Pull-to-refresh and retry reload the
 * list, and a scroll that settles on the last row requests the next page. In love mode a bar with
 * the user's own rank is pinned to the bottom, with a stealth toggle whose result comes back
 * through stealthStatus and a rush button that posts events and closes the activity.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.ui.state.RushListEvent
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.mechanism.event.Tag
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionRush
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionStealth
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.newcontributor.normalcontributor.ContributionTypes
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionMyModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionRankModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.adapter.GiftContributorAdapter
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionActivityViewModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionListViewModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionViewModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.LoadStatus
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.StealthStatus
import com.quavatro.cyvozo.tracker.Trackers
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.gift_contributor_my_item.*
import kotlinx.android.synthetic.main.gift_contributor_singl_list.*

class GiftContributorItemFragment : CyvoZoBaseLoadingFragment(), View.OnClickListener, OnRefreshListener {

    // Owned by this fragment and registered with the parent fragment's ContributionListViewModel
    // under position in onCreateView.
    private lateinit var viewModel: ContributionViewModel

    // Created in setupViews; observers registered with viewLifecycleOwner fire no earlier than the
    // view's start, which comes after setupViews has run.
    private lateinit var adapter: GiftContributorAdapter

    // Bottom bar with the user's own rank, created only in love mode, so it stays null otherwise
    // and every use goes through a safe call.
    private var myItem: MyItem? = null

    // setupViews casts this to ViewGroup to add myItem, giving it FrameLayout params that pin it
    // to the bottom.
    private var rootView: View? = null

    // Index of this page among its siblings; it keys the view model registration and is passed to
    // refreshExcept.
    private var position: Int = 0
    // Gates the bottom bar, the stealth and rush clicks, the last-row decoration and bindMyData.
    private var isLoveMode: Boolean = false
    // Empty when the argument is absent; resolveType combines it with isLoveMode into the request
    // type.
    private var type: String = ""
    // Set when this page's resolved type equals the activity's tab, and cleared by the first
    // onResume, so the initial load and tab tracking happen once.
    private var shouldRefresh = false
    private val tag = "GiftContributorItemFragment"

    //每页条数
    private val pageSize = 100

    // Handed to the adapter; a refresh, or an error while empty, replaces it with the result's
    // list, while a page load appends to it.
    private var rankList = arrayListOf<GiftContributionRankModel>()

    // Set by bindMyData, so it stays null until a successful load in love mode, and stealth taps
    // do nothing before then.
    private var myModel: GiftContributionMyModel? = null

    // Without arguments the defaults remain: position 0, not love mode, empty type.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            position = getInt("position")

            isLoveMode = getBoolean("isLove")
            type = getString("type") ?: ""
        }

    }

    // Whether the last scroll state reported to scrollListener was idle; starts true and is
    // rewritten after every state change.
    private var isIdle = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.gift_contributor_singl_list, container, false)
        // The activity model supplies liveId, position and tab, and the parent fragment's list
        // model receives this page's model under position.
        val activityViewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)
        val listViewModel = ViewModelProvider(requireParentFragment()).get(ContributionListViewModel::class.java)
        viewModel = ViewModelProvider(this).get(ContributionViewModel::class.java)
        listViewModel.registerViewModel(position, viewModel)
        viewModel.setRequestParams(
            liveId = activityViewModel.liveId,
            rankStart = activityViewModel.position,
            rankEnd = UserManager.ins().userId,
            type = viewModel.resolveType(isLoveMode, type)
        )
        shouldRefresh = viewModel.type == activityViewModel.tab
        // Observing with viewLifecycleOwner drops both observers when the view is destroyed, so a
        // recreated view registers them anew without duplicates.
        viewModel.loadStatus.observe(viewLifecycleOwner, contributionObserver)
        viewModel.stealthStatus.observe(viewLifecycleOwner, stealthObserver)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
    }


    // The my-item layout is inflated by onViewHidden inside apply, so stealthIv and rushListView
    // can be found in the root view once it has been added.
    private fun setupViews() {
        if (isLoveMode) {
            myItem = MyItem(context as Context).apply {
                onViewHidden()
            }
            val frameLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frameLayoutParams.gravity = Gravity.BOTTOM
            myItem?.layoutParams = frameLayoutParams
            (rootView as ViewGroup).addView(myItem)

            // Starts unselected; bindMyData later sets the state from the server's stealthValue.
            stealthIv.isSelected = false
            stealthIv.setOnClickListener(this)

            rushListView.setOnClickListener(this)

            recyclerView.addItemDecoration(itemDecoration)
        }

        refreshLayout.setOnRefreshListener(this)
        adapter = GiftContributorAdapter()
        // Starts with the empty list; every observer branch that changes rankList calls
        // setRankList again before notifying.
        adapter.setRankList(rankList)
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    // Only the page matching the activity's tab, and only on its first resume, loads through
    // refreshCurrent and reports the tab change.
    override fun onResume() {
        super.onResume()
        if (shouldRefresh) {
            shouldRefresh = false
            viewModel.refreshCurrent()
            val activityViewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)
            val listViewModel = ViewModelProvider(requireParentFragment()).get(ContributionListViewModel::class.java)
            listViewModel.trackTabChange(
                activityViewModel.liveId,
                activityViewModel.showId,
                listViewModel.currentTab
            )
        }
    }

    // Results come back through contributionObserver, which also ends the refresh animation.
    override fun onRetry() {
        super.onRetry()
        viewModel.loadRankList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        onRetry()
    }

    override fun onClick(v: View?) {
        when (v) {
            stealthIv -> {
                // Taps before bindMyData has stored a model are ignored.
                if (myModel != null) {
                    // The requested mode is the opposite of the current selection, but the icon is
                    // not flipped here: on success stealthObserver reloads, and bindMyData sets
                    // the selection from the returned stealthValue.
                    val selected = !stealthIv.isSelected

                    viewModel.setStealthMode(
                        if (selected)
                            ContributionTypes.stealthOn
                        else
                            ContributionTypes.stealthOff
                    )
                    val activityViewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)
                    Trackers.getInstance().sendTrackData(TrackGiftContributionStealth().apply {
                        this.live_id = activityViewModel.liveId
                        this.show_id = activityViewModel.showId
                    })
                }
            }
            // Posts both events, tracks the tap and closes the hosting activity.
            rushListView -> {
                EventBus.getDefault().post(Tag())
                EventBus.getDefault().post(RushListEvent())
                Trackers.getInstance().sendTrackData(TrackGiftContributionRush())
                requireActivity().finish()
            }
        }
    }

    // On success this page reloads and the activity model refreshes the rest, excluding the
    // current tab and this position; the message is shown whether or not the change worked.
    private val stealthObserver = Observer<StealthStatus> {
        it ?: return@Observer
        if (it.success) {
            onRetry()
            val activityViewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)
            val listViewModel = ViewModelProvider(requireParentFragment()).get(ContributionListViewModel::class.java)
            activityViewModel.refreshExcept(listViewModel.currentTab, this@GiftContributorItemFragment.position)
        }
        ToastUtils.show(it.message)
    }

    // Inside each result?.run block, bare rankList is the result's list and the fragment's list is
    // named through this@GiftContributorItemFragment. Each branch pads the result to at least
    // three rows; repeat with a negative count does nothing, so a 5-row result is kept as is and a
    // 1-row result gets 2 placeholders.
    private val contributionObserver = Observer<LoadStatus> {
        it ?: return@Observer
        if (it.isLoading) {
            AppLogger.info("$tag: $this", "正在加载")
        } else {
            // Any finished load, success or error, stops the pull-to-refresh animation.
            refreshLayout?.run { finishRefresh() }
            when {
                it.error != null -> {
                    ToastUtils.show("加载失败")
                    it.result?.run {
                        // An error fills the list only when nothing is shown yet, e.g. three
                        // placeholders from an empty result, and hides the bar; existing rows stay
                        // as they are.
                        if (this@GiftContributorItemFragment.rankList.size == 0) {
                            repeat(3 - rankList.size) {
                                rankList.add(createPlaceholderRank())
                            }
                            this@GiftContributorItemFragment.rankList = rankList
                            adapter.setRankList(this@GiftContributorItemFragment.rankList)
                            adapter.notifyDataSetChanged()
                            myItem?.visibility = View.GONE
                        }
                    }
                }
                // A refresh replaces the whole list and rebinds the user's bar.
                it.isRefreshing -> {
                    AppLogger.info("$tag: $this", "更新完成")
                    it.result?.run {
                        repeat(3 - rankList.size) {
                            rankList.add(createPlaceholderRank())
                        }
                        refreshLayout.finishLoadMore()
                        this@GiftContributorItemFragment.rankList = rankList
                        adapter.setRankList(this@GiftContributorItemFragment.rankList)
                        bindMyData(myData)
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {
                    AppLogger.info("$tag: $this", "加载完成")
                    it.result?.run {
                        // An empty page is ignored once rows exist but still becomes three
                        // placeholders when the list is empty; otherwise the page is appended,
                        // e.g. 100 rows plus a 20-row page gives 120.
                        if (rankList.size != 0 || this@GiftContributorItemFragment.rankList.size == 0) {
                            repeat(3 - rankList.size) {
                                rankList.add(createPlaceholderRank())
                            }
                            this@GiftContributorItemFragment.rankList.addAll(rankList)
                            adapter.setRankList(this@GiftContributorItemFragment.rankList)
                            bindMyData(myData)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    // setupViews calls onViewHidden right after construction so the child views exist before they
    // are looked up.
    private class MyItem(c: Context) : CyvoZoBaseView(c) {

        override fun onViewHidden() {
            super.onViewHidden()
            setContentView(R.layout.gift_contributor_my_item)
        }
    }

    /**
     * 绑定我的数据
     */
    private fun bindMyData(model: GiftContributionMyModel) {
        // Outside love mode there is no bar, so nothing is bound and myModel stays null.
        if (!isLoveMode) {
            return
        }
        this.myModel = model
        myItem?.run {
            visibility = View.VISIBLE
            if (model.userModel == null) {
                stealthGroup.visibility = View.GONE
            } else {
                // A negative rank means not on the list; otherwise the rank is zero-based and
                // shown plus one, so rank 0 displays as 1.
                if (model.rank < 0) {
                    rankingTv?.text = "未上榜"
                    rushTipsTv?.text = "可上榜"
                    heartNumberIv?.text = "1 "
                } else {
                    rankingTv?.text = (model.rank + 1).toString()
                    rushTipsTv?.text = ""
                    heartNumberIv?.text = model.contribution.toString()
                }
                //昵称
                userNameTv?.text = model.userModel?.nick

                //头像
                userPortraitIv?.setImageURI(model.userModel?.portrait)

                //心
                if (model.userModel?.gender == 1) {
                    // Gender 1 selects the blue heart; any other value, or a missing user, selects
                    // the red one.
                    heartIv?.setImageResource(R.drawable.contribution_heart_blue)
                } else {
                    heartIv?.setImageResource(R.drawable.contribution_heart_red)
                }
                //隐身
                if (7 == model.userModel?.vipLevel) {
                    // The stealth toggle is shown only for vipLevel 7, and its selection follows
                    // whether stealthValue is 1.
                    stealthGroup?.visibility = View.VISIBLE
                    setStealthSelected(model.userModel?.stealthValue == 1)
                } else {
                    stealthGroup?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 设置当前按钮的选状态
     */
    private fun setStealthSelected(selected: Boolean) {
        // Keeps the selected flag, which onClick reads to choose the next mode, in step with the
        // icon.
        stealthIv.isSelected = selected
        if (selected) {
            stealthIv.setImageResource(R.drawable.gift_stealth_icon)
        } else {
            stealthIv.setImageResource(R.drawable.gift_unstealth_icon)
        }
    }

    // Filler row used to pad short results to three entries.
    private fun createPlaceholderRank(): GiftContributionRankModel {
        return GiftContributionRankModel(-1, 0, null)
    }

    // Added only in love mode; the last row gets a bottom offset equal to the bar's measured
    // height, or 0 without myItem, so it can scroll out from under the bar.
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.layoutManager?.getPosition(view)
            val lastIndex = parent.adapter?.let { it.itemCount - 1 }
            // Either lookup is null when no layout manager or adapter is attached.
            if (position != null && lastIndex != null && position == lastIndex) {
                outRect.bottom = myItem?.measuredHeight ?: 0
            }
        }
    }

    // Whenever scrolling settles to idle, the list is not at its top and the last visible row is
    // the final one, the next page is requested from count + 1. With 100 rows and row 99 last
    // visible, 100 - 99 is 1 and loadRankPage(101, 100) is called.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            // a drag that starts from rest never triggers paging
            if ((newState != RecyclerView.SCROLL_STATE_DRAGGING || !isIdle) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The non-null assertion relies on the LinearLayoutManager set in setupViews.
                val first = layoutManager!!.findFirstVisibleItemPosition()
                // Skips the request while the first row is visible, e.g. a short list that fits on
                // screen.
                if (first != 0) {
                    val last = layoutManager.findLastVisibleItemPosition()
                    val count = layoutManager.itemCount
                    if (count - last == 1) {
                        viewModel.loadRankPage(count + 1, pageSize)
                    }
                }
            }
            isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
