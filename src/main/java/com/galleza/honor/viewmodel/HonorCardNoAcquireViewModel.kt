/*
 * Loads a user's honor cards and publishes the list as LiveData. loadCards fetches through the
 * repository, moves the response to the main thread, then either posts the card list or shows the
 * server message as a toast. Stream errors also end in a toast, through one shared consumer.
 */
package com.galleza.honor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.honor.api.HonorCardRepository
import com.galleza.honor.model.HonorCardModel
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class HonorCardNoAcquireViewModel : ViewModel() {
    private val cards = MutableLiveData<List<HonorCardModel>>()

    fun getCards() = cards

    fun loadCards(userId: Int?) {
        // A null id skips the request, so the LiveData keeps its last value.
        if (userId == null) return
        HonorCardRepository.instance
                .fetchAllCards(userId, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.success()) {
                        cards.value = result.data.cardData
                    } else {
                        ToastManager.show("${result.message}")
                    }
                }, ErrorToastAction)
    }

    /**
     * Stateless, so a single object serves every subscription; a null message is shown as the text
     * null.
     */
    private object ErrorToastAction : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastManager.show("${t.message}")
        }
    }
}
