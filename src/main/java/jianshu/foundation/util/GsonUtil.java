package jianshu.foundation.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON through one shared Gson. Text that does not parse gives null (the error is logged).
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public static String toJson5(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public static String toJson6(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtil.logException("GsonUtil", "cannot parse " + json, e);
            return null;
        }
    }

    public static <T> T fromJson4(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJson5(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson6(JsonElement json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            LogUtil.logException("GsonUtil", "cannot parse " + json, e);
            return null;
        }
    }

    public static Map<String, Object> fromJsonMap(String json) {
        return fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
