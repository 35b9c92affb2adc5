/*
 * Wraps an int checked to lie in 0..65535, compared and hashed by value; of is the only way to
 * build one.
 */
package com.wellara.conn.core.uint;

/**
 * Unsigned 16-bit value (0..65535), the type of a long-connection command.
 */
public final class UInt16 {
    private final int value;

    private UInt16(int value) {
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException outside 0..65535.
     */
    public static UInt16 of(int value) {
        // Example: of(65535) succeeds, while of(65536) and of(-1) throw.
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException("not a uint16: " + value);
        }
        return new UInt16(value);
    }

    public int intValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt16 && ((UInt16) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
