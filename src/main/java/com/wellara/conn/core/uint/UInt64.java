package com.wellara.conn.core.uint;

/**
 * Unsigned 64-bit value held in a long's bits; the user id a connection logs in with.
 */
public final class UInt64 {
    private final long bits;

    private UInt64(long bits) {
        this.bits = bits;
    }

    /**
     * The long's bits are taken as they are, so negative longs stand for values above 2^63 - 1.
     */
    public static UInt64 of(long bits) {
        return new UInt64(bits);
    }

    public long longValue() {
        return bits;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt64 && ((UInt64) o).bits == bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(bits);
    }
}
