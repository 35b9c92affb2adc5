/*
 * Screen with a back button and a ViewPager of two tabs, backed by RoomFragmentAdapter. It is
 * opened through Launcher.start. onCreate inflates the layout, wires the back button, gives the
 * pager its adapter, then binds the ViewPagerTabs to that pager.
 */
package com.quavatro.cyvozo.business.user.room

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launch.ActivityLauncher

@ActivityConfig(immersive = true,translucent = true,hideTitle = true)
class MineRoomsActivity : CyvoZoBaseActivity() {

    companion object Launcher{
        /**
         * This builds an explicit intent with no extras, so the screen always opens on the default
         * pager page.
         */
        fun start(context: Context) {
            val intent = Intent(context, MineRoomsActivity::class.java)
            ActivityLauncher.start(context,intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_rooms)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            // A second tap in quick succession is ignored, so one double tap cannot trigger two
            // back navigations.
            if (ClickUtils.isFastDoubleClick(it)) {
                return@setOnClickListener
            }
            onBackPressed()
        }
        // The pager's fragments are owned by the activity's supportFragmentManager.
        findViewById<ViewPager>(R.id.view_pager).adapter = RoomFragmentAdapter(supportFragmentManager)
        findViewById<ViewPagerTabs>(R.id.pager_tabs).setSidePadding(28)
        findViewById<ViewPagerTabs>(R.id.pager_tabs).setViewPager(findViewById(R.id.view_pager))
    }

}
