/*
 * A ViewModel whose only state is a private LiveData holding a list of OtherRedPacketRoomModel
 * values.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel

class RedPacketOtherRoomViewModel : ViewModel() {

    private val roomList = MutableLiveData<List<OtherRedPacketRoomModel>>()
}
