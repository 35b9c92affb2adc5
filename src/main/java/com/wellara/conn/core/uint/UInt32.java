/*
 * Wraps a long checked to lie in 0..4294967295, compared and hashed by value; toUInt64 widens it
 * without change.
 */
package com.wellara.conn.core.uint;

/**
 * Unsigned 32-bit value (0..4294967295), e.g. a user id or a frame sequence number.
 */
public final class UInt32 {
    private final long value;

    private UInt32(long value) {
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException outside 0..4294967295.
     */
    public static UInt32 of(long value) {
        // The check runs on the long, so of(4294967295L) succeeds while of(-1) and of(4294967296L)
        // throw.
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("not a uint32: " + value);
        }
        return new UInt32(value);
    }

    public long longValue() {
        return value;
    }

    /**
     * The value is never negative, so the UInt64 holds the same number.
     */
    public UInt64 toUInt64() {
        return UInt64.of(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt32 && ((UInt32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
