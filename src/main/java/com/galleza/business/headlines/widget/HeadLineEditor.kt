/*
 * Compound view for typing a short title, with up to three tappable suggestions in a fold-out
 * list. init inflates the layout and loads stored titles from MMKV. setSuggestions then fills the
 * three slots, stored titles first, and pre-fills the editor; saveCurrentTitle writes a new title
 * back under the suggestion keys and records which stored title was reused. The fold-out button
 * toggles expand and collapse, which share one AnimatorSet field so that a new animation cancels a
 * running one. A text watcher updates the length counter and tells the listener whether the editor
 * is non-empty.
 */
package com.galleza.business.headlines.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavatro.cyvozo.R
import com.galleza.common.ui.util.ThemeUtils
import com.tencent.mmkv.MMKV

class HeadLineEditor @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle:Int = 0)
  : ConstraintLayout(context, attributeSet, defStyle) {

  /**
   * Titles loaded from storage, newest first, holding at most three entries; saveCurrentTitle
   * rewrites the suggestion keys from this list in order.
   */
  private val history = mutableListOf<String?>()
  /**
   * Every list passed to setSuggestions is appended here and never cleared, so saveCurrentTitle
   * can skip storing titles that came from it.
   */
  private val pendingSuggestions = mutableListOf<String?>()
  private val storage = MMKV.defaultMMKV()
  /**
   * Position in history of the title reused at the last save, or -1 when the saved title was not
   * in history or nothing was saved.
   */
  private var lastTitleIndex = -1
  /**
   * Full height of the suggestion list in pixels, converted from 111.5dp.
   */
  private var expandedHeight = 0
  private var expanded = false
  private var animatorSet: AnimatorSet? = null
  private var textFilledListener: OnTextFilledListener? = null

  init {
    inflate(context, com.wellara.chorus.R.layout.rm, this)

    expandedHeight = ThemeUtils.dpToPx(context, 111.5f)
    prepareSuggestions()
    findViewById<ImageView>(R.id.foldoutButton).setOnClickListener {
      expanded = !expanded
      if (expanded) expand() else collapse()
    }
  }

  /**
   * Empty or missing stored entries are skipped, so history may hold fewer than three titles.
   */
  private fun prepareSuggestions() {
    lastTitleIndex = storage.decodeInt("last_title_index", -1)
    for (index in 0 until 3) {
      val text = storage.decodeString("suggestion$index", "")
      if (!text.isNullOrEmpty()) history.add(text)
    }

    TextWatcherUtils.addTextChangedListener(findViewById<EditText>(R.id.contentEdit)) {
      if (it != null) {
        val text = it.toString()
        // The counter only shows the length, for example "7/20"; nothing here stops input past 20.
        findViewById<TextView>(R.id.remainWordsNum).text = "${text.length}/20"
        textFilledListener?.onFilledChanged(text.isNotEmpty())
      }
    }

    // One listener serves all three slots and copies the tapped slot's text into the editor.
    val onClickListener = OnClickListener {
      setEditorContent((it as TextView).text)
    }
    findViewById<TextView>(R.id.suggestion1).setOnClickListener(onClickListener)
    findViewById<TextView>(R.id.suggestion2).setOnClickListener(onClickListener)
    findViewById<TextView>(R.id.suggestion3).setOnClickListener(onClickListener)
  }

  private fun setEditorContent(text: CharSequence?) {
    text?.let {
      findViewById<EditText>(R.id.contentEdit).setText(it)
      // Moves the cursor to the end of the inserted text.
      findViewById<EditText>(R.id.contentEdit).setSelection(it.length)
    }
  }

  /**
   * Fills the slots from history first, then from suggestions not already in history, stopping at
   * three. For example, history [A] with suggestions [A,B,C,D] gives slots A, B, C. Slots left
   * unfilled keep the visibility set by the layout.
   */
  fun setSuggestions(suggestions: List<String>?) {
    suggestions?.let { pendingSuggestions.addAll(it) }
    var index = 0
    history.forEach {
      when (index) {
        0 -> {
          findViewById<TextView>(R.id.suggestion1).visibility = View.VISIBLE
          findViewById<TextView>(R.id.suggestion1).text = it
        }
        1 -> {
          findViewById<TextView>(R.id.suggestion2).visibility = View.VISIBLE
          findViewById<TextView>(R.id.suggestion2).text = it
        }
        2 -> {
          findViewById<TextView>(R.id.suggestion3).visibility = View.VISIBLE
          findViewById<TextView>(R.id.suggestion3).text = it
        }
      }
      index++
    }

    // At this point index equals the number of slots filled from history.
    if (index < 3 && suggestions?.isNotEmpty() == true) {
      suggestions.forEach {
        if (index < 3 && !history.contains(it)) {
          when (index) {
            0 -> {
              findViewById<TextView>(R.id.suggestion1).visibility = View.VISIBLE
              findViewById<TextView>(R.id.suggestion1).text = it
            }
            1 -> {
              findViewById<TextView>(R.id.suggestion2).visibility = View.VISIBLE
              findViewById<TextView>(R.id.suggestion2).text = it
            }
            2 -> {
              findViewById<TextView>(R.id.suggestion3).visibility = View.VISIBLE
              findViewById<TextView>(R.id.suggestion3).text = it
            }
          }
          index++
        }
      }
    }

    // Pre-fills the stored title at lastTitleIndex if that index lies within history; otherwise it
    // uses the first slot's text. For example, index 1 with a one-entry history falls back to the
    // first slot.
    if (history.isNotEmpty()
        && lastTitleIndex in 0..(history.size - 1)) {
      setEditorContent(history[lastTitleIndex])
    } else if (!TextUtils.isEmpty(findViewById<TextView>(R.id.suggestion1)?.text)) {
      setEditorContent(findViewById<TextView>(R.id.suggestion1)?.text)
    }
  }

  /**
   * Cancels any running animation, then grows the list from 0 to expandedHeight while rotating the
   * button from 0 to 180 degrees over 200ms.
   */
  private fun expand() {
    animatorSet?.run {
      cancel()
      animatorSet = null
    }
    // Cancelling a collapse also fires its end listener, which hides the list, so this must run
    // after the cancel above.
    findViewById<LinearLayout>(R.id.suggestionList).visibility = View.VISIBLE
    val heightAnimator = ValueAnimator.ofInt(0, expandedHeight)
    heightAnimator.addUpdateListener {
      val height = it.animatedValue as Int
      // Reassigning layoutParams makes the changed height take effect.
      findViewById<LinearLayout>(R.id.suggestionList).layoutParams.also { params ->
        params.height = height
        findViewById<LinearLayout>(R.id.suggestionList).layoutParams = params
      }
    }

    val rotationAnimator = ValueAnimator.ofFloat(0F, 180F)
    rotationAnimator.addUpdateListener {
      findViewById<ImageView>(R.id.foldoutButton).rotation = it.animatedValue as Float
    }

    animatorSet =  AnimatorSet().apply {
      duration = 200L
      playTogether(heightAnimator, rotationAnimator)
      start()
    }
  }

  /**
   * Shrinks the list to zero and turns the button from 180 to 360 degrees, which looks the same as
   * 0. The list is hidden only when the height animation ends.
   */
  private fun collapse() {
    animatorSet?.run {
      cancel()
      animatorSet = null
    }
    findViewById<LinearLayout>(R.id.suggestionList).visibility = View.VISIBLE
    val heightAnimator = ValueAnimator.ofInt(expandedHeight, 0)
    heightAnimator.addUpdateListener {
      val height = it.animatedValue as Int
      findViewById<LinearLayout>(R.id.suggestionList).layoutParams.also { params ->
        params.height = height
        findViewById<LinearLayout>(R.id.suggestionList).layoutParams = params
      }
    }
    heightAnimator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator?) {
        findViewById<LinearLayout>(R.id.suggestionList).visibility = View.GONE
      }
    })

    val rotationAnimator = ValueAnimator.ofFloat(180F, 360F)
    rotationAnimator.addUpdateListener {
      findViewById<ImageView>(R.id.foldoutButton).rotation = it.animatedValue as Float
    }

    animatorSet =  AnimatorSet().apply {
      duration = 200L
      playTogether(heightAnimator, rotationAnimator)
      start()
    }
  }

  fun getText() = findViewById<EditText>(R.id.contentEdit).editableText.toString()

  fun hasText() = !TextUtils.isEmpty(getText())

  fun setOnTextFilledListener(listener:OnTextFilledListener) {
    textFilledListener = listener
  }

  /**
   * Does nothing if the editor is empty. A title already in history only records its index. A
   * title matching a pending suggestion is not stored, and its index stays -1. Any other title
   * goes to the front, dropping the third entry, and every entry is rewritten. For example,
   * history [A,B,C] and title D give [D,A,B] with index -1.
   */
  fun saveCurrentTitle() {
    if (hasText()) {
      var savedTitle = getText()
      var foundIndex = -1
      var storeAsSuggestion = true

      history.forEach {
        if (TextUtils.equals(it, savedTitle)) {
          storeAsSuggestion = false
          // indexOf returns the first equal entry.
          foundIndex = history.indexOf(it)
        }
      }

      if (storeAsSuggestion) pendingSuggestions.forEach {
        if (TextUtils.equals(it, savedTitle)) storeAsSuggestion = false
      }

      if (storeAsSuggestion) {
        if (history.size == 3) history.removeAt(2)
        history.add(0, savedTitle)
        history.forEachIndexed { index, suggestion ->
          storage.encode("suggestion$index", suggestion)
        }
      }

      // Written on every non-empty save, so a new title resets it to -1.
      storage.encode("last_title_index", foundIndex)
    }
  }

  /**
   * Stops a running animation so its listeners no longer resize or rotate views after detach.
   */
  override fun onDetachedFromWindow() {
    animatorSet?.run {
      cancel()
      animatorSet = null
    }
    super.onDetachedFromWindow()
  }

  /**
   * Receives true after a change that leaves the editor non-empty, and false when the change
   * leaves it empty.
   */
  interface OnTextFilledListener {
    fun onFilledChanged(filled:Boolean)
  }

  companion object {
    private val defaultTitles = listOf("为你打全服", "愿你走出半生，归来仍是少年", "你是无意穿堂风，偏偏孤据引山洪")
  }
}
