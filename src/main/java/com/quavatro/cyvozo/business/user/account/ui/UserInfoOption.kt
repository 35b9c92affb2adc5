package com.quavatro.cyvozo.business.user.account.ui

/**
 *  用户信息选项的数据结构
 */
data class UserInfoOption(val title: String, val data: ArrayList<String>, val defaultSelectedIndex: Int)
