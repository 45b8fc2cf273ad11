/*
 * Serializable response data carrying only a message, with a fixed serialVersionUID.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

public class TinyResponse extends BaseResponData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String message;
}
