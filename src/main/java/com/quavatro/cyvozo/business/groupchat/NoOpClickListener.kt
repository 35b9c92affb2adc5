/*
 * A dialog button listener that ignores clicks, used for the photo menu's cancel button.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
