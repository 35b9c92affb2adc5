/*
 * Declares the public class PkUtil, which has no members.
 */
package com.quavatro.cyvozo.business.room.pk.holder

public class PkUtil {
}
