/*
 * Owns five LiveData sources for the mine page and exposes an observe and remove pair for each.
 * Observers are added with observeForever, so they are not tied to any lifecycle, and every
 * observe call needs a matching remove. The album, exchange and hall center sources start fetching
 * when their first observer arrives and cancel when the last one is removed. No observers are
 * removed in this class, so callers must remove them themselves.
 */
package com.quavatro.cyvozo.business.user.account.ui.viewmodel

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel
import com.quavatro.cyvozo.common.plugin.model.UserModel

class MineViewModel : ViewModel() {
    private val userLiveData = UserLiveData()
    private val exchangeLiveData = ExchangeLiveData()
    private val relationLiveData = RelationLiveData()
    private val albumLiveData = AlbumLiveData()
    private val hallCenterLiveData = HallCenterLiveData()

    fun observeUser(observer: Observer<UserModel?>) {
        userLiveData.observeForever(observer)
    }

    fun removeUserObserver(observer: Observer<UserModel?>) {
        userLiveData.removeObserver(observer)
    }

    fun observeExchange(observer: Observer<Boolean?>) {
        exchangeLiveData.observeForever(observer)
    }

    fun removeExchangeObserver(observer: Observer<Boolean?>) {
        exchangeLiveData.removeObserver(observer)
    }

    fun observeRelation(observer: Observer<UserNumrelationsModel?>) {
        relationLiveData.observeForever(observer)
    }

    fun removeRelationObserver(observer: Observer<UserNumrelationsModel?>) {
        relationLiveData.removeObserver(observer)
    }

    fun observeAlbum(observer: Observer<String?>) {
        albumLiveData.observeForever(observer)
    }

    fun removeAlbumObserver(observer: Observer<String?>) {
        albumLiveData.removeObserver(observer)
    }

    /**
     * Unlike the other observers, this one takes a non-null Boolean, which matches
     * HallCenterLiveData's type.
     */
    fun observeHallCenter(observer: Observer<Boolean>) {
        hallCenterLiveData.observeForever(observer)
    }

    fun removeHallCenterObserver(observer: Observer<Boolean>) {
        hallCenterLiveData.removeObserver(observer)
    }
}
