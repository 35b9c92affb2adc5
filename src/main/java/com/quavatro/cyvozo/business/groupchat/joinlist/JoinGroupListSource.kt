/*
 * Supplies the join-group list as an RxJava Observable that callers subscribe to.
 */
package com.quavatro.cyvozo.business.groupchat.joinlist

import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean

import io.reactivex.Observable

interface JoinGroupListSource {

    fun getJoinGroupList(): Observable<JoinGroupListBean>
}
