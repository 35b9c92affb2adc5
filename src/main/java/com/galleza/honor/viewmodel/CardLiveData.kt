/*
 * Bundles a personal card result with the viewer flag and error text.
 */
package com.galleza.honor.viewmodel

import com.galleza.honor.model.PersonalHonorCard

data class CardLiveData(val isSelf: Boolean, val result: PersonalHonorCard?, val error: String)
