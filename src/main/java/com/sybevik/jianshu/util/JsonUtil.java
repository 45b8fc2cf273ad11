package com.sybevik.jianshu.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson parsing. The fromJson forms return null for text that does not parse; the label (the url
 * or the field the text came from) only goes to the log.
 */
public class JsonUtil {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Object label, Class<T> clazz) {
        try {
            return getGson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.e(JsonUtil.class, "parse error " + label + " " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Object label, Type type) {
        try {
            return getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.e(JsonUtil.class, "parse error " + label + " " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, null, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, null, type);
    }

    public static String toJson(Object src, Type type) {
        return getGson().toJson(src, type);
    }
}
