/*
 * Click handler that opens the activity's edit dialog for one labelled item key, paired with a
 * field setter.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.view.View
import com.quavatro.cyvozo.business.user.account.constant.ItemKey
import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam

class ItemClickListener(
    private val holder: UserInfoEditNewActivity.InfoHolder,
    private val label: String,
    private val key: ItemKey,
    private val updater: (UserInfoEditParam, String) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Each text given to the lambda yields a fresh UserInfoEditParam, returned to
        // showEditDialog, on which only the updater writes.
        holder.activity.showEditDialog(label, key) { text ->
            UserInfoEditParam().apply { updater.invoke(this, text) }
        }
    }
}
