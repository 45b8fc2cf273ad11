package com.sybevik.jianshu.util;

/**
 * The Gson parsing of {@link JsonUtil}, with the parse names.
 */
public class JsonUtils extends JsonUtil {

    public static <T> T parse(String json, Object label, Class<T> clazz) {
        return fromJson(json, label, clazz);
    }

    public static <T> T parseObject(String json, Object label, Class<T> clazz) {
        return fromJson(json, label, clazz);
    }
}
