/*
 * Sits under one tab. It keeps child view models by page index, sends refreshes to the child at
 * currentIndex, decides which children refreshExcept reaches, and builds tab-change tracking
 * events from the tab label and currentIndex.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

import android.util.SparseArray

import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionListTab
import com.quavatro.cyvozo.tracker.Trackers

class ContributionListViewModel : ContributionBaseViewModel() {

    private val viewModels = SparseArray<ContributionBaseViewModel>(4)

    var currentIndex = 0

    var currentTab = ""

    fun registerViewModel(index: Int, viewModel: ContributionBaseViewModel) {
        viewModels.put(index, viewModel)
    }

    override fun refreshCurrent() {
        viewModels[currentIndex].refreshCurrent()
    }

    /**
     * tab_key2 is set only for the two listed tab labels. tab_key1 is set from currentIndex. Any
     * other value leaves that key unset. For example, currentIndex 1 gives "week_contri".
     */
    override fun trackTabChange(liveID: String, showID: String, tab: String) {
        val trackBean = TrackGiftContributionListTab().apply {
            live_id = liveID
            show_id = showID
            when (tab) {
                "真爱榜" -> tab_key2 = "send_gift"
                "魅力榜" -> tab_key2 = "recv_gift"
            }
            when (currentIndex) {
                0 -> tab_key1 = "day_contri"
                1 -> tab_key1 = "week_contri"
                2 -> tab_key1 = "month_contri"
            }
        }
        Trackers.getInstance().sendTrackData(trackBean)
    }

    /**
     * The skip decision is made here, and children are called with default arguments. A child is
     * skipped only when ignoreTab equals currentTab and its index equals ignoreIndex. For example,
     * with a matching tab and ignoreIndex 2, index 2 is skipped and the others are flagged. With a
     * different tab, every child is flagged.
     */
    override fun refreshExcept(ignoreTab: String, ignoreIndex: Int) {
        for (i in 0 until viewModels.size()) {
            if (ignoreTab != currentTab || i != ignoreIndex) {
                viewModels[i].refreshExcept()
            }
        }
    }
}
