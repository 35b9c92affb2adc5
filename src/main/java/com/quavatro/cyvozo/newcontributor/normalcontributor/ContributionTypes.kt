package com.quavatro.cyvozo.newcontributor.normalcontributor

/**
 * Values of the rank_list "type" parameter and of the stealth switch. The love list sends the
 * period type as it is; the charm list sends it behind typePrefix, e.g. "charm_week".
 */
object ContributionTypes {

    const val dayType = "day"
    const val weekType = "week"
    const val monthType = "month"

    const val typePrefix = "charm_"

    /** Status sent to set_stealth: 1 hides the user on the list, 0 shows them again. */
    const val stealthOn = 1
    const val stealthOff = 0

    object ContributionStealthStatus {
        /** The list type the screen opens on: the day list comes first. */
        fun currentStatus(): String = dayType
    }
}
