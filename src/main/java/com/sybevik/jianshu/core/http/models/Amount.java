package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * An amount in fen and the guid of the order it belongs to.
 */
public class Amount implements Serializable {
    public int amount;
    public String guid;
}
