/*
 * Runs a group chat screen. Messages from GroupChatViewModel go into a RecyclerView, and text,
 * quick lines, images and @-mentions are sent back through the view model. onActivityCreated wires
 * the listeners, then the list, then the observers. onStart enters the group and onStop releases
 * it. The keyboard and emoji panels are shown by animating moveLayout, the emoji view, the at-me
 * button and the list together. The fields panelType, keyboardHeight, lastKeyboardHeight and
 * recyclerTranslationY record where each of these currently sits. All views are reached through
 * findCachedViewById, whose cache is cleared in onDestroyView.
 */
package com.quavatro.cyvozo.business.groupchat

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.groupchat.adapter.GroupChatAdapter
import com.quavatro.cyvozo.business.groupchat.view.GroupChatInputView
import com.quavatro.cyvozo.business.groupchat.view.GroupQuickLinesView
import com.quavatro.cyvozo.business.groupchat.view.KeyboardPopupWindow
import com.quavatro.cyvozo.business.groupchat.view.KeyboardStatusListener
import com.quavatro.cyvozo.business.groupchat.view.ReplacementTextSpan
import com.quavatro.cyvozo.business.groupchat.viewmodel.GroupChatViewModel
import com.quavatro.cyvozo.business.imchat.manager.MessageSendLimiter
import com.quavatro.cyvozo.business.imchat.ui.view.EmojiconView
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil
import com.quavatro.cyvozo.mechanism.chatter.ScrollSpeedLinearLayoutManger
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupChatShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupQuickLanguageClick
import com.quavatro.cyvozo.photoselector.album.PhotoInfo
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.dpToPxInt
import com.quavatro.cyvozo.utils.showToast
import java.io.File

class GroupChatFragment : Fragment(), View.OnClickListener {

    private val adapter: GroupChatAdapter by lazy { GroupChatAdapter() }

    /**
     * Scoped to this fragment through ViewModelProvider(this). It is internal so that
     * DetailClickListener and GroupAtWatcher can read groupId and call into it.
     */
    internal val viewModel: GroupChatViewModel by lazy { ViewModelProvider(this).get(GroupChatViewModel::class.java) }

    /**
     * Assigned in initRecyclerView. The scroll listener, the messages observer and
     * moveListAboveInput all read it, so initRecyclerView must run before observeViewModel.
     */
    lateinit var mLayoutManager: ScrollSpeedLinearLayoutManger

    /**
     * While true, each panel animation jumps the list to its last item as it starts. A long-press
     * mention turns it off, and the keyboard shown/hidden callbacks turn it back on.
     */
    private var autoScroll: Boolean = true

    /**
     * Only the first messages emission jumps straight to the end without animation; later
     * emissions use the bottom-tracking rules in the observer.
     */
    private var initialScroll: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_chat, container, false)
    }


    /**
     * The order matters: initRecyclerView sets mLayoutManager, which the observers registered
     * afterwards use on their first emission.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initClickListeners()
        initRecyclerView()
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        trackGroupShow()
    }

    /**
     * Runs on every onStart, so enterGroup is paired with the viewModel.release call in onStop. If
     * arguments exist but lack "group_id", Bundle.getInt yields 0 and that value is used.
     */
    private fun trackGroupShow() {
        arguments?.getInt("group_id")?.let {
            viewModel.enterGroup(it)
            val context = TrackGroupChatShow()
            context.group_id = it.toString()
            Trackers.getInstance().sendTrackData(context)
        }
    }

    private fun initClickListeners() {
        // The panel is closed before the host's callback runs. With no callback set, back only
        // closes the panel.
        findCachedViewById<ImageButton>(R.id.back)!!.setOnClickListener {
            closePanel()
            backCallback?.invoke()
        }
        findCachedViewById<ImageButton>(R.id.title_group_chat_detail)!!.setOnClickListener(
            DetailClickListener(this)
        )
        // Backspace and emoji taps in the emoji panel edit the input view's editText directly.
        findCachedViewById<EmojiconView>(R.id.emojiView)!!.run {
            setOnEmojiconBackspaceClickedListener {
                EmojiconView.deleteBackspace(findCachedViewById<GroupChatInputView>(R.id
                    .inputView)!!.findViewById(R.id.editText))
            }
            setOnEmojiconClickedListener { emojicon ->
                EmojiconView.insertEmoji(findCachedViewById<GroupChatInputView>(R.id
                    .inputView)!!.findViewById(R.id.editText), emojicon
                )
            }
        }
        findCachedViewById<GroupChatInputView>(
            R.id.inputView
        )?.findViewById<ImageView>(R.id.photo)?.setOnClickListener(this)
        findCachedViewById<GroupChatInputView>(
            R.id.inputView
        )?.findViewById<XUITextView>(R.id.send)?.setOnClickListener(this)
        // When the input view ends a forbid, the quick lines become visible again.
        findCachedViewById<GroupChatInputView>(
            R.id.inputView
        )?.cancelForbidCallback = {
            findCachedViewById<GroupQuickLinesView>(R.id.quickLineView)?.isVisible = true
        }
        findCachedViewById<GroupChatInputView>(
            R.id.inputView
        )?.findViewById<EditText>(R.id.editText)?.addTextChangedListener(GroupAtWatcher(this))
        findCachedViewById<XUITextView>(R.id.atMeView)!!.setOnClickListener(this)
        // A quick-line tap is dropped if it comes too quickly after the last one on this view, or
        // if MessageSendLimiter refuses the group. Otherwise the line is sent and tracked.
        findCachedViewById<GroupQuickLinesView>(
            R.id.quickLineView
        )!!.setOnItemClickListener { quickLine, position ->
            if (ClickUtils.isFastClick(findCachedViewById<GroupQuickLinesView>(R.id.quickLineView))) return@setOnItemClickListener
            if (!MessageSendLimiter.canSend(viewModel.groupId)) {
                showToast("手速太快了 歇会吧")
                return@setOnItemClickListener
            }
            viewModel.sendText(quickLine, 1)
            val context = TrackGroupQuickLanguageClick()
            context.group_id = viewModel.groupId.toString()
            // The tracked position is 1-based; for example, list position 0 is sent as "1".
            context.pos = (position + 1).toString()
            Trackers.getInstance().sendTrackData(context)
        }
        initInputPanel()
    }

    /**
     * Set by the host through setBackCallback and invoked after closePanel when the back button is
     * clicked.
     */
    private var backCallback: (() -> Unit)? = null

    fun setBackCallback(callback: (() -> Unit)?) {
        backCallback = callback
    }

    private fun initRecyclerView() {
        findCachedViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = this@GroupChatFragment.adapter
            layoutManager = ScrollSpeedLinearLayoutManger(context).apply {
                setScrollFactor(0.25f)
            }.also {
                this@GroupChatFragment.mLayoutManager = it
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds 10dp above and below every item, so adjacent messages end up 20dp
                    // apart.
                    outRect.set(0, dpToPxInt(10), 0, dpToPxInt(10))
                }
            })
            // When scrolling settles with the first item visible, the next page of older history
            // is requested, but only while viewModel.hasMore is true.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val firstPosition: Int = mLayoutManager.findFirstVisibleItemPosition()
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && firstPosition == 0) {
                        if (viewModel.hasMore) viewModel.syncHistoryMsg()
                    }
                }
            })
            // A touch-down on the list closes any open panel. Returning false leaves the touch to
            // the RecyclerView so scrolling still works.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (panelType != PanelType.NONE) {
                            closePanel()
                        }
                    }
                    return false
                }
            })
            mLayoutManager.findLastCompletelyVisibleItemPosition()
        }
        // Each click works on a copy of the clicked bean. For CLICK_IMG that copy is located in
        // the cache by indexOf, which uses equals.
        adapter.setClickListener { clickType, groupChatBean ->
            val bean = groupChatBean.copy()
            when (clickType) {
                GroupChatAdapter.ClickType.CLICK_HEAD -> {
                    DMGT.openUserHome(
                        activity,
                        bean.ownerId,
                        viewModel.groupId.toString()
                    )
                }
                GroupChatAdapter.ClickType.CLICK_HEAD_LONG -> {
                    // Mentions by long press are ignored while the input view is forbidden.
                    if (findCachedViewById<GroupChatInputView>(R.id.inputView)?.forbidStatus == true) return@setClickListener
                    val nick = bean.ownerUser?.nick
                    val uid = bean.ownerUser?.id
                    if (!nick.isNullOrEmpty() && uid != null) {
                        // Keeps the keyboard panel animation about to start from jumping the list
                        // to the bottom. onKeyboardShown sets autoScroll back to true after it
                        // switches panels.
                        setAutoScroll(false)
                        showKeyboard()
                        val inputEdit = findCachedViewById<GroupChatInputView>(R.id.inputView)!!.findViewById<EditText>(R.id.editText)
                        val spanString = "@$nick "
                        // The span covers the appended text only. Example: existing text "hi" (2
                        // chars) plus "@Bo " (4 chars) gives a span of 2..6. inputEdit.text is read before
                        // setEditText replaces it.
                        SpannableStringBuilder(inputEdit.text).append(spanString)
                            .apply {
                                setSpan(
                                    ReplacementTextSpan(spanString, uid, 0xFFFF6793.toInt()),
                                    inputEdit.text!!.length,
                                    inputEdit.text!!.length + spanString.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }.also {
                                findCachedViewById<GroupChatInputView>(R.id.inputView)!!
                                    .setEditText(
                                        it
                                    )
                            }
                    }
                }
                // Previews every image message in the cache that is neither illegal nor deleted,
                // opened at the clicked one.
                GroupChatAdapter.ClickType.CLICK_IMG -> {
                    val msg = com.quavatro.cyvozo.business.groupchat.cache
                        .GroupChatMessageCache
                        .getMessages()
                        .filter { it.isImg() && it.isIllegal().not() && it.isDelete().not() }
                    if (msg.isEmpty()) return@setClickListener
                    val index = msg.indexOf(bean)
                    val imgs = msg.map {
                        it.chatContent?.imageContent?.run {
                            if (url.isEmpty()) {
                                "file://${localPath}"
                            } else {
                                url
                            }
                        } ?: ""
                    }
                    // If the clicked bean is not found, indexOf gives -1 and the preview opens at
                    // index 0.
                    DMGT.openImagePreview(
                        activity,
                        ArrayList(imgs),
                        index.takeIf { it >= 0 } ?: 0,
                        "type_preview"
                    )
                }
                // The clicked bean is passed back to viewModel.sendMessage.
                GroupChatAdapter.ClickType.CLICK_STATUS -> {
                    viewModel.sendMessage(bean)
                }
                else -> {
                }
            }
        }
        // Clicking the message whose id equals lastVersionId hides the at-me button.
        adapter.setItemClickListener {
            if (it.msgId == viewModel.lastVersionId.value) {
                findCachedViewById<XUITextView>(R.id.atMeView)!!.visibility = View.GONE
            }
        }
    }


    private fun observeViewModel() {
        viewModel.onlineInfo.observe(viewLifecycleOwner, Observer {
            findCachedViewById<TextView>(R.id.onlineText)!!.text = "${it.onlineCount} 人在线"
        })
        // Each emission updates the list and then decides whether to follow the newest message or
        // hold the current position.
        viewModel.messages.observe(viewLifecycleOwner, Observer { list ->
            if (initialScroll) {
                findCachedViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(list.size - 1)
            }
            initialScroll = false
            // Both values are captured before submitData changes the list, so the code after the
            // diff compares the old state with the new one.
            val wasScrollable = isListScrollable()
            // True when the user was viewing the last item, which means new messages should be
            // followed.
            val isInputOnBottom = mLayoutManager.findLastVisibleItemPosition() == adapter.getLastPosition()
            adapter.submitData(list) {
                // Posted so that scrollability is measured after the new items are laid out.
                // Together with wasScrollable, this tells moveListAboveInput whether the list
                // changed between fitting on screen and scrolling.
                findCachedViewById<RecyclerView>(R.id.recyclerView)?.post {
                    moveListAboveInput(wasScrollable)
                }
                val pos = adapter.getLastPosition()
                // An empty list gives a negative last position, and no scrolling is done.
                if (pos < 0) return@submitData
                // If the user was at the bottom, the list smooth-scrolls to the newest message.
                // Otherwise it jumps there only when the cache flags the last message as sent from
                // here, and that flag is then cleared so it acts once.
                when {
                    isInputOnBottom -> {
                        findCachedViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(pos)
                    }
                    com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache.isLastFromSender() -> {
                        findCachedViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(pos)
                        com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache.setLastFromSender(false)
                    }
                }
                // While an at-me search is waiting for older history, the at-me button is clicked
                // again after 1000ms so the search reruns on the enlarged list.
                if (isScrollingToAtMe) {
                    findCachedViewById<XUITextView>(R.id.atMeView)?.postDelayed({
                        findCachedViewById<XUITextView>(R.id.atMeView)?.performClick()
                    }, 1000)
                }
            }
        })
        // A null group info shows a toast and leaves the screen. The Elvis return then stops the
        // observer.
        viewModel.groupInfo.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                showToast("获取群信息失败，请稍后重试")
                activity?.onBackPressed()
            }
            val profile = it?.groupProfile ?: return@Observer
            findCachedViewById<TextView>(R.id.title)!!.text = profile.name
            // A banned group gets a non-cancelable dialog that includes shutdownReason and leaves
            // the screen on confirm.
            if (profile.isBan()) {
                IkAlertDialog.Builder(activity)
                    .setMessage("该群因为${profile.shutdownReason},已被系统管理员封闭")
                    .setCancelable(false)
                    .setPositiveButton("我知道了") { dialog, _ ->
                        dialog.dismiss()
                        activity?.onBackPressed()
                    }
                    .show()
            }
            // A whole-group forbid hides the quick lines and calls startForbid with -1. Otherwise
            // the quick lines are visible only when the list of lines is non-empty.
            if (profile.wholeForbid) {
                findCachedViewById<GroupQuickLinesView>(R.id.quickLineView)!!.isVisible =
                    false
                findCachedViewById<GroupChatInputView>(R.id.inputView)?.startForbid(-1)
            } else {
                findCachedViewById<GroupQuickLinesView>(R.id.quickLineView)!!.isVisible =
                    it.quickLines.isNullOrEmpty().not()
            }
            if (it.quickLines.isNullOrEmpty().not()) {
                findCachedViewById<GroupQuickLinesView>(R.id.quickLineView)!!.setItems(
                    it.quickLines
                )
            }
        })
        // Each value hides the quick lines and is passed to startForbid.
        viewModel.onlineCount.observe(viewLifecycleOwner, Observer {
            findCachedViewById<GroupQuickLinesView>(R.id.quickLineView)!!.isVisible = false
            findCachedViewById<GroupChatInputView>(R.id.inputView)?.startForbid(it)
        })
        // Any emission ends the input view's forbid.
        viewModel.joined.observe(viewLifecycleOwner, Observer {
            findCachedViewById<GroupChatInputView>(R.id.inputView)?.cancelForbid()
        })
        // False asks the view model to refresh the group. True shows a non-cancelable notice that
        // leaves the screen on confirm.
        viewModel.noJoin.observe(viewLifecycleOwner, Observer {
            if (it.not()) {
                viewModel.onGroupUpdated()
            } else {
                IkAlertDialog.Builder(activity)
                    .setMessage("您已被移出群聊")
                    .setCancelable(false)
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                        activity?.onBackPressed()
                    }
                    .show()
            }
        })
        // The at-me button is shown only for positive ids; zero or negative values hide it.
        viewModel.lastVersionId.observe(viewLifecycleOwner, Observer {
            findCachedViewById<XUITextView>(R.id.atMeView)!!.visibility =
                if (it > 0) View.VISIBLE else View.GONE
        })
        // The screen is left on every emission; a toast appears first only when the text is
        // non-empty.
        viewModel.notice.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) showToast(it)
            activity?.onBackPressed()
        })
        // Each emitted reason shows the same non-cancelable closure dialog as a banned group info,
        // and confirming leaves the screen.
        viewModel.reason.observe(viewLifecycleOwner, Observer {
            IkAlertDialog.Builder(activity)
                .setMessage("该群因为${it},已被系统管理员封闭")
                .setCancelable(false)
                .setPositiveButton("我知道了") { dialog, _ ->
                    dialog.dismiss()
                    activity?.onBackPressed()
                }
                .show()
        })
    }

    // true when the list can still scroll in either direction
    private fun isListScrollable(): Boolean {
        // A missing RecyclerView counts as not scrollable in both directions.
        return (findCachedViewById<RecyclerView>(R.id.recyclerView)?.canScrollVertically(
            -1
        )
            ?: false) || (findCachedViewById<RecyclerView>(R.id.recyclerView)?.canScrollVertically(
            1
        ) ?: false)
    }

    /**
     * True while an at-me search waits for an older history page. The messages observer re-clicks
     * the at-me button after each page arrives, until the target is found or hasMore is false.
     */
    private var isScrollingToAtMe = false

    /**
     * Any click that ClickUtils reports as too fast is dropped, for every view handled here.
     */
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        when (v.id) {
            R.id.photo -> showPhotoMenu()
            R.id.send -> {
                val inputView = findCachedViewById<GroupChatInputView>(R.id.inputView)!!
                // The send text and the mentioned uid list are both taken from the input view
                // before the editText is cleared.
                viewModel.sendText(inputView.getSendText(), toUidList = inputView.getAtUidList())
                findCachedViewById<GroupChatInputView>(R.id.inputView)!!.findViewById<EditText>(R.id.editText)
                    .setText("")
            }
            // Hides the at-me button and scrolls to the message whose id equals lastVersionId. If
            // that message is not loaded yet, more history is loaded first.
            R.id.atMeView -> {
                findCachedViewById<XUITextView>(R.id.atMeView)!!.visibility = View.GONE
                isScrollingToAtMe = true
                val lastSeenAt = viewModel.lastVersionId.value
                    ?: kotlin.run {
                        isScrollingToAtMe = false
                        return
                    }
                var targetPosition = -1
                // The scan compares each item's msgId, widened to Long, with lastSeenAt;
                // targetPosition stays -1 when nothing matches.
                adapter.getItems().forEachIndexed { index, groupChatBean ->
                    if (lastSeenAt == groupChatBean.msgId.toLong()) {
                        targetPosition = index
                        return@forEachIndexed
                    }
                }
                // When the message is not in the list and no more history exists, the search ends.
                // Otherwise the list jumps to the top, the next page is requested, and
                // isScrollingToAtMe stays true so the messages observer tries again.
                if (targetPosition < 0 || targetPosition >= adapter.itemCount) {
                    if (!viewModel.hasMore) {
                        isScrollingToAtMe = false
                        return
                    }
                    val firstPosition = 0
                    findCachedViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(
                        firstPosition
                    )
                    viewModel.syncHistoryMsg()
                } else {
                    // Found: the list smooth-scrolls to the message and the search flag is
                    // cleared.
                    findCachedViewById<RecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(
                        targetPosition
                    )
                    isScrollingToAtMe = false
                }
            }
        }
    }

    /**
     * The list translation reached by the last finished animation. moveListAboveInput and
     * animatePanel both start their list animations from this value and write the target back when
     * they end.
     */
    private var recyclerTranslationY: Float = 0F

    /**
     * Set and cleared only by the animator in moveListAboveInput, so a second list move cannot
     * start while one is running.
     */
    private var isAnimating = false

    /**
     * When the list may not fit beside the panel, it is translated up so that its last item clears
     * the input area.
     */
    private fun moveListAboveInput(wasListScrollable: Boolean = true) {
        // Nothing moves when the list could scroll both before and now.
        if (isListScrollable() && wasListScrollable) {
            return
        }
        if (isAnimating) return
        // This branch is reached only when the list was or is not scrollable. If the list just
        // became scrollable, it takes the same offset as moveLayout and follows the panel.
        val translationY = if (!wasListScrollable && isListScrollable()) {
            findCachedViewById<RelativeLayout>(R.id.moveLayout)?.translationY ?: 0.0F
        } else {
            // If the last item's view is not laid out, nothing moves.
            val itemView = mLayoutManager.findViewByPosition(adapter.itemCount - 1) ?: return
            val bottom = itemView.bottom.toFloat()
            // moveLayout's y already includes its translation. Example: y 900 and last-item bottom
            // 1000 give -100, lifting the list by 100px. A bottom of 800 gives 0, the resting
            // position.
            findCachedViewById<RelativeLayout>(R.id.moveLayout)?.run {
                (y - bottom).takeIf { it < 0.0F } ?: 0.0F
            } ?: 0.0F
        }
        // Skips the animation when the list already sits at the target offset.
        if (recyclerTranslationY == translationY) return
        ObjectAnimator.ofFloat(
            findCachedViewById<RecyclerView>(R.id.recyclerView),
            "translationY",
            recyclerTranslationY,
            translationY
        ).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            // This first listener only marks the animation as running when it starts.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            // This second listener records the new offset and releases isAnimating when the
            // animation ends.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    recyclerTranslationY = translationY
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }.start()
    }

    /**
     * Item 0 takes a photo and item 1 picks from the album; the dialog closes after either. Fast
     * repeat taps on the dialog are ignored.
     */
    private fun showPhotoMenu() {
        IkBottomSheetDialog.MenuBuilder(context)
            .setItems(listOf("拍摄", "从相册中选择")) { dialog, which ->
                if (ClickUtils.isFastDialogClick(dialog)) return@setItems
                when (which) {
                    0 -> takePhoto()
                    1 -> pickAlbum()
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消", NoOpClickListener)
            .createAndShow()
    }

    /**
     * If the camera and storage permissions are not all granted, the ones still denied are
     * requested with request code 100 and the capture stops there. If none are reported denied,
     * the capture continues.
     */
    private fun takePhoto() {
        if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
            val permissions =
                PermissionHelper.filterDeniedPermissions(
                    activity,
                    PermissionHelper.cameraStoragePermissions
                )
            if (!permissions.isNullOrEmpty()) {
                //具体申请哪些权限需要经由权限系统判断
                InkePermission.requestPermissions(
                    activity,
                    ContextUtils.getString(R.string.apply_for_permission),
                    100,
                    *permissions
                )
                return
            }
        }
        // Only the first returned photo is sent, and only when a file exists at its path.
        val imageUri = UserViewUtils.pickImageUri()
        PhotoSelector.takePhoto(
            activity,
            imageUri,
            false,
            1F,
            object : PhotoSelector.PhotoSelectCallback {
                override fun onPhotosSelected(selectPhotoPaths: List<PhotoInfo?>?) {
                    if (selectPhotoPaths.isNullOrEmpty().not()) {
                        selectPhotoPaths?.get(0)?.apply {
                            if (File(path).exists()) {
                                sendImages(listOf(this))
                            }
                        }
                    }
                }
            })
    }

    /**
     * Without storage permission the permission is only requested. With it, the chosen photos are
     * sent.
     */
    private fun pickAlbum() {
        if (!InkePermission.hasPermissions(*PermissionHelper.storagePermission)) {
            InkePermission.requestPermissions(
                activity,
                ContextUtils.getString(R.string.apply_for_permission),
                100,
                *PermissionHelper.storagePermission
            )
        } else {
            PhotoSelector.selectMultiple(
                activity, 3, 9,
                object : PhotoSelector.PhotoSelectCallback {
                    override fun onPhotosSelected(selectPhotoPaths: List<PhotoInfo>) {
                        sendImages(selectPhotoPaths)
                    }
                }
            )
        }
    }

    /**
     * Each photo is passed to sendLocalImage in list order.
     */
    private fun sendImages(list: List<PhotoInfo>) {
        list.forEach {
            viewModel.sendLocalImage(it.path)
        }
    }

    /**
     * Pairs with enterGroup, which trackGroupShow calls in onStart.
     */
    override fun onStop() {
        super.onStop()
        viewModel.release()
    }

    /**
     * The popup is created in initInputPanel and lives until the fragment is destroyed, not just
     * until its view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        keyboardPopup?.dismiss()
    }

    /**
     * Height last reported by the keyboard popup. switchPanel uses it as the keyboard panel's
     * upward offset.
     */
    private var keyboardHeight: Float = 0F

    fun setKeyboardHeight(height: Float) {
        keyboardHeight = height
    }

    fun getKeyboardHeight(): Float = keyboardHeight

    private var keyboardVisible: Boolean = false

    fun setKeyboardVisible(isShowing: Boolean) {
        this.keyboardVisible = isShowing
    }

    /**
     * The keyboard height at the last switchPanel call. It lets a KEYBOARD-to-KEYBOARD switch
     * animate from the old height to the new one.
     */
    private var lastKeyboardHeight: Float = 0F

    private var keyboardPopup: KeyboardPopupWindow? = null

    fun getPanelType(): PanelType = panelType

    private val emojiPanelHeight: Float = dpToPx(165F)

    /**
     * The panel currently shown below the input. Only switchPanel writes it.
     */
    private var panelType: PanelType = PanelType.NONE

    /**
     * Any earlier popup is dismissed before a new one is created, so only one listener reports
     * keyboard changes.
     */
    private fun initInputPanel() {
        context?.run {
            keyboardPopup?.dismiss()
            keyboardPopup = KeyboardPopupWindow(this)
            keyboardPopup?.setOnKeyboardStatusChangeListener(object : KeyboardStatusListener {
                override fun onKeyboardShown(height: Float) {
                    setKeyboardVisible(true)
                    setKeyboardHeight(height)
                    // Switches to the keyboard panel when another panel is showing, or when the
                    // keyboard is already showing but its height changed since the last switch.
                    if (getPanelType() != PanelType.KEYBOARD ||
                        (getPanelType() == PanelType.KEYBOARD && lastKeyboardHeight != getKeyboardHeight())
                    ) {
                        findCachedViewById<GroupChatInputView>(R.id.inputView)!!.showPhotoButton()
                        switchPanel(PanelType.KEYBOARD)
                    }
                    setAutoScroll(true)
                }

                override fun onKeyboardHidden() {
                    setKeyboardVisible(false)
                    // Only a keyboard panel is closed here. When the emoji button hides the
                    // keyboard, panelType is already EMOJI, so the emoji panel is not closed by
                    // the hide that follows.
                    if (getPanelType() == PanelType.KEYBOARD) {
                        hideKeyboard()
                        switchPanel(PanelType.NONE)
                    }
                    setAutoScroll(true)
                }
            })

        }

        // The emoji button toggles the panel: from EMOJI it returns to the keyboard, and from any
        // other panel it hides the keyboard and shows the emoji panel.
        findCachedViewById<GroupChatInputView>(R.id.inputView)?.findViewById<ImageView>(R.id.emoji)?.setOnClickListener {
            when (getPanelType()) {
                PanelType.EMOJI -> {
                    showKeyboard()
                    switchPanel(PanelType.KEYBOARD)
                }
                else -> {
                    hideKeyboard()
                    switchPanel(PanelType.EMOJI)
                    findCachedViewById<EmojiconView>(R.id.emojiView)!!.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * fromY is the offset of the panel being left and toY that of the new one; negative means up.
     * Example with an 800px keyboard: NONE to KEYBOARD animates 0 to -800, and KEYBOARD to EMOJI
     * animates -800 to -emojiPanelHeight.
     */
    private fun switchPanel(newPanel: PanelType) {
        val lastPanel = panelType
        when (newPanel) {
            PanelType.NONE -> {
                val function: Float = when (lastPanel) {
                    PanelType.KEYBOARD -> {
                        -keyboardHeight
                    }
                    PanelType.EMOJI -> {
                        -emojiPanelHeight
                    }
                    else -> {
                        0F
                    }
                }
                // NONE does not return early, so panelType and lastKeyboardHeight are set at the
                // end of the method like the other branches.
                animatePanel(newPanel, function, 0F)
            }
            PanelType.KEYBOARD -> {
                val function = when (lastPanel) {
                    PanelType.NONE -> 0F
                    PanelType.EMOJI -> {
                        -emojiPanelHeight
                    }
                    // A keyboard resize starts from the previous height. For example, 800 to 900
                    // animates -800 to -900.
                    PanelType.KEYBOARD -> {
                        -lastKeyboardHeight
                    }
                }
                animatePanel(newPanel, function, -keyboardHeight)
                panelType = newPanel
                lastKeyboardHeight = keyboardHeight
                return
            }
            PanelType.EMOJI -> {
                val function = when (lastPanel) {
                    PanelType.KEYBOARD -> {
                        -keyboardHeight
                    }
                    else -> 0F
                }
                animatePanel(newPanel, function, -emojiPanelHeight)
                panelType = newPanel
                lastKeyboardHeight = keyboardHeight
                return
            }
        }
        panelType = newPanel
        lastKeyboardHeight = keyboardHeight
    }

    /**
     * Plays one 200ms AnimatorSet. It moves moveLayout, plus the emoji view when opening EMOJI,
     * the at-me button when visible, and the list when scrollable.
     */
    private fun animatePanel(panel: PanelType, fromY: Float, toY: Float) {
        // The emoji view is hidden at once for every target except EMOJI.
        if (panel != PanelType.EMOJI) {
            findCachedViewById<EmojiconView>(R.id.emojiView)!!.visibility = View.GONE
        }
        ObjectAnimator.ofFloat(
            findCachedViewById<RelativeLayout>(R.id.moveLayout),
            "translationY", fromY, toY
        ).apply panelAnimator@{
            AnimatorSet().apply {
                duration = 200
                interpolator = DecelerateInterpolator()
                play(this@panelAnimator).apply {
                    when (panel) {
                        PanelType.EMOJI -> {
                            val emoji = ObjectAnimator.ofFloat(
                                findCachedViewById<EmojiconView>(R.id.emojiView), "translationY", fromY,
                                toY
                            )
                            with(emoji)
                        }
                        else -> {
                        }
                    }
                    if (findCachedViewById<XUITextView>(R.id.atMeView)!!.visibility == View.VISIBLE) {
                        val atMe = ObjectAnimator.ofFloat(
                            findCachedViewById<XUITextView>(R.id.atMeView), "translationY", fromY, toY
                        )
                        with(atMe)
                    }
                    // The list moves with the panel only when it can scroll,
                    // starting from its last recorded offset.
                    if (isListScrollable()) {
                        // The list animates from its recorded offset rather than fromY, because
                        // moveListAboveInput may have left it at a different offset. The new
                        // offset is stored when this animation ends.
                        val objectAnimator =
                            ObjectAnimator.ofFloat(
                                findCachedViewById<RecyclerView>(R.id.recyclerView),
                                "translationY",
                                recyclerTranslationY,
                                toY
                            ).apply {
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        recyclerTranslationY = toY
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationStart(animation: Animator?) {
                                    }
                                })
                            }
                        with(objectAnimator)
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    // Jumps the list to its last item as the panel begins to move, unless
                    // autoScroll was turned off by a long-press mention.
                    override fun onAnimationStart(animation: Animator?) {
                        if (autoScroll) findCachedViewById<RecyclerView>(R.id.recyclerView)!!
                            .scrollToPosition(adapter.itemCount - 1)
                    }
                })
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Skipped if the fragment left the resumed state during the animation.
                        // Otherwise layouts are refreshed and moveListAboveInput is run with its
                        // default argument, so the list only moves if it is not scrollable now.
                        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                            findCachedViewById<RelativeLayout>(R.id.moveLayout)?.requestLayout()
                            findCachedViewById<EmojiconView>(R.id.emojiView)?.requestLayout()
                            moveListAboveInput()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                start()
            }
        }
    }

    /**
     * The photo button is hidden together with the keyboard; showKeyboard shows it again.
     */
    fun hideKeyboard() {
        findCachedViewById<GroupChatInputView>(R.id.inputView)!!.hidePhotoButton()
        KeyboardUtil.hideKeyboard(
            findCachedViewById<GroupChatInputView>(R.id.inputView)!!.findViewById(
                R.id
                    .editText
            ), context
        )
    }

    fun showKeyboard() {
        findCachedViewById<GroupChatInputView>(R.id.inputView)!!.showPhotoButton()
        KeyboardUtil.showKeyboard(
            findCachedViewById<GroupChatInputView>(R.id.inputView)!!.findViewById(R.id.editText),
            context
        )
    }

    /**
     * Animates from whichever panel is open back to NONE.
     */
    fun closePanel() {
        hideKeyboard()
        switchPanel(PanelType.NONE)
    }

    private fun setAutoScroll(b: Boolean) {
        autoScroll = b
    }

    /**
     * Created on first lookup. Views are cached per id until clearViewCache runs.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // looks a view up in the fragment's layout, caching it until the view is destroyed
    fun <T : View> findCachedViewById(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is treated as a miss, so ids not found in the layout are searched again on
        // each call.
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists, or after it is destroyed, null is returned and nothing is
            // cached.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    /**
     * Clearing the cache here stops a recreated view hierarchy from being served views from the
     * destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
