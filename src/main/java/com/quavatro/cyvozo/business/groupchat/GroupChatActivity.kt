/*
 * Hosts the group chat fragment for the group id passed in the launch intent, and shows permission
 * dialogs when camera or storage access is denied. start puts the id under group_id and onCreate
 * reads it back. The fragment gets that id as an argument only on a first launch. Its back
 * callback is wired to onBackPressed on every creation.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.utils.showToast

@ActivityConfig(swipeBack = true, translucent = true, fullScreen = true)
class GroupChatActivity : CyvoZoBaseActivity(), InkePermission.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat)

        // A missing extra reads as 0, which falls into the non-positive check below.
        val groupId = intent.getIntExtra("group_id", 0)
        if (groupId <= 0) {
            showToast("")
            onBackPressed()
        }
        // After recreation the restored chat fragment is reused and only needs its back callback again.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentLayout) as? GroupChatFragment
        val fragment = restored ?: GroupChatFragment()
        if (restored == null) fragment.arguments = Bundle().also { it.putInt("group_id", groupId) }
        fragment.setBackCallback {
            onBackPressed()
        }
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        if (restored == null) supportFragmentManager.beginTransaction().add(findViewById<FragmentContainerView>(R.id.fragmentLayout).id, fragment).commitAllowingStateLoss()
    }

    /**
     * Granted permissions need no handling here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {}

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        if (perms == null)
            return
        // Only the first denied permission is checked, against the first entry of the camera and
        // storage permission groups; any other permission gets no dialog.
        if (perms.isNotEmpty()) {
            if (perms[0] == PermissionHelper.cameraPermission[0]) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraTip(this), "", false)
            } else if (perms[0] == PermissionHelper.storagePermission[0]) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.buildStorageTip(), "", false)
            }
        }
    }

    companion object {
        fun start(context: Context, groupId: Int) {
            val intent = Intent(context, GroupChatActivity::class.java)
            intent.putExtra("group_id", groupId)
            ActivityLauncher.start(context, intent)
        }
    }
}
