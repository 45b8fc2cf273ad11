package jianshu.foundation.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * org.json helpers that never throw: a missing or mistyped value reads as 0, false, "" or null,
 * and a failed put is logged.
 */
public class JsonUtil {

    public static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            LogUtil.logWarn("JsonUtil", "cannot parse " + json);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GsonUtil.fromJson(json, cls);
    }

    public static JSONObject getJsonObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static String getString(String key, JSONObject json) {
        return json == null ? "" : json.optString(key);
    }

    public static int getInt(String key, JSONObject json) {
        return json == null ? 0 : json.optInt(key);
    }

    public static long getLong(String key, JSONObject json) {
        return json == null ? 0L : json.optLong(key);
    }

    public static boolean getBoolean(String key, JSONObject json) {
        return json != null && json.optBoolean(key);
    }

    public static void putValue(String key, Object value, JSONObject json) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.logWarn("JsonUtil", "cannot put " + key);
        }
    }

    public static void putInt(String key, int value, JSONObject json) {
        putValue(key, value, json);
    }

    public static void putBoolean(String key, boolean value, JSONObject json) {
        putValue(key, value, json);
    }

    /**
     * Copies every key of source into target, replacing target's values.
     */
    public static void mergeInto(JSONObject target, JSONObject source) {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            putValue(key, source.opt(key), target);
        }
    }
}
