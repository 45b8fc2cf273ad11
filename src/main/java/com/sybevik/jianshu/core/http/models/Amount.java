package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class Amount implements Serializable {
    public int amount;
    public String guid;
}
