/*
 * Shows the vehicle screen as a two-tab pager with a title-bar action that opens the vehicle
 * history. The title bar's back action moves up the navigation graph. The tabs are bound to the
 * pager after it gets its adapter.
 */
package com.quavatro.cyvozo.user.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.navigation.Navigation
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.user.skill.widget.IkUIViewPager

class VehicleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vehicle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setNavListener(VehicleNavBackListener)
        requireView().findViewById<IkTitleBar>(R.id.title_bar).setActionText("获得记录", VehicleHistoryClickListener)
        // The adapter uses childFragmentManager, so the page fragments are nested in this fragment
        // and follow its lifecycle.
        requireView().findViewById<IkUIViewPager>(R.id.view_pager).setAdapter(VehiclePageAdapter(childFragmentManager))
        // Binding comes after setAdapter, so the tabs attach to a pager that already has its pages
        // and titles.
        requireView().findViewById<ViewPagerTabs>(R.id.tabs).setViewPager(requireView().findViewById<IkUIViewPager>(R.id.view_pager))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The page count and titles come from tabTitles, so the list controls how many pages exist.
     */
    class VehiclePageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val tabTitles = listOf("使用中", "未使用")

        override fun getItem(position: Int): Fragment {
            // Only position 0 gets VehicleUsedFragment. Every other position, including any tab
            // added to tabTitles, gets a new VehicleListFragment.
            return if (position == 0) VehicleUsedFragment.newInstance() else VehicleListFragment.newInstance()
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Position must be below tabTitles.size. The pager keeps it in that range because
            // getCount returns that size.
            return tabTitles[position]
        }
    }

    companion object VehicleNavBackListener : View.OnClickListener {
        override fun onClick(view: View) {
            Navigation.findNavController(view).navigateUp()
        }
    }

    object VehicleHistoryClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Opens the history destination through a nav-graph action from this fragment. Unlike
            // the menu rows, this action has no repeat-tap guard.
            Navigation.findNavController(view).navigate(R.id.action_vehicleFragment_to_vehicleHistoryFragment)
        }
    }
}
