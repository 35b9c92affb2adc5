/*
 * Common shape for entries shown with an optional icon URL and a title.
 */
package com.galleza.android.wallet.entity

interface DisplayableItem {
    val iconUrl: String?
    val title: String
}
