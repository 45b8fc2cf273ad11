/*
 * Base for the deprecated response entities: a numeric id and a message, serializable under a
 * fixed version UID.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

@Deprecated
public class BaseResponData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 响应唯一id
     */
    public long id;

    /**
     * 响应的信息
     */
    public String message;
}
