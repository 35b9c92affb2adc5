package com.quavatro.cyvozo.business.groupchat.detail.model

/**
 * 开关类型
 *
 * @param name Item 文案
 * @param selected 初始状态
 * @param toggleEvent 切换状态 toggle 的回调
 */
class GroupSwitchItemModel(name: String, val selected: Boolean, val toggleEvent: (Boolean)->Unit) : GroupItemModel(name, 1)
