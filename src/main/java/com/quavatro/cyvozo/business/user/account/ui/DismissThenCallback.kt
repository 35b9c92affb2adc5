/*
 * Wraps a string callback so each call first dismisses the bottom sheet dialog, then forwards the
 * value.
 */
package com.quavatro.cyvozo.business.user.account.ui

import com.galleza.common.ui.dialog.IkBottomSheetDialog

class DismissThenCallback(
    private val dialog: IkBottomSheetDialog,
    private val callback: (String) -> Unit
) : (String) -> Unit {

    override fun invoke(value: String) {
        dialog.dismiss()
        callback.invoke(value)
    }
}
