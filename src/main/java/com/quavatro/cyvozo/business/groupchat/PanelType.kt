/*
 * Lists the panel states: no panel, the keyboard, or the emoji panel.
 */
package com.quavatro.cyvozo.business.groupchat

enum class PanelType {
    NONE,
    KEYBOARD,
    EMOJI;
}
