/*
 * Base adapter holding the selected gear index shared by subclasses.
 */
package com.quavatro.cyvozo.pay.widget

import androidx.recyclerview.widget.RecyclerView

abstract class IPayGearAdapter<DATA, VH : IPayGearHolder<DATA>> : RecyclerView.Adapter<VH>() {
    protected var selectedPosition: Int = 0
}
