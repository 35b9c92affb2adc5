/*
 * Failed profile edit outcome; code 0 with a null message marks an empty response.
 */
package com.quavatro.cyvozo.business.user.account.model

data class NickLiveData(val errorCode: Int, val errorMsg: String?)
