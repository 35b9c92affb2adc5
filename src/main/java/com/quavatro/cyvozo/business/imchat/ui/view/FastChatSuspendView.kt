/*
 * Shows a horizontal strip of quick-reply phrases for the current user, stored in MMKV. Tapping a
 * phrase passes it to the submit listener. The settings button opens FastChatDialog, and the strip
 * reloads from storage when that dialog reports back. The first load for a user seeds a default
 * list. The strip shows at most five phrases. Visibility follows
 * QuietlyGreetManager.fastChatEnabled once, at construction.
 */
package com.quavatro.cyvozo.business.imchat.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.imchat.adapter.FastChatSuspendAdapter
import com.quavatro.cyvozo.business.imchat.dialog.FastChatDialog
import com.quavatro.cyvozo.business.imchat.manager.QuietlyGreetManager
import com.quavatro.cyvozo.json.Jsons
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHuntingSetupClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.dpToPx
import com.tencent.mmkv.MMKV

/**
 * All three constructors inflate the same layout before initView, which needs its views.
 */
class FastChatSuspendView : LinearLayout {

    private var doSubmitListener: ((String) -> Unit)? = null
    /**
     * The shared default store. The keys from FastChatKeys carry the user id, so each user keeps
     * separate phrases.
     */
    private val mmkv: MMKV = MMKV.defaultMMKV()

    private var settingClickListener: (() -> Unit)? = null

    private var adapter: FastChatSuspendAdapter? = null


    constructor(context: Context) : super(context) {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_fast_chat, this, true)

        // 确保在 initView() 中初始化
        initView()

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_fast_chat, this, true)

        // 确保在 initView() 中初始化
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // 加载布局
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_fast_chat, this, true)

        // 确保在 initView() 中初始化
        initView()
    }

    private fun initView() {

        adapter = FastChatSuspendAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@FastChatSuspendView.adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    // Every item gets 5 dp on the left. On the right, the last item gets 10 dp and
                    // the others get 5 dp. Example: with 5 items, position 4 gets 10 dp on the
                    // right.
                    val position = parent.getChildLayoutPosition(view)
                    outRect.set(
                        5.dpToPx(), 0, if (position == parent.adapter?.itemCount?.minus(1)) {
                            10.dpToPx()
                        } else {
                            5.dpToPx()
                        }, 0
                    )
                }
            })
        }

        // This reads doSubmitListener at tap time, so a listener set after construction still gets
        // the phrases.
        adapter?.listener = {
            doSubmitListener?.invoke(it)
        }

        findViewById<ImageButton>(R.id.fastChatSetting).setOnClickListener {
            // 通知外部设置按钮被点击
            settingClickListener?.invoke()
            // 打开快捷回复设置弹窗
            FastChatDialog.showFromContext(context, doSubmitListener) {
                // 刷新快捷回复
                refreshTexts()
            }
            //上报
            val TrackHuntingSetupClick = TrackHuntingSetupClick()
            Trackers.getInstance().sendTrackData(TrackHuntingSetupClick)
        }

        // Fills the strip once at construction. Later reloads come only from the settings dialog
        // callback.
        refreshTexts()

        // 刷新显示
        visibility = if (QuietlyGreetManager.fastChatEnabled) VISIBLE else GONE
    }

    private fun refreshTexts() {
        // Clears the list and adds the phrases back, so the adapter's items always mirror storage.
        adapter?.items?.clear()
        adapter?.items?.addAll(getFastChatTxt())
        adapter?.notifyDataSetChanged()
    }

    fun setDoSubmitListener(listener: ((String) -> Unit)?) {
        doSubmitListener = listener
    }

    // 设置点击事件，用来通知外部设置按钮被点击
    fun setOnClickFastChatSettingListener(listener: (() -> Unit)?) {
        settingClickListener = listener
    }

    // 获取快捷聊天语
    private fun getFastChatTxt(): MutableList<String> {
        // The first-run flag defaults to true. It is set to false before the defaults are saved,
        // so later calls decode the stored JSON instead.
        val texts = if (mmkv.decodeBool(FastChatKeys.getFirstKey(), true)) {
            mmkv.encode(FastChatKeys.getFirstKey(), false)

            mutableListOf(
                "嘿嘿，跟我一起玩吗？",
                "你好小姐姐",
                "你好小哥哥",
                "你是哪里人吖~？",
                "你喜欢什么声音吖~~",
                "要不要听个爆音嘛",
                "欢迎欢迎欢迎",
                "喜欢打游戏吗~要一起打游戏吗~",
                "这不是我家小可爱吗？",
                "你来啦，一起唠会嗑吧"
            ).also {
                // 将数据存储到 MMKV 中
                val jsonString = Jsons.toJson(it)
                mmkv.encode(FastChatKeys.getTextKey(), jsonString)
            }
        } else {
            Jsons.fromJson<MutableList<String>>(
                mmkv.decodeString(FastChatKeys.getTextKey()),
                object : TypeToken<MutableList<String>>() {}.type
            )
        }
        if (texts.size > 5) {
            // Only the first five phrases are shown. Example: the ten defaults are saved, but five
            // appear. The sublist is copied into the adapter by addAll.
            return texts.subList(0, 5)
        }
        return texts
    }
}
