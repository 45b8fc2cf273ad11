package com.sybevik.jianshu.entity;

/**
 * 所有请求数据类的基类
 * 
 */
public class BaseRequestData {
    /** 用户选择的语言 */
    public String lang;
}
