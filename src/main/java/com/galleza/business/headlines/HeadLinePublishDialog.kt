/*
 * The dialog is a passive view driven by PublishPresenter callbacks. onCreate starts the headline
 * and lucky-point loads, and showHeadLine then builds one clickable TextView per price option and
 * selects the first. The publish button is enabled from three pieces of state: the selected
 * option, the blocked flag and whether the editor has text. Each change to one of them calls
 * updatePublishButton again.
 */
package com.galleza.business.headlines

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galleza.business.headlines.bean.HeadLineResultModel
import com.galleza.business.headlines.widget.HeadLineEditor
import com.galleza.common.ui.dialog.BaseDialog
import com.galleza.common.ui.util.DensityUtils
import com.quavatro.cyvozo.R

/**
 * Bottom dialog to publish a headline: the title editor with its suggestions, the price options
 * from the server config (gold or hammers), the user's gold and lucky points, and the publish
 * button, which stays off until there is a title and an option. A successful publish saves the
 * title and closes the dialog; closing always calls the caller's dismiss listener.
 */
class HeadLinePublishDialog private constructor(
    context: Context,
    private val hammerCount: Int
) : BaseDialog(context, R.style.fg), PublishContract.View {

    /**
     * The presenter holds this view. It is released by the dismiss listener that show() installs,
     * which is why the dialog is only built through show().
     */
    private val presenter = PublishPresenter(this)
    private var options: List<HeadLineResultModel.ConfigItem> = emptyList()
    /**
     * Stays null until showHeadLine selects an option. With an empty config it stays null, so
     * publish can never be enabled.
     */
    private var selected: HeadLineResultModel.ConfigItem? = null
    /**
     * Only onPublishBlocked sets this, and nothing here sets it back, so once blocked the button
     * stays disabled while the dialog lives.
     */
    private var blocked = false

    private lateinit var editor: HeadLineEditor
    private lateinit var optionList: LinearLayout
    private lateinit var goldView: TextView
    private lateinit var luckyPointView: TextView
    private lateinit var publishButton: Button
    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.headline_publish_dialog)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        editor = findViewById(R.id.headline_editor)
        optionList = findViewById(R.id.headline_options)
        goldView = findViewById(R.id.headline_gold)
        luckyPointView = findViewById(R.id.headline_lucky_point)
        publishButton = findViewById(R.id.headline_publish)
        loading = findViewById(R.id.headline_loading)

        editor.setOnTextFilledListener(object : HeadLineEditor.OnTextFilledListener {
            override fun onFilledChanged(filled: Boolean) {
                updatePublishButton()
            }
        })
        findViewById<View>(R.id.headline_exchange).setOnClickListener { presenter.exchangeLuckyPoint() }
        publishButton.setOnClickListener { publish() }
        // The first call disables the button, since no option is selected before the config
        // arrives.
        updatePublishButton()

        // The spinner is hidden by showHeadLine or showPoint, but not by showLuckyPoint.
        showLoading()
        presenter.loadHeadLines()
        presenter.loadLuckyPoint()
    }

    private fun publish() {
        val item = selected ?: return
        // An option that costs hammers is paid with hammers, any other with gold.
        val count = if (item.hammer > 0) item.hammer else item.price
        // Example: hammer 3 and price 100 sends 3. hammer 0 and price 100 sends 100.
        presenter.publish(item.type, count, editor.getText())
    }

    private fun updatePublishButton() {
        publishButton.isEnabled = !blocked && selected != null && editor.hasText()
    }

    private fun select(item: HeadLineResultModel.ConfigItem) {
        selected = item
        for (i in 0 until optionList.childCount) {
            val view = optionList.getChildAt(i)
            // Matched by identity against the item stored as each view's tag in showHeadLine, so
            // only the clicked row is marked selected and tinted.
            view.isSelected = view.tag === item
            view.setBackgroundColor(if (view.isSelected) 0x3300C3C4 else Color.TRANSPARENT)
        }
        updatePublishButton()
    }

    private fun optionText(item: HeadLineResultModel.ConfigItem): String {
        // Example: hammer 2 with luck_value 5 gives "2 hammers  +5 luck". hammer 0 with price 50
        // and luck_value 0 gives "50 gold".
        val cost = if (item.hammer > 0) "${item.hammer} hammers" else "${item.price} gold"
        return if (item.luck_value > 0) "$cost  +${item.luck_value} luck" else cost
    }

    override fun showHeadLine(configModel: HeadLineResultModel.HeadLineModel) {
        hideLoading()
        editor.setSuggestions(configModel.default_content)
        // Only a positive count adds the shortage text. Both 0 and the launcher's -1 show the gold
        // alone.
        goldView.text = if (hammerCount > 0) {
            "Gold: ${configModel.gold}  Hammers short: $hammerCount"
        } else {
            "Gold: ${configModel.gold}"
        }
        // A null config becomes an empty list, so no option rows are built.
        options = configModel.config ?: emptyList()
        optionList.removeAllViews()
        val padding = DensityUtils.dp2px(10f)
        options.forEach { item ->
            val option = TextView(context).apply {
                text = optionText(item)
                tag = item
                setTextColor(Color.BLACK)
                setPadding(padding, padding, padding, padding)
                setOnClickListener { select(item) }
            }
            optionList.addView(option)
        }
        // Selecting the first option lets the button turn on as soon as a title is typed.
        options.firstOrNull()?.let { select(it) }
    }

    override fun showPoint(point: Int) {
        hideLoading()
        // A negative point counts as a failed publish: the title is not saved and the dialog stays
        // open.
        if (point >= 0) {
            editor.saveCurrentTitle()
            dismiss()
        }
    }

    override fun showLuckyPoint(point: Int) {
        luckyPointView.text = "Luck: $point"
    }

    override fun onPublishBlocked() {
        blocked = true
        updatePublishButton()
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    companion object {
        /** For callers that have no hammer count. */
        @JvmField
        val launcher = Launcher()

        /**
         * hammerCount is the hammers the user lacks for the hits asked (shown with the gold), 0 when none are
         * lacking, or -1 when unknown.
         */
        fun show(context: Context, dismissListener: DialogInterface.OnDismissListener?, hammerCount: Int) {
            val dialog = HeadLinePublishDialog(context, hammerCount)
            // Wrapping the caller's listener ensures the presenter is released on every dismiss,
            // including the one after a successful publish.
            dialog.setOnDismissListener {
                dialog.presenter.release()
                dismissListener?.onDismiss(it)
            }
            dialog.show()
        }
    }

    class Launcher {
        fun show(context: Context, dismissListener: DialogInterface.OnDismissListener?) {
            // -1 marks the hammer count as unknown, and showHeadLine then shows no shortage.
            Companion.show(context, dismissListener, -1)
        }
    }
}
