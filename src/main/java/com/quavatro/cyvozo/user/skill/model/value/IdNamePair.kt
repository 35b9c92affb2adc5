/*
 * Holds an optional numeric id together with an optional name.
 */
package com.quavatro.cyvozo.user.skill.model.value

class IdNamePair(val id: Int?, val name: String?)
