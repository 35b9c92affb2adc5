/*
 * A process-wide singleton holding a Boolean LiveData that code can share to signal a refresh.
 */
package com.quavatro.cyvozo.business.main.discover

import androidx.lifecycle.MutableLiveData

object DiscoverStateHolder {
    val refreshLiveData = MutableLiveData<Boolean>()
}
