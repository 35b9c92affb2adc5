/*
 * Supplies the two pages of the rooms pager. The page count and tab titles come from titles, and
 * the fragment is picked by position.
 */
package com.quavatro.cyvozo.business.user.room

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class RoomFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    /**
     * Position 0 gives VIPRoomFragment and every other position gives FavoriteRoomFragment, so the
     * order of titles must match.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) VIPRoomFragment() else FavoriteRoomFragment()

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    companion object {
        /**
         * The list size is the page count, so adding a title adds a page that getItem fills with
         * FavoriteRoomFragment.
         */
        private val titles = listOf("房间VIP", "收藏房间")
    }
}
