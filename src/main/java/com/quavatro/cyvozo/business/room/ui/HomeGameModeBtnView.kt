package com.quavatro.cyvozo.business.room.ui

import android.content.Context
import android.util.AttributeSet
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView

/**
 * Has no behaviour of its own beyond CyvoZoBaseView. Only context is forwarded.
 */
class HomeGameModeBtnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CyvoZoBaseView(context) {
}
