/*
 * Shows a bottom dialog fragment with two pages in a tabbed ViewPager: a DiscoverMxView first and
 * a RoomIMChatListView second. onCreate sets the style, onCreateView inflates the layout, and
 * onActivityCreated sizes the window, builds the pager and then refreshes every page, in that
 * order. If a room is active at show time, showing turns PropertyFlag on, and dismiss or cancel
 * turns it off if a room is active then. Between attach and detach the fragment listens on
 * EventBus and closes itself on any Token.
 */
package com.quavatro.cyvozo.business.room.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.LeakDialogFragment
import androidx.viewpager.widget.PagerAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.imchat.view.RoomIMChatListView
import com.quavatro.cyvozo.business.room.RoomTrackHelper
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.ui.PropertyFlag
import com.quavatro.cyvozo.business.room.ui.view.DiscoverMxView
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.widget.ViewPagerTabs
import com.quavatro.cyvozo.common.widget.ViewParam
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.mechanism.event.Token
import com.quavatro.cyvozo.utils.dpToPx
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.layout_dialog_discover_mx.*

class DiscoverMxDialog : LeakDialogFragment(), ViewPagerTabs.TabPageListener {
    private val views = ArrayList<CyvoZoBaseView>()
    // PropertyFlag is enabled only when a room is active at show time; dismiss and onCancel each
    // make the same check again at their own time.
    override fun show(manager: FragmentManager, tag : String?) {
        super.show(manager, tag)
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().isEnabled = true
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoomContactsDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_dialog_discover_mx,container,true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog is built, so sizing happens here; with no dialog
        // or window the sizing is skipped, but the pager is still set up.
        val dialogWindow = dialog?.window
        if (dialogWindow != null) {
            val decorView = dialogWindow.decorView
            decorView.setPadding(0, 0, 0, 0)

            val lp = dialogWindow.attributes
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            // Fixed height of 530 dp, converted to pixels, at the bottom edge and full screen
            // width.
            lp.height = dpToPx(530)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.windowAnimations = R.style.room_userinfo_dialog_anim // 设置窗口弹出动画
            dialogWindow.attributes = lp // 将属性设置给窗口
        }

        // Pages must exist before refreshViews runs, because it returns early on an empty list.
        setupViewPager()
        refreshViews()
    }

    private fun setupViewPager(){

        viewPagerTabs.setWeightType(0)
        viewPagerTabs.setIsBold(true)

        // Only indices 0 and 1 get titles; getPageTitle is asked only for positions below
        // getCount, which is the two page views.
        val titles = arrayOfNulls<String>(3)
        titles[0] = "萌新广场"
        titles[1] = "消息"

        // 萌新广场
        val mxView = DiscoverMxView(context)

        // Only the chat list gets these extras: the discover registry's server value as pv_enter
        // and "0" as pv_sub.
        var viewParam = ViewParam()
        var bundle = Bundle()
        bundle.putString("pv_enter", FromRegistry.discover.server)
        bundle.putString("pv_sub", "0")
        viewParam.extras = bundle


        // 消息
        val chatView = RoomIMChatListView(context)
        chatView.setViewParam(viewParam)
        // Add order sets page order and must match the titles: 0 is the discover page, 1 the chat
        // list.
        views.add(mxView)
        views.add(chatView)
        mVpMx.adapter = object : PagerAdapter() {
            // Pages are built up front, so the view itself is attached and returned as the page
            // key, and isViewFromObject matches it by identity.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return views[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(views[position])
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun getCount(): Int {
                return views.size
            }


        }

        viewPagerTabs.setSidePadding(10)
        viewPagerTabs.setViewPager(mVpMx)
        viewPagerTabs.setOnPageChangeListener(this)
        mVpMx.setCurrentItem(0)
        isCancelable = true

        // Reports the first page's show once at setup; later visits to it are reported from
        // onTabSelected.
        reportLiveMsgEvent()
    }

    private fun refreshViews() {
        if (CollectionUtils.isEmpty(views)) {
            return
        }

        for (baseView in views) {
            baseView.onViewHidden()
            baseView.onRetry()
            baseView.onActivityResume()
        }
    }


    override fun dismiss() {

        super.dismiss()
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().isEnabled = false
        }
    }

    // A back press or an outside touch cancels the dialog without calling the fragment's dismiss,
    // so the flag is also reset here.
    override fun onCancel(di: DialogInterface) {
        super.onCancel(di)
        if (RoomManager.ins().isInRoom) {
            PropertyFlag.getInstance().isEnabled = false
        }
    }

    // EventBus calls this on the main thread for each posted Token; any Token closes a showing
    // dialog, whatever it holds.
    fun onEventMainThread(token : Token) {
        if(dialog!=null && dialog!!.isShowing) {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Skips a second register call, which EventBus rejects for a subscriber that is already
        // registered.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onTabSelected(position: Int) {
        if (position == 0){
            reportLiveMsgEvent()
        }
    }

    override fun onTabScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onScrollStateChanged(state: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * 房间内消息上报
     */
    private fun reportLiveMsgEvent() {
        RoomTrackHelper.trackFindNewSquareShow("live_msg")
    }
}
