/*
 * Shows the privilege menu, the start of the flow, with three rows that each open a sub-screen
 * through nav-graph actions. Each row has a stateless listener in the companion object. Those
 * listeners find the NavController from the clicked view and ignore rapid repeat taps.
 */
package com.quavatro.cyvozo.user.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils

class PrivilegeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privilege, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setNavListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Back here goes through the activity's back handling rather than navigateUp. On
                // this menu that pops the activity's back stack instead of moving within the
                // graph.
                activity?.onBackPressed()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.item_vehicle).setOnClickListener(VehicleClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.item_head_frame).setOnClickListener(HeadFrameClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.item_medal).setOnClickListener(MedalClickListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listeners hold no fragment reference, so they can be shared objects that outlive any
     * single view.
     */
    companion object {

        private object VehicleClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap that ClickUtils reports as a fast repeat on this view is dropped, so a
                // double tap does not navigate twice.
                if (ClickUtils.isFastDoubleClick(view)) return
                Navigation.findNavController(view).navigate(R.id.action_privilegeFragment_to_vehicleFragment)
            }
        }

        private object HeadFrameClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the same repeat-tap guard as the vehicle row, before the head-frame action
                // runs.
                if (ClickUtils.isFastDoubleClick(view)) return
                Navigation.findNavController(view).navigate(R.id.action_privilegeFragment_to_headFrameFragment)
            }
        }

        private object MedalClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the same repeat-tap guard before the medal action runs. Each row has its
                // own action ID, which must exist in the nav graph from this destination.
                if (ClickUtils.isFastDoubleClick(view)) return
                Navigation.findNavController(view).navigate(R.id.action_privilegeFragment_to_medalFragment)
            }
        }
    }
}
