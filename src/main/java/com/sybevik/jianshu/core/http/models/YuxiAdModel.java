package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class YuxiAdModel implements Serializable {
    private List<Object> key;

    public List<Object> getKey() {
        return key;
    }
}
