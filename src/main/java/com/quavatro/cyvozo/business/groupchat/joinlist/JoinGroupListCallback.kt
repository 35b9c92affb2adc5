/*
 * Receives the result of loading a join-group list, which may be null.
 */
package com.quavatro.cyvozo.business.groupchat.joinlist

import com.quavatro.cyvozo.business.groupchat.bean.JoinGroupListBean

interface JoinGroupListCallback {
    fun onLoaded(joinGroupListBean: JoinGroupListBean?)
}
