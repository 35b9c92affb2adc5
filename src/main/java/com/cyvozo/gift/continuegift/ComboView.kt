/*
 * Shows one gift channel: the sender's avatar and name, the gift's text and icon, a per-style
 * effect animation and a ComboNumberView count. showGift binds the sender, queues the first count
 * and plays a show animation whose end plays that count. showMore queues further counts, and each
 * count's number-animation end polls the next, so counts play one at a time in order. The
 * animating flag and continueTimesQueue are shared by these paths and the number callbacks. After
 * the last count, a delayed hideRunnable fades the view out, and the fade's end calls reset, which
 * hides the view and clears the bound sender.
 */
package com.cyvozo.gift.continuegift

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.cyvozo.gift.resource.GiftResourceModel
import com.quavatro.cyvozo.common.plugin.model.UserModel
import kotlinx.android.synthetic.main.layout_combo_gift.view.*
import java.util.LinkedList

@Suppress("UNUSED_PARAMETER", "DEPRECATION")
class ComboView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : ConstraintLayout(context, attrs, defStyleAttr), GiftChannel {

  /**
   * The gift bound last; updateStyle compares incoming gifts with it to decide whether to rebind
   * the text and icon.
   */
  private var currentGift: GiftModel? = null

  /**
   * The stored pair that isSameUsers matches against; reset and clearQueue null senderUser, and
   * that alone makes isSameUsers false.
   */
  private var senderUser: UserModel? = null
  private var receiverUser: UserModel? = null

  /**
   * Only bindSender sets this, so updateStyle's resource check compares against the resource of
   * the last showGift or showOnce.
   */
  private var currentResource: GiftResourceModel<*>? = null

  /**
   * Posted with different delays: 1600 ms after a single show, 3200 ms after each combo count.
   */
  private lateinit var hideRunnable: Runnable

  /**
   * The last fade started, kept so that cancelFadeAnimation can tell whether it is the view's
   * current animation.
   */
  private var fadeAnimation: Animation? = null

  /**
   * True between the number animation's onStart and onEnd; while it is true, showMore leaves new
   * counts in the queue for onEnd to play.
   */
  private var animating = false
  private lateinit var continueTimesQueue: LinkedList<ContinueGiftModel>

  /**
   * No style equals -1, so the first playCombo after construction or reset always loads the
   * effect.
   */
  private var currentStyle = -1

  private var numberListener: ComboNumberView.AnimationCallback? = null

  init {
    init(context)

    currentStyle = -1

    hideRunnable = Runnable { fadeOut() }

    continueTimesQueue = LinkedList()
    numberListener = object : ComboNumberView.AnimationCallback {
      override fun onStart() {
        animating = true
      }

      // Plays the next queued count as soon as the previous one ends, so a burst of showMore calls
      // plays one number at a time.
      override fun onEnd() {
        animating = false
        if (continueTimesQueue.isNotEmpty()) {
          playCombo(continueTimesQueue.poll(), false)
        }
      }
    }
    // the listener only exists now, after the layout was inflated in init(context)
    combo_number_view.setAnimationListener(numberListener)
  }

  private fun init(context: Context) {
    View.inflate(context, R.layout.layout_combo_gift, this)
    // Starts hidden; the show and combo paths make it visible, and reset hides it again.
    visibility = View.INVISIBLE

    combo_number_view.setAnimationListener(numberListener)
  }

  override fun showGift(giftModel: GiftModel?, giftResourceModel: GiftResourceModel<*>?,
                        sendUser: UserModel?, receiverUser: UserModel?, seq: Int) {
    visibility = View.VISIBLE

    val style = ContinueGiftModel()
    style.giftModel = giftModel
    style.giftResourceModel = giftResourceModel
    style.seq = seq
    // Gold picks the style: 1..999 gives 1, 1000..4999 gives 2, 5000..9999 gives 3, and anything
    // else, 0 and negatives included, gives 4. A null gift or gold counts as 1, and gold 2500, for
    // example, gives style 2.
    style.style = when (giftModel?.gold ?: 1) {
      in 1..999 -> 1
      in 1000..4999 -> 2
      in 5000..9999 -> 3
      else -> 4
    }
    bindSender(style.style, giftModel, giftResourceModel, sendUser, receiverUser)

    // Queued rather than played, because the count must wait for the show animation, whose end
    // polls this entry.
    continueTimesQueue.offer(style)

    playShowAnimation(true)
  }

  override fun isSameUsers(sendUser: UserModel?, receiverUser: UserModel?): Boolean {
    // An id of 0 never matches, and neither does a channel whose sender was cleared by reset or
    // clearQueue.
    return sendUser != null && sendUser.id != 0 &&
        receiverUser != null && receiverUser.id != 0 &&
        this.senderUser != null && this.receiverUser != null &&
        sendUser.id == this.senderUser!!.id &&
        receiverUser.id == this.receiverUser!!.id
  }

  /**
   * Leaves continueTimesQueue and receiverUser as they are; removing hideRunnable keeps a pending
   * fade from running after the reset.
   */
  override fun reset() {
    currentGift = null
    senderUser = null

    currentStyle = -1

    visibility = View.INVISIBLE

    combo_effect_view.stopAnimation(true)
    combo_number_view.clearNumbers()

    removeCallbacks(hideRunnable)
  }

  /**
   * Drops counts not yet played; a count already animating finishes, and its onEnd finds the queue
   * empty.
   */
  override fun clearQueue() {
    senderUser = null
    currentGift = null
    continueTimesQueue.clear()
  }

  override fun showMore(giftModel: GiftModel?, giftResourceModel: GiftResourceModel<*>?,
                        seq: Int) {
    // Checked before offer: if counts are already waiting, this one is left for the onEnd chain or
    // the show animation's end to poll.
    val empty = continueTimesQueue.isEmpty()
    val style = ContinueGiftModel()
    style.giftModel = giftModel
    style.giftResourceModel = giftResourceModel
    style.seq = seq
    style.style = when (giftModel?.gold ?: 1) {
      in 1..999 -> 1
      in 1000..4999 -> 2
      in 5000..9999 -> 3
      else -> 4
    }
    continueTimesQueue.offer(style)
    if (empty) {
      // If a number animation is still running, its onEnd plays this count instead, so two quick
      // calls play about 300 ms apart.
      cancelFadeAnimation()
      if (!animating) {
        playCombo(continueTimesQueue.poll(), false)
      }
    }
  }

  override fun showOnce(giftModel: GiftModel?, giftResourceModel: GiftResourceModel<*>?,
                        sendUser: UserModel?, receiverUser: UserModel?) {
    visibility = View.VISIBLE

    bindSender(when (giftModel?.gold ?: 1) {
          in 1..999 -> 1
          in 1000..4999 -> 2
          in 5000..9999 -> 3
          else -> 4
        },
        giftModel,
        giftResourceModel,
        sendUser,
        receiverUser)

    // needQueue false makes the show's end schedule the 1600 ms hide instead of polling the queue.
    playShowAnimation(false)

    // With currentGift null, updateStyle's gift-id and bundle_effect_id comparisons stay false
    // until a later bindSender sets it again.
    currentGift = null
  }

  override fun isShowing(): Boolean {
    return visibility == View.VISIBLE
  }

  private fun playShowAnimation(needQueue: Boolean) {
    // Otherwise a hide posted by an earlier show or combo would fade the view during this show.
    removeCallbacks(hideRunnable)
    val anim = AnimationUtils.loadAnimation(context, R.anim.continue_gift_show)
    anim.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation) {

      }

      override fun onAnimationEnd(animation: Animation) {

        if (needQueue) {
          if (continueTimesQueue.isNotEmpty()) {
            playCombo(continueTimesQueue.poll(), true)
          }
        } else {
          scheduleHide()
        }
      }

      override fun onAnimationStart(animation: Animation) {
      }
    })
    // Drops any animation running on this view, such as a fade, before the show starts.
    clearAnimation()

    if (!isShown) {
      visibility = View.VISIBLE
    }

    startAnimation(anim)
  }

  /**
   * Posts hideRunnable, so removeCallbacks(hideRunnable) cancels this 1600 ms fade.
   */
  private fun scheduleHide() {
    postDelayed(hideRunnable, 1600)
  }

  private fun bindSender(style: Int, giftModel: GiftModel?,
                         giftResourceModel: GiftResourceModel<*>?,
                         sendUser: UserModel?, receiverUser: UserModel?) {
    this.currentGift = giftModel
    this.senderUser = sendUser
    this.receiverUser = receiverUser

    val url = if (sendUser != null) sendUser.portrait else ""
    this.currentResource = giftResourceModel
    sender_avatar.setImageURI(url)
    sender_name.text = sendUser?.nick
    // The name's shadow takes the style colour, while the gift text's shadow is set only in
    // updateStyle.
    sender_name.setShadowLayer(1F, 1F, 1F, getEffectColor(style))

    bindGift(style, giftModel, giftResourceModel)
  }

  private fun updateStyle(style: Int, giftModel: GiftModel?,
                          giftResourceModel: GiftResourceModel<*>?) {
    // && binds tighter than ||, so this is true when both gifts exist with different ids, or when
    // both resources exist with different ids.
    val needToChangeEffectByGift = giftModel != null && this.currentGift != null && giftModel.id != this.currentGift?.id || giftResourceModel != null && this.currentResource != null && giftResourceModel.id != this.currentResource?.id
    val needToChangeEffectBySvga = giftModel != null && this.currentGift != null && giftModel.bundle_effect_id != this.currentGift?.bundle_effect_id

    if (needToChangeEffectByGift || needToChangeEffectBySvga) {
      this.currentGift = giftModel

      bindGift(style, giftModel, giftResourceModel)
    }

    // Reloading only when the style changes keeps the effect running across counts of the same
    // style; style 3, for example, loads continue/combo_style_effect_3.svga and uses shadow colour
    // 0xFF501AAD.
    if (style != this.currentStyle) {
      combo_effect_view.stopAnimation(true)
      this.currentStyle = style
      send_content.setShadowLayer(1F, 1F, 1F, getEffectColor(style))
      combo_effect_view.loadUrl(getEffectUrl(style))
    }
  }

  private fun bindGift(style: Int, giftModel: GiftModel?, giftResourceModel: GiftResourceModel<*>?) {
    send_content.text = giftModel?.ec
    gift_icon.setImageURI(giftResourceModel?.pic)
  }

  private fun playCombo(style: ContinueGiftModel, needToCalcFlurry: Boolean) {
    updateStyle(style.style, style.giftModel, style.giftResourceModel)

    visibility = View.VISIBLE

    removeCallbacks(hideRunnable)

    // Starts the number animation, whose onStart sets animating.
    combo_number_view.update(style.style, style.seq)

    // Each count removes and reposts the hide, so the fade starts 3200 ms after the last count
    // began.
    postDelayed(hideRunnable, 3200)
  }

  private fun fadeOut() {
    // A new 240 ms fade each time; at its end, WeakAnimationListener calls reset, which makes the
    // view invisible.
    fadeAnimation = AlphaAnimation(1F, 0F)
    fadeAnimation?.setAnimationListener(WeakAnimationListener(this))
    fadeAnimation?.duration = 240
    startAnimation(fadeAnimation)
  }

  private fun cancelFadeAnimation() {
    // animation is the view's current animation, so the fade is cancelled only while it is still
    // the one running; when both are null, fadeAnimation?.cancel() does nothing.
    if (fadeAnimation == animation) {
      fadeAnimation?.cancel()
    }
  }

  companion object {

    fun getEffectUrl(style: Int): String {
      return "continue/combo_style_effect_${style}.svga"
    }

    fun getEffectColor(style: Int): Int {
      return when (style) {
        // ARGB values; toInt is needed because these literals exceed Int.MAX_VALUE and so are
        // typed Long. Styles 1 and 2 share one colour.
        1, 2 -> 0xFF0C42A1.toInt()
        3 -> 0xFF501AAD.toInt()
        else -> 0xFFE0187B.toInt()
      }
    }
  }
}
