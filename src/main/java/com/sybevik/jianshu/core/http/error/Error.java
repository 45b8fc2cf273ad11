/*
 * Serializable error entry with an integer code, a message and a data string.
 */
package com.sybevik.jianshu.core.http.error;

import java.io.Serializable;

public class Error implements Serializable{
    public int code;
    public String message;
    public String data;
}
