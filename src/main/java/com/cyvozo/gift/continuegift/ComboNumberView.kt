/*
 * Shows a combo count as a row of digit images beside a style icon and an "x" image, and plays a
 * pop-in animation each time the count changes. update stores style and seq, then renderNumbers
 * looks up drawable ids in the companion's per-style arrays, rebuilds the digit row and starts one
 * shared AnimatorSet that was built at construction. That set's start and end reach the
 * AnimationCallback given to setAnimationListener, so a caller can pace successive updates. Style
 * is a 1-based index into five-entry arrays, so every update needs a style from 1 to 5.
 */
package com.cyvozo.gift.continuegift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.cyvozo.gift.R
import kotlinx.android.synthetic.main.layout_combo_number.view.*

@Suppress("UNUSED_PARAMETER", "DEPRECATION")
class ComboNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : ConstraintLayout(context, attrs, defStyleAttr) {

  // Style and count for the next render; after construction only update changes them.
  private var style = 1
  private var seq = 1

  // Built once during construction and started again by every renderNumbers call.
  private lateinit var mAnimatorSet: AnimatorSet
  // Receives the start and end of each number animation; while null, those events go nowhere.
  private var listener: AnimationCallback? = null

  init {
    init(context)

    style = 1
    seq = 1
  }

  private fun init(context: Context) {
    // Inflation must come first, because the animators target combo_number_content from this
    // layout.
    View.inflate(context, R.layout.layout_combo_number, this)
    initAnimators()
  }

  fun clearNumbers() {
    // Removes only the digit images; the icon, the x image and visibility stay as they are.
    combo_number_content.removeAllViews()
  }

  fun update(style: Int, seq: Int) {
    this.style = style
    this.seq = seq

    renderNumbers()
  }

  fun setAnimationListener(listener: AnimationCallback?) {
    this.listener = listener
  }

  private fun initAnimators() {
    // Scale passes through 1.6, 0.8 and 1.2 and ends at 1 within 180 ms, while alpha rises from 0
    // to 1 in the first 60 ms.
    val scaleXIn = ObjectAnimator.ofFloat(combo_number_content, View.SCALE_X, 1.6F, 0.8F, 1.2F, 1F)
    scaleXIn.duration = 180
    scaleXIn.interpolator = DecelerateInterpolator()
    val scaleYIn = ObjectAnimator.ofFloat(combo_number_content, View.SCALE_Y, 1.6F, 0.8F, 1.2F, 1F)
    scaleYIn.duration = 180
    scaleYIn.interpolator = DecelerateInterpolator()
    val alphaIn = ObjectAnimator.ofFloat(combo_number_content, View.ALPHA, 0F, 1F)
    alphaIn.duration = 60
    alphaIn.interpolator = DecelerateInterpolator()
    // Alpha goes from 1 to 1, so nothing visible changes, but its 180 ms delay plus 120 ms
    // duration stretches the whole set to 300 ms, so onEnd fires 120 ms after the pop settles.
    val offscreenAnimOut = ObjectAnimator.ofFloat(combo_number_content, View.ALPHA, 1F, 1F)
    offscreenAnimOut.duration = 120
    offscreenAnimOut.interpolator = DecelerateInterpolator()
    offscreenAnimOut.startDelay = 180
    mAnimatorSet = AnimatorSet()
    mAnimatorSet.playTogether(scaleXIn, scaleYIn, alphaIn, offscreenAnimOut)
    mAnimatorSet.addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator) {

      }

      // ComboView plays its next queued count from this callback, so the 300 ms set length paces
      // back-to-back combos.
      override fun onAnimationEnd(animation: Animator) {
        listener?.apply {
          onEnd()
        }
      }

      override fun onAnimationCancel(animation: Animator) {
      }

      override fun onAnimationStart(animation: Animator) {
        listener?.apply {
          onStart()
        }
      }
    })
  }

  private fun renderNumbers() {
    // All three lookups index with style - 1, so a style outside 1..5 throws before anything on
    // screen changes.
    val iconRes = getIconRes(context, style)
    val xRes = getXRes(context, style)
    val list = getDigitResIds(context, style, seq)

    // The list holds one entry per character of seq, so it is never empty here; this class only
    // ever makes the view visible and never hides it.
    if (list.isNotEmpty()) visibility = View.VISIBLE
    combo_image_icon.setImageResource(iconRes)
    combo_x_icon.setImageResource(xRes)

    // Old digits go first, so showing 9 after 10 leaves no stale second digit.
    combo_number_content.removeAllViews()
    for (number in list) {
      val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
      // 1.5 dp converted to pixels sits before every digit, the first one included.
      params.marginStart = SizeUtils.dp2px(1.5F)
      val view = ImageView(context)
      view.setImageResource(number)
      combo_number_content.addView(view, params)
    }
    // Starting after the rebuild makes the pop apply to the new digits, and onStart reaches the
    // listener from here.
    mAnimatorSet.start()
  }

  interface AnimationCallback {
    fun onStart()
    fun onEnd()
  }

  companion object {

    /**
     * Returns the shared array itself rather than a copy, so any change made through it alters
     * every later render.
     */
    fun getNumberDrawables(): Array<Array<Int>> {
      return ComboNumberView.numberDrawables
    }

    fun getIconDrawables(): Array<Int> {
      return ComboNumberView.iconDrawables
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getIconRes(context: Context, style: Int): Int {
      // Style i takes index i - 1. Styles 1 and 2 both give style-1 drawables, 3 gives style 2,
      // 4 gives style 4, 5 gives style 5. Style must be 1..5, or the array access throws.
      var i = style
      return getIconDrawables()[i - 1]
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getXRes(context: Context, style: Int): Int {
      // Uses the same index scheme as getIconRes, so styles 1 and 2 share combo_style_1_x.
      var i = style
      return xDrawables[i - 1]
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getDigitResIds(context: Context, style: Int, seq: Int): List<Int> {
      var i = style
      // Each row holds ten drawables in digit order, so a digit's value is its own index.
      val digitsDrawables = getNumberDrawables()[i - 1]

      val seqText = seq.toString();
      val resList = ArrayList<Int>(seqText.length);
      //将数字转为图片列表
      for (x in 0 until seqText.length) {
        val digitStr = seqText[x]
        // Each character becomes one digit: seq 120 gives '1', '2' and '0', and so row entries 1,
        // 2 and 0. A negative seq puts '-' first, and its toInt throws NumberFormatException.
        val digit = digitStr.toString().toInt()
        resList.add(digitsDrawables[digit])
      }

      return resList
    }

    private val style1Digits: Array<Int> = arrayOf(
      R.drawable.combo_style_1_num_0,
      R.drawable.combo_style_1_num_1,
      R.drawable.combo_style_1_num_2,
      R.drawable.combo_style_1_num_3,
      R.drawable.combo_style_1_num_4,
      R.drawable.combo_style_1_num_5,
      R.drawable.combo_style_1_num_6,
      R.drawable.combo_style_1_num_7,
      R.drawable.combo_style_1_num_8,
      R.drawable.combo_style_1_num_9)
    /**
     * Same drawables as style1Digits; it fills slot 2 so that styles 1 and 2 render alike.
     */
    private val style1DigitsAlt: Array<Int> = arrayOf(
      R.drawable.combo_style_1_num_0,
      R.drawable.combo_style_1_num_1,
      R.drawable.combo_style_1_num_2,
      R.drawable.combo_style_1_num_3,
      R.drawable.combo_style_1_num_4,
      R.drawable.combo_style_1_num_5,
      R.drawable.combo_style_1_num_6,
      R.drawable.combo_style_1_num_7,
      R.drawable.combo_style_1_num_8,
      R.drawable.combo_style_1_num_9)
    private val style2Digits: Array<Int> = arrayOf(
      R.drawable.combo_style_2_num_0,
      R.drawable.combo_style_2_num_1,
      R.drawable.combo_style_2_num_2,
      R.drawable.combo_style_2_num_3,
      R.drawable.combo_style_2_num_4,
      R.drawable.combo_style_2_num_5,
      R.drawable.combo_style_2_num_6,
      R.drawable.combo_style_2_num_7,
      R.drawable.combo_style_2_num_8,
      R.drawable.combo_style_2_num_9)
    private val style4Digits: Array<Int> = arrayOf(
      R.drawable.combo_style_4_num_0,
      R.drawable.combo_style_4_num_1,
      R.drawable.combo_style_4_num_2,
      R.drawable.combo_style_4_num_3,
      R.drawable.combo_style_4_num_4,
      R.drawable.combo_style_4_num_5,
      R.drawable.combo_style_4_num_6,
      R.drawable.combo_style_4_num_7,
      R.drawable.combo_style_4_num_8,
      R.drawable.combo_style_4_num_9)
    private val style5Digits: Array<Int> = arrayOf(
      R.drawable.combo_style_5_num_0,
      R.drawable.combo_style_5_num_1,
      R.drawable.combo_style_5_num_2,
      R.drawable.combo_style_5_num_3,
      R.drawable.combo_style_5_num_4,
      R.drawable.combo_style_5_num_5,
      R.drawable.combo_style_5_num_6,
      R.drawable.combo_style_5_num_7,
      R.drawable.combo_style_5_num_8,
      R.drawable.combo_style_5_num_9);
    /**
     * Index i holds the digits for style i + 1, matching iconDrawables and xDrawables entry by
     * entry.
     */
    private var numberDrawables: Array<Array<Int>> = arrayOf(
      style1Digits,
      style1DigitsAlt,
      style2Digits,
      style4Digits,
      style5Digits)

    private var iconDrawables: Array<Int> = arrayOf(
      R.drawable.combo_style_1_icon,
      R.drawable.combo_style_1_icon,
      R.drawable.combo_style_2_icon,
      R.drawable.combo_style_4_icon,
      R.drawable.combo_style_5_icon
    )
    private val xDrawables: Array<Int> = arrayOf(
      R.drawable.combo_style_1_x,
      R.drawable.combo_style_1_x,
      R.drawable.combo_style_2_x,
      R.drawable.combo_style_4_x,
      R.drawable.combo_style_5_x
    )
  }
}
