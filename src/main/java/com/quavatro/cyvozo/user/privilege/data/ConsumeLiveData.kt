/*
 * Keeps one process-wide LiveData of a millisecond timestamp, created lazily under a lock;
 * VehicleListViewModel sets it to the current time after a successful vehicle use.
 */
package com.quavatro.cyvozo.user.privilege.data

import androidx.lifecycle.MutableLiveData

/**
 * @Description : 消费通知对象
 */
class ConsumeLiveData private constructor() : MutableLiveData<Long>() {

    companion object {
        @Volatile
        private var instance: ConsumeLiveData? = null
        fun getInstance(): ConsumeLiveData {
            return instance ?: synchronized(this) {
                instance ?: ConsumeLiveData().also {
                    instance = it
                }
            }
        }
    }
}
