/*
 * Supplies the option view to the bottom sheet, rebuilding its layout through onViewHidden on
 * every getView.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.view.View
import com.galleza.common.ui.dialog.IkBottomSheetDialog

class OptionViewProvider(private val optionView: UserInfoOptionView) : IkBottomSheetDialog.ViewProvider {

    override fun getView(): View = optionView.apply {
        this.onViewHidden()
    }
}
