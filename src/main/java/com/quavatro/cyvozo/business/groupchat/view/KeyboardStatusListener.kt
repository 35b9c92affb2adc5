/*
 * Receives soft-keyboard shown events with the keyboard height, and hidden events.
 */
package com.quavatro.cyvozo.business.groupchat.view

internal interface KeyboardStatusListener {

    /**
     * 软键盘弹出
     */
    fun onKeyboardShown(keyboardHeight: Float)

    /**
     * 软键盘收起
     */
    fun onKeyboardHidden()

}
