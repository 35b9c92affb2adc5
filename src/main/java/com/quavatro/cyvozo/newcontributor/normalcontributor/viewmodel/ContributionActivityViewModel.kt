/*
 * Routes calls from the activity to list view models kept by index. refreshCurrent and
 * trackTabChange go only to the one at currentIndex and do nothing when no model is registered
 * there. refreshExcept passes its arguments on to each registered entry.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

import android.util.SparseArray

class ContributionActivityViewModel : ContributionBaseViewModel() {

    /**
     * Keyed by registration index. Registering again at the same index replaces the earlier model.
     */
    private val viewModels = SparseArray<ContributionBaseViewModel>(2)

    var liveId: String = ""

    var showId: String = ""

    var tab = ""

    var position = -1

    var currentIndex = 0

    fun registerViewModel(index: Int, viewModel: ContributionBaseViewModel) {
        viewModels.put(index, viewModel)
    }

    override fun refreshCurrent() {
        val viewModel = viewModels[currentIndex]
        viewModel?.refreshCurrent()
    }

    override fun trackTabChange(liveID: String, showID: String, tab: String) {
        val viewModel = viewModels[currentIndex]
        viewModel?.trackTabChange(liveID, showID, tab)
    }

    override fun refreshExcept(ignoreTab: String, ignoreIndex: Int) {
        for (i in 0 until viewModels.size()) {
            val viewModel = viewModels[i]
            viewModel.refreshExcept(ignoreTab, ignoreIndex)
        }
    }
}
