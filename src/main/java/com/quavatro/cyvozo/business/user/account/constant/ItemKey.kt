/*
 * Enumerates profile items, each pairing a label from ItemOptions with an optional default option
 * string. The options property fetches the item's choice list through ItemOptions.getOptionsFor,
 * and getSelectedIndex picks which entry of such a list starts out selected.
 */
package com.quavatro.cyvozo.business.user.account.constant

import android.text.TextUtils

enum class ItemKey(val itemKey: String, private val defaultValue: String? = null) {
    NICK(ItemOptions.nickLabel),
    GENDER(ItemOptions.genderLabel),
    CONSTELLATION_AGE(ItemOptions.constellationAgeLabel),
    HOMETOWN(ItemOptions.hometownLabel),
    PROFILE(ItemOptions.profileLabel),
    EMOTIONAL(ItemOptions.emotionalLabel, ItemOptions.singleStatus),
    HEIGHT(ItemOptions.heightLabel, ItemOptions.defaultHeight),
    WEIGHT(ItemOptions.weightLabel, ItemOptions.defaultWeight),
    JOB(ItemOptions.jobLabel, ItemOptions.defaultJob),
    INCOME(ItemOptions.incomeLabel, ItemOptions.defaultIncome),
    APPOINTMENT(ItemOptions.appointmentLabel, ItemOptions.defaultAppointment),
    LIVING(ItemOptions.livingLabel, ItemOptions.defaultLiving),
    COHABIT(ItemOptions.cohabitLabel, ItemOptions.defaultCohabit),
    ESTATE(ItemOptions.estateLabel, ItemOptions.defaultEstate),
    CAR(ItemOptions.carLabel, ItemOptions.defaultCar);

    /**
     * Recomputed on every access; items that have no case in getOptionsFor, such as NICK, get a
     * fresh empty list.
     */
    val options: ArrayList<String>
        get() = ItemOptions.getOptionsFor(this)

    /**
     * Index of [s] in [data] if present, otherwise the index of this item's default value (or -1).
     */
    fun getSelectedIndex(data: ArrayList<String>, s: String?): Int {
        // Both indices keep the last matching position. An empty or null s never matches, so it
        // falls back to the default: HEIGHT with s = null yields 15, the position of 165cm.
        var matchIndex = -1
        var defaultIndex = -1
        data.forEachIndexed { index, option ->
            if (option == defaultValue) {
                defaultIndex = index
            }
            if (!TextUtils.isEmpty(s) && option == s) {
                matchIndex = index
            }
        }
        return if (matchIndex == -1) defaultIndex else matchIndex
    }

}
