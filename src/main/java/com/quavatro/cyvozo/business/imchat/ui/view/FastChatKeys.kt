package com.quavatro.cyvozo.business.imchat.ui.view

import com.quavatro.cyvozo.mechanism.user.UserManager

object FastChatKeys {

    /**
     * Both keys are built once, on first access to this object, from the user id at that moment.
     * They do not follow later changes of the id.
     */
    private val textKey = "${UserManager.ins().userId}_key_fast_chat_text"
    private val firstKey = "${UserManager.ins().userId}_key_fast_chat_first"

    fun getTextKey(): String {
        return textKey
    }

    fun getFirstKey(): String {
        return firstKey
    }

}
