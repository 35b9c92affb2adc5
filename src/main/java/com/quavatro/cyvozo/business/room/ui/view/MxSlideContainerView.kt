/*
 * Hosts three swipeable pages under a tab strip: a public chat list, a discover square and an IM
 * message list. It forwards the room chat container calls to these pages. Each time onViewHidden
 * runs, including once during construction, the layout is inflated again and setupPager rebuilds
 * pageViews from new instances. The adapter, the tab listener and the interface methods all read
 * pages from that list by position: index 0 is the chat view, 1 the discover view and 2 the
 * message list. Selecting a tab resumes or pauses the message list, loads the discover page on
 * first view, notifies the optional callback and reports the page to tracking.
 */
package com.quavatro.cyvozo.business.room.ui.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager
import com.quavatro.cyvozo.business.audio.audience.ui.view.IAudioRoomChatContainerView
import com.quavatro.cyvozo.business.imchat.view.RoomIMChatListView
import com.quavatro.cyvozo.business.room.RoomTrackHelper
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.quavatro.cyvozo.common.util.ViewFactory
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter

/**
 * 侧边栏容器（公屏、广场、消息）
 */
class MxSlideContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    CyvoZoBaseView(context, attrs), IAudioRoomChatContainerView, ViewPagerTabs.TabPageListener {

    private var pagerAdapter: PagerAdapter? = null
    /**
     * Set on the first selection of the discover page so that its onRetry runs only once per
     * instance; rebuilding pageViews does not reset it.
     */
    private var discoverLoaded = false
    /**
     * The page that setupPager selects and tracks at the end of every rebuild.
     */
    private var currentPage = 0
    private var pageChangeCallback: PageChangeCallback? = null
    /**
     * Tab titles by page index, filled in setupPager and read by the adapter's getPageTitle and by
     * trackPage.
     */
    private val titles = Array(3) { "" }


    /**
     * The methods below look up pages by index, so the three adds in setupPager must stay in chat,
     * discover, messages order.
     */
    private val pageViews = mutableListOf<View>()

    /**
     * Runs before later property initializers such as liveId, so nothing called from here may rely
     * on them.
     */
    init {
        onViewHidden()
    }

    private var liveId = ""

    override fun onViewHidden() {
        super.onViewHidden()

        // Inflating again replaces the content, so every call rebuilds both the tabs and the
        // pages.
        setContentView(R.layout.view_mx_slide_container)
        setUpTabs()
    }

    //初始化标签栏并加载页面
    private fun setUpTabs() {
        findViewById<ViewPagerTabs>(R.id.vpt_mx_slide).setIsBold(true)
        setupPager()
    }


    //viewpager加载项
    private fun setupPager() {
        titles[0] = "公屏"
        titles[1] = "广场"
        titles[2] = "消息"
        // Clearing first keeps the list at exactly three views when setupPager runs again.
        pageViews.clear()
        val chatterView = RoomChatterView(context, "mengxin_slide") //公屏
        pageViews.add(chatterView)
        val param = ViewParam().apply {
            this.soucreFrom = "mengxin_slide"
        }
        val discoverMxView = ViewFactory.createView(context, DiscoverMxView::class.java, param) //广场
        pageViews.add(discoverMxView)
        val paramIMChat = ViewParam().apply {
            val bundle = Bundle().apply {
                putString("pv_enter", "mengxin_slide")
                putString("pv_sub", "0")
            }
            extras = bundle
        }


        val imChat =
            ViewFactory.createView(context, RoomIMChatListView::class.java, paramIMChat) //消息
        pageViews.add(imChat)

        // The adapter is created and attached to the pager only once; later rebuilds reuse it and
        // call notifyDataSetChanged so it rereads the refreshed pageViews.
        var adapter = pagerAdapter
        if (adapter == null) {
            adapter = object : PagerAdapter() {

                override fun getCount(): Int {
                    return pageViews.size
                }

                // Pages are prebuilt views, so each view is its own page key, and isViewFromObject
                // matches it against that same object.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    container.addView(pageViews[position])
                    return pageViews[position]
                }

                override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                    container.removeView(pageViews[position])
                }

                override fun getPageTitle(position: Int): CharSequence? = titles[position]

                override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                    super.setPrimaryItem(container, position, obj)
                }

                override fun isViewFromObject(view: View, any: Any): Boolean = view == any

            }

            pagerAdapter = adapter

            findViewById<InkeViewPager>(R.id.vp_mx_slide).adapter = adapter

        } else {
            adapter.notifyDataSetChanged()
        }
        findViewById<ViewPagerTabs>(R.id.vpt_mx_slide).setSidePadding(10)
        findViewById<ViewPagerTabs>(R.id.vpt_mx_slide).setViewPager(findViewById(R.id.vp_mx_slide))
        // Registering this class sends tab changes to onTabSelected.
        findViewById<ViewPagerTabs>(R.id.vpt_mx_slide).setOnPageChangeListener(this)

        findViewById<InkeViewPager>(R.id.vp_mx_slide).setCurrentItem(currentPage)
        trackPage(currentPage)

    }

    //公屏消息列表注册点击监听事件
    override fun setRoomChatterItemClickListener(listener: RoomChatterViewAdapter.MessageActionListener?) {
        // Each forwarded call checks the page type first, so a page of another type at that index
        // is skipped instead of causing a cast error.
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setRoomChatterItemClickListener(listener)
        }
    }

    //给公屏、广场及viewpager设置触摸监听
    override fun setInnerOnTouchListener(onTouchListener: View.OnTouchListener) {
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setInnerOnTouchListener(onTouchListener)
        }

        val discoverMxView = pageViews[1]
        if (discoverMxView is DiscoverMxView) {
            discoverMxView.setInnerOnTouchListener(onTouchListener)
        }
        // The message list gets no listener of its own; only the chat page, the discover page and
        // the pager itself receive it.
        findViewById<InkeViewPager>(R.id.vp_mx_slide).setOnTouchListener(onTouchListener)
    }

    override fun setLiveId(liveId: String) {
        this.liveId = liveId
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setLiveId(liveId)
        }
    }

    override fun setMaxHeight(maxHeight: Int) {
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setMaxHeight(maxHeight)
            roomChatterView.setInnerFadingEdgeLength(DensityUtil.dpToPx(context, 20f))
        }

        // Makes the container 30 dp taller than the chat's maximum height; for example, maxHeight
        // 600 with dpToPx returning 60 gives 660. It requires layoutParams to be set already.
        layoutParams.height = maxHeight + DensityUtil.dpToPx(context, 30f)
    }

    override fun showPublicMessage(msg: PublicMessage) {
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.showPublicMessage(msg)
        }

    }

    override fun setSlideEnabled(mIsSlideAble: Boolean) {
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setSlideEnabled(mIsSlideAble)
        }
    }

    override fun setChatterVisible(visible: Boolean) {
        val roomChatterView = pageViews[0]
        if (roomChatterView is RoomChatterView) {
            roomChatterView.setChatterVisible(visible)
        }
    }

    /**
     * 设置viewpage页面被选中接口回调事件
     */
    interface PageChangeCallback {
        fun onPageSelected(position: Int)
    }

    override fun setOnPageChangeCallback(callback: PageChangeCallback) {
        pageChangeCallback = callback
    }

    override fun onTabSelected(index: Int) {
        // Selecting the message list retries and resumes it; selecting any other page pauses every
        // message list in pageViews so it does not stay active off screen.
        val view = pageViews[index]
        if (view is RoomIMChatListView) {
            view.onRetry()
            view.onActivityResume()
        }
        if (view !is RoomIMChatListView) {
            pageViews.forEach {
                if (it is RoomIMChatListView) {
                    it.onActivityPause()
                }
            }
        }

        // The discover page loads only on its first selection.
        if (!discoverLoaded && view is DiscoverMxView) {
            view.onRetry()
            discoverLoaded = true
        }
        // The callback fires before tracking and is skipped when none was set.
        pageChangeCallback?.onPageSelected(index)
        trackPage(index)
    }

    private fun trackPage(position: Int) {
        if (titles.isEmpty()) {
            return
        }

        RoomTrackHelper.trackFindNewScreenClick(titles[position])

        // Position 1, the discover page, also reports a square show with "live".
        if (position == 1) {
            RoomTrackHelper.trackFindNewSquareShow("live")
        }
    }

    override fun onTabScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onScrollStateChanged(state: Int) {
    }
}
