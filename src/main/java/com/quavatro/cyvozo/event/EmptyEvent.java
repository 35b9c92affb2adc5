/*
 * Carries no data, so only its type means anything to receivers.
 */
package com.quavatro.cyvozo.event;

public class EmptyEvent {
}
