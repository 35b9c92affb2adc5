/*
 * Declares no fields or methods; it carries only its type.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class StateMarker {
}
