/*
 * Carries an unread count for a group-helper status change event.
 */
package com.quavatro.cyvozo.business.imchat.model2

data class GroupHelperStatusChangeEvent(val unRead: Int)
