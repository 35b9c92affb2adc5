/*
 * Pair of an enum key and any value, held in final fields and compared and hashed on both fields.
 */
package com.quavatro.cyvozo.common.flow;

import com.quavatro.cyvozo.base.utils.ObjectUtil;

public class EnumValuePair<T extends Enum, V> {
    public final T key;
    public final V value;

    public EnumValuePair(T key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Because getClass is compared, a subclass instance never equals a plain EnumValuePair,
        // even with the same key and value.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        EnumValuePair that = (EnumValuePair) obj;
        return ObjectUtil.equal(key, that.key) && ObjectUtil.equal(value, that.value);
    }

    @Override
    public int hashCode() {
        return ObjectUtil.hash(new Object[]{key, value});
    }

    @Override
    public String toString() {
        // Produces "KEY: value", or just the key when value is null; a null key throws
        // NullPointerException here.
        if (value != null) {
            return key.toString() + ": " + value.toString();
        }

        return key.toString();
    }


}
