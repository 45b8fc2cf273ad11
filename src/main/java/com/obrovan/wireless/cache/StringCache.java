/*
 * Holds string pairs in one eagerly built singleton map; the private constructor blocks other
 * instances, put overwrites an existing key, and get returns null for an absent key.
 */
package com.obrovan.wireless.cache;

import java.util.HashMap;
import java.util.Map;

public class StringCache {


    private static final StringCache INSTANCE = new StringCache();

    public static StringCache getInstance() {
        return INSTANCE;
    }

    private StringCache() {}

    private Map<String,String> entries = new HashMap<>();

    public void put(String key,String value){
         entries.put(key,value);
    }

    public String get(String key) {
        return entries.get(key);
    }
}
