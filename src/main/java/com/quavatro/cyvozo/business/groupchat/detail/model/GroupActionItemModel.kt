package com.quavatro.cyvozo.business.groupchat.detail.model

/**
 * 操作型 Item ， 点击跳转或者弹框等操作
 *
 * @param name Item 文案
 * @param subtitle 后面的副标题文案
 * @param clickEvent 点击事件
 */
class GroupActionItemModel(name: String, val subtitle: String?, val clickEvent: ()->Unit): GroupItemModel(name, 2)
