/*
 * Base type for response models: each subclass inherits a message string and a long id.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class ResponseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message;
    public long id;

}
