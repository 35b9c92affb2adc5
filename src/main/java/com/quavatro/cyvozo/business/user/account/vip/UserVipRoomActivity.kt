/*
 * Screen with a title bar whose back button finishes it. It hosts a VIPRoomFragment that receives
 * the launch extras, including the uid set by launch.
 */
package com.quavatro.cyvozo.business.user.account.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.user.room.VIPRoomFragment
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher

/**
 * VIP 房间：uid 这位用户创建的房间和他有 VIP 等级的房间（VIPRoomFragment 的列表）。
 */
class UserVipRoomActivity : CyvoZoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_vip_room)
        val titleBar = findViewById<IkTitleBar>(R.id.vip_room_title_bar)
        titleBar.setTitle("VIP房间")
        titleBar.setNavListener(View.OnClickListener { finish() })
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            // The fragment's arguments are the intent's extras, which is how the "uid" extra
            // reaches it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.vip_room_content, VIPRoomFragment().apply { arguments = intent.extras })
                .commitAllowingStateLoss()
        }
    }

    companion object {
        fun launch(context: Context?, uid: Int) {
            // A null context launches nothing.
            context ?: return
            val intent = Intent(context, UserVipRoomActivity::class.java)
            // Put under "uid", the key the hosted fragment's arguments carry over from the intent.
            intent.putExtra("uid", uid)
            ActivityLauncher.startActivity(context, intent)
        }
    }
}
