/*
 * Supplies the labels, default values and choice lists for profile items. Each list getter fills
 * its private list on the first call, while that list is empty, and afterwards returns that same
 * list instance, so callers share the cached contents and can change them. getOptionsFor routes an
 * ItemKey to the matching getter. clearCaches empties every list, so the next getter call rebuilds
 * it.
 */
package com.quavatro.cyvozo.business.user.account.constant

/**
 * 标签选项单例
 */

object ItemOptions {
    val nickLabel = "昵称"

    val genderLabel = "性别"

    val constellationAgeLabel = "星座及出生日期"

    val hometownLabel = "家乡"

    val profileLabel = "个人简介"

    val emotionalLabel = "情感状态"
    /**
     * Used as the EMOTIONAL default, so it must exactly equal an entry added in
     * getEmotionalOptions for ItemKey.getSelectedIndex to find it.
     */
    val singleStatus = "单身"
    private val emotionalOptions = ArrayList<String>()

    val heightLabel = "身高"
    /**
     * Matches the loop-built entry for i = 165, which is index 15 of the height list; the same
     * exact-match rule applies to every default value here.
     */
    val defaultHeight = "165cm"
    private val heightOptions = ArrayList<String>()

    val weightLabel = "体重"
    val defaultWeight = "50kg"
    private val weightOptions = ArrayList<String>()

    val jobLabel = "职业"
    val defaultJob = "白领"
    private val jobOptions = ArrayList<String>()

    val incomeLabel = "年收入"
    val defaultIncome = "10万~20万"
    private val incomeOptions = ArrayList<String>()

    val appointmentLabel = "接受约会"
    val defaultAppointment = "是"
    private val appointmentOptions = ArrayList<String>()

    val livingLabel = "居住状况"
    val defaultLiving = "住自己的房"
    private val livingOptions = ArrayList<String>()

    val cohabitLabel = "婚前同居"
    val defaultCohabit = "接受"
    private val cohabitOptions = ArrayList<String>()

    val estateLabel = "是否购房"
    val defaultEstate = "已购房"
    private val estateOptions = ArrayList<String>()

    val carLabel = "是否购车"
    val defaultCar = "已购车（豪华型）"
    private val carOptions = ArrayList<String>()

    fun getEmotionalOptions(): ArrayList<String> {
        // Refilling depends only on the list being empty, so a caller that clears the returned
        // list triggers a rebuild on the next call.
        if (emotionalOptions.size == 0) {
            emotionalOptions.add("单身")
            emotionalOptions.add("恋爱中")
            emotionalOptions.add("离异")
            emotionalOptions.add("丧偶")
            emotionalOptions.add("已婚")
            emotionalOptions.add("保密")
        }
        return emotionalOptions
    }

    fun getHeightOptions(): ArrayList<String> {
        if (heightOptions.size == 0) {
            // Produces 41 entries. Only the two ends carry a different suffix, so 150 and 190
            // appear only with that extra suffix and never as plain 150cm or 190cm.
            for (i in 150..190) {
                var item: String = i.toString()
                if (i == 150) {
                    item += "cm及以下"
                } else if (i == 190) {
                    item += "cm及以上"
                } else {
                    item += "cm"
                }
                heightOptions.add(item)
            }
        }
        return heightOptions
    }

    fun getWeightOptions(): ArrayList<String> {
        if (weightOptions.size == 0) {
            // Follows the same pattern as heights over 40..90, giving 51 entries; defaultWeight
            // 50kg sits at index 10.
            for (i in 40..90) {
                var item: String = i.toString()
                if (i == 40) {
                    item += "kg及以下"
                } else if (i == 90) {
                    item += "kg及以上"
                } else {
                    item += "kg"
                }
                weightOptions.add(item)
            }
        }
        return weightOptions
    }

    fun getJobOptions(): ArrayList<String> {
        if (jobOptions.size == 0) {
            // Entry order is the index order that getSelectedIndex reports, so reordering shifts
            // the positions callers get back.
            jobOptions.add("白领")
            jobOptions.add("飞行员")
            jobOptions.add("工程师")
            jobOptions.add("公务员")
            jobOptions.add("护士")
            jobOptions.add("教师")
            jobOptions.add("警察")
            jobOptions.add("会计")
            jobOptions.add("律师")
            jobOptions.add("模特")
            jobOptions.add("企业高管")
            jobOptions.add("私企老板")
            jobOptions.add("设计师")
            jobOptions.add("行政")
            jobOptions.add("医生")
            jobOptions.add("自由职业")
            jobOptions.add("其他")
        }
        return jobOptions
    }

    fun getIncomeOptions(): ArrayList<String> {
        if (incomeOptions.size == 0) {
            incomeOptions.add("10万以下")
            incomeOptions.add("10万~20万")
            incomeOptions.add("20万~30万")
            incomeOptions.add("30万~50万")
            incomeOptions.add("50万~100万")
            incomeOptions.add("100万以上")
        }
        return incomeOptions
    }

    fun getAppointmentOptions(): ArrayList<String> {
        if (appointmentOptions.size == 0) {
            appointmentOptions.add("是")
            appointmentOptions.add("否")
        }
        return appointmentOptions
    }

    fun getLivingOptions(): ArrayList<String> {
        if (livingOptions.size == 0) {
            livingOptions.add("住自己的房")
            livingOptions.add("租房自住")
            livingOptions.add("与人合租")
            livingOptions.add("住宿舍")
            livingOptions.add("与父母同住")
        }
        return livingOptions
    }

    fun getCohabitOptions(): ArrayList<String> {
        if (cohabitOptions.size == 0) {
            cohabitOptions.add("接受")
            cohabitOptions.add("不接受")
        }
        return cohabitOptions
    }

    fun getEstateOptions(): ArrayList<String> {
        if (estateOptions.size == 0) {
            estateOptions.add("已购房")
            estateOptions.add("暂未购房")
            estateOptions.add("计划购房")
        }
        return estateOptions
    }

    fun getCarOptions(): ArrayList<String> {
        if (carOptions.size == 0) {
            // This first entry must stay identical to defaultCar, full-width brackets included, or
            // CAR gets index -1 when no value matches.
            carOptions.add("已购车（豪华型）")
            carOptions.add("已购车（中档）")
            carOptions.add("已购车（经济型）")
            carOptions.add("暂未购车")
        }
        return carOptions
    }

    fun getOptionsFor(itemKey: ItemKey): ArrayList<String> {
        // Items with no case here, such as NICK or PROFILE, take the else branch and receive a new
        // empty list that is not cached.
        return when (itemKey) {
            ItemKey.EMOTIONAL -> getEmotionalOptions()
            ItemKey.HEIGHT -> getHeightOptions()
            ItemKey.WEIGHT -> getWeightOptions()
            ItemKey.JOB -> getJobOptions()
            ItemKey.INCOME -> getIncomeOptions()
            ItemKey.APPOINTMENT -> getAppointmentOptions()
            ItemKey.LIVING -> getLivingOptions()
            ItemKey.COHABIT -> getCohabitOptions()
            ItemKey.ESTATE -> getEstateOptions()
            ItemKey.CAR -> getCarOptions()
            else -> ArrayList()
        }
    }

    /**
     * Only empties the lists; labels and defaults stay untouched. Lists already handed out are
     * these same objects, so whoever holds them sees them emptied too.
     */
    fun clearCaches() {
        emotionalOptions.clear()
        heightOptions.clear()
        weightOptions.clear()
        jobOptions.clear()
        incomeOptions.clear()
        appointmentOptions.clear()
        livingOptions.clear()
        cohabitOptions.clear()
        estateOptions.clear()
        carOptions.clear()
    }
}
