/*
 * Shows day, week and month contributor lists as three GiftContributorItemFragment pages in a
 * ViewPager, with three tab labels above the pager that follow the selected page. The arguments
 * read in onCreate set it up: tab and position configure a fragment-scoped
 * ContributionListViewModel, which is registered with the activity-scoped
 * ContributionActivityViewModel under that position, and isLove is passed on to every page.
 * Tapping a label moves the pager. Each page selection, from a tap or a swipe, restyles the
 * labels, points the list view model at the new index, refreshes it and sends a tracking event
 * with the activity's live and show ids. onCreateView must run before any page is selected,
 * because the listener uses the lateinit view model.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment
import com.quavatro.cyvozo.newcontributor.normalcontributor.ContributionTypes
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionActivityViewModel
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionListViewModel

class GiftContributorListFragment : CyvoZoBaseFragment(), View.OnClickListener {

    /**
     * Page indexes of the three lists. They are held as Long and turned into Int with toInt()
     * wherever they are compared with pager positions. They match the "position" values that
     * setupPages puts into each page's arguments.
     */
    companion object {
        private const val DAY_INDEX = 0L
        private const val WEEK_INDEX = 1L
        private const val MOUTH_INDEX = 2L
    }

    /**
     * Pages in pager order, rebuilt by setupPages and read by the adapter, so a list index is also
     * a pager position.
     */
    private val mPageFragments = ArrayList<Fragment>()
    /**
     * Tab label from the arguments. It is copied into the list view model and sent with every
     * tracking event.
     */
    private var tab = ""
    /**
     * Key under which this fragment's list view model is registered in the activity view model. It
     * stays 0 when the arguments carry no "position".
     */
    private var initialPosition: Int = 0
    private var isLove = false
    private lateinit var contributionListViewModel: ContributionListViewModel

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // All three labels are cleared before one is highlighted, so only the label of the new
        // page keeps the selected style.
        override fun onPageSelected(position: Int) {
            unselectTab(view?.findViewById(R.id.day_list_tab))
            unselectTab(view?.findViewById(R.id.week_list_tab))
            unselectTab(view?.findViewById(R.id.mouth_list_tab))
            when (position) {
                DAY_INDEX.toInt() -> {
                    selectTab(view?.findViewById(R.id.day_list_tab))
                }
                WEEK_INDEX.toInt() -> {
                    selectTab(view?.findViewById(R.id.week_list_tab))
                }
                MOUTH_INDEX.toInt() -> {
                    selectTab(view?.findViewById(R.id.mouth_list_tab))
                }
            }
            // The index must be set before refreshCurrent, because the list view model refreshes
            // the child registered at currentIndex and maps currentIndex to the tracked day, week
            // or month key.
            contributionListViewModel.currentIndex = position
            contributionListViewModel.refreshCurrent()

            // requireActivity() gives the same shared instance that onCreateView registered with,
            // and that instance supplies liveId and showId.
            val viewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)
            contributionListViewModel.trackTabChange(viewModel.liveId, viewModel.showId, tab)
        }
    }

    private fun selectTab(textView: TextView?) {
        textView?.setTextColor(Color.WHITE)
        textView?.setBackgroundResource(R.drawable.gift_three_list_rectangle_selected_bg)
    }

    private fun unselectTab(textView: TextView?) {
        textView?.setTextColor(Color.parseColor("#FF999999"))
        textView?.background = null
    }

    /**
     * Without arguments the defaults remain: an empty tab, position 0 and isLove false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let {
            tab = it.getString("tab") ?: ""
            initialPosition = it.getInt("position")
            isLove = it.getBoolean("isLove")
        }
    }

    /**
     * ViewModelProvider(this) gives each fragment instance its own list view model, while the
     * activity view model is shared by every fragment in the activity. Registering under
     * initialPosition lets the activity view model route calls to this one. When the view is
     * recreated, put replaces the entry at the same key.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = ViewModelProvider(requireActivity()).get(ContributionActivityViewModel::class.java)

        contributionListViewModel = ViewModelProvider(this).get(ContributionListViewModel::class.java)
        contributionListViewModel.currentTab = tab
        viewModel.registerViewModel(initialPosition, contributionListViewModel)

        return inflater.inflate(R.layout.gift_contributor_three_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupPages()
    }

    /**
     * Each page gets its own index as "position", the shared isLove flag and a ContributionTypes
     * type. Positions 0, 1 and 2 line up with DAY_INDEX, WEEK_INDEX and MOUTH_INDEX. The list is
     * cleared first, so a repeat call does not add pages twice.
     */
    private fun setupPages() {
        mPageFragments.clear()
        val dayFragment = GiftContributorItemFragment()
        val dayBundle = Bundle()
        dayBundle.putInt("position", 0)
        dayBundle.putBoolean("isLove", isLove)
        dayBundle.putString("type", ContributionTypes.dayType)
        dayFragment.arguments = dayBundle
        mPageFragments.add(dayFragment)

        val weekFragment = GiftContributorItemFragment()
        val weekBundle = Bundle()
        weekBundle.putInt("position", 1)
        weekBundle.putBoolean("isLove", isLove)
        weekBundle.putString("type", ContributionTypes.weekType)
        weekFragment.arguments = weekBundle
        mPageFragments.add(weekFragment)

        val monthFragment = GiftContributorItemFragment()
        val monthBundle = Bundle()
        monthBundle.putInt("position", 2)
        monthBundle.putBoolean("isLove", isLove)
        monthBundle.putString("type", ContributionTypes.monthType)
        monthFragment.arguments = monthBundle
        mPageFragments.add(monthFragment)

        val pagerAdapter = ContributorPagerAdapter(childFragmentManager)
        val pager = requireView().findViewById<ViewPager>(R.id.three_list_viewpager)
        // Setting the limit to the page count (3) keeps every page within reach of the current
        // one, so switching pages does not rebuild them.
        pager.offscreenPageLimit = mPageFragments.size
        pager.addOnPageChangeListener(pageChangeListener)
        pager.adapter = pagerAdapter

        requireView().findViewById<TextView>(R.id.day_list_tab)?.setOnClickListener(this)
        // The day label is highlighted directly so that it matches the pager's first page.
        selectTab(requireView().findViewById(R.id.day_list_tab))
        requireView().findViewById<TextView>(R.id.week_list_tab).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mouth_list_tab).setOnClickListener(this)
    }

    /**
     * Each tap only moves the pager. Styling, refresh and tracking all come from
     * pageChangeListener.
     */
    override fun onClick(v: View?) {
        when (v) {
            view?.findViewById<TextView>(R.id.day_list_tab) -> {
                setCurrentPage(DAY_INDEX.toInt())
            }
            view?.findViewById<TextView>(R.id.week_list_tab) -> {
                setCurrentPage(WEEK_INDEX.toInt())
            }
            view?.findViewById<TextView>(R.id.mouth_list_tab) -> {
                setCurrentPage(MOUTH_INDEX.toInt())
            }
        }
    }

    private fun setCurrentPage(index: Int) {
        val pager = requireView().findViewById<ViewPager>(R.id.three_list_viewpager)
        pager.currentItem = index
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Serves pages straight from mPageFragments, so the page count and order are whatever
     * setupPages built.
     */
    private inner class ContributorPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mPageFragments[position]
        }

        override fun getCount(): Int {
            return mPageFragments.size
        }
    }
}
