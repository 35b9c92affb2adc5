package com.ralmevia.chatdata.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers of the chat data layer. fromJson reads a JSON array into a list.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for a null, empty or malformed string.
     */
    public static <T> List<T> fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            List<T> list = new ArrayList<>();
            for (JsonElement element : array) {
                list.add(GSON.fromJson(element, clazz));
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }
}
