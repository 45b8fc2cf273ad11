/*
 * Wraps Gson for JSON parsing and serialization. The `fromJsonOrNull` and `fromJsonWithUrl`
 * methods create a new Gson per call, catch only `JsonSyntaxException`, log it and usually show a
 * toast, and return null on that failure. The numbered variants use the single lazily created
 * shared instance from `getGson` and let syntax errors propagate to the caller.
 */
package com.sybevik.jianshu.common.util;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import jianshu.foundation.util.LogUtil;

public class JsonUtils {
    private static Gson gson;

    /**
     * Checks for null before and inside the lock, so the lock is only taken while the field is
     * still unset.
     */
    public static Gson getGson() {
        if(gson == null){
            synchronized (JsonUtils.class){
                if(gson == null){
                    gson = new Gson();
                }
            }
        }
        return gson;
    }
    /**
     * On malformed JSON, prints the error, shows the syntax-error toast and returns null. Other
     * exception types still propagate.
     */
    public static <T> T fromJsonOrNull(String json, Class<T> clazz) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            SafeToast.showResId(AppContext.getContext(), R.string.json_syntax_exception);
        }
        return data;
    }
    /**
     * `url` only appears in the verbose log. `noticeError` decides whether the toast is shown.
     */
    public static <T> T fromJsonWithUrl(String json,String url, Type type ,boolean noticeError) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtil.logVerboseFor(JsonUtils.class,"parse error url = "+url);
            e.printStackTrace();
            if(noticeError) {
                SafeToast.showResId(AppContext.getContext(), R.string.json_syntax_exception);
            }
        }
        return data;

    }
    /**
     * Same as the overload above with the toast always shown.
     */
    public static <T> T fromJsonWithUrl(String json,String url, Type type) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtil.logVerboseFor(JsonUtils.class,"parse error url = "+url);
            e.printStackTrace();
            SafeToast.showResId(AppContext.getContext(), R.string.json_syntax_exception);
        }
        return data;

    }
    /**
     * Takes a `Class` in place of a `Type`, so it fits non-generic targets.
     */
    public static <T> T fromJsonWithUrl(String json,String url, Class<T> clazz) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtil.logVerboseFor(JsonUtils.class,"parse error url = "+url);
            e.printStackTrace();
            SafeToast.showResId(AppContext.getContext(), R.string.json_syntax_exception);
        }
        return data;

    }

    /**
     * 从json转为对象
     * @throws JsonSyntaxException
     */
    public static <T> T fromJson3(String json, Class<T> classOfT) throws JsonSyntaxException {
        // Shares the `getGson` instance and has no catch, so callers must handle
        // `JsonSyntaxException`.
        return getGson().fromJson(json,classOfT);
    }

    /**
     * 从Json转为对象
     * @throws JsonSyntaxException
     */
    public static <T> T fromJson2(String json, Type typeOfT) throws JsonSyntaxException {
        return getGson().fromJson(json,typeOfT);
    }

    /**
     *
     * @param src       the object for which JSON representation is to be created setting for Gson
     * @param typeOfSrc The specific genericized type of src.
     * @return          Json representation of {@code src}.
     */
    public static String toJson2(Object src,Type typeOfSrc){
        // Passing the full generic type lets Gson serialize parameterized collections by their
        // declared element type.
        return  getGson().toJson(src,typeOfSrc);
    }

    /**
     * @param src the object for which Json representation is to be created
     * @return Json representation of {@code src}.
     */
    public static String toJson3(Object src){
        return getGson().toJson(src);
    }
}
