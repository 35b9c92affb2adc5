/*
 * Runs a search screen that switches between a history view and a tabbed results view. onCreate
 * reads the caller's extras, hides every section, then observes the view model's history LiveData
 * so that updateHistory can rebuild the tag list. onSearch shows history for blank input and
 * results otherwise. Each history tag carries its list index as a view tag, and click handling
 * uses that index to look up historyList, so the tags are rebuilt whenever that list is replaced.
 * Result fragments are created once, on the first non-blank search; after that they only receive
 * the new keyword, or are reset when history is shown again.
 */
package com.quavatro.cyvozo.search.ui

import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel
import com.quavatro.cyvozo.business.user.search.model.facade.SearchHistoryManager
import com.quavatro.cyvozo.business.user.search.ui.view.FlowLayout
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper
import com.quavatro.cyvozo.mechanism.helper.MaxLengthFilter
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchHis
import com.quavatro.cyvozo.search.ui.fragment.SearchRoomFragment
import com.quavatro.cyvozo.search.ui.fragment.SearchUserFragment
import com.quavatro.cyvozo.search.viewmodel.SearchViewModel
import com.quavatro.cyvozo.tracker.Trackers

@ActivityConfig(immersiveStatusBar = true, darkStatusBarText = true, fitSystemWindow = true)
class SearchActivity : BaseSearchActivity() {

    private lateinit var model: SearchViewModel

    private var keyword: String? = null

    /**
     * Latest list from the history observer, with null entries stripped; the tag indices point
     * into this list.
     */
    private var historyList: MutableList<SearchHistoryModel>? = null

    /**
     * Set by the first tap on the clear button; the next tap clears the history and turns it off
     * again.
     */
    private var deleteMode: Boolean = false

    private var from: String? = "home"

    // 0: rooms and users, 1: rooms only, 2: users only
    private var type: Int? = 0

    /**
     * Filled once by initFragments and shared with the pager adapter, so it stays empty until the
     * first non-blank search.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId() = R.layout.activity_search_new

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate so the fields already hold their values when
        // base-class setup runs; a missing extra_from yields null here, replacing the field's
        // default.
        from = intent?.getStringExtra("extra_from")
        type = intent?.getIntExtra("extra_type", 0)
        keyword = intent?.getStringExtra("extra_keyword")
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_open_fast, R.anim.empyt_anim)
        // Everything starts hidden; the history observer and onSearch decide what becomes
        // visible.
        findViewById<ImageView>(R.id.empty_icon).visibility = View.GONE
        findViewById<Group>(R.id.history_group).visibility = View.GONE
        findViewById<Group>(R.id.result_container).visibility = View.GONE
        findViewById<Group>(R.id.tab_container).visibility = View.GONE

        setupListeners()

        model = ViewModelProvider(this).get(SearchViewModel::class.java)

        model.getHistory().observe(this, Observer {
            updateHistory(it as MutableList<SearchHistoryModel>?)
        })

        // The observer only fires once data arrives, so this call requests the first load.
        showHistory()

        // The 200 ms delay lets the layout settle before the keyboard opens and any passed keyword
        // is put into the field with the cursor at its end.
        mHandler.postDelayed({
            KeyboardUtils.showKeyboard(this@SearchActivity, findViewById<EditText>(R.id.edit))
            keyword?.let {
                if (!TextUtils.isEmpty(it)) {
                    findViewById<EditText?>(R.id.edit)?.setText(it)
                    findViewById<EditText?>(R.id.edit)?.setSelection(it.length)
                }
            }
        }, 200L)

    }

    override fun onDestroy() {
        ActivityHelper.removeActivity(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Pairs with the opening transition in onCreate, so the screen leaves with the fast close
        // animation.
        overridePendingTransition(R.anim.empyt_anim, R.anim.activity_close_fast)
    }

    override fun getSearchHint(): CharSequence? {
        // Type 0 uses a string resource and 1 a fixed room hint; any other value, including 2 or
        // null, falls to the user hint.
        return when (type) {
            0 -> resources.getString(R.string.userhome_searchfriend_hint)

            1 -> "房间名称或ID"

            else -> "用户昵称或K遇号"
        }
    }

    override fun onSearch() {
        val keyword = findViewById<EditText?>(R.id.edit)?.text?.toString()?.trim()?.toString()

        // Whitespace-only input trims to empty, so it returns to history instead of searching.
        if (keyword == null || TextUtils.isEmpty(keyword)) {
            showHistory()
        } else {
            showSearchResults(keyword)
        }
    }

    private fun setupListeners() {
        val hSpace = DensityUtil.dp2px(this, 12f)
        val vSpace = DensityUtil.dp2px(this, 15f)
        findViewById<FlowLayout>(R.id.flow_layout).setHorizontalSpacing(hSpace)
        findViewById<FlowLayout>(R.id.flow_layout).setVerticalSpacing(vSpace)
        findViewById<FlowLayout>(R.id.flow_layout).setOnItemRemoveListener(10) { position ->
            if (historyList == null) return@setOnItemRemoveListener
            if (historyList!!.isEmpty()) {
                return@setOnItemRemoveListener
            }
            // drop every history entry from the given position on
            while (historyList?.isNotEmpty() == true && (historyList?.size ?: 0) > position) {
                historyList?.removeAt(position)
            }
        }

        findViewById<LinearLayout>(R.id.container_clear).setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            // A first tap only arms delete mode; a second tap clears the stored history and
            // disarms it.
            if (deleteMode) {
                removeSearchHistory();
                setDeleteMode(false)
            } else {
                setDeleteMode(true)
            }
        }

    }

    private fun showHistory() {
        setDeleteMode(false)
        findViewById<Group>(R.id.result_container).visibility = View.GONE
        findViewById<Group>(R.id.tab_container).visibility = View.GONE
        // Guards against calls made before onCreate assigns model, since lateinit would throw on
        // access.
        if (this::model.isInitialized) {
            model.loadHistory()
        }

        //重置回默认状态，默认选中第一个Fragment
        if (type == 0 && !CollectionUtils.isEmpty(fragments)) {
            findViewById<InkeViewPager?>(R.id.view_pager)?.currentItem = 0
            findViewById<ViewPagerTabs?>(R.id.vpt_search)?.scrollToTabWhenLaidOut(0)
            fragments.map {
                if (it is SearchFragmentCallback) {
                    it.reset()
                }
            }
        }
    }

    private fun trackHistoryClick(position: Int) {
        // Clicks on the first tag, or taps when one tag or none is shown, return without
        // re-saving.
        if (position == 0) {
            return
        }
        val count = findViewById<FlowLayout>(R.id.flow_layout).childCount
        if (count <= 1) {
            return
        }
        historyList?.let {
            // Otherwise the clicked entry's title is saved again through SearchHistoryManager; for
            // example, tapping the third of five tags saves the title of historyList[2].
            it[position]?.let { historyModel ->
                SearchHistoryManager.getInstance().saveSearch(historyModel.title)
            }
        }

    }

    private fun scheduleSearch() {
        // Appends one tag per entry in list order, so a tag's view tag equals its index in
        // historyList.
        historyList?.indices?.map { position ->
            val historyModel = historyList?.get(position)
            var item = createHistoryTag(position)
            item.setText(
                if (TextUtils.isEmpty(historyModel?.title)) "" else historyModel?.title?.trim()
                    ?.toString()
            )
            findViewById<FlowLayout?>(R.id.flow_layout)?.addView(item)
        }
    }

    private fun createHistoryTag(position: Int): TextView {
        var tv = TextView(this)
        tv.setBackgroundResource(R.drawable.shape_searchhistory_tag)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv.setSingleLine()
        tv.setEllipsize(TextUtils.TruncateAt.END)
        tv.setTextColor(-0x1)
        tv.setGravity(Gravity.CENTER)
        tv.setFilters(arrayOf<InputFilter>(MaxLengthFilter(8)))

        tv.setPadding(
            DensityUtil.dp2px(this, 10f),
            DensityUtil.dp2px(this, 0f),
            DensityUtil.dp2px(this, 10f),
            DensityUtil.dp2px(this, 0f)
        )
        // Each tag is 30 dp high and as wide as its text, with 10 dp of side padding.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DensityUtil.dp2px(this, 30f)
        )
        // The index stored here is read back in the click handler to find the entry.
        tv.setTag(position);
        tv.setLayoutParams(params)

        tv.setOnClickListener {
            if (ClickUtils.isFastClick(it)) return@setOnClickListener
            if (it.getTag() == null) return@setOnClickListener
            // Fills the search field with the entry's title, then runs the history click tracking
            // for the same index.
            val tagPosition: Int = it.getTag() as Int
            historyList?.let {
                val model: SearchHistoryModel? = it[tagPosition]
                model?.let {
                    findViewById<EditText?>(R.id.edit)?.setText(it.title)
                }
            }
            trackHistoryClick(tagPosition)
            Trackers.getInstance().sendTrackData(TrackSearchHis())
        }
        return tv
    }

    private fun setDeleteMode(deleteMode: Boolean) {
        this.deleteMode = deleteMode
        // Only the delete icon and the label colour change; the tags are left as they are.
        if (deleteMode) {
            findViewById<ImageView>(R.id.delete_icon)
                .setImageDrawable(resources.getDrawable(R.drawable.search_page_delete_icon_affirm))
            findViewById<TextView>(R.id.text_delete).setTextColor(Color.parseColor("#FF506D"))
        } else {
            findViewById<ImageView>(R.id.delete_icon)
                .setImageDrawable(resources.getDrawable(R.drawable.search_page_delete_icon))
            findViewById<TextView>(R.id.text_delete).setTextColor(Color.parseColor("#999999"))
        }
    }

    private fun updateHistory(data: MutableList<SearchHistoryModel>?) {

        // A null or empty list shows the empty icon and hides the history group.
        findViewById<ImageView?>(R.id.empty_icon)?.visibility =
            if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<Group?>(R.id.history_group)?.visibility =
            if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null list returns before clearing, so existing tags and historyList stay as they were.
        if (data == null) return
        try {
            findViewById<FlowLayout?>(R.id.flow_layout)?.removeAllViews()
        } catch (e: Exception) {
            AppLogger.error(e.message)
        }
        // An empty list still replaces historyList after the tags are cleared, then stops.
        historyList = data
        if ((historyList?.size ?: 0) < 1) return

        removeNullEntries(historyList)

        scheduleSearch()
    }

    private fun removeNullEntries(historyList: MutableList<SearchHistoryModel>?) {
        if (historyList.isNullOrEmpty()) return
        var position = 0
        // The index is not advanced after a removal, so consecutive nulls are all caught: [a,
        // null, null, b] becomes [a, b].
        while (position < historyList.size) {
            if (null == historyList[position]) {
                historyList.removeAt(position)
                continue
            }
            position++
        }
    }

    private fun removeSearchHistory() {
        // Reloading afterwards makes the observer redraw the history, which now shows the empty
        // state.
        SearchHistoryManager.getInstance().clearHistory()
        if (this::model.isInitialized) {
            model.loadHistory()
        }
    }

    private fun showSearchResults(keyword: String) {
        findViewById<Group?>(R.id.history_group)?.visibility = View.GONE
        findViewById<ImageView?>(R.id.empty_icon)?.visibility = View.GONE
        findViewById<Group>(R.id.result_container).visibility = View.VISIBLE
        // The tab strip only makes sense for type 0, which has both room and user pages.
        findViewById<Group>(R.id.tab_container).visibility =
            if (type == 0) View.VISIBLE else View.GONE

        // The first search passes the keyword through fragment arguments; later searches call
        // search(keyword) on each fragment that implements the callback.
        if (CollectionUtils.isEmpty(fragments)) {
            initFragments(keyword)
        } else {
            fragments.map {
                if (it is SearchFragmentCallback) {
                    it.search(keyword)
                }
            }
        }
    }

    private fun initFragments(keyword: String) {
        // Type 1 gives a rooms-only tab, type 2 a users-only tab, and any other value both tabs,
        // with rooms first.
        val tabTitles = when (type) {
            1 -> {
                arrayOf("房间")
            }

            2 -> {
                arrayOf("用户")
            }

            else -> {
                arrayOf("房间", "用户")
            }
        }

        tabTitles.map {
            // The user title maps to SearchUserFragment and every other title to
            // SearchRoomFragment, so fragments keeps the same order as tabTitles.
            when (it) {
                "用户" -> {
                    fragments.add(
                        SearchUserFragment().apply {
                            arguments = Bundle().apply {
                                putString("extra_from", from)
                                putString("extra_keyword", keyword)
                            }
                        }
                    )
                }

                else -> {
                    fragments.add(
                        SearchRoomFragment().apply {
                            arguments = Bundle().apply {
                                putString("extra_from", from)
                                putString("extra_keyword", keyword)
                            }
                        }
                    )
                }
            }
        }

        findViewById<InkeViewPager>(R.id.view_pager).adapter =
            SearchPagerAdapter(supportFragmentManager, 1, fragments, tabTitles)
        findViewById<ViewPagerTabs>(R.id.vpt_search).run {
            setSidePadding(28)
            this.setViewPager(this@SearchActivity.findViewById<InkeViewPager>(R.id.view_pager))
        }
    }

    /**
     * The page count comes from tabTitles while the items come from fragments; both are built
     * together in initFragments, so their sizes match.
     */
    private inner class SearchPagerAdapter(
        fm: FragmentManager,
        behavior: Int,
        fragments: ArrayList<Fragment>,
        private val tabTitles: Array<String>
    ) :
        FragmentPagerAdapter(fm, behavior) {

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = tabTitles.size

        override fun getPageTitle(position: Int): CharSequence = tabTitles[position]
    }

}
