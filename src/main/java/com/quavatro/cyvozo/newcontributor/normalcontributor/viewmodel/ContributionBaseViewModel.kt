/*
 * Common base for the contribution view models. Its three hooks are no-ops, so each subclass
 * overrides only the ones it handles.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

import androidx.lifecycle.ViewModel

abstract class ContributionBaseViewModel : ViewModel() {
    open fun refreshCurrent() {

    }

    open fun refreshExcept(ignoreTab: String = "", ignoreIndex: Int = -1) {

    }

    open fun trackTabChange(liveID: String, showID: String, tab: String) {

    }
}
