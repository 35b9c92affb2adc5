package com.quavatro.cyvozo.mechanism.network;

/**
 * The connection changed; {@link Network} tells the new state.
 */
public class NetworkChangedEvent {
}
