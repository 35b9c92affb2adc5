/*
 * Hosts the privilege screens and passes the medal list from its launch intent to the fragments
 * through MedalExtraViewModel.
 */
package com.quavatro.cyvozo.user.privilege

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.user.privilege.data.MedalExtraViewModel
import java.util.ArrayList

@ActivityConfig(darkStatusBarText = true, fitsSystemWindows = true, immersive = true)
class PrivilegeActivity : CyvoZoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is stored before setContentView, so anything the layout creates that reads the
        // activity-scoped view model already sees it.
        ViewModelProviders.of(this).get(MedalExtraViewModel::class.java).setExtra(intent.getSerializableExtra("medal_list"))
        setContentView(R.layout.activity_privilege)
    }

    companion object Launcher {
        /**
         * Does nothing when context is null. A null list still starts the activity, and the stored
         * extra is then null.
         */
        fun launch(context: Context?, list: ArrayList<UserModel.VerifyInfo>?) {
            context?.startActivity(Intent(context, PrivilegeActivity::class.java).also {
                // The "medal_list" key must match the one read in onCreate.
                it.putExtra("medal_list", list)
            })
        }
    }
}
