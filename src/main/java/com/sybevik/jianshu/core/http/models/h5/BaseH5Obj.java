/*
 * Message naming a function to call, its arguments and a callback id.
 */
package com.sybevik.jianshu.core.http.models.h5;

public class BaseH5Obj {
    public String callbackId;
    public String func;
    public Object args;
}
