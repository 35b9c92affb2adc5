/*
 * Reflection walks from the concrete class up to, but not including, ResponseTools, so fields
 * declared in intermediate subclasses are filled as well. Each value is read as text with
 * optString and then parsed to the field's type. A value that fails to parse is logged, and the
 * field keeps what it had.
 */
package com.jl.common.proxy;

import android.text.TextUtils;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.tools.Logger;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Base of the response objects: initSelfByJson fills every field marked with JsonResponse from the
 * first of its keys present in the JSON, or from its replacement when none is (an empty
 * replacement leaves the field unchanged). String, int, long, double and boolean fields are
 * supported.
 */
public abstract class ResponseTools {

    protected void initSelfByJson(JSONObject json) {
        for (Class<?> c = getClass(); c != null && c != ResponseTools.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonResponse annotation = field.getAnnotation(JsonResponse.class);
                if (annotation == null) {
                    continue;
                }
                String value = null;
                if (json != null) {
                    for (String key : annotation.value()) {
                        // A key that is absent or holds JSON null falls through to the next key,
                        // so keys ["uid", "id"] with {"uid":null,"id":7} yield "7".
                        if (json.has(key) && !json.isNull(key)) {
                            value = json.optString(key);
                            break;
                        }
                    }
                }
                // Only the first replacement entry is ever used.
                if (value == null && annotation.replacement().length > 0
                        && !TextUtils.isEmpty(annotation.replacement()[0])) {
                    value = annotation.replacement()[0];
                }
                if (value == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields of subclasses be written.
                    field.setAccessible(true);
                    // A field of any other type matches no branch and is left as it is.
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(this, value);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(this, Integer.parseInt(value));
                    } else if (type == long.class || type == Long.class) {
                        field.set(this, Long.parseLong(value));
                    } else if (type == double.class || type == Double.class) {
                        field.set(this, Double.parseDouble(value));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // Booleans accept "1" and "true" in any letter case; anything else, such
                        // as "0" or "yes", sets false.
                        field.set(this, "1".equals(value) || Boolean.parseBoolean(value));
                    }
                } catch (IllegalAccessException | NumberFormatException e) {
                    Logger.warning(Logger.ERR_TAG, "Set response field %s exception", field.getName(), e);
                }
            }
        }
    }
}
