package com.quavatro.cyvozo.mechanism.network;

/**
 * Posted on the EventBus after the connection changed; {@link Network} tells the new state. It is a
 * {@link NetworkChangedEvent}, so subscribers of that hear it too.
 */
public class NetworkStateEvent extends NetworkChangedEvent {
}
