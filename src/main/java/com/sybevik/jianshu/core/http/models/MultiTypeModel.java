package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * One row of a list that mixes kinds of rows: type says which kind, data holds its model.
 */
public class MultiTypeModel implements Serializable {
    public int type;
    public Object data;
}
