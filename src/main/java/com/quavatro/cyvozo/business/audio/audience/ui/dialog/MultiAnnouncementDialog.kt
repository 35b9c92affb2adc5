/*
 * Provides a bottom-anchored dialog for editing a live room's title, announcement text, background
 * and tag, with shortcuts to the room data, managers and label screens. `onActivityCreated` sets
 * up the window, the input filters and watchers, and the view model. It also reads the current
 * room from `ClubManagerInstance` and requests the room detail, while `onStart` requests the
 * label. The detail observer fills the fields and resets the edit flags. The text watchers, the
 * tag dialog callback and the background result set those flags again. On commit, the flags decide
 * which change codes go into the update, and the result observer posts EventBus events before
 * dismissing.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.galleza.android.network.ApiBaseResult
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.audience.ui.colorCache
import com.quavatro.cyvozo.business.audio.audience.ui.createColorDrawable
import com.quavatro.cyvozo.business.audio.audience.ui.RoomLabelActivity
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModel
import com.quavatro.cyvozo.business.audio.background.RoomBackgroundSelectorActivity
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.repo.RoomAnnouncementModel
import com.quavatro.cyvozo.business.audio.repo.UpdateLiveInfoParam
import com.quavatro.cyvozo.business.room.ManagersDialog
import com.quavatro.cyvozo.business.room.event.RoomBgData
import com.quavatro.cyvozo.business.room.event.RoomTagEvent
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.plugin.model.RoomTag
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.TextHolder
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveAnnouncementSubmit
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.showToast
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

/**
 * Implements `ActivityResultListener` so the background selector can hand its choice straight back
 * to `onActivityResult`, without going through the host activity.
 */
class MultiAnnouncementDialog : LeakDialogFragment(), View.OnClickListener,
    AvoidOnResultHelper.ActivityResultListener {

    /**
     * Snapshot of the current room, taken from `ClubManagerInstance` in `onActivityCreated`; every
     * request and event built here reads its id and types from it.
     */
    private var liveModel: LiveModel? = null
    /**
     * Background shown in the preview. It is filled from the detail response unless the user has
     * already picked one, and it stays null until one of those happens, which keeps the background
     * entry inert.
     */
    private var bgInfo: RoomBgInfo? = null

    companion object {
        /**
         * Does nothing when the context is not a `FragmentActivity`, because a fragment manager is
         * needed to show the dialog.
         */
        fun show(context: Context) {
            if (context !is FragmentActivity) return
            val dialog = MultiAnnouncementDialog()
            dialog.show(context.supportFragmentManager, "")
        }
    }

    /**
     * Shared by the length filters and the counters, so changing a limit here also changes what
     * the counters show; the toast texts carry their own numbers.
     */
    private val maxTitleLength = 15
    private val maxContentLength = 300

    /**
     * Each limit toast is shown at most once per dialog instance, however many times the user
     * types past the limit.
     */
    private var titleLimitToasted = false
    private var contentLimitToasted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MultiAnnouncementDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_notice_edit,
            container, false
        )
    }

    /**
     * Must run before `onStart`, because `viewModel` is lateinit and `onStart` reads it; the
     * fragment lifecycle guarantees that order.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.windowAnimations = R.style.RoomBottomDialogAnimation
            attributes = lp
        }
        // Only the content counter is primed here; the title counter is first written when the
        // detail observer sets the title text and the title watcher fires.
        requireView().findViewById<TextView>(R.id.editnum_content).text = "0"
        requireView().findViewById<EditText>(R.id.et_title).filters =
            arrayOf<InputFilter>(TitleLengthFilter(maxTitleLength))
        requireView().findViewById<EditText>(R.id.et_title).addTextChangedListener(TitleWatcher())
        requireView().findViewById<EditText>(R.id.et_content).filters =
            arrayOf<InputFilter>(ContentLengthFilter(maxContentLength))
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(ContentWatcher())
        requireView().findViewById<Button>(R.id.commit_btn).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_room_bg_enter).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_room_data_export).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_room_manager).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_room_label).setOnClickListener(this)

        val clubManager = ClubManagerInstance.getInstance()
        liveModel = clubManager.liveModel
        // `ViewModelProvider(this)` scopes the view model to this fragment, while the observers
        // are tied to `viewLifecycleOwner` so they stop with the view.
        viewModel = ViewModelProvider(this).get(MultiAnnouncementViewModel::class.java)
        viewModel.announcement.observe(viewLifecycleOwner, announcementObserver)
        viewModel.result.observe(viewLifecycleOwner, resultObserver)
        viewModel.label.observe(viewLifecycleOwner, labelObserver)
        // Missing room fields fall back to empty strings or 0, so the request is still sent when
        // no room is active.
        viewModel.getDetail(
            liveModel?.id ?: "",
            liveModel?.live_type ?: "",
            liveModel?.sub_live_type ?: "",
            liveModel?.creator?.id ?: 0
        )
        // Opens the keyboard on the title field after a delay of 600 ms. It looks the view up
        // again inside the callback, so nothing happens if the view is gone by then.
        requireView().findViewById<EditText>(R.id.et_title).postDelayed({
            view?.findViewById<EditText>(R.id.et_title)?.let {
                KeyboardUtils.showKeyboard(context, it)
            }
        }, 600)
    }

    /**
     * The label is requested on every start, not just once, so it is refreshed after returning
     * from `RoomLabelActivity`.
     */
    override fun onStart() {
        super.onStart()
        viewModel.getLabel(liveModel?.id ?: "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.commit_btn -> {
                if (ClickUtils.isFastDoubleClick(v)) return
                sendAnnouncement()
            }
            R.id.fl_room_bg_enter -> {
                // `bgInfo` is only set once the detail has arrived or a background has been
                // picked, so taps made before that are ignored.
                if (bgInfo == null || liveModel == null) return
                hideKeyboard()
                context?.let {
                    // Passing `this` as the listener routes the selector's result to
                    // `onActivityResult` below.
                    RoomBackgroundSelectorActivity.Launcher.start(
                        it,
                        liveModel?.id ?: "",
                        bgInfo?.id ?: 0,
                        this
                    )
                }
            }
            R.id.fl_room_data_export -> {
                hideKeyboard()
                DMGT.openRoomData(context)
            }
            R.id.fl_room_manager -> {
                hideKeyboard()
                context?.let {
                    ManagersDialog.show(it)
                }
            }
            R.id.fl_room_label -> {
                hideKeyboard()
                context?.run {
                    startActivity(Intent(this, RoomLabelActivity::class.java))
                }
            }
        }
    }


    private lateinit var viewModel: MultiAnnouncementViewModel


    private var title = ""

    private var roomTag: RoomTag? = null

    private var roomTagChanged = false
    private var titleEdited = false
    private var contentEdited = false
    private var bgChanged = false

    /**
     * Treats code 0 and code 504 as completed and any other code as a failure. A failure keeps the
     * dialog open so the user can retry. With 504, the title and background events are still
     * posted and the message is shown, but the tag event is sent only for code 0.
     */
    private val resultObserver = Observer<ApiBaseResult> {
        if (it.code != 0 && it.code != 504) {
            ToastUtils.show(it.message)
            return@Observer
        }
        if (titleEdited) {
            EventBus.getDefault().post(TextHolder(title))
        }
        if (bgChanged && liveModel != null) {
            EventBus.getDefault().post(RoomBgData(liveModel?.id, bgInfo))
        }
        if (it.code == 0) {
            ToastUtils.show("")
            if (roomTagChanged && liveModel != null && roomTag != null) {
                EventBus.getDefault().post(RoomTagEvent(roomTag))
            }
        } else {
            ToastUtils.show(it.message)
        }
        dismiss()
    }

    /**
     * Fills the form from the room detail. An empty title falls back to the creator's nickname, so
     * the field starts with a usable name.
     */
    private val announcementObserver = Observer<RoomAnnouncementModel> {
        title = if (it.title.isNullOrEmpty()) "" + liveModel?.creator?.nick else it.title ?: ""
        if (it.room_tag != null) {
            roomTag = it.room_tag
            requireView().findViewById<LinearLayout>(R.id.tag_content).visibility = View.VISIBLE
            val tagTitle = requireView().findViewById<TextView>(R.id.room_tag_text)
            tagTitle.text = it.room_tag?.name
            // The tag picker is only reachable when the room already has a tag; otherwise the
            // whole row is hidden.
            requireView().findViewById<LinearLayout>(R.id.tag_content).setOnClickListener { v->
                if (ClickUtils.isFastDoubleClick(v)) return@setOnClickListener
                // Held weakly so the callback, which may fire after the dialog is gone, does not
                // keep the old view alive.
                val textView = WeakReference(requireView().findViewById<TextView>(R.id.room_tag_text))
                context?.run {
                    RoomTagOptionDialog.Launcher.show(this, liveModel?.id ?: "", roomTag, object : TagSubmitListener {
                        override fun onTagSubmitted(tag: RoomTag?) {
                            if (textView.get() != null && tag != null) {
                                textView.get()?.text = tag.name
                            }
                            roomTag = tag
                            // Compared with the tag from this detail response, so picking the
                            // original tag again clears the flag. For example, if the detail had
                            // id 5, picking 7 sets the flag and picking 5 again resets it.
                            roomTagChanged = tag != null && tag.id != it.room_tag?.id
                        }
                    })
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.tag_content).visibility = View.GONE
        }
        // Setting the text runs the title filter and `TitleWatcher`, which marks the title as
        // edited; the next lines put the cursor at the end and reset that flag.
        requireView().findViewById<EditText>(R.id.et_title).setText(title)
        requireView().findViewById<EditText>(R.id.et_title).setSelection(requireView().findViewById<EditText>(R.id.et_title).text.length)
        titleEdited = false
        requireView().findViewById<EditText>(R.id.et_content).setText(
            if (it.announcement.isNullOrEmpty()) "" else it.announcement
        )
        // Reset for the same reason as `titleEdited`: `setText` above triggers `ContentWatcher`.
        contentEdited = false
        // A background the user already picked wins over the one in the response, so a later
        // detail update does not overwrite the choice.
        if (bgChanged && bgInfo != null) {
            requireView().findViewById<SafetySimpleDraweeView>(R.id.img_room_bg).setImageURI(bgInfo?.prePic)
        } else {
            requireView().findViewById<SafetySimpleDraweeView>(R.id.img_room_bg).setImageURI(it.bg?.prePic)
            bgInfo = it.bg
        }
    }

    /**
     * Returns quietly when the view or context is gone, so it can be called from `dismiss` at any
     * point.
     */
    private fun hideKeyboard() {
        if (view?.findViewById<EditText>(R.id.et_title) == null || context == null) {
            return
        }
        KeyboardUtils.hideKeyboard(view?.findViewById<EditText>(R.id.et_title), context)
    }

    /**
     * Hides the keyboard before the window goes away, so the keyboard does not stay open over the
     * host screen.
     */
    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }

    /**
     * Checks the title in memory, which the title watcher keeps in step with the field. When
     * nothing has changed, the dialog closes without sending a request.
     */
    private fun sendAnnouncement() {
        if (TextUtils.isEmpty(title)) {
            "".showToast()
            return
        }
        if (!roomTagChanged && !titleEdited && !contentEdited && !bgChanged) {
            AppLogger.e("没有修改任何房间信息，直接返回")
            dismiss()
            return
        }
        // topic codes of the changed fields: title, notice, background, tag
        val body = ArrayList<Int>()
        // The list holds only the codes of changed parts. For example, editing the title and
        // picking a background gives [102, 104]. All field values are still sent in full.
        if (titleEdited) {
            body.add(102)
        }
        if (contentEdited) {
            body.add(103)
        }
        if (bgChanged) {
            body.add(104)
        }
        // A changed tag is reported only when a tag is actually set.
        if (roomTagChanged && roomTag != null) {
            body.add(101)
        }
        viewModel.updateLiveInfo(
            UpdateLiveInfoParam(
                id = liveModel?.id, update_arr = body,
                name = requireView().findViewById<EditText>(R.id.et_title).text.toString(),
                live_type = liveModel?.live_type,
                announcement = requireView().findViewById<EditText>(R.id.et_content).text.toString(),
                sub_live_type = liveModel?.sub_live_type,
                room_tag = GsonUtils.toJson(roomTag),
                bg_id = bgInfo?.id,
            )
        )
        requireView().findViewById<TextView>(R.id.editlimit_content).text = "/$maxContentLength"
        trackAnnouncementSubmit()
    }

    /**
     * Skips tracking when there is no room, even though the tracking model was already built.
     */
    private fun trackAnnouncementSubmit() {
        val model = TrackLiveAnnouncementSubmit()
        if (liveModel == null) return
        model.live_type = "mradio"
        Trackers.getInstance().sendTrackData(model)
    }

    /**
     * A label id of 0 is treated as "no label", which shows the default text instead of the label
     * chip.
     */
    private val labelObserver = Observer<RoomLabelModel> {
        if (it.id == 0) {
            requireView().findViewById<XUITextView>(R.id.tv_label).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_label_default).visibility = View.VISIBLE
        } else {
            requireView().findViewById<XUITextView>(R.id.tv_label).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_label_default).visibility = View.GONE
            requireView().findViewById<XUITextView>(R.id.tv_label).text = it.labelName
            // Reuses a cached drawable for this gradient when `colorCache` has one; otherwise it
            // builds a new one.
            requireView().findViewById<XUITextView>(R.id.tv_label).background =
                (colorCache
                    ?.get(it.gradientColor)) ?: createColorDrawable(
                    it.gradientColor
                )
        }

    }

    inner class TitleWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * Keeps `title` in step with the field, which `sendAnnouncement` uses for its empty check.
         * The counter reads like "3/15".
         */
        override fun afterTextChanged(s: Editable) {
            requireView().findViewById<TextView>(R.id.title_length_tips).text =
                "${s.toString().length}/$maxTitleLength"
            titleEdited = true
            title = s.toString()
        }
    }

    inner class ContentWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // The counter turns red once at most 7 characters remain. For example, 293 characters
            // leave 7 and show red, while 292 leave 8 and stay grey.
            val remaining = maxContentLength - s.length
            requireView().findViewById<TextView>(R.id.editnum_content).text = s.length.toString()
            if (remaining <= 7) {
                requireView().findViewById<TextView>(R.id.editnum_content).setTextColor(Color.parseColor("#FFFF5252"))
            } else {
                requireView().findViewById<TextView>(R.id.editnum_content).setTextColor(Color.parseColor("#FF999999"))
            }
            // Any change counts, even one that restores the original text, so the content is then
            // reported as changed.
            contentEdited = true
        }
    }

    /**
     * Extends the platform length filter, which returns null when the whole input fits and
     * otherwise returns the part that fits.
     */
    inner class TitleLengthFilter(max: Int) : InputFilter.LengthFilter(max) {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val result = super.filter(source, start, end, dest, dstart, dend)
            // A null result means the input was accepted whole, so no toast is shown.
            if (result == null) return result
            // The toast is shown only when none of the typed input fits; input that is cut partway
            // through gets no toast.
            if (!titleLimitToasted && result == """""") {
                ToastUtils.show("最多输入15个字哟～")
                titleLimitToasted = true
            }
            return result
        }
    }

    /**
     * Works the same way as `TitleLengthFilter`, but with the content limit and its own once-only
     * toast flag.
     */
    inner class ContentLengthFilter(max: Int) : InputFilter.LengthFilter(max) {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val result = super.filter(source, start, end, dest, dstart, dend)
            if (result == null) return result
            if (!contentLimitToasted && result == """""") {
                ToastUtils.show("最多输入300个字哟～")
                contentLimitToasted = true
            }
            return result
        }
    }

    /**
     * The result code is ignored; only the presence of the `extra_bg` extra decides whether a new
     * background was chosen. If so, it updates the preview and marks the background as changed for
     * the next commit.
     */
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (data != null && data.hasExtra("extra_bg")) {
            bgInfo = data.getParcelableExtra("extra_bg")
            requireView().findViewById<SafetySimpleDraweeView>(R.id.img_room_bg).setImageURI(bgInfo?.prePic)
            bgChanged = true
        }
    }
}
