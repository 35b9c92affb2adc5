package com.quavatro.cyvozo.business.room.redpacket.ui

fun String?.maskPhone(): String? {
    return this.hidePhoneTail()
}

// Replaces the last four characters with asterisks when the number is longer than four.
private fun String?.hidePhoneTail(): String? {
    // Example: "12345678901" becomes "1234567****". Null, and four characters or fewer, stay
    // unchanged.
    return if (this != null && this.length > 4) {
        this.substring(0, this.length - 4) + "****"
    } else {
        this
    }
}
