/*
 * Wraps a single optional numeric id in its own type.
 */
package com.quavatro.cyvozo.user.skill.model.value

class IdWrapper(val id: Int?)
