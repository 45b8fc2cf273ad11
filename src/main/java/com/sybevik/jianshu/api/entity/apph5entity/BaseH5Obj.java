/*
 * Message shape with a function name, untyped arguments and a callback id.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

/**
 * 所有h5与native约定的数据结构基类
 */
public class BaseH5Obj {
    public String func;
    public Object args;
    public String callbackId;
}
