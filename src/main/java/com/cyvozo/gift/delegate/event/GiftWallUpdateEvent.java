/*
 * Empty type with no fields or methods; it only implements ProguardKeep.
 */
package com.cyvozo.gift.delegate.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class GiftWallUpdateEvent implements ProguardKeep {
}
