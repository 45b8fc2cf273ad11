/*
 * Single flag that tells whether a mobile number had an error.
 */
package com.sybevik.jianshu.entity;

/**
 * 是否包含有错误的手机号
 */
public class ErrorMobile {

    public boolean has_error;

}
