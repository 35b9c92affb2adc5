/*
 * Requests one page of the accompany play list and publishes its info to a LiveData on the main
 * thread. The request entity carries its path in an annotation and HttpRequester sends it.
 * PlayListResultMapper then unwraps a successful body, or shows the error as a toast and yields
 * null. doOnNext publishes only non-null values, and stream errors end in DefaultSubscriber with a
 * fixed message.
 */
package com.quavatro.cyvozo.business.main.discover.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.mechanism.http.HttpRequester
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.DefaultSubscriber
import com.quavatro.cyvozo.network.http.param.ParamEntity
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

class DiscoverViewModel : ViewModel() {

    val playListInfo = MutableLiveData<UnionPlayListData.UnionPlayListInfo>()

    fun loadPlayList(
        offset: String,
        pageSize: Int,
        tid: Int
    ) {
        val request = DiscoverListReqParam(
            offset = offset,
            pagesize = pageSize,
            top_id = tid
        )
        HttpRequester.request(request, ModelHttpResponse(UnionPlayListData::class.java), null, 0)
            .map(PlayListResultMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Action1 {
                // A failed page leaves the previous value in place, so observers get no new
                // emission rather than an empty result.
                if (it != null) {
                    playListInfo.value = it
                }
            })
            .subscribe(DefaultSubscriber("发现列表错误"))
    }

    @UrlBuilder.RequestInfo(builder = InkeDefineUrlBuilder::class, path = "App_HOST/api/guild/all_accompany_list")
    private data class DiscoverListReqParam(
        var offset: String = "0",
        var pagesize: Int = 10,
        var top_id: Int = 0
    ) : ParamEntity()

    private object PlayListResultMapper : Func1<ModelHttpResponse<UnionPlayListData>, UnionPlayListData.UnionPlayListInfo?> {
        override fun call(
            it: ModelHttpResponse<UnionPlayListData>?
        ): UnionPlayListData.UnionPlayListInfo? {
            // Any of four conditions counts as failure: no response, a non-success flag, a missing
            // entity, or missing data. A response marked successful but with null data still shows
            // errorMsg.
            if (it == null || !it.isSuccess || it.resultEntity == null || it.resultEntity.data == null) {
                ToastUtils.show(if (it == null) "未知错误" else it.errorMsg)
                return null
            }
            return it.resultEntity.data
        }
    }
}
