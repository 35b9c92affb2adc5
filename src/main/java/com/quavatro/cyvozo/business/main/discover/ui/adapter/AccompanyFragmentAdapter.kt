/*
 * Pager adapter that serves prebuilt fragments from a list and titles each page with the name of
 * the tag at the same index. views and tabTitles are paired by position, so tabTitles needs at
 * least as many entries as views, or getPageTitle indexes past its end.
 */
package com.quavatro.cyvozo.business.main.discover.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.quavatro.cyvozo.business.main.discover.repo.entity.AccompanyTagInfo

import java.util.ArrayList

class AccompanyFragmentAdapter(fm: FragmentManager,
                               behavior: Int,
                               private val views: ArrayList<Fragment>,
                               private val tabTitles: ArrayList<AccompanyTagInfo>) : FragmentPagerAdapter(fm, behavior) {
    override fun getItem(position: Int): Fragment {
        return views[position]
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position].name
    }
}
