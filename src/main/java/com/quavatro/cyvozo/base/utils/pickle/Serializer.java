package com.quavatro.cyvozo.base.utils.pickle;

import java.lang.reflect.Type;

/**
 * Turns values into text and back.
 */
public interface Serializer {
    <T> String serialize(T value) throws Exception;

    <T> T deserialize(String data, Type type) throws Exception;
}
