package com.elmemex.base.util;

import com.google.gson.Gson;

/**
 * Gson wrapper. parseObject lets a JsonSyntaxException through on a type mismatch: callers parse
 * a server reply as UserBean first and fall back to DataBean in their catch.
 */
public class GsonUtils {
    /**
     * One Gson instance is shared by all calls. Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        // Returns null for a null or empty json string.
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
