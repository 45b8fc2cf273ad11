package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * Countries grouped under one pinyin initial.
 */
public class CountrySpell implements Serializable {
    public List<Country> countries;

    public static class Country implements Serializable {
        public String name_zh_cn;
        public String calling_code;
        public String iso_code;
        // Set by the list, not the server: marks the first country under an initial.
        public boolean isFirst;
    }
}
