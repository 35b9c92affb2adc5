/*
 * Turns a millisecond duration into a day-and-hour label, dropping minutes and seconds and never
 * showing less than one hour.
 */
package com.quavatro.cyvozo.user.privilege.adapter

class DurationFormatter {
    companion object {
        fun formatDuration(durationMillis: Long): String {
            val days = durationMillis / (1000 * 60 * 60 * 24)
            // For example, 90,000,000 ms gives 1 day with 1 hour left over.
            val hours = (durationMillis - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
            return when {
                days > 0 -> if (hours > 0) String.format("%s天%s小时", days, hours) else String.format("%s天", days)
                hours > 0 -> String.format("%s小时", hours)
                // shorter than an hour is shown as one hour
                else -> String.format("%s小时", 1)
            }
        }
    }
}
