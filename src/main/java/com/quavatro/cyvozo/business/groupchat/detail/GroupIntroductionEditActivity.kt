/*
 * Edits a group introduction on a screen that opens from the right and returns the saved text to
 * the caller. The companion `launch` passes the current and fallback texts as extras and starts
 * this activity through `AvoidOnResultHelper` with a private listener. `onCreate` reads those
 * extras before `setupViews` pre-fills the editor, so the order matters. A live counter tracks the
 * typed length. Saving trims the text, checks it is non-empty and within `maxLength`, then
 * finishes with `RESULT_OK`, and the listener hands the text to the caller's lambda.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.common.util.StringUtils
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.dialog.AlertDialogs
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper

@ActivityConfig(fitsSystemWindows = false, lightStatusBar = true, translucentStatusBar = true)
class GroupIntroductionEditActivity : CyvoZoBaseActivity() {

    /**
     * One limit drives the input filter, the counter's highlight threshold, the save check and the
     * alert text, so changing it here changes all four together.
     */
    private val maxLength = 200

    /**
     * Nullable because the extra may be absent; when null the editor falls back to
     * `defaultContent`.
     */
    private var showContent: String? = null

    private var defaultContent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat_presentation_edit)

        // Both extras are read before `setupViews`, because `setupViews` pre-fills the editor from
        // these fields as its last step.
        if (intent != null) {
            showContent = intent.getStringExtra("show_content")
            defaultContent = intent.getStringExtra("default_content")!!
        }
        setupViews()
        playEnterAnimation()
    }

    private fun setupViews() {
        findViewById<IkTitleBar>(R.id.group_chat_presentation_edit_title).setNavListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<IkTitleBar>(R.id.group_chat_presentation_edit_title).setActionText("保存", object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideKeyboard(this@GroupIntroductionEditActivity, findViewById<EditText>(R.id.group_chat_presentation_edit_content).windowToken)
                // The text is trimmed before validation, so input made only of spaces fails the
                // `isEmpty` check and shows the empty-content alert instead of being saved.
                val text = findViewById<EditText>(R.id.group_chat_presentation_edit_content).text.toString().trim()
                if (!StringUtils.isEmpty(text)) {
                    // The save check measures with `UserViewUtils.getTextLength`, while the input
                    // filter and counter use the raw character count of the field.
                    if (UserViewUtils.getTextLength(text) > maxLength) {
                        AlertDialogs.showAlert(this@GroupIntroductionEditActivity, "群介绍最多为${maxLength}个字")
                    } else {
                        val intent = Intent()
                        // The key "presentation_content" must match the one
                        // `PresentationResultCallback` reads, or the caller receives nothing.
                        intent.putExtra("presentation_content", text)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                } else {
                    AlertDialogs.showAlert(this@GroupIntroductionEditActivity, "群介绍不能为空")
                }
            }
        })

        findViewById<EditText>(R.id.group_chat_presentation_edit_content).filters = arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<EditText>(R.id.group_chat_presentation_edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The counter is rebuilt on every edit from the current length. For example, 200
            // characters shows "200/200" in the highlight color, and 199 shows "199/200" in the
            // normal color.
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                val sizeView = findViewById<TextView>(R.id.group_chat_presentation_edit_content_size_tip)
                val length = s?.length ?: 0
                if (length >= maxLength) {
                    sizeView.setTextColor(Color.parseColor("#FFEA574B"))
                } else {
                    sizeView.setTextColor(Color.parseColor("#FF979797"))
                }
                sizeView.text = "$length/$maxLength"
            }
        })

        // Runs after the watcher is attached, so the counter already reflects the pre-filled text.
        // For example, with no "show_content" extra the default prompt is placed in the editor and
        // counted.
        findViewById<EditText>(R.id.group_chat_presentation_edit_content).setText(showContent ?: defaultContent)
    }

    private fun playEnterAnimation() {
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        this.overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    /**
     * The transition override is applied after `super.finish()` so that every exit, whether saving
     * or pressing back, slides out to the right.
     */
    override fun finish() {
        super.finish()
        playExitAnimation()
    }

    companion object {
        /**
         * `defaultContent` has a built-in prompt, so callers usually pass only the current
         * introduction and a result lambda.
         */
        fun launch(activity: Activity, showContent: String, defaultContent: String = "向大家介绍一下吧", resultCb: (presentation: String) -> Unit) {
            val intent = Intent(activity, GroupIntroductionEditActivity::class.java)
            intent.putExtra("show_content", showContent)
            intent.putExtra("default_content", defaultContent)
            val listener = PresentationResultCallback(resultCb)
            AvoidOnResultHelper(activity).startForResult(intent, listener)
        }

        private class PresentationResultCallback(val callback: (presentation: String) -> Unit) : AvoidOnResultHelper.ActivityResultListener {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                // The lambda runs only for `RESULT_OK` with data. Leaving with back sets no
                // result, so the caller's lambda is not invoked.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val presentation = data.getStringExtra("presentation_content")!!
                    callback(presentation)
                }
            }
        }
    }
}
