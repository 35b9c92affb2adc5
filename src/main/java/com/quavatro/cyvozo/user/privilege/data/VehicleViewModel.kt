/*
 * Holds a private integer status LiveData for the vehicle home page.
 */
package com.quavatro.cyvozo.user.privilege.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * @Description : 座驾主页的VM
 */
class VehicleViewModel : ViewModel() {
    private val status = MutableLiveData<Int>()
}
