/*
 * Pager adapter that returns fragments from a fixed list with plain string titles. The page count
 * comes from views alone, so tabTitles must cover each of its positions.
 */
package com.quavatro.cyvozo.business.main.discover.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class DiscoverFragmentAdapter(fm: FragmentManager, behavior: Int, private val views: ArrayList<Fragment>, private val tabTitles: Array<String>) : FragmentPagerAdapter(fm, behavior) {
    override fun getItem(position: Int): Fragment {
        return views[position]
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }

}
