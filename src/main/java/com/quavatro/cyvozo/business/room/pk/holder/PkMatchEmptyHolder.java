/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.quavatro.cyvozo.business.room.pk.holder;

public class PkMatchEmptyHolder {
}
