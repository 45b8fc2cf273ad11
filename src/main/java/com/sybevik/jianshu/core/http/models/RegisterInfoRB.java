/*
 * Validity result holding a valid flag and a message. It does not extend ResponseBean.
 */
package com.sybevik.jianshu.core.http.models;

public class RegisterInfoRB {

    public boolean valid;
    public String message;

}
