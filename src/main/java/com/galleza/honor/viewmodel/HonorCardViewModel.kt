/*
 * Holds honor card state for one viewed user: the full card list and a display list, both exposed
 * through LiveData. setUserId must come before loadShowCardData. That load first stores all cards,
 * then fetches the personal card and pads it with placeholders and a footer when the viewer is
 * that user. updateCardShowStatus reports through its own LiveData. The companion keeps one shared
 * instance until clearInstance.
 */
package com.galleza.honor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.api.HonorCardRepository
import com.galleza.honor.model.AllHonorCard
import com.galleza.honor.model.HonorCardModel
import com.galleza.honor.model.PersonalHonorCard
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap

class HonorCardViewModel : ViewModel() {
    /**
     * Stays 0 until setUserId; every request and isSelf read it.
     */
    private var userId: Int = 0
    private val tag = "HonorCardViewModel"
    /**
     * Starts empty, so hasCards is false before a load succeeds.
     */
    private var allCards = AllHonorCard(arrayListOf<HonorCardModel>())
    /**
     * This one instance fills every empty slot, so the list can hold the same object several
     * times.
     */
    private val placeholderCard = HonorCardModel(0, HonorCardConfig.HonorCardTypeConstants.placeholderType(), "", 0, null, 0, "", "", HonorCardConfig.HonorCardTypeConstants.placeholderItemType())
    private val footerCard = HonorCardModel(0, HonorCardConfig.HonorCardTypeConstants.footerType(), "", 0, null, 0, "", "", HonorCardConfig.HonorCardTypeConstants.footerItemType())
    private val cardData = MutableLiveData<CardLiveData>()
    private val updateStatus = MutableLiveData<UpdateCardLiveData>()
    fun getCardData() = cardData
    fun getUpdateStatus() = updateStatus
    /**
     * @param userID 点击的人的id
     * */
    fun setUserId(userID: Int) {
        this.userId = userID
    }

    fun getUserId() = userId

    /**
     * 加载个人中心 卡片列表数据
     * */
    fun loadShowCardData() {
        HonorCardRepository.instance.fetchAllCards(userId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { r ->
                    allCards = r.data
                    // allCards is replaced before this request, so a failure here keeps the new
                    // full list; a failed first request skips it.
                    HonorCardRepository.instance.fetchPersonalCard(userId, if (UserManager.ins().getUid() == userId) 1 else 2)
                }
                .subscribe({ result ->
                    cardData.value = CardLiveData(isSelf(), addPlaceholders(result.data), "")
                }, { e ->
                    AppLogger.e(tag, "getShowCardData() 请求失败: ${e.message}")
                    // The error text defaults to error when the exception has no message.
                    cardData.value = CardLiveData(isSelf(), null, e.message
                            ?: "error")
                })
    }

    /**
     * 当前userId 是不是 本人id
     * */
    fun isSelf(): Boolean {
        return UserManager.ins().getUid() == userId
    }

    /**
     * 给自己添加占位卡
     * */
    private fun addPlaceholders(card: PersonalHonorCard): PersonalHonorCard {
        // Sorting ascending by index lets each position be compared with the index of the card
        // sitting there.
        card.cardData.sortWith(IndexComparator)
        // Other viewers get the sorted list with no padding.
        if (isSelf()) {
            // Indexes [1, 3]: i=0 inserts before 1, i=2 inserts before 3, giving four slots; an
            // empty list gets four appended placeholders.
            for (i in 0..3) {
                if (i < card.cardData.size) {
                    if (i < card.cardData[i].index) {
                        card.cardData.add(i, placeholderCard)
                    }
                } else {
                    card.cardData.add(placeholderCard)
                }
            }
            card.cardData.add(footerCard)
        }
        return card
    }

    /**
     * 我是否有获得卡
     * */
    fun hasCards(): Boolean {
        return allCards.cardData.isNotEmpty()
    }


    /**
     * 修改 卡片的定位index 和 是否显示2个字段
     * */
    fun updateCardShowStatus(upState: Int, upIndex: Int) {
        // Reports true with the response message whenever the request emits; errors report false
        // with the exception text.
        HonorCardRepository.instance.updateDisplay(userId, upState, upIndex)
                .subscribe({ result ->
                    updateStatus.value = UpdateCardLiveData(true, result.message)
                }, { e ->
                    AppLogger.e(tag, "updateCardShowStatus() 请求失败: ${e.message}")
                    updateStatus.value = UpdateCardLiveData(false, e.message
                            ?: "error")
                })
    }
    /**
     * 我获得的 所有的卡片
     * */
    fun getAllCards(): ArrayList<HonorCardModel> {
        return allCards.cardData
    }

    /**
     * 排序index
     * */
    private object IndexComparator : Comparator<HonorCardModel> {
        override fun compare(o1: HonorCardModel, o2: HonorCardModel): Int {
            return if (o1.index < o2.index) -1 else 1
        }
    }

    companion object Factory {
        private var instances: HashMap<String, HonorCardViewModel>? = null
        fun getInstance(): HonorCardViewModel {
            // The first call creates and stores the instance; later calls return it until
            // clearInstance nulls the map.
            if (instances == null) {
                instances = HashMap(2)
                val viewModel = HonorCardViewModel()
                instances!![HonorCardViewModel::class.java.name] = viewModel
                return viewModel
            } else {
                return instances!![HonorCardViewModel::class.java.name]!!
            }
        }

        fun clearInstance() {
            instances?.clear()
            instances = null
        }
    }
}
