/*
 * Immutable pair of a name and an optional, nullable content string.
 */
package com.quavatro.cyvozo.business.user.account.ui

data class DetailModel(val name: String, val content: String?)
