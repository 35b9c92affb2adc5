/*
 * Reports whether a card display update succeeded, with a message.
 */
package com.galleza.honor.viewmodel

data class UpdateCardLiveData(val success: Boolean, val error: String)
