/*
 * Shows a bottom sheet of stored welcome phrases for a given user. Picking one sends it to the
 * room's public chat, addressed to that user, and manage mode adds, edits or deletes phrases. The
 * adapter reports item actions to itemActionListener, which changes adapter.items in place and
 * writes the whole list to MMKV as JSON under uid-based keys. Each time the sheet attaches to a
 * window it reloads the list and resets to send mode. Sending passes login, chat-ban and
 * rate-limit checks before a PublicMessage is built.
 */
package com.quavatro.cyvozo.business.room.welcome.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.google.gson.reflect.TypeToken
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.analytics2.UmengEventReporter
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.BindPhoneDialog
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.welcome.adapter.RoomWelcomeEnterAdapter
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.json.SafeJsonUtils
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.tencent.mmkv.MMKV

/**
 * hostContext is used only to decide whether a bind-phone dialog can be shown. user is the
 * recipient: its nick fills the title and the message prefix, and its id becomes toUserId.
 */
class RoomWelcomeEnterDialog(
    private val hostContext: Context?,
    private val user: UserModel?
) : IkBottomSheetDialog(hostContext), View.OnClickListener {

    companion object {
        /**
         * Both keys are built from the current uid on every read, so they follow the logged-in
         * user when it changes.
         */
        private val welcomeTextKey get() = "${UserManager.ins().uid}_key_welcome_text"
        private val firstWelcomeTextKey get() = "${UserManager.ins().uid}key_welcome_tex_first"
    }

    private var adapter: RoomWelcomeEnterAdapter? = null
    private var bindPhoneDialog: BindPhoneDialog? = null

    /**
     * These defaults are written to storage only on the first load for a uid. After that,
     * playShowAnimation replaces this field with whatever loadWelcomeTexts returns.
     */
    private var welcomeTexts: MutableList<String>? = mutableListOf(
        "欢迎回家，麦上全能，就等你了",
        "这不是我家小可爱吗？",
        "好玩不贵，你的宝贝，选我不亏哦",
        "要不要听一下我的声音？",
        "想唱首歌给你听",
        "你来啦，一起唠会嗑吧",
        "弱弱问一句，可以关注我一下吗？",
        "你想要的我都有哦~",
        "既然来了，就不要走了~",
        "你终于来了！！！"
    )

    /**
     * The adapter calls this with an action code, an item position and a text. Codes 1 to 4 are
     * handled as commented below and any other code is ignored. Positions are checked against the
     * current items size, so a stale position changes nothing.
     */
    private val itemActionListener: ((DialogInterface?, Int?, Int?, String?) -> Unit) = action@{ dialogInterface, type, position, content ->
        when (type) {
            // send the chosen text
            4 -> {
                dialogInterface?.dismiss()
                // The dialog is dismissed before the checks, so an out-of-range position or a fast
                // repeat click still closes it without sending.
                if (position == null || position < 0 || position >= (adapter?.items?.size ?: 0)) {
                } else if (ClickUtils.isFastClick(this)) {

                } else {
                    sendWelcomeText(content)
                }
            }
            // add a new text at the top
            2 -> {
                // Null or empty input skips to the dismiss below. A duplicate returns early,
                // before that dismiss, so the input dialog stays open for another try.
                content?.takeIf { it.isNotEmpty() }?.let {
                    if (containsWelcomeText(it)) {
                        ToastManager.show("与现有欢迎语重复，换一个呗")
                        return@action
                    }
                    adapter?.items?.add(0, it)
                    adapter?.notifyDataSetChanged()
                    // The whole list is rewritten after every change, not just the new entry.
                    saveWelcomeTexts(adapter?.items as? MutableList<String>)
                }
                dialogInterface?.dismiss()
            }
            // edit the text at position
            1 -> {
                // Unlike add and delete, an out-of-range position here returns without dismissing
                // the dialog.
                if (position == null || position < 0 || position >= (adapter?.items?.size ?: 0)) {
                } else {
                    content?.takeIf { it.isNotEmpty() }?.let {
                        if (containsWelcomeText(it)) {
                            ToastManager.show("与现有欢迎语重复，换一个呗")
                            return@action
                        }
                        adapter?.items?.set(position, it)
                        // The item count does not change, so refreshing one row is enough. Add and
                        // delete shift positions and refresh everything.
                        adapter?.notifyItemChanged(position)
                        saveWelcomeTexts(adapter?.items as? MutableList<String>)
                    }
                    dialogInterface?.dismiss()
                }
            }
            // delete the text at position
            3 -> {
                dialogInterface?.dismiss()
                if (position == null || position < 0 || position >= (adapter?.items?.size ?: 0)) {

                } else {
                    // For example, deleting position 0 of three items moves the other two to
                    // positions 0 and 1.
                    adapter?.items?.removeAt(position)
                    adapter?.notifyDataSetChanged()
                    saveWelcomeTexts(adapter?.items as? MutableList<String>)
                }
            }
        }
    }

    /**
     * Set in init before any load or save, and both of those reach it through safe calls.
     */
    private var store: MMKV? = null

    init {
        // The content view must be set first so the findViewById calls below resolve. The adapter
        // gets its listener before it is attached to the RecyclerView.
        setContentView(R.layout.view_room_welcome_enter)

        store = MMKV.defaultMMKV()

        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = RoomWelcomeEnterAdapter(context).apply {
            setOnItemActionListener(itemActionListener)
        }

        findViewById<TextView>(R.id.tvManager).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivArrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = layoutManager
            adapter = this@RoomWelcomeEnterDialog.adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.attributes?.apply {
            // The sheet height is fixed at 325.5dp, converted to pixels for this context.
            height = DensityUtil.dpToPx(context, 325.5f)
        }
    }

    /**
     * Switches between send mode (viewType 0) and manage mode (viewType 1). The arrow and add
     * icons show only in manage mode, and tvManager shows only in send mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.wellara.chorus.R.id.tvManager -> {
                adapter?.viewType = 1
                adapter?.notifyDataSetChanged()
                findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvManager).visibility = View.GONE
                findViewById<TextView>(R.id.tvTitle).text = "我的欢迎语"
            }
            com.wellara.chorus.R.id.ivArrow -> {
                adapter?.viewType = 0
                adapter?.notifyDataSetChanged()
                findViewById<ImageView>(R.id.ivArrow).visibility = View.GONE
                findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
                findViewById<TextView>(R.id.tvManager).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).text =
                    ContextUtils.getString(R.string.welcome_enter_title, user?.nick)
            }
            com.wellara.chorus.R.id.ivAdd -> {
                // With 50 items already stored, the edit dialog does not open. The add action in
                // the listener has no limit of its own.
                if ((adapter?.items?.size ?: 0) >= 50) {
                    ToastManager.getInstance().showToast("欢迎语最多设置50条哦")
                    return
                }
                adapter?.showEditDialog()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach reloads the list and returns to send mode, so reopening the sheet after
        // managing starts in send mode.
        playShowAnimation()
    }

    private fun sendWelcomeText(welcomeText: String?) {
        if (welcomeText.isNullOrEmpty()) {
            return
        }
        // A logged-out user sees the bind-phone dialog, which retries this send on dismiss if
        // login has succeeded by then.
        if (!UserManager.ins().isLogin) {
            showBindPhoneDialog(welcomeText)
            return
        }

        if (RoomManager.ins().isForbidChat) {
            ToastUtils.show(ContextUtils.getString(R.string.room_live_forbidchat))
            return
        }

        // Rate limiting applies only when isPlayerRoomChat is set, and -1 means no earlier send.
        // Example: with chatFreq 3 and the last send 2500 ms ago, 2500 <= 3000 rejects the send,
        // while 3001 ms would pass. The timestamp is updated before the message goes out.
        if (RoomManager.ins().isPlayerRoomChat) {
            if (RoomManager.ins().lastChatTime != -1L &&
                System.currentTimeMillis() - RoomManager.ins()
                    .lastChatTime <= RoomManager.ins().chatFreq * 1000
            ) {
                ToastUtils.show(ContextUtils.getString(R.string.room_live_chattoofast))
                return
            }
            RoomManager.ins().lastChatTime = System.currentTimeMillis()
        }

        sendPublicMessage("@${user?.nick}  $welcomeText")
        dismiss()
    }

    private fun sendPublicMessage(content: String) {
        // The message is built as type 1, marked local, with toUserId 0 when there is no user.
        val publicMessage = PublicMessage(RoomManager.ins().roomId).apply {
            type = 1
            isLocalMessage = true
            toUserId = user?.id ?: 0
            this.content = content
        }
        PublicMessageManager.getInstance().sendMessage(context, publicMessage, 1)
        UmengEventReporter.reportRoomChat(ClubManagerInstance.getInstance().getClubId())
    }

    private fun showBindPhoneDialog(welcomeText: String?) {
        // Without an Activity host, no dialog is shown and this text is not sent.
        if (hostContext !is Activity) return
        // The dialog is built once; its listener is set on every call so it keeps the welcomeText
        // from the latest call.
        if (bindPhoneDialog == null) {
            // Built once and reused. Only its dismiss listener changes on each call.
            bindPhoneDialog = BindPhoneDialog(hostContext as? Activity)
        }
        bindPhoneDialog?.setOnDismissListener {
            if (UserManager.ins().isLogin) {
                sendWelcomeText(welcomeText)
            }
        }
        bindPhoneDialog?.show()
    }

    private fun playShowAnimation() {
        // If the load returns null, the adapter keeps its previous items, but the mode and title
        // are still reset below.
        welcomeTexts = loadWelcomeTexts()
        welcomeTexts?.let {
            adapter?.setItems(it)
            adapter?.viewType = 0
            adapter?.notifyDataSetChanged()
        }

        findViewById<ImageView>(R.id.ivArrow).visibility = View.GONE
        findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE

        findViewById<TextView>(R.id.tvManager).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text =
            ContextUtils.getString(R.string.welcome_enter_title, user?.nick)
    }

    /**
     * Uses exact, case-sensitive equality against the current adapter items. An edit that keeps an
     * item's own unchanged text therefore counts as a duplicate.
     */
    private fun containsWelcomeText(inputText: String?): Boolean {
        adapter?.items?.forEach {
            if (inputText == it) {
                return true
            }
        }
        return false
    }

    private fun saveWelcomeTexts(texts: MutableList<String>?) {
        // Serialized as one JSON string that overwrites the previous value under the current uid's
        // key.
        val json = SafeJsonUtils.toJson(texts)
        store?.encode(welcomeTextKey, json)
    }

    // On first use the default texts are stored; afterwards the stored list is read back.
    private fun loadWelcomeTexts(): MutableList<String>? {
        // The flag defaults to true when absent, so the defaults are seeded once per uid and the
        // flag is then stored as false. Later loads decode the stored JSON instead.
        return if (store?.decodeBool(firstWelcomeTextKey, true) == true) {
            saveWelcomeTexts(welcomeTexts)
            store?.encode(firstWelcomeTextKey, false)
            welcomeTexts
        } else {
            val json = store?.decodeString(welcomeTextKey)
            SafeJsonUtils.fromJson(json, WelcomeTextListType().type)
        }
    }

    /**
     * Subclassing TypeToken keeps the List<String?> element type at runtime despite type erasure,
     * so the JSON decodes to a list of strings.
     */
    class WelcomeTextListType : TypeToken<List<String?>>()

}
