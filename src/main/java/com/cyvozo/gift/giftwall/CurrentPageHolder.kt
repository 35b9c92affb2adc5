/*
 * Process-wide LiveData that carries the index of the selected gift-wall page.
 */
package com.cyvozo.gift.giftwall

import androidx.lifecycle.MutableLiveData

object CurrentPageHolder {
    val pageLiveData = MutableLiveData<Int>()
}
