package com.quavatro.cyvozo.business.imchat.ui.view

import com.quavatro.cyvozo.mechanism.user.UserManager

object FastChatKeys {

    /**
     * Both keys read the current user id on each call, so they follow the logged-in user.
     */
    fun getTextKey(): String {
        return "${UserManager.ins().userId}_key_fast_chat_text"
    }

    fun getFirstKey(): String {
        return "${UserManager.ins().userId}_key_fast_chat_first"
    }

}
