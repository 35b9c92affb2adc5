/*
 * Loads the user's skill cards, merges them with the server's card settings for display, and
 * forwards card deletion and reordering to the server. fetchUserSkillCards starts a two-step
 * chain: it refreshes the user in UserManager, then requests the settings. mergeCardInfos then
 * reads the card list back from that cached user and publishes the merged list through cardInfos.
 * All subscribers observe on the Android main thread, where the synchronous setValue calls are
 * allowed.
 */
package com.quavatro.cyvozo.user.skill.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.business.user.entity.UserResultModel
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.user.skill.SkillNetmanager
import com.quavatro.cyvozo.user.skill.model.entity.SkillCardSettingModel
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

class SkillCertificationViewModel : ViewModel() {

    private val cardInfosLiveData = MutableLiveData<List<CardInfo>>()

    val cardInfos: MutableLiveData<List<CardInfo>>
        get() = cardInfosLiveData

    private val deletedCardIdLiveData = MutableLiveData<Int>()

    val deletedCardId: MutableLiveData<Int>
        get() = deletedCardIdLiveData

    fun fetchUserSkillCards() {
        // The map step turns a missing handler, entity or user into null, so the subscriber gives
        // all of these the same failure toast.
        SkillNetmanager.fetchUserInfo().map(Func1 { response: Any? ->
            val responseHandler = response as ModelResponseHandler<UserResultModel>?
            responseHandler?.entity?.user
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { user: UserModel? ->
            if (user == null) {
                ToastManager.getInstance().showToast("获取技能卡信息失败")
                return@Action1
            }
            // The user must be stored before requestCardSettings runs, because the merge reads the
            // card list from this cached user and not from the response.
            UserManager.ins().updateUser(user)
            requestCardSettings()
        }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

    private fun requestCardSettings() {
        SkillNetmanager.getSkillCardSetting().observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { response: Any? ->
            val modelResponseHandler: ModelResponseHandler<SkillCardSettingModel>? =
                response as ModelResponseHandler<SkillCardSettingModel>?
            val settingModel = modelResponseHandler?.entity?.data
            if (settingModel == null) {
                ToastManager.getInstance().showToast("获取技能卡配置失败")
                return@Action1
            }
            // 读到这里可以去UserManager本地缓存的UserModel获取用户数据了
            mergeCardInfos(UserManager.ins().userModel?.skillCardInfo?.cardInfos as MutableList<CardInfo>?, settingModel)
        }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

    /**
     * Appends each setting card whose id is not yet among the user's cards, keeping the user's
     * cards first and in their own order; for example, user ids [1, 3] and setting ids [1, 2, 3]
     * give [1, 3, 2]. When userCards is non-null, the additions go into that same list object, so
     * the list reached through the cached user model grows too.
     */
    private fun mergeCardInfos(userCards: MutableList<CardInfo>?, settingCards: List<CardInfo>?) {
        if (settingCards == null) {
            ToastManager.getInstance().showToast("技能卡配置为空")
            // 没有配置的时候，至少返回用户个人卡片
            cardInfosLiveData.setValue(userCards)
            return
        }

        val result = userCards ?: ArrayList<CardInfo>()
        settingCards.forEach { settingCard ->
            val exists = result.any { it.id == settingCard.id }
            if (!exists) {
                result.add(settingCard)
            }
        }
        cardInfosLiveData.setValue(result)
    }

    fun deleteCard(index: Int?, cardId: Int?) {
        // The server is told the index, while observers receive cardId, and only after the entity
        // reports success; a null handler or entity counts as failure.
        SkillNetmanager.deleteSkillCard(index).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { response ->
            val modelResponseHandler = response as ModelResponseHandler<BaseModel?>?
            val deleteModel = modelResponseHandler?.entity
            if (deleteModel?.isSuccess != true) {
                ToastManager.getInstance().showToast("删除失败")
                return@Action1
            }
            deletedCardIdLiveData.setValue(cardId)
        }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

    fun saveCardInfos(cardInfos: List<CardInfo>?) {
        val json = GsonUtils.toJson(cardInfos)
        // A successful reply is ignored, so callers get no confirmation that the new order was
        // stored.
        SkillNetmanager.sortSkillCards(json).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { _: Any? -> }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

}
