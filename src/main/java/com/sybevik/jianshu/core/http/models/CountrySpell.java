package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class CountrySpell implements Serializable {
    public static class Country implements Serializable {
    }
    public List<Object> countries;
}
