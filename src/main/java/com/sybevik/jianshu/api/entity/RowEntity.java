/*
 * Serializable named row with an id and a selection flag defaulting false.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

public class RowEntity implements Serializable {
    public String name;
    public long id;

    public boolean selected = false;
}
