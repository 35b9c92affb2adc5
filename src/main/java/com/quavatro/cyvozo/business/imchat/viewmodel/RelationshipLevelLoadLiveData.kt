package com.quavatro.cyvozo.business.imchat.viewmodel

import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelTypeModel

/**
 * Holds one snapshot of a friendship level load: the in-progress flag, the success flag, the
 * result and the error message.
 */
data class RelationshipLevelLoadLiveData(val loading: Boolean,val isLoadSucceed:Boolean,val result: FriendshipLevelTypeModel?,val error:String?)
