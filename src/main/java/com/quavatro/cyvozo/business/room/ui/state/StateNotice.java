/*
 * An empty class with no fields or methods, only its type.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class StateNotice {
}
