/*
 * Loads the joined-group list from JoinGroupRemoteSource and hands the result to the view
 * callback, which may be null, so every callback call is null-guarded.
 */
package com.quavatro.cyvozo.business.groupchat.join

import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean
import com.quavatro.cyvozo.business.groupchat.joinlist.JoinGroupListCallback
import com.quavatro.cyvozo.business.groupchat.joinlist.JoinGroupListSource
import io.reactivex.functions.Consumer

class JoinGroupPresenter(private val view: JoinGroupListCallback?) {

    private var dataSource: JoinGroupListSource? = JoinGroupRemoteSource()

    fun getView(): JoinGroupListCallback? {
        return view
    }

    fun loadJoinGroups() {
        dataSource?.getJoinGroupList()?.subscribe(Consumer<JoinGroupListBean> {
            getView()?.onLoaded(it)
        }, Consumer<Throwable> {
            // On failure the view still gets onLoaded with null and the error message is toasted;
            // no scheduler is set here, so both callbacks run on whichever thread the source
            // delivers on.
            getView()?.onLoaded(null)
            ToastUtils.show(it.message)
        })
    }
}
