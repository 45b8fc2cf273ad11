/*
 * Wraps a String-keyed map with chainable put and putAll and a callback-based forEach. The
 * constructor stores the given map reference, so changes made to it elsewhere show through.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装 K-V 结构
 */
public final class ParamMap {

    private Map<String, Object> map;

    public ParamMap() {
        // The default HashMap accepts null keys and values.
        this(new HashMap<>());
    }

    public ParamMap(Map<String, Object> map) {
        this.map = map;
    }

    public ParamMap put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    /**
     * Duplicate keys overwrite earlier values, in put and putAll alike.
     */
    public ParamMap putAll(Map<String, String> svs) {
        map.putAll(svs);
        return this;
    }

    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Entries arrive in the backing map's order, which is unspecified for the default HashMap.
     */
    public void forEach(EntryConsumer consumer) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }

    public interface EntryConsumer {

        void accept(String key, Object value);
    }
}
