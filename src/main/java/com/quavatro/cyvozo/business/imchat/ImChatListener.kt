/*
 * Nests a callback type that receives possibly null message JSON and relationship-change entities.
 */
package com.quavatro.cyvozo.business.imchat

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity

interface ImChatListener {

    interface Callback2 {
        fun onMessageReceived(json: String?)
        fun onRelationshipChanged(entity: UserRelationshipEntity)
    }

}
