/*
 * Provides the group-chat input bar: a text field whose empty or non-empty state slides a send
 * button in and out, a photo button with its own width animation, and a timed forbid mode.
 * startForbid cancels any running countdown, clears the input and hides it, then starts a
 * once-a-minute RxJava timer. The remaining minutes from that timer feed the tip text until
 * toggleForbidViews(false) restores the normal views and fires cancelForbidCallback. startForbid,
 * cancelForbid and onDetachedFromWindow share the one subscription field, so a new countdown
 * replaces the old one. Callers read the typed text and the list from getAtUidList when sending.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.blankj.utilcode.util.KeyboardUtils
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.utils.dpToPx
import kotlinx.android.synthetic.main.view_group_chat_input.view.*
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import java.util.concurrent.TimeUnit

class GroupChatInputView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.view_group_chat_input, this)
        // Every edit reaches afterTextChanged, including the setText calls from setEditText and
        // startForbid, so the send button follows whether the field holds any text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString()
                if (content.isNullOrEmpty()) {
                    animateSendButton(false)
                } else {
                    animateSendButton(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Claiming ACTION_DOWN makes this view receive the rest of the gesture, so taps on the
        // bar's empty area are not passed on to views behind it.
        return if (event?.action == MotionEvent.ACTION_DOWN) true else super.onTouchEvent(event)
    }

    fun getSendText() = editText.text.toString()

    fun setEditText(text: CharSequence) {
        editText.setText(text)
        editText.focusView()
        // Puts the cursor after the new text instead of leaving it at the start.
        editText.setSelection(editText.text.length)
    }

    fun getAtUidList(): MutableList<Int> {
        val uidList = mutableListOf<Int>()
        val sp = editText.text
        // Scans the whole text for ReplacementTextSpan objects and collects each one's
        // horizontalPadding in the order getSpans returns them; duplicates are kept, and an empty
        // field yields an empty list.
        val spans = sp.getSpans(0, getSendText().length, ReplacementTextSpan::class.java)
        spans?.let {
            for (span in it) {
                uidList.add(span.horizontalPadding)
            }
        }
        return uidList
    }

    private var subscription: Subscription? = null

    var cancelForbidCallback: () -> Unit = {}
    var forbidStatus = false

    /**
     * Switches between forbidden and normal input: photo and emoji are disabled, the text field
     * becomes INVISIBLE (so it keeps its space) and forbidTip is shown. Leaving forbid mode runs
     * cancelForbidCallback every time, whether the call comes from cancelForbid, the countdown
     * reaching zero or a timer error.
     */
    private fun toggleForbidViews(isForbid: Boolean) {
        if (isForbid) {
            photo.setImageResource(R.drawable.ic_group_chat_photo_forbid)
            emoji.setImageResource(R.drawable.ic_group_chat_emoji_forbid)
        } else {
            photo.setImageResource(R.drawable.ic_group_chat_photo)
            emoji.setImageResource(R.drawable.ic_group_chat_emoji)
            forbidStatus = false
            cancelForbidCallback.invoke()
        }
        photo.isEnabled = !isForbid
        emoji.isEnabled = !isForbid
        editText.visibility = if (isForbid) View.INVISIBLE else View.VISIBLE
        forbidTip.visibility = if (isForbid) View.VISIBLE else View.GONE
        forbidStatus = isForbid
    }

    private fun setForbidTipText(minutes: Int) {
        // Zero or negative minutes give the plain tip with no duration.
        forbidTip.text = if (minutes > 0) "禁言中，约${formatForbidDuration(minutes)}后解禁" else "禁言中"
    }

    private fun formatForbidDuration(minutes: Int): String {
        // Picks the largest whole unit and truncates: 1500 minutes gives 1 day, 90 gives 1 hour
        // and 45 gives 45 minutes.
        val days = minutes / (60 * 24)

        if (days > 0) return "${days}天"


        val hours = minutes / 60
        if (hours > 0) return "${hours}小时"

        return "${minutes}分钟"
    }

    // Turns the elapsed minutes into the minutes still remaining
    private class CountdownFunc(private val minutes: Int) : Func1<Long, Long> {
        override fun call(t: Long): Long {
            // With minutes = 5, the emissions 0 to 5 map to 5, 4, 3, 2, 1, 0.
            return this.minutes - t
        }
    }

    fun cancelForbid() {
        // Stopping the timer first keeps a later tick from rewriting the tip after the views are
        // restored.
        subscription?.unsubscribe()
        toggleForbidViews(false)
    }

    fun startForbid(minutes: Int) {

        // Drops any running countdown so two timers never update the tip at once.
        subscription?.unsubscribe()
        editText.setText("")
        KeyboardUtils.hideSoftInput(editText)
        hidePhotoButton()
        toggleForbidViews(true)

        // A negative duration starts no timer and shows the plain tip, so only cancelForbid lifts
        // it.
        if (minutes < 0) {
            setForbidTipText(minutes)
            return
        }

        // interval emits 0 at once and then one value per minute, and take(minutes + 1) stops at
        // the emission whose remaining count is 0. For minutes = 3 the tip reads 3, 2 and 1
        // minutes, and the fourth tick, three minutes in, restores the views; minutes = 0 restores
        // them on the first tick. Ticks are moved to the main thread before they touch views.
        subscription = Observable.interval(0, 1, TimeUnit.MINUTES)
            .take(minutes + 1)
            .map(CountdownFunc(minutes))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ countdown ->
                if (countdown <= 0) {
                    toggleForbidViews(false)
                } else {
                    setForbidTipText(countdown.toInt())
                }
            }, {
                // A timer error also lifts the forbid instead of leaving the input locked.
                toggleForbidViews(false)
            })
    }

    override fun onDetachedFromWindow() {
        // The view goes with its screen, so its forbid countdown stops with it.
        subscription?.unsubscribe()
        super.onDetachedFromWindow()
    }

    fun showPhotoButton() {
        animatePhotoButton(false)
    }

    fun hidePhotoButton() {
        animatePhotoButton(true)
    }

    private fun animatePhotoButton(hide: Boolean) {
        // Returns without animating when photo being VISIBLE already matches hide.
        if ((photo.visibility == View.VISIBLE) == hide) {
            return
        }
        val end = if (hide) 48f.dpToPx() else 3f
        val start = if (hide) 3f else 48f.dpToPx()
        val params = photo.layoutParams
        val animate = ValueAnimator.ofFloat(start, end).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }
        animate.doOnStart {
            if (hide) photo.visibility = View.VISIBLE
        }
        animate.doOnEnd {
            if (!hide) photo.visibility = View.INVISIBLE
        }
        // Each frame writes the animated width into the same LayoutParams and reassigns them,
        // which requests a new layout.
        animate.addUpdateListener {
            params.width = (it.animatedValue as? Float ?: 0f).toInt()
            photo.layoutParams = params
        }
        animate.start()
    }

    private fun animateSendButton(show: Boolean) {
        // Skips the animation when the button is already in the requested state, so each further
        // keystroke does not restart it.
        if ((send.visibility == View.VISIBLE) == show) {
            return
        }
        val start = if (show) 0f else 70f.dpToPx()
        val end = if (show) 70f.dpToPx() else 0f
        val params = send.layoutParams
        val animate = ValueAnimator.ofFloat(start, end).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }
        animate.doOnStart {
            if (show) send.visibility = View.VISIBLE
            // The button stays disabled while its width changes, so it cannot be tapped
            // mid-animation; doOnEnd enables it again.
            send.isEnabled = false
        }
        animate.doOnEnd {
            // GONE after collapsing to 0 width takes the button out of layout entirely.
            if (!show) send.visibility = View.GONE
            send.isEnabled = true
        }
        animate.addUpdateListener {
            params.width = (it.animatedValue as? Float ?: 0f).toInt()
            send.layoutParams = params
        }
        animate.start()
    }

    private fun View.focusView() {
        // Focusability is set first because requestFocus does nothing on a view that cannot take
        // focus.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }
}
