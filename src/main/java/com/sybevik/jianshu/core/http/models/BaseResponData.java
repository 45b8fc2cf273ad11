/*
 * Serializable response base holding a server message and a record id.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BaseResponData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String message;
    public long id; //返回的记录id
}
