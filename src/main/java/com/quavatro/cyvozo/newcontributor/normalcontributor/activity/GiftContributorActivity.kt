/*
 * Shows a two-page ranking screen, a love list and a glamour list, each a
 * GiftContributorListFragment in a ViewPager with a tab strip. onCreate fills a shared
 * ContributionActivityViewModel from the launch extras before it builds the fragments, title bar
 * and pager, because the page listener and the title bar callbacks read liveId and showId from it.
 * Selecting a page stores the index in the view model, asks it to refresh and sends a tab-change
 * event carrying that tab's title. The companion launch function packs exactly the extras this
 * screen reads back.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.mechanism.http.RequestParams
import com.quavatro.cyvozo.mechanism.launch.ActivityStarter
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionVipIcon
import com.quavatro.cyvozo.newcontributor.normalcontributor.ContributionTypes
import com.quavatro.cyvozo.newcontributor.normalcontributor.fragment.GiftContributorListFragment
import com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel.ContributionActivityViewModel
import com.quavatro.cyvozo.tracker.Trackers

@ActivityConfig(fullScreen = false, darkStatusBarText = true, fitsSystemWindows = true)
class GiftContributorActivity : CyvoZoBaseActivity(), View.OnClickListener {
    /**
     * This listener is created with the activity, but it only touches
     * contributionActivityViewModel when a page is selected, and by then initViewModel has
     * assigned it.
     */
    private val pageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The index is stored before refreshCurrent so that the refresh applies to the
                // newly selected page.
                contributionActivityViewModel.currentIndex = position
                contributionActivityViewModel.refreshCurrent()
                updateRankTab(position)
            }
        }

    /**
     * Holds two titles indexed by page position, in the same order as tabsItemViews, so
     * getPageTitle and updateRankTab line up with the fragments.
     */
    private lateinit var tabsTitles: Array<String>

    /**
     * 顶部栏视图
     */
    private lateinit var backBtn: View
    /**
     * Filled once in initViews; the pager adapter hands out these same instances instead of
     * creating new fragments.
     */
    private val tabsItemViews: ArrayList<Fragment> =
        ArrayList()

    private lateinit var contributionActivityViewModel: ContributionActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The slide-in entry animation pairs with the slide-out exit set in finish.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)

        // Runs before initViews because the views and callbacks built there read fields from this
        // view model.
        initViewModel()
        setContentView(R.layout.room_gift_contributor_activity)
        initViews()
    }

    /**
     * Reports the title at the selected index, so selecting position 1 sends the glamour title
     * together with liveId and showId.
     */
    private fun updateRankTab(position: Int) {
        contributionActivityViewModel.trackTabChange(
            contributionActivityViewModel.liveId,
            contributionActivityViewModel.showId,
            tabsTitles[position]
        )
    }

    private fun initViewModel() {
        contributionActivityViewModel = ViewModelProvider(this).get((ContributionActivityViewModel::class.java))
        // Without extras, the view model fields are left unset here and keep their defaults.
        intent?.extras?.let {
            // A missing live_id becomes an empty string, and a missing show_id reads as 0 from the
            // Bundle, giving showId the value "0".
            contributionActivityViewModel.liveId = it.getString("live_id") ?: ""
            contributionActivityViewModel.position = it.getInt("liver_uid")
            contributionActivityViewModel.showId = it.getInt("show_id").toString()
            contributionActivityViewModel.currentIndex = 0
            // The tab value comes from the current stealth status, not from the launch extras.
            contributionActivityViewModel.tab = ContributionTypes.ContributionStealthStatus.currentStatus()
        }
    }

    private fun initViews() {
        val loveGiftContributorTitle = resources.getString(R.string.room_contributor_contributors_love)
        val glamourGiftContributorTitle = resources.getString(R.string.room_contributor_contributors_fasc)

        tabsTitles = arrayOf(loveGiftContributorTitle, glamourGiftContributorTitle)

        // 魅力榜, 真爱榜
        GiftContributorListFragment().apply {
            // Each fragment gets its title, its index and an isLove flag: the first page is the
            // love list (true) and the second the glamour list (false).
            arguments = Bundle().apply {
                putString("tab", tabsTitles[0])
                putInt("position", 0)
                putBoolean("isLove", true)
            }
            tabsItemViews += this
        }
        GiftContributorListFragment().apply {
            arguments = Bundle().apply {
                putString("tab", tabsTitles[1])
                putInt("position", 1)
                putBoolean("isLove", false)
            }
            tabsItemViews += this
        }

        // 标题栏
        val lTitleBar = findViewById<GlobalTitleBar>(R.id.gift_list_title_bar)
        lTitleBar?.let { tt ->
            tt.title.apply {
                visibility = View.INVISIBLE
            }

            // 跳转VIP
            tt.rSubbtn.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.gift_new_contributor_vip_img)
            }
            // Tapping the VIP sub-button sends a tracking event, then opens the VIP H5 URL in the
            // web activity with live_id added through RequestParams.buildUrl.
            tt.setOnSubClick(object : GlobalTitleBar.SubClickListener {
                override fun onSubClick() {
                    val trackData = TrackGiftContributionVipIcon().apply {
                        live_id = contributionActivityViewModel.liveId
                        show_id = contributionActivityViewModel.showId
                        from = "contribution"
                    }
                    Trackers.getInstance().sendTrackData(trackData)

                    val params = RequestParams(H5Url.VIP.getUrl(), false).apply {
                        addParam("live_id", contributionActivityViewModel.liveId)
                    }
                    val param = WebKitParam(params.buildUrl())
                    InKeWebActivity.openLink(this@GiftContributorActivity, param)
                }
            })

            tt.rbtn.apply {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.ic_action_question_dark)
            }.setOnClickListener { v ->

                if (ClickUtils.isFastDoubleClick(v)) {
                    return@setOnClickListener
                }

                // Shows the fixed ranking rules text; the positive button is given no listener.
                IkAlertDialog.Builder(this@GiftContributorActivity)
                    .setTitle3("榜单说明")
                    .setMessage("1、真爱榜：房间内用户送礼排行\n2、魅力榜：房间内用户收礼排行\n3、1钻石=1❤️\n4、日榜：今天房间内用户的收送礼排行\n5、周榜：近7天房间内用户收送礼排行\n6、月榜：近30天房间内用户收送礼排行")
                    .setPositiveButton("知道了", null)
                    .show()
            }

            tt.setVisibleTitleBarView(View.GONE)
            // The back view is looked up inside the title bar, and its clicks are routed to this
            // activity's onClick.
            backBtn = tt.findViewById(com.wellara.chorus.R.id.back)
            backBtn.let {
                it.setOnClickListener(this)
            }
        }

        // 分页
        findViewById<InkeViewPager>(R.id.gift_viewpager)?.apply {
            // Setting the limit to the page count (2) keeps both fragments alive offscreen while
            // the user switches tabs.
            offscreenPageLimit = tabsItemViews.size
        }
        findViewById<InkeViewPager>(R.id.gift_viewpager)?.addOnPageChangeListener(pageChangeListener)
        findViewById<InkeViewPager>(R.id.gift_viewpager)?.adapter =
            (TabPagerAdapter(supportFragmentManager))
        // 给分页添加Tab, 绑定ViewPager
        findViewById<ViewPagerTabs>(R.id.gift_list_tabs)?.setViewPager(findViewById<InkeViewPager>(R.id.gift_viewpager))
    }

    /**
     * Serves the pre-built fragments; the page count and titles come from tabsItemViews and
     * tabsTitles.
     */
    private inner class TabPagerAdapter internal constructor(fm: FragmentManager) :
        FragmentPagerAdapter(
            fm
        ) {
        override fun getPageTitle(position: Int): CharSequence {
            return tabsTitles[position]
        }

        override fun getCount(): Int {
            return tabsItemViews.size
        }

        override fun getItem(position: Int): Fragment {
            return tabsItemViews[position]
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation is set right after super.finish so it replaces the default
        // transition.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once this screen is destroyed, DMGT.startIfNotAlive is called with this activity.
        DMGT.startIfNotAlive(this)
    }

    override fun onClick(v: View?) {
        when {
            // Only the back button is handled; clicks from any other view do nothing.
            v == backBtn -> finish()
        }
    }

    companion object ActivityLauncher {
        /**
         * 跳转真爱榜/魅力榜页面
         */
        fun launch(context: Context?, liveID: String, liverUid: Int, showId: Int) {
            // The intent is built even when context is null, but ActivityStarter.start runs only
            // for a non-null context.
            Intent(context, GiftContributorActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString("live_id", liveID)
                bundle.putInt("liver_uid", liverUid)
                bundle.putInt("show_id", showId)
                this.putExtras(bundle)
            }.also {
                context?.apply {
                    ActivityStarter.start(this, it)
                }
            }
        }
    }
}
