/*
 * Fetches room tag options and share rules and pushes room tag updates through the audio live API.
 * Each call creates the service and applies ResultTransformer; fetches map to plain values, while
 * the update subscribes itself, so callers get no stream and see outcomes only through toasts and
 * logs.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomTagOption
import com.quavatro.cyvozo.common.plugin.model.RoomTag
import io.reactivex.Observable

object LiveRepository {
    /**
     * Request body for updateLive; the annotated names are the JSON keys Gson writes.
     */
    data class UpdateWrapper(
            @SerializedName("update_arr")
            val flags: ArrayList<Int>,
            @SerializedName("room_tag")
            val tag: String,
            @SerializedName("id")
            val id: String
    ) : ProguardKeep

    fun getOptionTags(): Observable<RoomTagOption> =
            ApiServiceCreator.create(AudioLiveApi::class.java).fetchLocations()
                    .compose(ResultTransformer())
                    .map(OptionTagMapper)

    fun updateRoomTag(id: String, tag: RoomTag, showToast: Boolean) {
        // Sends the single flag 101 together with the tag serialized to a JSON string, so the tag
        // travels as nested text.
        val flags = arrayListOf(101)
        val label = Gson().toJson(tag)
        val wrapper = UpdateWrapper(flags, label, id)

        ApiServiceCreator.create(AudioLiveApi::class.java).updateLive(wrapper)
                .compose(ResultTransformer())
                .subscribe(
                        UpdateSuccessConsumer(showToast),
                        UpdateErrorConsumer(showToast)
                )
    }

    fun getShareRules(): Observable<String> =
            ApiServiceCreator.create(AudioLiveApi::class.java).fetchShareRules()
                    .compose(ResultTransformer())
                    .map(ShareRulesMapper)
}
