/*
 * Stores a Serializable handed in through setExtra in LiveData and returns it cast to a list of
 * UserModel.VerifyInfo; getExtra gives null until a value is set.
 */
package com.quavatro.cyvozo.user.privilege.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavatro.cyvozo.common.plugin.model.UserModel
import java.io.Serializable
import java.util.ArrayList

/**
 * @Description : 我的徽章 页面的外部传参数据
 */
class MedalExtraViewModel : ViewModel() {

    private val extra = MutableLiveData<Serializable>()

    fun getExtra(): ArrayList<UserModel.VerifyInfo>? {
        return extra.value as ArrayList<UserModel.VerifyInfo>?
    }

    fun setExtra(serializable: Serializable?) {
        extra.value = serializable
    }
}
