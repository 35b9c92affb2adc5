/*
 * Shows the medal screen inside a navigation graph, using data handed over through an
 * activity-scoped MedalExtraViewModel. That data is the value PrivilegeActivity stored from its
 * "medal_list" intent extra. It is wrapped in a ViewParam and passed to a UserVerifyView, which is
 * placed in the shared content container.
 */
package com.quavatro.cyvozo.user.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.user.portrait.view.UserVerifyView
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.user.privilege.data.MedalExtraViewModel

class MedalFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_common_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setTitle("我的勋章")
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setNavListener(MedalNavBackListener)
        // The view model is scoped to the activity, not this fragment, so this is the same
        // instance PrivilegeActivity filled in onCreate.
        val viewModel = ViewModelProviders.of(activity!!).get(MedalExtraViewModel::class.java)
        val param = ViewParam()
        // Whatever the activity stored is passed on here as it is, including null when the launch
        // sent no list.
        param.data = viewModel.getExtra()
        requireView().findViewById<FrameLayout>(R.id.content).addView(UserVerifyView(context, param))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object MedalNavBackListener : View.OnClickListener {
        override fun onClick(view: View) {
            Navigation.findNavController(view).navigateUp()
        }
    }
}
