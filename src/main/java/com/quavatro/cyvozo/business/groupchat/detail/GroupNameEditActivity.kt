/*
 * Edits a group's name and hands the saved name back to whoever opened the screen. launch starts
 * the activity through AvoidOnResultHelper with the current name as an extra. The save action
 * trims and checks the text, and on success puts it in the result intent and finishes.
 * ResultCallback passes that name to the caller's lambda only for RESULT_OK. While the user types,
 * a watcher toggles the clear icon and keeps a count against maxLength.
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
import android.widget.ImageView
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

@ActivityConfig(fullScreen = false, immersiveStatusBar = true, lightStatusBar = true)
class GroupNameEditActivity : CyvoZoBaseActivity(), View.OnClickListener {
    /**
     * Initial name from the intent. orEmpty turns a missing extra into an empty string.
     */
    private var showedContent: String? = null

    /**
     * Caps both the characters that can be typed, through the LengthFilter, and the measured
     * length checked on save.
     */
    private val maxLength = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat_name_edit)
        showedContent = intent?.getStringExtra("showed_content").orEmpty()
        setupViews()
        playEnterAnimation()
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun finish() {
        super.finish()
        playExitAnimation()
    }

    private fun setupViews() {
        val titleBar = findViewById<IkTitleBar>(R.id.group_chat_name_edit_title)
        titleBar.setNavListener {
            onBackPressed()
        }
        findViewById<IkTitleBar>(R.id.group_chat_name_edit_title).setActionText("保存") {
            KeyboardUtils.hideKeyboard(
                this@GroupNameEditActivity,
                findViewById<EditText>(R.id.group_chat_name_edit_content).windowToken
            )
            // Trimmed so that a name made only of whitespace is treated as empty.
            val content = findViewById<EditText>(R.id.group_chat_name_edit_content).text.toString().trim()
            if (StringUtils.isEmpty(content)) {
                AlertDialogs.showAlert(this@GroupNameEditActivity, "群名不能为空")
            } else {
                // The save check uses UserViewUtils.getTextLength rather than the character count
                // the counter shows. A result above maxLength or below 1 shows an alert and keeps
                // the screen open.
                val textLength = UserViewUtils.getTextLength(content)
                if (textLength > maxLength) {
                    AlertDialogs.showAlert(this@GroupNameEditActivity, "群名为${maxLength}个字")
                } else if (textLength < 1) {
                    AlertDialogs.showAlert(this@GroupNameEditActivity, "群名不能为空")
                } else {
                    val data = Intent()
                    data.putExtra(RESULT_KEY, content)
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
        val editText = findViewById<EditText>(R.id.group_chat_name_edit_content)
        // The LengthFilter also applies to setText, so neither typing nor the initial name can
        // push the counter past 15/15.
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<EditText>(R.id.group_chat_name_edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The delete icon shows only while there is text. Once the limit is reached, the
            // counter switches to its limit color. Example: 15 characters shows 15/15 in the limit
            // color, while 14 shows 14/15 in the normal color.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val textLength = s?.length ?: 0
                if (textLength > 0) {
                    findViewById<ImageView>(R.id.group_chat_name_edit_delete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.group_chat_name_edit_delete).visibility = View.INVISIBLE
                }
                val tipTextView = findViewById<TextView>(R.id.group_chat_name_edit_content_size_tip)
                if (textLength >= maxLength) {
                    tipTextView.setTextColor(Color.parseColor("#FFEA574B"))
                } else {
                    tipTextView.setTextColor(Color.parseColor("#FF979797"))
                }
                tipTextView.text = "${textLength}/${maxLength}"
            }
        })
        // Set after the watcher is attached so the initial name already updates the counter and
        // the delete icon.
        findViewById<EditText>(R.id.group_chat_name_edit_content).setText(showedContent.orEmpty())
        findViewById<ImageView>(R.id.group_chat_name_edit_delete).setOnClickListener(this)
    }

    /**
     * Only the delete icon is routed here. Clearing the text fires the watcher, which hides the
     * icon and resets the counter to 0/15.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.group_chat_name_edit_delete)) {
            findViewById<EditText>(R.id.group_chat_name_edit_content).setText("")
        }
    }

    companion object Launcher {
        private const val RESULT_KEY = "name"

        /**
         * resultCb runs only when the editor saves. Backing out or cancelling never calls it.
         */
        fun launch(activity: Activity, showedContent: String, resultCb: (name: String) -> Unit) {
            val intent = Intent(activity, GroupNameEditActivity::class.java).apply {
                putExtra("showed_content", showedContent)
            }
            AvoidOnResultHelper(activity).startForResult(intent, ResultCallback(resultCb))
        }

        /**
         * Ignores any result other than RESULT_OK, as well as a missing intent. The save path
         * always puts RESULT_KEY in the data before setting RESULT_OK.
         */
        private class ResultCallback(private val resultCb: (name: String) -> Unit) : AvoidOnResultHelper.ActivityResultListener {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    resultCb(data.getStringExtra(RESULT_KEY)!!)
                }
            }
        }
    }
}
