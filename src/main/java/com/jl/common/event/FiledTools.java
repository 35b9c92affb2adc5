/*
 * Base for serializable event and exception records. The type field tags a record as "event" or
 * "exception", which EventQueue uses to choose its upload batch and URL. toJsonObject builds a
 * JSON object by reflection from fields marked with EventField, using each annotation's value as
 * the key.
 */
package com.jl.common.event;

import android.text.TextUtils;

import com.jl.common.tools.Logger;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: FiledTools</p>
 * <p>Description: 字段格式化工具类</p>
 */
public abstract class FiledTools implements Serializable {

    /**
     * Declares no retention, so it gets the default CLASS retention and cannot be read through
     * reflection at runtime.
     */
    public @interface EventType {
    }

    protected static final String EVENT = "event";
    protected static final String EXCEPTION = "exception";
    /**
     * Must equal EVENT or EXCEPTION for EventQueue to include the record in an upload.
     */
    public String type;

    /**
     * RUNTIME retention is required for the getAnnotation lookup in toJsonObject to see it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EventField {
        String value();
    }

    /*---- 这个方法有反射，是非常消耗时间的，调用时需要考虑放到子线程中去 ----*/
    protected JSONObject toJsonObject() {
        // A public field declared on the subclass itself is returned by both getFields and
        // getDeclaredFields; the second put rewrites the same key with the same value.
        List<Field> fields = new ArrayList<>();
        // 公共field（含继承）
        fields.addAll(Arrays.asList(this.getClass().getFields()));
        // 自身field
        fields.addAll(Arrays.asList(this.getClass().getDeclaredFields()));
        fields.addAll(Arrays.asList(this.getClass().getInterfaces().getClass().getDeclaredFields()));
        JSONObject object = new JSONObject();
        for (Field field : fields) {
            // 只处理带EventField注解的field
            EventField annotation = field.getAnnotation(EventField.class);
            if (annotation == null) {
                continue;
            }
            String key = annotation.value();
            // Fields whose annotation value is an empty string are left out.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Needed so that private and protected annotated fields on the concrete class can be
            // read.
            field.setAccessible(true);
            try {
                // With org.json, putting a null value removes the key, so null fields are absent
                // from the output.
                object.put(key, field.get(this));
            } catch (IllegalAccessException e) {
                Logger.error("JL_SDK_ERROR", "Get Field value from Event with refection has Exception", e);
            } catch (JSONException e) {
                Logger.error("JL_SDK_ERROR", "Put Event value to Json has Exception", e);
            }
        }
        return object;
    }

    /**
     * Performs the same reflection as toJsonObject, so the same cost applies.
     */
    protected String toJsonString() {
        JSONObject object = toJsonObject();
        return object.toString();
    }
}
