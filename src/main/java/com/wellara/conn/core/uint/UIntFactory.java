package com.wellara.conn.core.uint;

/**
 * Builds connection ids from the app's int user ids.
 */
public final class UIntFactory {
    private UIntFactory() {
    }

    /**
     * A negative int is taken as unsigned 32 bits.
     */
    public static UInt64 of(int uid) {
        return UInt64.of(uid & 0xFFFFFFFFL);
    }
}
