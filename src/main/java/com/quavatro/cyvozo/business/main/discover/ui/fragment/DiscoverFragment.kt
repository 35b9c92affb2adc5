/*
 * Top-level discover screen: two tabs, SquareFragment then AccompaniesFragment, in a pager with a
 * tab strip and a search button. Pause, hidden and view-destroy events are forwarded by hand to
 * every page in fragments, not only the visible one. The fragment stays on the EventBus from
 * onCreate to onDestroy. Network and toggle events run checkNetwork, which shows or hides the
 * error tip. When the network returns while the fragment is resumed, checkNetwork calls onResume
 * on each page.
 */
package com.quavatro.cyvozo.business.main.discover.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.main.discover.ui.adapter.DiscoverFragmentAdapter
import com.quavatro.cyvozo.business.main.ui.view.NetErrorTipView
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.config.NetworkConfig
import com.quavatro.cyvozo.mechanism.event.Toggle
import com.quavatro.cyvozo.mechanism.network.Network
import com.quavatro.cyvozo.mechanism.network.NetworkStateEvent
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchTabClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer
import de.greenrobot.event.EventBus

class DiscoverFragment:CyvoZoBaseFragment() {
    /**
     * Kept from onCreateView so onActivityCreated can apply the status bar padding to it.
     */
    private var rootView: View? = null
    /**
     * Pages in tab order, rebuilt each time the view is created.
     */
    private val fragments = arrayListOf<Fragment>()

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy, so events arrive while the view is gone too.
        // checkNetwork then finds no view and does nothing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val curRootView = inflater.inflate(R.layout.fragment_discover, container, false)
        this.rootView = curRootView
        return curRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootView?.let { applyStatusBarPadding(it) }
    }

    override fun onPause() {
        super.onPause()
        // Stops voice playback when the screen is paused, then passes the pause to every page,
        // including hidden ones.
        VoicePlayer.getInstance(ContextUtils.getAppContext()).stop()
        val fs = fragments.iterator()
        while (fs.hasNext()) {
            fs.next().onPause()
        }
    }

    override fun onDestroyView() {
        // Pages get onDestroyView before this fragment's own view is torn down.
        val fs = fragments.iterator()
        while (fs.hasNext()) {
            fs.next().onDestroyView()
        }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.d("fragment-DiscoverFragment-onHiddenChanged-$hidden")
        val fs = fragments.iterator()
        while (fs.hasNext()) {
            fs.next().onHiddenChanged(hidden)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun initViewPager() {
        val tabStrs = arrayOf("广场", "发现陪玩")

        // Clearing first keeps the list at two pages when the view is recreated.
        fragments.clear()
        for (tabName in tabStrs) {
            // Page order follows tabStrs. A name with no branch here would add no page, and the
            // pages after it would shift against their titles.
            when(tabName){
                "广场" ->{
                    this.fragments.add(SquareFragment())
                }
                "发现陪玩" -> {
                    val newFragment = AccompaniesFragment()
                    fragments.add(newFragment)
                }
            }
        }
        val viewPager = requireView().findViewById<InkeViewPager>(R.id.vp_discover)
        // Only the visible page is resumed by the manager; the tab titles come from tabStrs.
        viewPager.adapter = DiscoverFragmentAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, tabStrs)
        val viewPagerTab = requireView().findViewById<ViewPagerTabs>(R.id.vpt_discover)
        viewPagerTab.setViewPager(viewPager)
        val ibtn_search = requireView().findViewById<ImageButton>(R.id.ibtn_search)
        ibtn_search.setOnClickListener( View.OnClickListener{
            // Fast repeated clicks are dropped before any navigation or tracking.
            if (ClickUtils.isFastClick(it)) return@OnClickListener
            // Search opens only while an activity is attached; the tracking event below is sent
            // either way.
            activity?.let { hostActivity -> DMGT.openSearch(hostActivity,"","find",2) }
            Trackers.getInstance().sendTrackData(TrackSearchTabClick().also { it.from = "square"})
        })
    }

    /**
     * EventBus delivers these by method-name convention on the main thread; both event types lead
     * to the same check.
     */
    fun onEventMainThread(evt: NetworkStateEvent) {
        checkNetwork()
    }

    fun onEventMainThread(toggle: Toggle) {
        checkNetwork()
    }

    private fun checkNetwork() {
        // While hidden the tip is not updated until an event arrives while visible.
        if (this.isHidden()) {
            AppLogger.d("DiscoverFragment-checkNetWork-isHidden=true")
        } else {
            val netError = view?.findViewById<NetErrorTipView>(R.id.network_error)
            if (netError != null) {
                // The shared network type is refreshed before the mode is read.
                NetworkConfig.networkType = Network.getNetworkType(getContext())
                // Modes other than these two leave the tip unchanged.
                if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                    AppLogger.info("DiscoverFragment-checkNetWork-VISIBLE")
                    if (netError.visibility == View.GONE) {
                        netError.setVisibility(View.VISIBLE)
                    }
                } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                    AppLogger.info("DiscoverFragment-checkNetWork-GONE")
                    netError.setVisibility(View.GONE)
                    // After reconnecting, every page, visible or not, gets onResume so it can
                    // reload. This only happens while this fragment is resumed.
                    if (this.isResumed) {
                        val fs = fragments.iterator()
                        while (fs.hasNext()) {
                            fs.next().onResume()
                        }
                    }
                }
            }
        }
    }
}
