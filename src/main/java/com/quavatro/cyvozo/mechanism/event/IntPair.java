package com.quavatro.cyvozo.mechanism.event;

/**
 * Result of blocking or unblocking a user, posted on the EventBus: value is the result type (0 blocked,
 * 1 block failed, 3 unblocked, 4 unblock failed), the second int the user's id. It is a
 * {@link ManagerChangeEvent}, so subscribers of that hear it too.
 */
public class IntPair extends ManagerChangeEvent {
    public int value;

    public IntPair(int value) {
        this(value, 0);
    }

    public IntPair(int value, int userId) {
        super(value, userId);
        this.value = value;
    }
}
