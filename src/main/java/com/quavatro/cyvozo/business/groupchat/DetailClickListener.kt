/*
 * Opens the group info screen for the view model's group when clicked, and finishes the hosting
 * activity if that screen reports 1111.
 */
package com.quavatro.cyvozo.business.groupchat

import android.view.View
import com.quavatro.cyvozo.business.groupchat.detail.GroupInfoActivity

internal class DetailClickListener(val fragment: GroupChatFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.run {
            GroupInfoActivity.startForResult(this, fragment.viewModel.groupId) {
                if (it == 1111) {
                    fragment.activity?.finish()
                }
            }
        }
    }
}
