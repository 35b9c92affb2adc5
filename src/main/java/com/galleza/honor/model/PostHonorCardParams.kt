/*
 * Bundles a user id, a slot index and a card id into one parameter object.
 */
package com.galleza.honor.model

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PostHonorCardParams(val uid: Int, val index: Int, val card_id: Int) : ProguardKeep
