/*
 * Supplies section titles and head flags, by adapter position, for SectionDecoration.
 */
package com.quavatro.cyvozo.business.user.room.adapter

interface SectionDetector {
    fun getSectionTitle(position: Int): String
    fun isSectionHead(position: Int): Boolean
}
