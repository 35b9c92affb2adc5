/*
 * Shows the user's portrait-frame screen inside a navigation graph. The screen inflates the shared
 * fragment_common_child layout, sets the title bar, and adds a UserPortraitFrameView to the
 * content container.
 */
package com.quavatro.cyvozo.user.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.user.portrait.view.UserPortraitFrameView

class HeadFrameFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_common_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setTitle("我的头像框")
        // The companion object is a stateless listener, so a single instance can serve every
        // fragment instance.
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setNavListener(HeadFrameNavBackListener)
        // The frame view is built in code and added to the content FrameLayout, so the shared
        // layout needs no screen-specific child.
        requireView().findViewById<FrameLayout>(R.id.content).addView(UserPortraitFrameView(context))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object HeadFrameNavBackListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The controller is found from the clicked view, so the listener needs no reference to
            // the fragment.
            Navigation.findNavController(view).navigateUp()
        }
    }
}
