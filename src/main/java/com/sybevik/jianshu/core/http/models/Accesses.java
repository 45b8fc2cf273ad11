package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class Accesses implements Serializable {
    public String provider;
    public List<Object> snses;
}
