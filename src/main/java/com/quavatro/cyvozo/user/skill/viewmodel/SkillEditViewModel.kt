/*
 * Drives editing of one skill card: it pairs the card's property items with the server's setting
 * items, uploads an image, and submits the edited card. loadCardSettings fetches the settings and
 * hands them to fillCardItems, which builds the pairs and also records the demo image URL exposed
 * by demoImage. Results reach observers through LiveData and errors mostly appear as toasts.
 * selectedId is only a holder, written by setSelectedId.
 */
package com.quavatro.cyvozo.user.skill.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.http.UploadHelper
import com.quavatro.cyvozo.mechanism.http.Uploader
import com.quavatro.cyvozo.user.skill.SkillNetmanager
import com.quavatro.cyvozo.user.skill.model.entity.SkillCardSettingModel
import com.quavatro.cyvozo.user.skill.model.entity.SkillPropertyPair
import org.json.JSONException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SkillEditViewModel : ViewModel() {

    // 卡片具体配置
    private val cardItemsLiveData = MutableLiveData<List<SkillPropertyPair>>()

    val cardItems: MutableLiveData<List<SkillPropertyPair>>
        get() = cardItemsLiveData

    private val selectedIdLiveData = MutableLiveData<Int>()

    val selectedId: MutableLiveData<Int>
        get() = selectedIdLiveData

    // 图片上传成功后的url
    private val uploadedUrlLiveData = MutableLiveData<String>()

    val uploadedUrl: MutableLiveData<String>
        get() = uploadedUrlLiveData

    // 技能卡片保存成功后的状态
    private val dmErrorLiveData = MutableLiveData<Int>()

    /**
     * Receives the entity's dm_error value only when saveCard's reply reports success; a failed
     * save shows error_msg instead.
     */
    val dmError: MutableLiveData<Int>
        get() = dmErrorLiveData

    // demo图
    private var demoImageUrl: String? = null

    /**
     * Stays null until fillCardItems finds a setting card with items, and is set then even if no
     * pairs are produced afterwards.
     */
    val demoImage: String?
        get() = demoImageUrl


    fun loadCardSettings(cardInfo: CardInfo?) {
        SkillNetmanager.getSkillCardSetting().observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { response: Any? ->
            val modelResponseHandler: ModelResponseHandler<SkillCardSettingModel>? =
                response as ModelResponseHandler<SkillCardSettingModel>?
            val settingModel = modelResponseHandler?.entity?.data
            if (settingModel == null) {
                ToastManager.getInstance().showToast("获取技能卡配置失败")
                return@Action1
            }
            fillCardItems(cardInfo, settingModel)
        }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

    /**
     * Stops early with a toast when the settings are null, when the card is null or has no items,
     * or when no setting card with the card's id has items.
     */
    private fun fillCardItems(cardInfo: CardInfo?, settingCards: List<CardInfo>?) {
        if (settingCards == null) {
            ToastManager.getInstance().showToast("技能卡配置为空")
            return
        }

        if (cardInfo == null || cardInfo.items.isNullOrEmpty()) {
            ToastManager.getInstance().showToast("此技能卡的信息有误")
            return
        }

        // ID相同的配置有多个时取最后一个
        val settingCard: CardInfo? = settingCards.lastOrNull { settingCard ->
            settingCard.id == cardInfo.id
        }

        val settingItems = settingCard?.items
        if (settingItems.isNullOrEmpty()) {
            ToastManager.getInstance().showToast("此技能卡的配置有误")
            return
        }

        demoImageUrl = settingCard?.demoImage

        val pairs = mutableListOf<SkillPropertyPair>()

        // placeholder代表新添加的技能卡片，应该使用系统配置
        // 不是新添加则使用用户已配置的
        if (cardInfo.isPlaceHolder) {
            // A new card gets one blank item per setting item, carrying only its id and name, so
            // every property starts with no option chosen.
            settingItems.forEach { settingItem ->
                val blankItem = CardInfo.PropertyItem().apply {
                    itemId = settingItem.itemId
                    itemName = settingItem.itemName
                }

                pairs.add(SkillPropertyPair(blankItem, settingItem))
            }
        } else {
            // Output follows the order of settingItems; each takes the first card item with the
            // same itemId, and card items with no matching setting item are dropped. For example,
            // settings [a, b, c] against card items [c, a] give pairs for a and then c.
            settingItems.forEach { settingItem ->
                for (cardItem in cardInfo.items!!) {
                    if (cardItem.itemId == settingItem.itemId) {
                        // Only the first stored option's id is kept, and the options are rebuilt
                        // from the setting's own option objects; the card item inside cardInfo is
                        // changed in place.
                        cardItem.options?.takeIf {
                            it.isNotEmpty()
                        }?.also {
                            // 找到对应的options

                            // 先从array中提取id并缓存
                            val optionId: Int? = cardItem.options?.get(0)?.optionId

                            // 再将options清空
                            cardItem.options = null

                            // If several setting options share that id, the last one wins; if none
                            // matches, options stay null.
                            settingItem.options?.forEach { settingOption ->
                                if (settingOption.optionId == optionId) {
                                    // 最后选中对应的option
                                    cardItem.options = mutableListOf(settingOption)
                                }
                            }
                        }
                        pairs.add(SkillPropertyPair(cardItem, settingItem))

                        break
                    }
                }
            }
        }

        // An empty result leaves any pairs published earlier in place.
        if (pairs.isNotEmpty()) {
            cardItemsLiveData.setValue(pairs)
        }
    }

    fun uploadImage(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }

        UploadHelper.uploadFile(path, object : Uploader.UploadCallback {
            override fun onResponse(code: Int, response: String?) {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // optInt returns 0 when dm_error is absent, so only a present non-zero value or a
                // reply that fails to parse counts as failure here.
                if (jsonObject == null || jsonObject.optInt("dm_error") != 0) {
                    ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail))
                    return
                }

                val url = jsonObject.optString("url")

                // A successful reply without a url publishes nothing and shows no toast.
                if (!url.isNullOrEmpty()) {
                    uploadedUrlLiveData.setValue(url)
                }
            }

            // Transport failures are only logged; no message is shown.
            override fun onFailure(code: Int, response: String?, e: Throwable?) {
                AppLogger.error(
                    "SkillAlbumPreviewViewModel-uploadImage-onFailure:" + code + "-" + response + "-" + e?.toString()
                )
            }
        })
    }

    fun saveCard(cardInfo: CardInfo?) {
        val json = GsonUtils.toJson(cardInfo)
        // Nothing is sent if serialization yields null or an empty string.
        if (json.isNullOrEmpty()) {
            return
        }
        SkillNetmanager.applySkillCard(json).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { response ->
            val modelResponseHandler = response as ModelResponseHandler<BaseModel?>?
            if (modelResponseHandler == null || modelResponseHandler?.entity == null) {
                return@Action1
            }
            if (modelResponseHandler?.entity?.isSuccess == true) {
                dmErrorLiveData.setValue(modelResponseHandler?.entity?.dm_error)
            } else {
                ToastManager.getInstance().showToast(modelResponseHandler?.entity?.error_msg)
            }
        }, Action1 {
            ToastManager.getInstance().showToast("网络较差，请稍后再试")
        })
    }

    fun setSelectedId(id: Int?) {
        // LiveData.setValue must be called on the main thread, so callers must be on it.
        selectedIdLiveData.setValue(id)
    }

}
