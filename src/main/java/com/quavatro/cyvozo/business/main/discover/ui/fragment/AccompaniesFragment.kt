/*
 * Shows the companion pages of the discover screen: the view model's labels become one
 * AccompanyFragment per tag in a ViewPager with tabs, built once per view. A pull-to-refresh
 * layout wraps the pager. Pulling, or resuming more than two minutes after leaving, runs onRetry.
 * onRetry reloads the labels when no pages exist yet, or asks the current page to retry. Lifecycle
 * and hidden changes are forwarded by hand only to the page under the pager's current item, and
 * pauseTime links each pause to the next onResume.
 */
package com.quavatro.cyvozo.business.main.discover.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.refresh.CanDoRefreshChecker
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh
import com.quavatro.cyvozo.business.main.discover.DiscoverStateHolder
import com.quavatro.cyvozo.business.main.discover.model.AccompanyViewModel
import com.quavatro.cyvozo.business.main.discover.repo.entity.AccompanyTagInfo
import com.quavatro.cyvozo.business.main.discover.ui.adapter.AccompanyFragmentAdapter
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.logger.AppLogger
import `in`.srain.cube.views.ptr.PtrFrameLayout

class AccompaniesFragment:CyvoZoBaseLoadingFragment() {
    private lateinit var viewModel:AccompanyViewModel
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000); a resume after a longer absence starts
     * a refresh.
     */
    private val refreshInterval = 2 * 60 * 1000L
    /**
     * Pages created by handleLabels, in label order, so index i matches pager item i. Empty until
     * labels arrive, and empty again after onDestroyView.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Either -1 or the time of the last unregisterObserver. At -1 the next onResume always
     * refreshes, because now minus -1 exceeds the interval.
     */
    private var pauseTime = -1L


    /**
     * Null values are ignored. True or false turns pulling on or off on the refresh layout, looked
     * up from the current view each time.
     */
    private val refreshObserver:Observer<Boolean?> = Observer<Boolean?> { aBoolean ->
            if (null != aBoolean) {
                val pullRefreshLayout = view?.findViewById<InkePullToRefresh>(R.id.refreshLayout)
                pullRefreshLayout?.setPullRefreshEnable(aBoolean)
                AppLogger.e("AccompanyRefreshManager-setPullRefreshEnable:$aBoolean")
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model outlives view recreation but not the
        // fragment.
        viewModel = ViewModelProvider(this).get(AccompanyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_accompanies,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeTags()
        // The labels are observed before they are loaded, so the result reaches handleLabels.
        viewModel.loadLabels()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d("fragment-AccompaniesFragment-onResume")
        // While hidden, the page stays paused and unobserved until onHiddenChanged(false).
        if (isHidden) return
        var needRefresh = false
        // Example: left at 1000000 and resumed at 1150000 gives 150000 > 120000, so a refresh
        // starts. Resumed at 1100000 instead, the current page is just resumed.
        if ((System.currentTimeMillis() - pauseTime) > refreshInterval) {
            needRefresh = true
        }
        AppLogger.d("fragment-AccompaniesFragment-onResume-needRefresh=$needRefresh")
        if (needRefresh) {
            val pullRefreshLayout = view?.findViewById<InkePullToRefresh>(R.id.refreshLayout)
            // The handler set in initViews calls onRetry when a refresh begins.
            pullRefreshLayout?.startRefresh()
        } else {
            resumeCurrentFragment()
        }
        // registerObserver does nothing if refreshLiveData already has active observers.
        registerObserver()
    }

    override fun onPause() {
        super.onPause()
        AppLogger.d("fragment-AccompaniesFragment-onPause")
        // The current page is paused before unregisterObserver records the time.
        pauseCurrentFragment()
        unregisterObserver()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.d("fragment-AccompaniesFragment-onHiddenChanged-$hidden")
        // The current page hears of the change first; observing then stops or resumes to match.
        dispatchHiddenChanged(hidden)
        if (hidden) {
            unregisterObserver()
        } else {
            registerObserver()
        }
    }

    private fun unregisterObserver() {
        // 记录离开时间，onResume 时据此判断是否需要刷新
        pauseTime = if (fragments.isNullOrEmpty()) -1 else System.currentTimeMillis()
        // The observer is only removed while refreshLiveData has active observers; otherwise only
        // the time is recorded.
        if (DiscoverStateHolder.refreshLiveData.hasActiveObservers()) {
            DiscoverStateHolder.refreshLiveData.removeObserver(refreshObserver)
        }
    }

    private fun registerObserver() {
        if (DiscoverStateHolder.refreshLiveData.hasActiveObservers()) {
            return
        }
        // Bound to viewLifecycleOwner, so the observer is also dropped when the view is destroyed.
        DiscoverStateHolder.refreshLiveData.observe(this.viewLifecycleOwner, refreshObserver)
    }

    /**
     * 刷新当前选中的子页面
     */
    private fun refreshCurrentFragment() {
        val viewPager = view?.findViewById<ViewPager>(R.id.view_pager_accompany)
        // A missing view or pager yields -1, which fails the range check below, so nothing is
        // called.
        val curIndex = viewPager?.currentItem ?: -1
        if (!fragments.isNullOrEmpty() && curIndex in 0 until fragments.size) {
            val accompanyFragment = fragments[curIndex]
            // Only AccompanyFragment pages have onRetry; pages of other types are skipped.
            if (accompanyFragment is AccompanyFragment) {
                accompanyFragment.onRetry()
            }
        }
    }

    private fun resumeCurrentFragment() {
        val viewPager = view?.findViewById<ViewPager>(R.id.view_pager_accompany)
        val curIndex = viewPager?.currentItem ?: -1
        if (!fragments.isNullOrEmpty() && curIndex in 0 until fragments.size) {
            val accompanyFragment = fragments[curIndex]
            // This is a direct method call that mirrors this fragment's own resume, not a
            // FragmentManager transition.
            accompanyFragment.onResume()
        }
    }

    private fun pauseCurrentFragment() {
        val viewPager = view?.findViewById<ViewPager>(R.id.view_pager_accompany)
        val curIndex = viewPager?.currentItem ?: -1
        if (!fragments.isNullOrEmpty() && curIndex in 0 until fragments.size) {
            val accompanyFragment = fragments[curIndex]
            accompanyFragment.onPause()
        }
    }

    private fun dispatchHiddenChanged(isHidden: Boolean) {
        val viewPager = view?.findViewById<ViewPager>(R.id.view_pager_accompany)
        val curIndex = viewPager?.currentItem ?: -1
        if (!fragments.isNullOrEmpty() && curIndex in 0 until fragments.size) {
            val accompanyFragment = fragments[curIndex]
            accompanyFragment.onHiddenChanged(isHidden)
        }
    }

    /**
     * Runs both for the loading view's retry and for every pull (wired in initViews).
     */
    override fun onRetry() {
        super.onRetry()
        if (isHidden) return
        // No pages means labels never arrived or were empty, so the whole tag list is fetched
        // again. Otherwise only the visible page reloads.
        if (fragments.isNullOrEmpty()) {
            viewModel.loadLabels()
        } else {
            refreshCurrentFragment()
        }
        val pullRefreshLayout = view?.findViewById<InkePullToRefresh>(R.id.refreshLayout)
        // Called right after the reload is requested, so the pull indicator ends without waiting
        // for data.
        pullRefreshLayout?.finishRefresh()

    }

    private fun initViews(){
        createLoadingView(requireView().findViewById<FrameLayout>(R.id.ll_content))
        val pullToRefresh = requireView().findViewById<InkePullToRefresh>(R.id.refreshLayout)
        // CanDoRefreshChecker decides when a pull may start; every started pull goes to onRetry.
        pullToRefresh.setPtrHandler(object :CanDoRefreshChecker(context, pullToRefresh) {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                onRetry()
            }

        })
        val accompanyViewPagerTab = requireView().findViewById<ViewPagerTabs>(R.id.vpt_accompany)
        accompanyViewPagerTab.setTextViewRes(R.drawable.shape_accompany_tab_bg)
    }

    private fun observeTags(){
        viewModel.labels.observe(viewLifecycleOwner, Observer{ labelList ->
            handleLabels(labelList)
        })
    }

    /**
     * A null or empty list shows the empty view and builds nothing. Once pages exist, later label
     * lists are ignored until the view is recreated.
     */
    private fun handleLabels(labelList: ArrayList<AccompanyTagInfo>?){
        if(labelList.isNullOrEmpty()){
            AppLogger.e("handleLabel-labelList.isNullOrEmpty()")
            val emptyView = requireView().findViewById<LinearLayout>(R.id.empty_view)
            emptyView.visibility = View.VISIBLE
            return
        } else{
            if (!fragments.isNullOrEmpty()) {
                AppLogger.e("handleLabel-fragments.isNullOrEmpty()-false")
                return
            }
            val emptyView = requireView().findViewById<LinearLayout>(R.id.empty_view)
            emptyView.visibility = View.GONE
        }
        // Chooses the page to open on. It stays 0 until a label with select == 1 appears at an
        // index above 0. Example: select values [0, 1, 1] give 1, and [0, 0, 0] give 0.
        var choseIndex = 0
        labelList.forEachIndexed { index, labelInfo ->
            val bundle = Bundle()
            bundle.putInt("top_id",labelInfo.topId)
            bundle.putString("name",labelInfo.name)
            val newFragment = AccompanyFragment()
            newFragment.arguments = bundle
            fragments.add(newFragment)
            if (choseIndex == 0 && labelInfo.select== 1) {
                choseIndex = index
            }
        }
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager_accompany)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, the manager resumes only the visible page.
        // The adapter receives both the pages and their labels.
        val gameAdapter = AccompanyFragmentAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments,labelList)
        viewPager.adapter = gameAdapter
        val accompanyViewPagerTab = requireView().findViewById<ViewPagerTabs>(R.id.vpt_accompany)
        accompanyViewPagerTab.setViewPager(viewPager)
        if (choseIndex >= 0) {
            viewPager.currentItem = choseIndex
            accompanyViewPagerTab.scrollToTabWhenLaidOut(choseIndex)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pages belong to the destroyed view; handleLabels builds them again for the next view.
        fragments.clear()
    }
}
