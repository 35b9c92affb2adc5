/*
 * Converts between JSON and Java objects through one shared Gson. Null or empty input and parse
 * errors both return null, and the single-object readers also log the failing input and target
 * type. fromJsonList builds a list type at runtime so that Gson can fill an ArrayList with typed
 * elements.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SafeJsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <E> E fromJson(String s, Class<E> clazz) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return gson.fromJson(s, clazz);
        } catch (Exception e) {
            Log.e("IKLog", "解析json过程中发生异常: json: + " + s + " class: " + clazz.getName(), e);
            return null;
        }
    }

    public static <E> E fromJson(String s, Type type) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return gson.fromJson(s, type);
        } catch (Exception e) {
            Log.e("IKLog", "解析json过程中发生异常: json: + " + s + " class: " + type.toString(), e);
            return null;
        }
    }

    public static <E> List<E> fromJsonList(String s, Class<E> clazz) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            // A plain Class loses its generic argument to erasure, so ParameterizedListType tells
            // Gson the element type. For example, Foo.class yields an ArrayList of Foo rather than
            // untyped maps.
            return (List) gson.fromJson(s, new ParameterizedListType(clazz));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Describes ArrayList<elementType> to Gson, and only fromJsonList can create one because the
     * constructor is private.
     */
    public static final class ParameterizedListType implements ParameterizedType {
        private Type elementType;

        private ParameterizedListType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            // Null because ArrayList is a top-level class with no owner type.
            return null;
        }
    }
}
