/*
 * Read-only screen that lists another user's profile details. launch puts the uid into the intent,
 * and onCreate observes the view model's detail LiveData before requesting that uid. Each
 * successful result goes through buildDetails into label and value rows, which replace the list's
 * contents. A null or unsuccessful result only shows a failure toast and leaves the current rows
 * in place.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.user.account.constant.ItemOptions
import com.quavatro.cyvozo.business.user.account.model.DetailLiveData
import com.quavatro.cyvozo.business.user.account.model.UserInfoDetailViewModel
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayHelper
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher

/**
 * 他人资料详情：只读地列出对方填写过的资料项。
 */
class UserInfoDetailActivity : CyvoZoBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_edit_new)
        val titleBar = findViewById<IkTitleBar>(R.id.user_info_title_bar)
        titleBar.setTitle("资料详情")
        titleBar.setNavListener(View.OnClickListener { finish() })

        // The view model is scoped to this activity, and observation starts before the request is
        // fired.
        val viewModel = ViewModelProvider(this).get(UserInfoDetailViewModel::class.java)
        viewModel.detailLiveData.observe(this, Observer<DetailLiveData> { detail ->
            if (detail == null || !detail.success) {
                ToastUtils.show("获取资料失败")
                return@Observer
            }
            showDetails(buildDetails(detail.data))
        })
        // A missing extra gives uid 0, which is still requested.
        viewModel.getUserModel(intent.getIntExtra(EXTRA_UID, 0))
    }

    private fun showDetails(details: List<DetailModel>) {
        val rows = findViewById<LinearLayout>(R.id.user_info_rows)
        // Rows are cleared first, so a repeated result replaces the list instead of appending to
        // it.
        rows.removeAllViews()
        details.forEach { detail ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_user_info_edit_row, rows, false)
            row.findViewById<TextView>(R.id.user_info_row_label).text = detail.name
            // Null content is shown as empty text.
            row.findViewById<TextView>(R.id.user_info_row_value).text = detail.content ?: ""
            rows.addView(row)
        }
    }

    companion object {
        private const val EXTRA_UID = "uid"

        fun launch(context: Context?, uid: Int) {
            // A null context is ignored and nothing starts.
            context ?: return
            val intent = Intent(context, UserInfoDetailActivity::class.java)
            intent.putExtra(EXTRA_UID, uid)
            ActivityLauncher.startActivity(context, intent)
        }

        /**
         * One row per filled-in item, in the order of the edit page; empty items are left out. The
         * birthday row shows the star sign and age.
         */
        fun buildDetails(user: UserModel?): List<DetailModel> {
            user ?: return emptyList()
            val result = mutableListOf<DetailModel>()
            // This local helper keeps a row only when its content is non-empty, which is how
            // unfilled items drop out.
            fun add(name: String, content: String?) {
                if (!content.isNullOrEmpty()) result.add(DetailModel(name, content))
            }
            add(ItemOptions.nickLabel, user.nick)
            // Gender never drops out: 1 shows 男, and any other value, including 0, shows 女.
            add(ItemOptions.genderLabel, if (user.gender == 1) "男" else "女")
            // When the birth value can't be parsed into a calendar, the star-sign and age row is
            // left out. For example, a parsed birthday for which getAge returns 25 gives "<sign>
            // 25岁".
            val birth = BirthdayHelper.parseCalendar(user.birth)
            if (birth != null) {
                add(ItemOptions.constellationAgeLabel,
                    BirthdayHelper.getZodiacSign(birth) + " " + BirthdayHelper.getAge(birth) + "岁")
            }
            add(ItemOptions.hometownLabel, user.hometown)
            add(ItemOptions.profileLabel, user.description)
            add(ItemOptions.emotionalLabel, user.emotion)
            // The remaining fields are nullable strings passed as they are; null or empty ones are
            // dropped by add.
            add(ItemOptions.heightLabel, user.height)
            add(ItemOptions.weightLabel, user.weight)
            add(ItemOptions.jobLabel, user.profession)
            add(ItemOptions.incomeLabel, user.annualIncome)
            add(ItemOptions.appointmentLabel, user.appointment)
            add(ItemOptions.livingLabel, user.liveStatus)
            add(ItemOptions.cohabitLabel, user.cohabitationBeforeMarry)
            add(ItemOptions.estateLabel, user.haveSelfHouse)
            add(ItemOptions.carLabel, user.haveSelfCar)
            return result
        }
    }
}
