/*
 * Wraps one shared static Gson instance behind static helpers that turn objects into JSON text,
 * and JSON text back into beans, maps and lists. Every helper recreates the Gson if the field is
 * null before using it, so callers need no setup and no particular call order. The helpers handle
 * bad input differently. GsonToBean prints the error and returns null, and gsonToList returns the
 * items read so far. GsonString and the three map helpers let exceptions reach the caller.
 */
package com.welvodor.overseas.ad.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用Gson解析公共类
 * 对一些固定通过Gson来解析的公共类进行封装，方便调用
 */
public class ToolsGsonCommon {
    private static Gson gson = new Gson();

    /**
     * Private so the class is used only through its static helpers.
     */
    private ToolsGsonCommon(){

    }

    public static String GsonString(Object o) {
        if(gson == null){
            gson = new Gson();
        }
        return gson.toJson(o);
    }

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        try {
            if(gson == null){
                gson = new Gson();
            }
            // When parsing fails, t keeps its initial null, so a null return can mean either bad
            // JSON or a JSON null.
            t = gson.fromJson(gsonString, cls);
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return t;
    }

    public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        } else {
            gson = new Gson();
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }

    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        } else {
            gson = new Gson();
            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    public static <T> Map<String, T> JsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            // Parsing into the raw Map.class lets Gson choose the value types itself, so JSON
            // numbers come back as Double whatever T is.
            map = gson.fromJson(gsonString, Map.class);
        } else {
            gson = new Gson();
            map = gson.fromJson(gsonString, Map.class);
        }
        return map;
    }

    public static <T> List<T> gsonToList(String gsonString, Class<T> cls) {
        ArrayList list = new ArrayList();
        try {
            if(gson == null){
                gson = new Gson();
            }
            // The whole input must be a JSON array; an object or primitive makes getAsJsonArray
            // throw, and the list built so far (empty here) is returned. Each element is then
            // mapped to cls on its own, so "[{...},{...}]" yields two beans.
            JsonElement je = new JsonParser().parse(gsonString);
            JsonArray jsonArray = je.getAsJsonArray();
            for (JsonElement ja : jsonArray) {
                list.add(gson.fromJson(ja, cls));
            }
            return list;
        } catch (Exception e) {
            return list;
        }
    }

}
