/*
 * Shows the current user's profile as a column of tappable rows and sends each edit as soon as it
 * is confirmed. bindRows rebuilds every row from the stored user at these points: on resume, on
 * the registered event, when the gender or birthday dialog closes, and after a successful save.
 * editNickname, editSignature and editHometown call showEditDialog with a builder that sets one
 * field. Option rows instead pass ItemClickListener their key and a setter. showEditDialog turns
 * the picked or typed text into a UserInfoEditParam and hands it to save, which keeps at most one
 * update subscription open.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.user.account.constant.ItemKey
import com.quavatro.cyvozo.business.user.account.constant.ItemOptions
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam
import com.quavatro.cyvozo.business.user.account.ui.dialog.EditGenderDialog
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateDialog
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.EventListener
import com.quavatro.cyvozo.mechanism.event.EventManager
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.user.UserManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 编辑个人资料：每行一项，点按后用文字框、选项表、性别或生日弹窗修改，改动立即提交。
 */
class UserInfoEditNewActivity : CyvoZoBaseActivity() {

    /** What the row click listeners reach the screen through. */
    class InfoHolder(val activity: UserInfoEditNewActivity)

    /**
     * Row click listeners reach this activity through this one shared holder, created together
     * with the activity.
     */
    private val holder = InfoHolder(this)
    /**
     * Holds the update request still waiting, if any. save replaces it and onDestroy unsubscribes
     * it, so its reply no longer redraws rows.
     */
    private var saveSubscription: Subscription? = null
    /** A stored profile update (50103, also the gender and birthday dialogs' own saves): the rows show the stored user. */
    private val userInfoListener = EventListener { _, _, _, _ -> bindRows() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_edit_new)
        val titleBar = findViewById<IkTitleBar>(R.id.user_info_title_bar)
        titleBar.setTitle("编辑资料")
        titleBar.setNavListener(View.OnClickListener { finish() })
        // onDestroy unregisters the same listener instance, so both calls must keep using this one
        // property.
        EventManager.getInstance().register(50103, userInfoListener)
    }

    override fun onResume() {
        super.onResume()
        // Rows are redrawn on every resume, so values stored while another screen was in front
        // show up.
        bindRows()
    }

    override fun onDestroy() {
        // Dropped before unregistering, so a late reply cannot redraw the rows of a finishing
        // screen.
        saveSubscription?.unsubscribe()
        EventManager.getInstance().unregister(50103, userInfoListener)
        super.onDestroy()
    }

    private fun bindRows() {
        // With no current user, an empty UserModel fills the rows, so every row is still built
        // from its default values.
        val user = UserManager.ins().currentUser() ?: UserModel()
        val rows = findViewById<LinearLayout>(R.id.user_info_rows)
        // Clearing first lets this run many times without stacking duplicate rows. The order of
        // the calls below is the on-screen order.
        rows.removeAllViews()
        addRow(rows, ItemOptions.nickLabel, user.nick, NicknameClickListener(holder))
        addRow(rows, ItemOptions.genderLabel, genderText(user.gender), GenderClickListener(holder))
        addRow(rows, ItemOptions.constellationAgeLabel, user.birth, BirthdayClickListener(holder))
        addRow(rows, ItemOptions.hometownLabel, user.hometown, HometownClickListener(holder))
        addRow(rows, ItemOptions.profileLabel, user.description, SignatureClickListener(holder))
        // Option rows use the key's itemKey text as their label. The setter is what writes the
        // picked value into the request.
        addOptionRow(rows, ItemKey.EMOTIONAL, user.emotion, EmotionSetter)
        addOptionRow(rows, ItemKey.HEIGHT, user.height, HeightSetter)
        addOptionRow(rows, ItemKey.WEIGHT, user.weight, WeightSetter)
        addOptionRow(rows, ItemKey.JOB, user.profession, ProfessionSetter)
        addOptionRow(rows, ItemKey.INCOME, user.annualIncome, IncomeSetter)
        addOptionRow(rows, ItemKey.APPOINTMENT, user.appointment, AppointmentSetter)
        addOptionRow(rows, ItemKey.LIVING, user.liveStatus, LiveStatusSetter)
        addOptionRow(rows, ItemKey.COHABIT, user.cohabitationBeforeMarry, CohabitSetter)
        addOptionRow(rows, ItemKey.ESTATE, user.haveSelfHouse, EstateSetter)
        addOptionRow(rows, ItemKey.CAR, user.haveSelfCar, CarSetter)
    }

    private fun addOptionRow(rows: LinearLayout, key: ItemKey, value: String?,
                             setter: (UserInfoEditParam, String) -> Unit) {
        // ItemClickListener gets the label, the key and the setter that fills a UserInfoEditParam.
        addRow(rows, key.itemKey, value, ItemClickListener(holder, key.itemKey, key, setter))
    }

    private fun addRow(rows: LinearLayout, label: String, value: String?, listener: View.OnClickListener) {
        // Inflated against rows without attaching, so the row takes rows' layout params, and is
        // then added once by addView below.
        val row = LayoutInflater.from(this).inflate(R.layout.item_user_info_edit_row, rows, false)
        row.findViewById<TextView>(R.id.user_info_row_label).text = label
        // A null value shows as an empty value rather than as the text "null".
        row.findViewById<TextView>(R.id.user_info_row_value).text = value ?: ""
        row.setOnClickListener(listener)
        rows.addView(row)
    }

    /** 1 is female, any other value male, as on the profile pages. */
    private fun genderText(gender: Int): String = if (gender == 1) "男" else "女"

    /** The value the row of [key] shows now, used to preselect its option. */
    private fun currentValue(key: ItemKey): String? {
        // With no current user this gives null, which leaves the picker without a stored value and
        // the text box empty.
        val user = UserManager.ins().currentUser() ?: return null
        // Keys not listed here fall to else and give null.
        return when (key) {
            ItemKey.NICK -> user.nick
            ItemKey.HOMETOWN -> user.hometown
            ItemKey.PROFILE -> user.description
            ItemKey.EMOTIONAL -> user.emotion
            ItemKey.HEIGHT -> user.height
            ItemKey.WEIGHT -> user.weight
            ItemKey.JOB -> user.profession
            ItemKey.INCOME -> user.annualIncome
            ItemKey.APPOINTMENT -> user.appointment
            ItemKey.LIVING -> user.liveStatus
            ItemKey.COHABIT -> user.cohabitationBeforeMarry
            ItemKey.ESTATE -> user.haveSelfHouse
            ItemKey.CAR -> user.haveSelfCar
            else -> null
        }
    }

    /**
     * Items with a fixed option list get a picker; the others a text box. The chosen text is turned
     * into the request by [build] and sent at once.
     */
    fun showEditDialog(label: String, key: ItemKey, build: (String) -> UserInfoEditParam) {
        val options = key.options
        if (options.isNotEmpty()) {
            // getSelectedIndex maps the stored value to its position in options, so the picker
            // opens on it.
            val option = UserInfoOption(label, options, key.getSelectedIndex(options, currentValue(key)))
            val optionView = UserInfoOptionView(this, option)
            val dialog = IkBottomSheetDialog.Builder(this).setViewProvider(OptionViewProvider(optionView)).build()
            // Confirming in the option view runs save on the request that build makes from the
            // chosen text.
            optionView.setConfirmListener(DismissThenCallback(dialog) { text -> save(build(text)) })
            dialog.show()
            // Returning here keeps the text box from also opening for keys that have options.
            return
        }
        val input = EditText(this)
        input.setText(currentValue(key) ?: "")
        // Puts the cursor after the prefilled text.
        input.setSelection(input.text.length)
        IkAlertDialog.Builder(this)
            .setTitle(label)
            .setCustomView(input)
            .setNegativeButton(getString(R.string.global_cancel), null)
            .setPositiveButton(getString(R.string.confirm_2)) { dialog, _ ->
                val text = input.text.toString().trim()
                // The dialog closes whatever the text is.
                dialog.dismiss()
                // Blank input, including input of only spaces since the text is trimmed, sends
                // nothing, so this path never clears a stored field.
                if (text.isNotEmpty()) {
                    save(build(text))
                }
            }
            .create()
            .show()
    }

    fun editNickname() {
        // The builder sets only nick on a fresh UserInfoEditParam. The signature and hometown
        // edits below do the same for their own field.
        showEditDialog(ItemOptions.nickLabel, ItemKey.NICK) { text -> UserInfoEditParam().apply { nick = text } }
    }

    fun editSignature() {
        showEditDialog(ItemOptions.profileLabel, ItemKey.PROFILE) { text -> UserInfoEditParam().apply { description = text } }
    }

    fun editHometown() {
        showEditDialog(ItemOptions.hometownLabel, ItemKey.HOMETOWN) { text -> UserInfoEditParam().apply { hometown = text } }
    }

    /** The gender and birthday dialogs save by themselves; the rows are redrawn when they close and once it is stored. */
    fun editGender() {
        // Without a current user, nothing opens.
        val user = UserManager.ins().currentUser() ?: return
        val dialog = EditGenderDialog(this, user.gender)
        // Rows are redrawn on close, whether or not the dialog saved anything.
        dialog.setOnDismissListener { bindRows() }
        dialog.show()
    }

    fun editBirthday() {
        // Unlike editGender, this dialog opens even with no current user, and DateDialog then gets
        // null.
        val dialog = DateDialog(this, UserManager.ins().currentUser())
        dialog.setOnDismissListener { bindRows() }
        dialog.show()
    }

    private fun save(param: UserInfoEditParam) {
        // Any earlier request still waiting is unsubscribed, so only the latest reply redraws the
        // rows. A failure is only logged here.
        saveSubscription?.unsubscribe()
        // UserInfoCtrl stores the changed user and shows the server's message on failure.
        saveSubscription = UserInfoCtrl.updateUserProfile(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bindRows() }, { e -> AppLogger.e("UserInfoEditNewActivity, save error: ${e.message}") })
    }

    companion object {
        fun start(context: Context?) {
            // A null context launches nothing.
            context ?: return
            ActivityLauncher.startActivity(context, Intent(context, UserInfoEditNewActivity::class.java))
        }
    }
}
