package com.quavatro.cyvozo.business.groupchat.detail.model

/**
 * 抽象的列表 Item
 *
 * @param name Item 文案
 * @param type  1 开关；2 操作型
 */
open class GroupItemModel(val name: String, val type: Int)
