package com.quavatro.cyvozo.base.ui.recycleview.adapter;

/**
 * 列表长度变化接口
 */
public interface OnListSizeChangedListener {
}
