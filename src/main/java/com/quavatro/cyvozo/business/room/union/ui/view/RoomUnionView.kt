/*
 * Shows a two-page pager of a union's rooms and players, with tab titles that carry the counts.
 * Setting the union id fetches the counts, delivers them on the main thread and then rebuilds both
 * page views. The pager adapter is created on the first load and only notified on later ones.
 * Selecting a tab pauses every page, retries the selected one and sends a show event for that tab,
 * while an activity pause pauses every page. Fetch errors are only logged, so titles and pages
 * stay as they were.
 */
package com.quavatro.cyvozo.business.room.union.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.room.union.UnionTrackHelper
import com.quavatro.cyvozo.business.room.union.model.UnionDataRepository
import com.quavatro.cyvozo.business.room.union.model.entity.UnionCountData
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.logger.AppLogger
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class RoomUnionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CyvoZoBaseView(context, attrs), ViewPagerTabs.TabPageListener {

    private var pagerAdapter: PagerAdapter? = null

    /**
     * Page titles by position, with index 0 for rooms and 1 for players; updateCounts fills them
     * before the adapter reads them.
     */
    private val titles = arrayOfNulls<String>(2)

    /**
     * Page views in tab order. They are rebuilt on each count load and matched by identity in
     * getItemPosition and isViewFromObject.
     */
    private val unionViews = ArrayList<CyvoZoBaseView>()

    private var unionId: Int? = 0

    /**
     * Inflates the layout and sets up the tabs at construction by running the same steps as
     * onViewHidden.
     */
    init {
        onViewHidden()
    }

    override fun onViewHidden() {
        super.onViewHidden()
        setContentView(R.layout.view_room_union)
        setUpTabs()
    }

    private fun setUpTabs() {
        findViewById<ViewPagerTabs>(R.id.vpt_union).setIsBold(true)
    }

    /**
     * 设置公会id
     */
    fun setUnionId(unionId: Int?) {
        AppLogger.e("unionId:$unionId")
        this.unionId = unionId
        // A null id is fetched as -1, while the field keeps the value exactly as given.
        loadCounts(unionId ?: -1)
    }

    /**
     * 获取 房间数和玩家数
     */
    private fun loadCounts(unionId: Int) {
        // If fetchCount returns null, nothing is subscribed and the current pages stay in place.
        UnionDataRepository.fetchCount(unionId)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Action1<UnionCountData.DataInfo?> {
            override fun call(dataInfo: UnionCountData.DataInfo?) {
                onCountLoaded(dataInfo)
            }

            fun onCountLoaded(dataInfo: UnionCountData.DataInfo?) {
                // Missing counts default to zero; for example, a null dataInfo still rebuilds both
                // pages, and both titles show 0.
                val playCount = dataInfo?.user_count ?: 0
                val roomCount = dataInfo?.room_count ?: 0
                updateCounts(unionId, playCount, roomCount)
            }
        }, ErrorLogger)
    }

    private fun updateCounts(unionId: Int, playCount: Int, roomCount: Int) {
        titles[0] = context.resources.getString(R.string.union_room, roomCount)
        titles[1] = context.resources.getString(R.string.union_play, playCount)

        // New page instances replace the old ones on every load, so no page state carries over
        // between loads.
        unionViews.clear()
        unionViews.add(UnionRoomView(context, unionId))
        unionViews.add(UnionPlayView(context, unionId))

        if (null == pagerAdapter) {
            pagerAdapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return unionViews.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    container.addView(unionViews[position])
                    return unionViews[position]
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                // After a reload the list holds new objects, so the old pages are not found and
                // return POSITION_NONE. This makes notifyDataSetChanged remove those pages and
                // instantiate the new ones instead of keeping stale views.
                override fun getItemPosition(`object`: Any): Int {
                    val index = unionViews.indexOf(`object`)
                    return if (index >= 0) index else PagerAdapter.POSITION_NONE
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }

                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view === `object`
                }
            }
            findViewById<InkeViewPager>(R.id.vp_union).adapter = pagerAdapter
        } else {
            pagerAdapter?.notifyDataSetChanged()
        }
        // The tabs are bound to the pager again after each load so they pick up the current
        // adapter, titles and page listener.
        findViewById<ViewPagerTabs>(R.id.vpt_union).setSidePadding(10)
        findViewById<ViewPagerTabs>(R.id.vpt_union).setViewPager(findViewById(R.id.vp_union))
        findViewById<ViewPagerTabs>(R.id.vpt_union).setOnPageChangeListener(this)

        // The first page is retried and reported here, so the initial page loads without waiting
        // for a tab selection.
        if (!CollectionUtils.isEmpty(unionViews) && null != unionViews.getOrNull(0)) {
            unionViews[0].onRetry()

            reportTab(0)
        }
    }

    override fun onTabSelected(position: Int) {
        // Every page is paused before the chosen one retries. The position indexes unionViews
        // directly, so it must be within the list's size.
        this.refreshChildren()
        unionViews[position]?.onRetry()

        this.reportTab(position)
    }

    override fun onTabScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onScrollStateChanged(state: Int) {

    }

    override fun onActivityPause() {
        super.onActivityPause()

        this.refreshChildren()
    }

    private fun refreshChildren() {
        if (CollectionUtils.isEmpty(unionViews)) {
            return
        }
        for (unionView in unionViews) {
            unionView.onActivityPause()
        }

    }

    private fun reportTab(pos: Int) {
        // Only positions 0 and 1 send an event, and the id is sent as its string form.
        if (pos == 0) {
            UnionTrackHelper.sendLiveShow(unionId.toString())
        } else if (pos == 1) {
            UnionTrackHelper.sendUserShow(unionId.toString())
        }
    }

    /**
     * Shared error handler for the count request; it only logs the message.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            logError(t)
        }

        fun logError(t: Throwable) {
            AppLogger.e("reqCount--error:" + t.message)
        }
    }
}
