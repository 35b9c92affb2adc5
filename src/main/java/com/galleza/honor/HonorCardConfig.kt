package com.galleza.honor

/**
 * Values of the honor-card data: card types (card_type), image kinds (url_type), layout kinds of
 * the list items, the pseudo card ids of empty and extra slots, and the change-mode red point
 * preference.
 */
object HonorCardConfig {

    /** Layout of a card from the server (no layoutType in the JSON). */
    fun defaultLayoutType(): Int = HonorCardTypeConstants.normalLayoutType

    /** Card type of a placeholder built on the client. */
    fun defaultCardType(): Int = HonorCardTypeConstants.unknownCardType

    /** A card that only shows its picture, name and rank. */
    fun staticCardType(): Int = HonorCardTypeConstants.staticCardType()

    object HonorCardTypeConstants {
        // card_type
        internal const val unknownCardType = -1
        /** Info cards open a dialog: small (290dp) and large (461.5dp). */
        const val smallType = 2
        const val largeType = 3

        fun staticCardType() = 1
        fun infoCardType() = smallType
        fun secondaryInfoCardType() = largeType
        fun campaignCardType() = 4
        fun nameCardType() = 5

        // url_type
        fun svgaType() = 1
        fun staticImageType() = 2
        fun staticImageAltType() = 3
        fun animatedType() = 4
        fun animatedAltType() = 5

        // layoutType of the list items
        internal const val normalLayoutType = 0
        fun emptyType() = 1
        fun notAcquireType() = 2
        fun emptyLayoutType() = emptyType()
        fun placeholderItemType() = emptyType()
        fun footerItemType() = notAcquireType()

        // pseudo card ids
        /** The slot has no card yet. */
        fun defaultCardId() = -1
        /** "No card" chosen for a slot. */
        fun emptyCardId() = 0
        /** Sent as the card id to take a card out of its slot. */
        fun deleteFlag() = 0
        fun placeholderType() = -1
        fun footerType() = -2

        // red point of the change mode: not seen yet, shown now, seen
        fun preferenceKey() = "honor_card_change_state"
        fun defaultValue() = 0
        fun changingState() = 1
        fun normalState() = 2
    }
}

/** The constants without the HonorCardConfig prefix. */
typealias HonorCardTypeConstants = HonorCardConfig.HonorCardTypeConstants
