/*
 * Fetches the fans list in pages, delivers the results to the attached Callback2 on the Android
 * main thread, and posts switch changes. Each callback reads the view when the response arrives,
 * so results are dropped while no view is attached. The two load methods share the paging state:
 * page counts the items received so far and is sent as the next start offset, while total holds
 * the server's count.
 */
package com.quavatro.cyvozo.business.main.notification.presenter

import com.quavatro.cyvozo.business.main.notification.NotifyView
import com.quavatro.cyvozo.business.main.notification.model.NotifyApi
import com.quavatro.cyvozo.business.main.notification.model.NotifyUserList
import com.quavatro.cyvozo.business.main.notification.model.SwitchNotify
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse

class NotifyFansPresenter {
    private var view: NotifyView.Callback2? = null
    private var total = 0
    private var pageSize = 20
    var page = 0

    fun attachView(view: NotifyView.Callback2) {
        this.view = view
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    /**
     * For example, with a total of 45 and pages of 20, 20 and 5, page goes 20, 40, 45, and hasMore
     * turns false only at 45.
     */
    fun hasMore(): Boolean {
        return total > page
    }

    fun loadFirstPage() {
        // Resetting the offset lets a refresh start over, and showUsers then replaces the list
        // instead of appending to it.
        page = 0
        NotifyApi.fetchNotifyList(page, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : rx.functions.Action1<ModelHttpResponse<NotifyUserList>> {
                    override fun call(t: ModelHttpResponse<NotifyUserList>) {
                        t.let {
                            if (!it.success) {
                                getView()?.showError(it.errorMessage ?: "请求失败")
                            } else if(it.getResultEntity() == null) {
                                getView()?.showError(it.errorMessage ?: "请求失败")
                            } else {
                                getView()?.showUsers(it.getResultEntity()?.getUsers())
                                setTotal(it.getResultEntity()?.getTotal() ?: 0)
                                // Advancing by the returned size instead of pageSize keeps the
                                // offset right when a page comes back short; an empty page leaves
                                // it unchanged.
                                page += (it.getResultEntity()?.getUsers()?.size ?: 0)
                            }
                        }
                    }
                })
    }

    /**
     * Uses the current offset without checking hasMore; a failed response leaves page unchanged,
     * so calling again requests the same range.
     */
    fun loadNextPage() {
        NotifyApi.fetchNotifyList(page, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : rx.functions.Action1<ModelHttpResponse<NotifyUserList>> {
                    override fun call(t: ModelHttpResponse<NotifyUserList>) {
                        t.let {
                            if (!it.success) {
                                getView()?.showError(it.errorMessage ?: "请求失败")
                            } else if(it.getResultEntity() == null) {
                                getView()?.showError(it.errorMessage ?: "请求失败")
                            } else {
                                getView()?.appendUsers(it.getResultEntity()?.getUsers())
                                setTotal(it.getResultEntity()?.getTotal() ?: 0)
                                page += (it.getResultEntity()?.getUsers()?.size ?: 0)
                            }
                        }
                    }
                })
    }

    fun updateSwitch(targetUid: Int, on: Boolean) {
        NotifyApi.postSwitch(targetUid, on)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : rx.functions.Action1<ModelHttpResponse<SwitchNotify>> {
                    override fun call(t: ModelHttpResponse<SwitchNotify>) {
                        t.let {
                            if (!it.success) {
                                getView()?.showSwitchResult(false, it.errorMessage ?: "请求失败")
                            } else if(it.getResultEntity() == null) {
                                getView()?.showSwitchResult(false, it.errorMessage ?: "请求失败")
                            } else {
                                // When a body is present, the server's own isSuccess and error_msg
                                // decide the reported outcome, and the fallback text fills in only
                                // a missing message.
                                getView()?.showSwitchResult(it.getResultEntity().isSuccess, it.getResultEntity().error_msg ?: "请求失败")
                            }
                        }
                    }
                })
    }

    fun getView() = view
}
