/*
 * Has no members at all; only the type itself is usable.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class StateSignal {
}
