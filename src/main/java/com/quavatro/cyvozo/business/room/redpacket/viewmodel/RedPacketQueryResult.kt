/*
 * Pairs a response status code with the red packet model, which is null when the request threw.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel

class RedPacketQueryResult(val code: Int, val data: RedPacketResultModel?)
